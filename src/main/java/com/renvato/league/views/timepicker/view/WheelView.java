/*
 * A wheel picker that draws the adapter's items as rows in a LinearLayout that is never attached,
 * with the current item centered and five rows visible. Dragging moves the rows directly, while a
 * fling runs a Scroller that a Runnable steps on each animation frame. Both go through doScroll,
 * which turns the pixel offset into changes of the current item and reports each change to the
 * listeners. When the motion ends, justify animates the nearest item into the middle.
 */
package com.renvato.league.views.timepicker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renvato.league.views.timepicker.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖向排列适配器的各项，当前项在正中，可拖动、惯性滑动并对齐到某一项
 */
public class WheelView extends View {
    // 可见的行数（奇数）
    private static final int VISIBLE_ITEMS = 5;
    // 当前项上下各排的行数，比可见的多一行，滚动时露出
    private static final int HALF = VISIBLE_ITEMS / 2 + 1;
    /**
     * Length of the snap animation in milliseconds.
     */
    private static final int SNAP_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * 40dp in pixels, fixed at construction.
     */
    private final int itemHeight;
    // 内容相对当前项的偏移（像素），正数为向下
    private int scrollingOffset;
    // 当前项及其上下的行，不挂在窗口上，由 onDraw 画出
    private final LinearLayout itemsLayout;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Last Scroller position read. Each fling or snap starts the Scroller at 0, so this is reset
     * to 0 first.
     */
    private int lastScrollY;
    /**
     * Advanced only by the whole pixels already scrolled, so fractions carry into the next move.
     */
    private float lastTouchY;
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // When the data got shorter the wheel moves to the new last item without notifying;
            // the owner of the adapter knows what it changed.
            int count = viewAdapter.getItemsCount();
            if (currentItem >= count) {
                // Math.max keeps the index at 0 when the data is empty.
                currentItem = Math.max(count - 1, 0);
            }
            buildItems();
        }
    };

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = y - lastScrollY;
                lastScrollY = y;
                // When doScroll hits the first or last item, forceFinished makes the next run's
                // computeScrollOffset false, so the wheel then snaps.
                if (delta != 0 && doScroll(delta)) {
                    scroller.forceFinished(true);
                }
                postOnAnimation(this);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The bounds are wide so the Scroller never clamps; doScroll stops the motion at
                // the ends instead.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(scrollRunnable);
                return true;
            }
        });
        linePaint.setColor(Color.LTGRAY);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // Stops the old adapter's later setData from rebuilding this wheel.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Stops any scrolling and shows the item at index; listeners hear of it when it differs.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
        scrollingOffset = 0;
        selectItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void selectItem(int index) {
        int old = currentItem;
        if (index != old) {
            currentItem = index;
            // Rows are rebuilt before the listeners run, so a listener that reads getCurrentItem
            // sees the new index.
            buildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /**
     * Moves the content by delta pixels, passing to other items on the way; returns true when
     * the first or last item stopped it.
     */
    private boolean doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        int offset = scrollingOffset + delta;
        // Integer division truncates toward zero, which keeps the offset within one row. For
        // example, with 120px rows, offset 50 and delta 100 give 150, shift 1, the previous item
        // and offset 30.
        int shift = offset / itemHeight;
        int item = currentItem - shift;
        offset -= shift * itemHeight;
        boolean stopped = false;
        // At the first item a positive offset would drag blank rows into the middle, and at the
        // last item a negative one would, so both are cut to zero and reported as a stop.
        if (item <= 0 && (item < 0 || offset > 0)) {
            item = 0;
            offset = 0;
            stopped = true;
        } else if (item >= count - 1 && (item > count - 1 || offset < 0)) {
            item = count - 1;
            offset = 0;
            stopped = true;
        }
        scrollingOffset = offset;
        selectItem(item);
        invalidate();
        return stopped;
    }

    /**
     * Scrolls to the nearest item so that it sits in the middle.
     */
    private void justify() {
        int distance;
        // With 120px rows, offset 70 gives distance 50, and scrolling it reaches offset 120, which
        // doScroll turns into the previous item at 0. Offset 40 gives -40, back onto the current
        // item.
        if (scrollingOffset > itemHeight / 2) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            distance = -itemHeight - scrollingOffset;
        } else {
            distance = -scrollingOffset;
        }
        // Zero means the item is already aligned, so no animation is started.
        if (distance != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
            postOnAnimation(scrollRunnable);
        }
    }

    private void buildItems() {
        View[] old = new View[itemsLayout.getChildCount()];
        for (int k = 0; k < old.length; k++) {
            old[k] = itemsLayout.getChildAt(k);
        }
        itemsLayout.removeAllViews();
        int count = viewAdapter.getItemsCount();
        // HALF is 3, so seven rows from currentItem-3 to currentItem+3 are built. Old children are
        // handed back by position as convertView.
        for (int k = 0; k <= 2 * HALF; k++) {
            int index = currentItem - HALF + k;
            View convertView = k < old.length ? old[k] : null;
            View item;
            if (index >= 0 && index < count) {
                item = viewAdapter.getItem(index, convertView, itemsLayout);
            } else {
                // Positions before the first or after the last item get blank rows, so the end
                // items can still sit in the middle.
                item = viewAdapter.getEmptyItem(convertView, itemsLayout);
            }
            itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        layoutItems();
        invalidate();
    }

    private void layoutItems() {
        // The layout is not attached, so it is measured and placed by hand at this view's width.
        // Before the first size is known the width is 0, and onSizeChanged lays it out again.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height unless the parent's spec sets or limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = (getHeight() - itemHeight) / 2;
        canvas.save();
        // Row k sits at k*itemHeight inside the layout, and row HALF holds the current item. For
        // example, with a 600px height and 120px rows, top is 240 and the shift is -120 plus the
        // offset, which puts row 3 at 240.
        canvas.translate(0, top - HALF * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        // 中间选中行的上下两条线
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            removeCallbacks(scrollRunnable);
            lastTouchY = event.getY();
            // Keeps a scrolling parent from taking the drag away.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Fractions are dropped here, but since lastTouchY moves only by dy, they count on the
            // next move.
            int dy = (int) (event.getY() - lastTouchY);
            if (dy != 0) {
                lastTouchY += dy;
                doScroll(dy);
            }
        }
        // A fling goes on by itself; any other release snaps to the nearest item.
        if (!gestureDetector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        // Taking every event keeps the later moves and the release coming to this view.
        return true;
    }
}
