/*
 * Keeps an EditText's text grouped with spaces by rebuilding it in afterTextChanged.
 * beforeTextChanged notes when a lone space is deleted, then afterTextChanged removes the
 * character before that spot too, strips every space, regroups the rest with format, writes it
 * back under the isChanging guard and puts the cursor after the same count of non-space
 * characters.
 */
package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入时自动加空格的TextWatcher，构造时即注册到EditText上。
 * The text is regrouped with spaces after every change (身份证号: 6 then groups of 4, e.g.
 * "110101 1990 0101 123X"), cut to maxLength characters including the spaces, and the cursor
 * stays after the same character it followed before. Deleting a space deletes the character
 * before it.
 */
public class AddSpaceTextWatcher implements TextWatcher {

    /** 分组方式 */
    public enum SpaceType {
        /** 身份证号：6位，之后每4位一组 */
        IDCardNumberType(6, 4);

        /**
         * Characters in the first group, then in each later group.
         */
        private final int first;
        private final int group;

        SpaceType(int first, int group) {
            this.first = first;
            this.group = group;
        }
    }

    private EditText editText;
    private int maxLength;
    private SpaceType spaceType = SpaceType.IDCardNumberType;
    /** 自己改写文字时为true，避免再次进入afterTextChanged */
    private boolean isChanging = false;
    /** 刚被删除的空格位置，没有则为-1 */
    private int deletedSpace = -1;

    public AddSpaceTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        editText.addTextChangedListener(this);
    }

    public void setSpaceType(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records only a lone space deleted with nothing typed in its place; changes made by this
        // watcher never count.
        deletedSpace = (!isChanging && count == 1 && after == 0 && s.charAt(start) == ' ') ? start : -1;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isChanging) {
            return;
        }
        String text = s.toString();
        // getSelectionEnd is -1 with no selection, so the cursor is clamped into the text.
        int cursor = Math.min(Math.max(editText.getSelectionEnd(), 0), text.length());
        // 删掉空格时连同它前面的字符一起删
        if (deletedSpace > 0 && deletedSpace <= text.length()) {
            // Example: backspace on the space in "110101 1990" leaves "1101011990" with
            // deletedSpace 6, so index 5 is removed, giving "110101990" and cursor 5.
            text = text.substring(0, deletedSpace - 1) + text.substring(deletedSpace);
            cursor = deletedSpace - 1;
        }
        deletedSpace = -1;
        // 光标前有几个非空格字符
        int before = text.substring(0, cursor).replace(" ", "").length();
        String formatted = format(text.replace(" ", ""));
        // Nothing to rewrite, so the cursor stays where the user left it.
        if (formatted.equals(s.toString())) {
            return;
        }
        isChanging = true;
        // replace fires this watcher again; isChanging makes those nested calls do nothing.
        s.replace(0, s.length(), formatted);
        isChanging = false;
        // 光标放回第before个字符之后
        int position = 0;
        // Example: before 7 in "110101 1990" counts six digits, skips the space and stops at
        // position 8, just after the second group's first digit.
        for (int counted = 0; position < formatted.length() && counted < before; position++) {
            if (formatted.charAt(position) != ' ') {
                counted++;
            }
        }
        editText.setSelection(Math.min(position, editText.getText().length()));
    }

    /** 按分组加空格，截到maxLength，末尾不留空格 */
    private String format(String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            if (isSpaceBefore(i)) {
                sb.append(' ');
            }
            sb.append(chars.charAt(i));
        }
        // maxLength counts spaces: 18 ID characters need 21, as in "110101 1990 0101 123X", and a
        // 19th character is cut off here.
        String result = sb.length() > maxLength ? sb.substring(0, maxLength) : sb.toString();
        // trim drops a space left at the end by the cut.
        return result.trim();
    }

    /** 第index个字符（不计空格）前是否有空格 */
    private boolean isSpaceBefore(int index) {
        // With 6 and 4, spaces go before indexes 6, 10, 14 and so on.
        return index >= spaceType.first && (index - spaceType.first) % spaceType.group == 0;
    }
}
