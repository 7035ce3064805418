/*
 * Vertical wheel drawn as a View: the current item sits between two divider lines with two
 * neighbours above and two below, and finger drags move it row by row. Dragging adds to
 * scrollOffset; each time the offset passes half a row, the index steps by one and the offset is
 * pulled back by a full row, so the text follows the finger. On release, the fling velocity adds
 * extra rows and the offset snaps back to zero. Every index change goes through setCurrentItem,
 * which wraps or clamps the index and notifies listeners only when it actually changes.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.date_wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的竖直滚轮: 拖动按整行改变当前项, 快速滑动多滚几行
 */
public class WheelView extends View {

    /**
     * The measured height is five item heights, and onDraw centres the current item among them.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    /**
     * 40dp per row, used both for the measured height and for the drag step.
     */
    private int itemHeight;
    private float lastY;
    /**
     * Pixel shift of the drawn rows from rest during a drag, positive downward; at the ends of a
     * non-cyclic wheel it is not pulled back, so the text can follow the finger until release.
     */
    private float scrollOffset;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(density);
        itemHeight = (int) (40 * density);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The current index is kept as is; it is neither reset nor checked against the new item
        // count.
        scrollOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (isCyclic) {
            // The double modulo also wraps negatives: with 12 items, -1 becomes 11 and 13 becomes
            // 1.
            index = (index % count + count) % count;
        } else {
            // A non-cyclic wheel clamps instead, so -3 becomes 0 and 20 becomes count - 1.
            index = Math.max(0, Math.min(count - 1, index));
        }
        // currentItem is updated before listeners run, so a listener reading getCurrentItem sees
        // the new value.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide enough for four digits, such as a year.
        int width = (int) textPaint.measureText("0000") + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Half of descent plus ascent, negated, moves each baseline so the text is vertically
        // centred on its row.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        // Paints one extra row beyond the five visible on each side, i from -3 to 3, so a row
        // sliding in during a drag is already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                // A non-cyclic wheel leaves blank rows past either end.
                continue;
            }
            textPaint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, centerY + i * itemHeight + scrollOffset + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a parent such as a ScrollView from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 每拖过一整行, 当前项改变一行
                while (scrollOffset >= itemHeight / 2f && canMove(-1)) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset <= -itemHeight / 2f && canMove(1)) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Velocity is in pixels per second, one extra row per four item heights per
                // second, truncated toward zero: itemHeight 120 and a downward fling of 1500 px/s
                // give 1500 / 480 = 3 rows back, wrapped or clamped by setCurrentItem.
                int rows = (int) (velocityTracker.getYVelocity() / (itemHeight * 4));
                setCurrentItem(currentItem - rows);
                scrollOffset = 0;
                // Recycled at the end of each gesture; the next event obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
        }
        // Consumes every event while an adapter is set, so the view keeps receiving the move and
        // up events of the gesture.
        return true;
    }

    private boolean canMove(int delta) {
        int index = currentItem + delta;
        return isCyclic || (index >= 0 && index < adapter.getItemsCount());
    }
}
