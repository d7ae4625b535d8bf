// Stand-in for com.kofigyan.stateprogressbar.StateProgressBar, a step-indicator View library that
// no registry here serves. It draws one numbered circle per state with its label below, joined by
// a line: completed states, the current state and the states still to come each in their own
// colour. Only the members that callers use are here.
package com.kofigyan.stateprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a row of numbered circles, one per state, centred in equal-width cells, joined by lines
 * and labelled below. Setters store the values and call invalidate, plus requestLayout where the
 * size changes. onMeasure asks for four radii of width per state, and enough height for a circle
 * and one label line. Circle colours follow the current state number at once. lineProgress sets
 * how much of each joining line is green; setCurrentStateNumber can animate it through fractional
 * values from the old state to the new one. For example, at 2.5 the first line is fully green and
 * the second is half green.
 */
public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int COLOR_PENDING = 0xFF757575;
    private static final int COLOR_CURRENT = 0xFF1E88E5;
    private static final int COLOR_COMPLETED = 0xFF43A047;
    private static final int COLOR_STATE_NUMBER = 0xFFFFFFFF;
    private static final String CHECK_MARK = "\u2713";
    private static final long ANIMATION_DURATION_MS = 400;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float circleRadius;
    private final float lineWidth;
    private final float descriptionSpacing;

    private String[] stateDescriptionData = new String[0];
    private int stateDescriptionColor = COLOR_PENDING;
    private int currentStateDescriptionColor = COLOR_CURRENT;
    private int currentStateNumber = StateNumber.ONE.getValue();
    private boolean animateToCurrentState;
    private boolean checkStateCompleted;
    private boolean allStatesCompleted;

    /** How far the completed line reaches, in states: 1 is the first circle. */
    private float lineProgress = currentStateNumber;
    private ValueAnimator lineAnimator;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The attribute set is only passed on to View, and no spb_ XML attribute is read from it.
     * Settings made in a layout file therefore have no effect in this stub, unlike the library,
     * which applies them.
     */
    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleRadius = dp(14);
        lineWidth = dp(3);
        descriptionSpacing = dp(6);

        circlePaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        numberPaint.setColor(COLOR_STATE_NUMBER);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(circleRadius);
        descriptionPaint.setTextAlign(Paint.Align.CENTER);
        descriptionPaint.setTextSize(sp(12));
    }

    /** Label text size in sp. */
    public void setStateDescriptionSize(float stateDescriptionSize) {
        descriptionPaint.setTextSize(sp(stateDescriptionSize));
        requestLayout();
        invalidate();
    }

    public void setStateDescriptionColor(int stateDescriptionColor) {
        this.stateDescriptionColor = stateDescriptionColor;
        invalidate();
    }

    public void setCurrentStateDescriptionColor(int currentStateDescriptionColor) {
        this.currentStateDescriptionColor = currentStateDescriptionColor;
        invalidate();
    }

    /** One label per state, in state order; the bar shows as many states as there are labels. */
    public void setStateDescriptionData(String[] stateDescriptionData) {
        this.stateDescriptionData = stateDescriptionData != null ? stateDescriptionData : new String[0];
        requestLayout();
        invalidate();
    }

    public void enableAnimationToCurrentState(boolean animateToCurrentState) {
        this.animateToCurrentState = animateToCurrentState;
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        int previous = currentStateNumber;
        currentStateNumber = stateNumber.getValue();
        if (lineAnimator != null) {
            lineAnimator.cancel();
        }
        if (animateToCurrentState && previous != currentStateNumber) {
            lineAnimator = ValueAnimator.ofFloat(previous, currentStateNumber);
            lineAnimator.setDuration(ANIMATION_DURATION_MS);
            lineAnimator.addUpdateListener(animation -> {
                lineProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            lineAnimator.start();
        } else {
            lineProgress = currentStateNumber;
        }
        invalidate();
    }

    /** Shows a check mark instead of the number in each completed state. */
    public void checkStateCompleted(boolean checkStateCompleted) {
        this.checkStateCompleted = checkStateCompleted;
        invalidate();
    }

    /** Shows every state as completed and checked, whatever the current state is. */
    public void setAllStatesCompleted(boolean allStatesCompleted) {
        this.allStatesCompleted = allStatesCompleted;
        invalidate();
    }

    private int getStateCount() {
        return stateDescriptionData.length > 0 ? stateDescriptionData.length : StateNumber.values().length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = descriptionPaint.getFontMetrics();
        int desiredHeight = (int) Math.ceil(getPaddingTop() + 2 * circleRadius + descriptionSpacing
                + (metrics.descent - metrics.ascent) + getPaddingBottom());
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getStateCount() * 4 * circleRadius + getPaddingRight());
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getStateCount();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float centerY = getPaddingTop() + circleRadius;
        float reached = allStatesCompleted ? count : lineProgress;

        // lines between neighbouring circles, filled as far as the progress reaches
        for (int state = 1; state < count; state++) {
            float startX = centerX(state, cellWidth) + circleRadius;
            float endX = centerX(state + 1, cellWidth) - circleRadius;
            float filled = Math.max(0f, Math.min(1f, reached - state));
            float splitX = startX + (endX - startX) * filled;
            linePaint.setColor(COLOR_COMPLETED);
            canvas.drawLine(startX, centerY, splitX, centerY, linePaint);
            linePaint.setColor(COLOR_PENDING);
            canvas.drawLine(splitX, centerY, endX, centerY, linePaint);
        }

        Paint.FontMetrics numberMetrics = numberPaint.getFontMetrics();
        float numberBaseline = centerY - (numberMetrics.ascent + numberMetrics.descent) / 2;
        float descriptionBaseline = centerY + circleRadius + descriptionSpacing - descriptionPaint.getFontMetrics().ascent;

        for (int state = 1; state <= count; state++) {
            float x = centerX(state, cellWidth);
            boolean completed = allStatesCompleted || state < currentStateNumber;
            boolean current = !completed && state == currentStateNumber;

            circlePaint.setColor(completed ? COLOR_COMPLETED : current ? COLOR_CURRENT : COLOR_PENDING);
            canvas.drawCircle(x, centerY, circleRadius, circlePaint);

            boolean checked = completed && (checkStateCompleted || allStatesCompleted);
            canvas.drawText(checked ? CHECK_MARK : String.valueOf(state), x, numberBaseline, numberPaint);

            if (state <= stateDescriptionData.length && stateDescriptionData[state - 1] != null) {
                descriptionPaint.setColor(current ? currentStateDescriptionColor : stateDescriptionColor);
                canvas.drawText(stateDescriptionData[state - 1], x, descriptionBaseline, descriptionPaint);
            }
        }
    }

    private float centerX(int state, float cellWidth) {
        return getPaddingLeft() + (state - 0.5f) * cellWidth;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
