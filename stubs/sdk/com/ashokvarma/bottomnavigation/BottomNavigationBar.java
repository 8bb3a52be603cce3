/*
 * Stand-in for the BottomNavigationBar library's bar (the served library needs support libraries newer
 * than r7, which are not served): a horizontal bar of equal tabs, each an icon over a title in the tab's
 * active or inactive colour, on the bar colour. Only the fixed mode and the static background are drawn.
 */
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏
 */
public class BottomNavigationBar extends LinearLayout {

    public static final int MODE_FIXED = 1;
    public static final int BACKGROUND_STYLE_STATIC = 1;

    /** 标签被选中/取消/重复选中的回调 */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomNavigationItem> mItems = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mSelectedPosition;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        mItems.add(item);
        return this;
    }

    public BottomNavigationBar setBarBackgroundColor(String color) {
        setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public BottomNavigationBar setMode(int mode) {
        // This stub ignores the mode and always lays out equal tabs, whereas the library stores
        // the mode and uses it when initialise builds the bar.
        return this;
    }

    public BottomNavigationBar setBackgroundStyle(int style) {
        // This stub ignores the style and draws no background effect, whereas the library stores
        // the style and applies it when the bar is built.
        return this;
    }

    public BottomNavigationBar setFirstSelectedPosition(int position) {
        mSelectedPosition = position;
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 按已添加的标签生成导航栏, 所有设置需在此之前完成
     */
    public void initialise() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mItems.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(mItems.get(i).iconRes);
            tab.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(getContext());
            title.setText(mItems.get(i).title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateColors();
    }

    private void selectTab(int position) {
        int old = mSelectedPosition;
        if (position == old) {
            if (mListener != null) mListener.onTabReselected(position);
            return;
        }
        mSelectedPosition = position;
        updateColors();
        if (mListener != null) {
            mListener.onTabUnselected(old);
            mListener.onTabSelected(position);
        }
    }

    private void updateColors() {
        for (int i = 0; i < getChildCount(); i++) {
            BottomNavigationItem item = mItems.get(i);
            int color = i == mSelectedPosition ? item.activeColor : item.inActiveColor;
            LinearLayout tab = (LinearLayout) getChildAt(i);
            ((ImageView) tab.getChildAt(0)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((TextView) tab.getChildAt(1)).setTextColor(color);
        }
    }
}
