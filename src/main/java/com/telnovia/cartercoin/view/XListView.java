/*
 * Adds pull-to-refresh and load-more to a ListView using one header and one footer row.
 * onTouchEvent grows the header while the list is at the top, and on release either starts a
 * refresh, holding the header at mRefreshHeight, or collapses it; load-more starts from a footer
 * tap or from scrolling stopping on the last row. mPullRefreshing and mPullLoading keep the two
 * from running together and stay set until stopRefresh or stopLoadMore is called.
 */
package com.telnovia.cartercoin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * Pulling the list down past the header threshold calls onRefresh; tapping the "加载更多" footer,
 * or scrolling to the end, calls onLoadMore. The texts stay on "正在…" until stopRefresh /
 * stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉距离与头部高度的比例，让下拉有阻力感 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * The header and footer are these TextViews; what is added to the list is each one's
     * LinearLayout parent.
     */
    private TextView mHeaderView;
    private TextView mFooterView;
    private IXListViewListener mListViewListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    /**
     * -1 means no previous touch Y is recorded.
     */
    private float mLastY = -1;
    /** 松开即刷新的高度，以及刷新中头部保持的高度 */
    private int mRefreshHeight;
    private int mFooterHeight;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Pixel sizes from dp: at density 2.0 the refresh height is 120 px and the footer 100 px.
        mRefreshHeight = (int) (60 * density);
        mFooterHeight = (int) (50 * density);

        mHeaderView = row(context, "下拉刷新", 0);
        // false makes the header unselectable, so it is not treated as a list item.
        addHeaderView((View) mHeaderView.getParent(), null, false);

        mFooterView = row(context, "加载更多", mFooterHeight);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView((View) mFooterView.getParent(), null, false);

        // The list listens to its own scroll state to trigger automatic load-more.
        super.setOnScrollListener(this);
    }

    /** 一行文字，放在容器里：ListView把高度为0的头尾量成wrap_content，容器里的0才不占位 */
    private static TextView row(Context context, String text, int height) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xff666666);
        row.setText(text);
        LinearLayout box = new LinearLayout(context);
        box.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Turning refresh off also collapses any header already pulled out.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // 隐藏时高度为0：ListView里GONE的footer仍会占位
        mFooterView.getLayoutParams().height = enable ? mFooterHeight : 0;
        mFooterView.setText(enable ? "加载更多" : "");
        mFooterView.requestLayout();
    }

    /** 刷新完成，收起头部 */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    /** 加载完成，恢复“加载更多” */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("加载更多");
        }
    }

    private void startLoadMore() {
        // Footer taps and the idle-at-bottom scroll both come through here, so a load never starts
        // while one is running, during a refresh, or when load-more is off.
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
            mPullLoading = true;
            mFooterView.setText("正在加载...");
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Clamped at 0 because pushing back up can make the computed height negative.
        mHeaderView.getLayoutParams().height = Math.max(height, 0);
        mHeaderView.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the reference when the first event seen is a MOVE, such as after a reset.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a 90 px downward move grows the header by 50 px, since the delta is
                // divided by OFFSET_RADIO 1.8.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // 在顶部继续下拉，或头部已被拉出时，改变头部高度
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderView.setText(getHeaderHeight() > mRefreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the first row at the top while the header grows; returning true skips
                    // the list's own scrolling for this move.
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture and clear the reference Y.
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
                    // A release past the threshold starts a refresh unless a load is running; a
                    // shorter pull just collapses the header.
                    if (getHeaderHeight() > mRefreshHeight && !mPullLoading) {
                        mPullRefreshing = true;
                        mHeaderView.setText("正在刷新...");
                        setHeaderHeight(mRefreshHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Events not consumed above still reach ListView for normal scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户滑到底部停下时自动加载；列表里没有数据行时不加载
        if (scrollState == SCROLL_STATE_IDLE
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /** 刷新和加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
