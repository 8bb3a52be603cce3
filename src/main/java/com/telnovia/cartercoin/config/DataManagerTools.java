/*
 * Toggles a password field between masked and plain text, using the button's selected state as the
 * flag for which mode is showing.
 */
package com.telnovia.cartercoin.config;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * 界面数据工具类
 */
public class DataManagerTools {

    /**
     * 切换密码显示/隐藏：按钮选中时显示明文，光标移到末尾
     * @param eye       眼睛按钮
     * @param editText  密码输入框
     */
    public static void TextVisiblePassword(ImageButton eye, EditText editText) {
        // Selected means the text is currently plain, so this branch masks it again and clears the
        // flag.
        if (eye.isSelected()) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eye.setSelected(false);
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eye.setSelected(true);
        }
        // Puts the cursor after the last character, for example at position 8 for an 8-character
        // password, after the display mode changes.
        editText.setSelection(editText.getText().length());
    }
}
