/*
 * Narrows XListView to pull-to-refresh only: the constructor turns off load-more, the refresh
 * listener is wrapped into an IXListViewListener whose onLoadMore does nothing, and
 * onRefreshComplete collapses the header.
 */
package com.telnovia.cartercoin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新的ListView：XListView的下拉刷新，不带“加载更多”。
 * Its own header is the first one, before any the caller adds.
 */
public class AutoListView extends XListView {

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zeroes the footer's height and text, so the load-more row takes no space.
        setPullLoadEnable(false);
    }

    public void setonRefreshListener(final OnRefreshListener onRefreshListener) {
        setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                onRefreshListener.onRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /** 刷新完成，收起头部 */
    public void onRefreshComplete() {
        stopRefresh();
    }

    /** 下拉刷新的回调 */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
