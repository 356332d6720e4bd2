// Stand-in for SuperTextView (com.coorchice.library; not served by the registry): a TextView that
// draws its solid colour (app:stv_solid in a layout) with rounded corners and a stroke behind the
// text, and an optional icon (two slots, each shown while its state is on) centred in the view, or
// for a first icon that leaves room for the text, at the start with the text after it; tinted when
// a tint is set.
// Adjusters added to it draw after the text and see its touches. Only the members the app calls.
package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mirelor.R;

import java.util.ArrayList;
import java.util.List;

public class SuperTextView extends TextView {
    public static final int NO_COLOR = -99;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final List<Adjuster> adjusters = new ArrayList<>();
    private float corner;
    private final boolean[] cornerEnabled = {true, true, true, true};
    private int solid = 0;
    private int strokeColor = 0;
    private float strokeWidth;
    private Drawable drawable, drawable2;
    private boolean showState = true, showState2 = true;
    private float drawableWidth, drawableHeight, drawablePaddingLeft, drawable2Width, drawable2Height;
    private int drawableTint = NO_COLOR;
    private boolean shaderEnable, autoAdjust, animating;

    public SuperTextView(Context context) { super(context); }
    public SuperTextView(Context context, AttributeSet attrs) { super(context, attrs); readAttrs(attrs); }
    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); readAttrs(attrs); }

    /** The fill that the layout gives (app:stv_solid). */
    private void readAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        solid = a.getColor(R.styleable.SuperTextView_stv_solid, 0);
        a.recycle();
    }

    /** Radii of the four corners as Path.addRoundRect takes them: x,y for top-left, top-right, bottom-right, bottom-left. */
    public float[] getCorners() {
        float tl = cornerEnabled[0] ? corner : 0, tr = cornerEnabled[1] ? corner : 0;
        float br = cornerEnabled[2] ? corner : 0, bl = cornerEnabled[3] ? corner : 0;
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }
    public float getCorner() { return corner; }
    public void setCorner(float corner) { this.corner = corner; invalidate(); }
    public void setLeftTopCornerEnable(boolean on) { cornerEnabled[0] = on; invalidate(); }
    public void setRightTopCornerEnable(boolean on) { cornerEnabled[1] = on; invalidate(); }
    public void setRightBottomCornerEnable(boolean on) { cornerEnabled[2] = on; invalidate(); }
    public void setLeftBottomCornerEnable(boolean on) { cornerEnabled[3] = on; invalidate(); }

    public int getSolid() { return solid; }
    public void setSolid(int color) { solid = color; invalidate(); }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { strokeColor = color; invalidate(); }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float width) { strokeWidth = width; invalidate(); }

    public Drawable getDrawable() { return drawable; }
    public void setDrawable(Drawable d) { drawable = d; requestLayout(); invalidate(); }
    public void setDrawable(int resId) { setDrawable(getContext().getDrawable(resId)); }
    public Drawable getDrawable2() { return drawable2; }
    public void setDrawable2(Drawable d) { drawable2 = d; invalidate(); }
    public void setDrawable2(int resId) { setDrawable2(getContext().getDrawable(resId)); }
    public boolean getShowState() { return showState; }
    public boolean isShowState() { return showState; }
    public void setShowState(boolean show) { showState = show; invalidate(); }
    public boolean isShowState2() { return showState2; }
    public void setShowState2(boolean show) { showState2 = show; invalidate(); }
    public void setDrawableWidth(float width) { drawableWidth = width; invalidate(); }
    public void setDrawableHeight(float height) { drawableHeight = height; invalidate(); }
    public void setDrawable2Width(float width) { drawable2Width = width; invalidate(); }
    public void setDrawable2Height(float height) { drawable2Height = height; invalidate(); }
    public void setDrawablePaddingLeft(float padding) { drawablePaddingLeft = padding; invalidate(); }
    public void setDrawablePaddingLeft(int padding) { setDrawablePaddingLeft((float) padding); }
    public int getDrawableTint() { return drawableTint; }
    public void setDrawableTint(int color) { drawableTint = color; invalidate(); }

    public void setShaderEnable(boolean enable) { shaderEnable = enable; invalidate(); }
    public boolean isShaderEnable() { return shaderEnable; }
    private int shaderStartColor, shaderEndColor;
    public int getShaderStartColor() { return shaderStartColor; }
    public void setShaderStartColor(int color) { shaderStartColor = color; invalidate(); }
    public int getShaderEndColor() { return shaderEndColor; }
    public void setShaderEndColor(int color) { shaderEndColor = color; invalidate(); }

    public void addAdjuster(Adjuster adjuster) { adjusters.add(adjuster); invalidate(); }
    public void removeAdjuster(int index) { if (index < adjusters.size()) adjusters.remove(index); invalidate(); }
    public void setAutoAdjust(boolean on) { autoAdjust = on; invalidate(); }
    public void startAnim() { animating = true; postInvalidateOnAnimation(); }
    public void stopAnim() { animating = false; }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        path.reset();
        path.addRoundRect(rect, getCorners(), Path.Direction.CW);
        if (solid != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(solid);
            canvas.drawPath(path, paint);
        }
        if (strokeWidth > 0 && strokeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
        if (showState) drawIcon(canvas, drawable, drawableWidth, drawableHeight, false);
        if (showState2) drawIcon(canvas, drawable2, drawable2Width, drawable2Height, true);
        super.onDraw(canvas);
        for (Adjuster adjuster : adjusters) adjuster.adjust(this, canvas);
        if (animating) postInvalidateOnAnimation();
    }

    /** Width of the view while it is being measured, else -1. */
    private int measuringWidth = -1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuringWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuringWidth = -1;
    }

    /**
     * Width of a first icon that sits at the start beside the text, else 0: only where the icon, its
     * gap and the text's longest word fit in the view's width (or that being measured), the text
     * wrapping beside it; otherwise the icon is drawn centred behind the text.
     */
    private int startIconWidth() {
        if (!showState || drawable == null || drawablePaddingLeft > 0 || TextUtils.isEmpty(getText())) return 0;
        int w = drawableWidth > 0 ? (int) drawableWidth : Math.max(drawable.getIntrinsicWidth(), 0);
        int room = (measuringWidth >= 0 ? measuringWidth : getWidth()) - getPaddingLeft() - getPaddingRight();
        float longestWord = 0;
        for (String word : getText().toString().split("\\s+")) longestWord = Math.max(longestWord, getPaint().measureText(word));
        return room > 0 && w + w / 3 + longestWord > room ? 0 : w;
    }

    /** Text set after the icon is laid out again past it. */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (drawable != null) requestLayout();
    }

    /** The text starts after such an icon and a third of its width. */
    @Override
    public int getCompoundPaddingLeft() {
        int w = startIconWidth();
        return super.getCompoundPaddingLeft() + (w > 0 ? w + w / 3 : 0);
    }

    /** The first drawable sits left (or centred, or at the start beside the text), the second at the right edge. */
    private void drawIcon(Canvas canvas, Drawable d, float width, float height, boolean right) {
        if (d == null) return;
        int w = width > 0 ? (int) width : d.getIntrinsicWidth();
        int h = height > 0 ? (int) height : d.getIntrinsicHeight();
        if (w <= 0) w = getWidth();
        if (h <= 0) h = getHeight();
        int left = right ? getWidth() - w : drawablePaddingLeft > 0 ? (int) drawablePaddingLeft
                : startIconWidth() > 0 ? getPaddingLeft() : (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        d.setBounds(left, top, left + w, top + h);
        if (drawableTint != NO_COLOR) d.setColorFilter(drawableTint, PorterDuff.Mode.SRC_IN);
        else d.clearColorFilter();
        d.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        for (Adjuster adjuster : adjusters) handled |= adjuster.onTouch(this, event);
        return super.onTouchEvent(event) || handled;
    }

    /** Draws over the view after its text, and may react to its touches. */
    public abstract static class Adjuster {
        public abstract void adjust(SuperTextView v, Canvas canvas);
        public boolean onTouch(SuperTextView v, MotionEvent event) { return false; }
    }
}
