// Small working replacement for CrystalRangeSeekbar (not served here): a bar with two draggable thumbs selecting a range.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * Unlike the library, this class has no getters for the selected range, so the range reaches
 * callers only through the listener.
 */
public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius = 10 * getResources().getDisplayMetrics().density;
    private int barColor = 0xffc1c1c1, barHighlightColor = 0xff000000, leftThumbColor = 0xff000000, rightThumbColor = 0xff000000;
    private float minValue = 0, maxValue = 100, minStartValue = 0, maxStartValue = 100;
    private float selectedMin = 0, selectedMax = 100;
    private boolean draggingLeft, draggingRight;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) { this(context, null); }
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * Unlike the library, which reads its custom XML attributes such as min and max values and
     * colors, this class ignores them, so only the setters followed by apply() configure it.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) { this.listener = listener; }

    public CrystalRangeSeekbar setMinValue(float minValue) { this.minValue = minValue; return this; }
    public CrystalRangeSeekbar setMaxValue(float maxValue) { this.maxValue = maxValue; return this; }
    public CrystalRangeSeekbar setMinStartValue(float value) { this.minStartValue = value; return this; }
    public CrystalRangeSeekbar setMaxStartValue(float value) { this.maxStartValue = value; return this; }
    public CrystalRangeSeekbar setBarColor(int color) { barColor = color; invalidate(); return this; }
    public CrystalRangeSeekbar setBarHighlightColor(int color) { barHighlightColor = color; invalidate(); return this; }
    public CrystalRangeSeekbar setLeftThumbColor(int color) { leftThumbColor = color; invalidate(); return this; }
    public CrystalRangeSeekbar setRightThumbColor(int color) { rightThumbColor = color; invalidate(); return this; }

    /** Takes the values set since the last call into effect and reports the selected range. */
    public void apply() {
        if (maxValue < minValue) maxValue = minValue;
        selectedMin = clamp(minStartValue);
        selectedMax = Math.max(selectedMin, clamp(maxStartValue));
        notifyListener();
        invalidate();
    }

    private float clamp(float v) { return Math.max(minValue, Math.min(maxValue, v)); }

    private void notifyListener() {
        if (listener != null) listener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
    }

    private float barWidth() { return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius); }

    private float toX(float value) {
        float span = maxValue - minValue;
        return getPaddingLeft() + thumbRadius + (span == 0 ? 0 : (value - minValue) / span * barWidth());
    }

    private float toValue(float x) {
        return clamp(minValue + (x - getPaddingLeft() - thumbRadius) / barWidth() * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = toX(selectedMin), right = toX(selectedMax);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(barColor);
        canvas.drawLine(toX(minValue), cy, toX(maxValue), cy, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(leftThumbColor);
        canvas.drawCircle(left, cy, thumbRadius, paint);
        paint.setColor(rightThumbColor);
        canvas.drawCircle(right, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dl = Math.abs(x - toX(selectedMin)), dr = Math.abs(x - toX(selectedMax));
                // On overlapping thumbs, the one that can move in the touch's direction is taken.
                draggingLeft = dl < dr || (dl == dr && x < toX(selectedMin));
                draggingRight = !draggingLeft;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the nearer thumb there
            case MotionEvent.ACTION_MOVE:
                float v = toValue(x);
                if (draggingLeft) selectedMin = Math.min(v, selectedMax);
                else if (draggingRight) selectedMax = Math.max(v, selectedMin);
                invalidate();
                notifyListener();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingLeft = draggingRight = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
