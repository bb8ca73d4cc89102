/*
 * Keeps the selection as two doubles inside the bounds set by setRangeValues, maps values to
 * pixels and back with toX and toValueAt, and draws a grey track with a coloured segment and two
 * circles between the thumbs. A touch picks a thumb on ACTION_DOWN, then every event moves that
 * thumb and reports both values, rounded for Integer ranges, to the listener. setRangeValues must
 * run before any setter, touch or draw, since they all read the bounds.
 */
package com.example.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between two values. Dragging moves the nearer thumb;
 * the minimum never passes the maximum and both stay inside the range.
 */
public class RangeSeekBar<T extends Number> extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private T absoluteMin, absoluteMax;
    private double selectedMin, selectedMax;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
        // 12 density-independent pixels in screen pixels, e.g. 24 on a density-2 screen.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMin = minValue;
        absoluteMax = maxValue;
        selectedMin = minValue.doubleValue();
        selectedMax = maxValue.doubleValue();
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // The minimum is held between the lower bound and the current maximum, so setting 70 when
        // the maximum is 60 gives 60.
        selectedMin = clamp(value.doubleValue(), absoluteMin.doubleValue(), selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = clamp(value.doubleValue(), selectedMin, absoluteMax.doubleValue());
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private float toX(double value) {
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // Thumb centres stay one radius from each edge: with width 400, radius 12 and range 18 to
        // 60, the value 39 lands at 12 + 0.5 * 376 = 200.
        return (float) (thumbRadius + (value - absoluteMin.doubleValue()) / span * (getWidth() - 2 * thumbRadius));
    }

    private double toValueAt(float x) {
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        double ratio = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        // Touches beyond either end clamp to the bounds, so x 0 gives the minimum.
        return absoluteMin.doubleValue() + clamp(ratio, 0, 1) * span;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (3 * thumbRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double value = toValueAt(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb wins; on a tie the maximum moves unless the touch is below the
            // minimum, so two thumbs stacked at 30 split: a touch at 20 takes the minimum and one
            // at 40 the maximum.
            draggingMin = Math.abs(value - selectedMin) < Math.abs(value - selectedMax)
                    || (value < selectedMin);
        }
        if (draggingMin) {
            // For Integer ranges the stored value is rounded too, so 24.6 becomes 25 and the thumb
            // snaps to whole steps.
            selectedMin = toValue(clamp(value, absoluteMin.doubleValue(), selectedMax)).doubleValue();
        } else {
            selectedMax = toValue(clamp(value, selectedMin, absoluteMax.doubleValue())).doubleValue();
        }
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, toValue(selectedMin), toValue(selectedMax));
        }
        return true;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
