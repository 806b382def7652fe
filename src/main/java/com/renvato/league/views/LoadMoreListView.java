package com.renvato.league.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvato.league.R;

/**
 * 滑到底部自动加载更多的列表
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mHasMore;
    private boolean mIsLoading;
    // 加载中的进度条和文字，只在加载时显示
    private View mFooterContent;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout footer = new LinearLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView label = new TextView(context);
        label.setText(R.string.fl_loading);
        label.setPadding(padding, 0, 0, 0);
        content.addView(label);
        content.setVisibility(View.GONE);
        footer.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer row stays in the list; it has no height while its content is gone.
        addFooterView(footer, null, false);
        mFooterContent = content;
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * Called when a load has finished: hides the footer and allows the next load.
     */
    public void onLoadMoreComplete() {
        mIsLoading = false;
        mFooterContent.setVisibility(View.GONE);
    }

    /**
     * Callers set this after every page they receive, so it also ends the current load.
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        onLoadMoreComplete();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only rows of the adapter count: an empty list (headers and footer only) never loads more.
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (mHasMore && !mIsLoading && mOnLoadMoreListener != null && rows > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoading = true;
            mFooterContent.setVisibility(View.VISIBLE);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
