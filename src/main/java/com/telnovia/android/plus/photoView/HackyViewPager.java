/*
 * Wraps the pager's touch handling so that an IllegalArgumentException thrown by the base class
 * while a child is being zoomed with several fingers is swallowed and the event is reported as not
 * handled.
 */
package com.telnovia.android.plus.photoView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 图片浏览用ViewPager：忽略PhotoView双指缩放时ViewPager抛出的IllegalArgumentException（pointerIndex out of range）
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false drops this event for the pager: it neither intercepts nor consumes
            // it, so the child view keeps the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
