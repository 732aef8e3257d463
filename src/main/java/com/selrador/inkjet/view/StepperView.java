/*
 * Builds a horizontal row of three centred TextViews (minus, value, plus), and their clicks move
 * value by step, clamped to minValue..maxValue. Only taps notify onValueChangeListener. setValue
 * only stores the number and shows it. The bound setters never re-clamp the current value, so a
 * value outside new bounds stays until the next tap.
 */
package com.selrador.inkjet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "-" value "+" control. Each tap moves the value one step within the bounds and tells the
 * listener, which gets this view; setValue does not.
 */
public class StepperView extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(View view, int number);
    }

    /**
     * Starts at 0, below the default minValue of 1, and is shown as 0. The first tap on either
     * button clamps it: 0 + 1 and 0 - 1 both become 1.
     */
    public int value;
    public int minValue = 1;
    public int maxValue = 150;
    public int step = 1;
    public TextView minusButton, valueText, plusButton;
    public OnValueChangeListener onValueChangeListener;

    public StepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusButton = addText("-");
        valueText = addText("");
        plusButton = addText("+");
        minusButton.setOnClickListener(v -> changeBy(-step));
        plusButton.setOnClickListener(v -> changeBy(step));
        // Must run after the three addText calls, because setValue writes into valueText.
        setValue(value);
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // 32 dp in pixels, truncated. For example, at density 3 each cell is at least 96 px wide.
        view.setMinWidth((int) (32 * getResources().getDisplayMetrics().density));
        addView(view);
        return view;
    }

    private void changeBy(int delta) {
        // Clamps before comparing, so a tap at a bound does nothing. At value 150 with step 1,
        // plus gives min(150, 151) = 150, which equals value, so the listener is not called.
        int number = Math.max(minValue, Math.min(maxValue, value + delta));
        if (number != value) {
            setValue(number);
            if (onValueChangeListener != null) {
                onValueChangeListener.onValueChange(this, number);
            }
        }
    }

    public void setValue(int value) {
        this.value = value;
        valueText.setText(String.valueOf(value));
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * The click lambdas read step when tapped, so a new step applies from the next tap.
     */
    public void setValueSlowStep(int step) {
        this.step = step;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }
}
