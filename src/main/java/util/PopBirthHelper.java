/*
 * Builds a bottom popup with year, month and day pickers and hands the chosen date to a listener
 * as unpadded "year-month-day" text, e.g. "1990-3-7". The constructor inflates the layout, sets
 * the picker ranges, wires both buttons and then creates the PopupWindow, which show places at the
 * bottom of the anchor's window. updateDays keeps the day picker's maximum in step with the chosen
 * year and month. It runs at setup, on every year or month change, and once more before the OK
 * callback reads the values.
 */
package util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.telnovia.cartercoin.R;

import java.util.Calendar;

/**
 * 出生日期选择弹出框：底部弹出年、月、日选择，点确定后回调"yyyy-M-d"格式的日期。
 */
public class PopBirthHelper {

    private PopupWindow popupWindow;
    /**
     * updateDays reads the year and month pickers to set the day picker's upper bound.
     */
    private NumberPicker npYear, npMonth, npDay;
    /**
     * Stays null until setOnClickOkListener is called; the OK handler checks for null, so without
     * a listener the popup still closes.
     */
    private OnClickOkListener onClickOkListener;

    public PopBirthHelper(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_birth, null);
        npYear = (NumberPicker) view.findViewById(R.id.np_birth_year);
        npMonth = (NumberPicker) view.findViewById(R.id.np_birth_month);
        npDay = (NumberPicker) view.findViewById(R.id.np_birth_day);
        npYear.setMinValue(1900);
        // The current year is read once, when the helper is built.
        npYear.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        // Starts at 1990 unless the current year is earlier, so the value always lies within the
        // year range.
        npYear.setValue(Math.min(1990, npYear.getMaxValue()));
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npDay.setMinValue(1);
        // This must come after the year and month ranges are set. With the starting values, 1990
        // and month 1, it sets a 31-day maximum.
        updateDays();
        // 年或月变化时，天数随之变化（如2月）
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        npYear.setOnValueChangedListener(changeListener);
        npMonth.setOnValueChangedListener(changeListener);

        view.findViewById(R.id.btn_birth_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned later in the constructor, but a click can only come
                // after construction, so the field is set by then.
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btn_birth_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Recomputes the day range just before reading the pickers, so the day value
                // cannot exceed the length of the chosen month.
                updateDays();
                if (onClickOkListener != null) {
                    // For example, year 2000, month 2 and day 29 give "2000-2-29".
                    onClickOkListener.onClickOk(npYear.getValue() + "-" + npMonth.getValue() + "-" + npDay.getValue());
                }
            }
        });

        // 与其他底部弹出框相同：半透明背景，点外部关闭
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the popup take touches and key events from the window underneath.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setAnimationStyle(R.style.Mypopwindow_anim_style);
    }

    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        this.onClickOkListener = onClickOkListener;
    }

    /**
     * 在anchor所在窗口的底部弹出
     */
    public void show(View anchor) {
        // With Gravity.BOTTOM and zero offsets, the popup sits at the bottom edge of the window;
        // the anchor only identifies that window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** 按所选年月设置当月天数，所选日超出时由NumberPicker改为最后一天 */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time. Day 1 is set explicitly because it exists in every
        // month, so setting the month can never roll over into the next one.
        calendar.clear();
        // Calendar months start at 0, hence the minus one. For example, 2000 and 2 give February
        // with 29 days, while 1900 and 2 give 28.
        calendar.set(npYear.getValue(), npMonth.getValue() - 1, 1);
        npDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 点确定的回调 */
    public interface OnClickOkListener {
        void onClickOk(String birthday);
    }
}
