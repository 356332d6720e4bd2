// Stand-in for AVLoadingIndicatorView's Indicator (com.wang.avi; library not served): a drawable that
// runs the animators its subclass creates and redraws on each frame.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class Indicator extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();
    private ArrayList<ValueAnimator> animators;

    public Indicator() { paint.setColor(0xFFFFFFFF); paint.setStyle(Paint.Style.FILL); }

    public abstract void draw(Canvas canvas, Paint paint);
    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void setColor(int color) { paint.setColor(color); }
    public int getWidth() { return getBounds().width(); }
    public int getHeight() { return getBounds().height(); }
    public void postInvalidate() { invalidateSelf(); }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        listeners.put(animator, listener);
    }

    @Override public void draw(Canvas canvas) { draw(canvas, paint); }

    @Override public void start() {
        if (animators == null) animators = onCreateAnimators();
        if (isRunning()) return;
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener l = listeners.get(animator);
            if (l != null) { animator.removeUpdateListener(l); animator.addUpdateListener(l); }
            animator.start();
        }
        invalidateSelf();
    }

    @Override public void stop() {
        if (animators == null) return;
        // Each animator ends with its update listener still attached, so it delivers one last
        // frame at the end value. The library removes all update listeners before ending. Here,
        // start puts them back instead.
        for (ValueAnimator animator : animators) animator.end();
    }

    @Override public boolean isRunning() {
        if (animators == null) return false;
        for (ValueAnimator animator : animators) if (animator.isStarted()) return true;
        return false;
    }

    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
