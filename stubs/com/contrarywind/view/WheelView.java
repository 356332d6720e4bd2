// Stand-in for the contrarywind WheelView (library not served): shows the adapter's items as rows
// around the current one (the current row in the middle, larger and darker), lets a vertical drag
// move the current item row by row, and tells the listener the item it settles on.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import wheel.WheelAdapter;

public class WheelView extends View {
    public interface OnItemSelectedListener { void onItemSelected(int index); }

    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int currentItem;
    private float downY, dragOffset;

    public WheelView(Context context) { this(context, null); }
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter<?> getAdapter() { return adapter; }
    public void setAdapter(WheelAdapter<?> adapter) { this.adapter = adapter; currentItem = 0; invalidate(); }
    public boolean isCyclic() { return cyclic; }
    public void setCyclic(boolean cyclic) { this.cyclic = cyclic; invalidate(); }
    public int getCurrentItem() { return currentItem; }
    public void setCurrentItem(int index) { currentItem = clamp(index); invalidate(); }
    public void setOnItemSelectedListener(OnItemSelectedListener listener) { this.listener = listener; }

    private int count() { return adapter == null ? 0 : adapter.size(); }

    /** An index moved into range: wrapped when cyclic, else held at the ends. */
    private int clamp(int index) {
        int n = count();
        if (n == 0) return 0;
        if (cyclic) return ((index % n) + n) % n;
        return Math.max(0, Math.min(n - 1, index));
    }

    private float rowHeight() { return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : 1f; }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        int rowPx = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(rowPx * VISIBLE_ROWS, heightSpec));
    }

    @Override protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        int shift = Math.round(-dragOffset / row);
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = currentItem + shift + i;
            if (!cyclic && (index < 0 || index >= n)) continue;
            boolean center = i == 0;
            paint.setColor(center ? Color.BLACK : Color.GRAY);
            paint.setTextSize(row * (center ? 0.5f : 0.4f));
            float y = centerY + (i * row) + (dragOffset + shift * row) - (paint.descent() + paint.ascent()) / 2f;
            // Each item is drawn as String.valueOf(item), whereas the contrarywind view shows an
            // IPickerViewData item by its picker text.
            canvas.drawText(String.valueOf(adapter.getItem(clamp(index))), getWidth() / 2f, y, paint);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the drag is rounded to whole rows, and the item jumps there at once.
                // There is no fling or settling scroll, unlike the contrarywind WheelView, which
                // keeps scrolling with inertia after a fast drag.
                int moved = Math.round(-dragOffset / rowHeight());
                dragOffset = 0;
                currentItem = clamp(currentItem + moved);
                invalidate();
                if (listener != null) listener.onItemSelected(currentItem);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
