// Stand-in for the MaterialRangeBar library (com.appyvet.materialrangebar), written for this
// project. It holds only the members the app calls.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * A horizontal bar with two thumbs over the ticks tickStart, tickStart + tickInterval, ..., up to
 * tickEnd (layout attributes mrb_tickStart, mrb_tickEnd, mrb_tickInterval; defaults 0, 100, 1).
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private final float tickStart;
    private final float tickInterval;
    private final int tickCount;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        float start = a.getFloat(R.styleable.RangeBar_mrb_tickStart, 0f);
        float end = a.getFloat(R.styleable.RangeBar_mrb_tickEnd, 100f);
        float interval = a.getFloat(R.styleable.RangeBar_mrb_tickInterval, 1f);
        a.recycle();
        tickStart = start;
        tickInterval = interval > 0 ? interval : 1f;
        // The small epsilon keeps e.g. (1.0 - 0.0) / 0.1 from rounding down to 9.
        tickCount = Math.max(1, (int) Math.floor((end - start) / tickInterval + 1e-4) + 1);
        leftIndex = 0;
        rightIndex = tickCount - 1;
        // Bar and thumb colours are fixed here; the MaterialRangeBar library reads them from its
        // mrb_ colour attributes, which this stub ignores.
        linePaint.setColor(Color.parseColor("#BDBDBD"));
        linePaint.setStrokeWidth(2 * density);
        activePaint.setColor(Color.parseColor("#3d0c0c"));
        activePaint.setStrokeWidth(4 * density);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** Label of a tick: a whole number prints without decimals ("250", not "250.0"). */
    private String tickValue(int index) {
        BigDecimal value = new BigDecimal(Float.toString(tickStart))
                .add(new BigDecimal(Float.toString(tickInterval)).multiply(BigDecimal.valueOf(index)));
        return value.stripTrailingZeros().toPlainString();
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float barLeft() {
        return getPaddingLeft() + 2 * thumbRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 2 * thumbRadius();
    }

    private float tickX(int index) {
        if (tickCount < 2) {
            return barLeft();
        }
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    private int nearestTick(float x) {
        if (tickCount < 2 || barRight() <= barLeft()) {
            return 0;
        }
        int index = Math.round((x - barLeft()) / (barRight() - barLeft()) * (tickCount - 1));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(Math.round(48 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = tickX(leftIndex);
        float right = tickX(rightIndex);
        canvas.drawLine(barLeft(), y, barRight(), y, linePaint);
        canvas.drawLine(left, y, right, y, activePaint);
        // Thumbs are plain circles with no value labels; the library draws a pin over each thumb
        // that shows its tick value.
        canvas.drawCircle(left, y, thumbRadius(), activePaint);
        canvas.drawCircle(right, y, thumbRadius(), activePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - tickX(leftIndex));
                float toRight = Math.abs(x - tickX(rightIndex));
                draggingLeft = toLeft < toRight;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int tick = nearestTick(x);
                if (leftIndex == rightIndex) {
                    // Both thumbs on one tick: the direction of the move picks the thumb.
                    draggingLeft = tick < leftIndex;
                }
                int newLeft = draggingLeft ? Math.min(tick, rightIndex) : leftIndex;
                int newRight = draggingLeft ? rightIndex : Math.max(tick, leftIndex);
                if (newLeft != leftIndex || newRight != rightIndex) {
                    leftIndex = newLeft;
                    rightIndex = newRight;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChangeListener(this, leftIndex, rightIndex,
                                tickValue(leftIndex), tickValue(rightIndex));
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
