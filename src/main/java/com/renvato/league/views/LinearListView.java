/*
 * Lays out one child per adapter item in a LinearLayout and rebuilds all children whenever the
 * adapter reports a change or an invalidation. setAdapter moves the observer to the new adapter.
 * Each child gets a click listener that passes its position and item id to the
 * OnItemClickListener.
 */
package com.renvato.league.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的列表，按适配器的数据逐行排列，可放在 ScrollView 中
 */
public class LinearListView extends LinearLayout {

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Both callbacks rebuild every row from scratch, and no views are recycled.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from rebuilding this view
        // after it has been replaced.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void setupChildren() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null as convertView makes the adapter create a new view for every row on
            // each rebuild.
            View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new InternalOnClickListener(i));
            addView(child);
        }
    }

    private class InternalOnClickListener implements OnClickListener {
        private final int mPosition;

        InternalOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // setOnItemClickListener must be called before any row is clicked, because the
            // listener is used without a null check.
            mOnItemClickListener.onItemClick(LinearListView.this, v, mPosition, mAdapter.getItemId(mPosition));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }
}
