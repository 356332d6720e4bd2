// Stand-in for AVLoadingIndicatorView (com.wang.avi; library not served): a view that shows and
// animates an Indicator; without one set it pulses a filled circle.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AVLoadingIndicatorView extends View {
    private Indicator indicator;
    private int color = 0xFFFFFFFF;

    public AVLoadingIndicatorView(Context context) { super(context); }
    /**
     * The attribute set goes only to View. The library reads the indicator name and color from
     * XML, but this stub applies neither, so the indicator stays the default until one is set in
     * code.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setIndicator(Indicator d) {
        if (indicator != null) { indicator.stop(); indicator.setCallback(null); }
        indicator = d;
        d.setColor(color);
        d.setCallback(this);
        d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (getVisibility() == VISIBLE && isAttachedToWindow()) d.start();
        invalidate();
    }

    public Indicator getIndicator() {
        // The fallback here is a single pulsing circle, while the library falls back to its
        // three-ball BallPulseIndicator.
        if (indicator == null) setIndicator(new Pulse());
        return indicator;
    }

    public void setIndicatorColor(int color) {
        this.color = color;
        getIndicator().setColor(color);
        invalidate();
    }

    public void show() { setVisibility(VISIBLE); getIndicator().start(); }
    public void hide() { getIndicator().stop(); setVisibility(GONE); }

    @Override protected boolean verifyDrawable(Drawable who) { return who == indicator || super.verifyDrawable(who); }

    @Override public void invalidateDrawable(Drawable dr) { if (dr == indicator) invalidate(); else super.invalidateDrawable(dr); }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getIndicator().setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) getIndicator().start();
    }

    @Override protected void onDetachedFromWindow() {
        getIndicator().stop();
        super.onDetachedFromWindow();
    }

    @Override protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        getIndicator().draw(canvas);
        canvas.restoreToCount(save);
    }

    /** The default indicator: a circle that shrinks and grows. */
    private static final class Pulse extends Indicator {
        private float scale = 1f;

        @Override public void draw(Canvas canvas, Paint paint) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * scale, paint);
        }

        @Override public ArrayList<ValueAnimator> onCreateAnimators() {
            ValueAnimator anim = ValueAnimator.ofFloat(1f, 0.4f, 1f);
            anim.setDuration(750);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(anim, a -> { scale = (float) a.getAnimatedValue(); postInvalidate(); });
            ArrayList<ValueAnimator> list = new ArrayList<>();
            list.add(anim);
            return list;
        }
    }
}
