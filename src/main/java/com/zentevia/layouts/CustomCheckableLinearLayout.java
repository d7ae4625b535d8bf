/*
 * LinearLayout that acts as a Checkable row: it keeps its own checked flag and mirrors it onto a
 * child CheckBox with id checkable_item_checkbox. setChecked looks up that child lazily and caches
 * it. toggle flips the flag and updates the same cached child.
 */
package com.zentevia.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.quanoto.R;

public class CustomCheckableLinearLayout extends LinearLayout implements Checkable {
    private static final String TAG = CustomCheckableLinearLayout.class.getName();
    private boolean isChecked;
    /**
     * Filled in only by setChecked, so toggle relies on setChecked having run at least once.
     */
    private CheckBox checkBox;

    public CustomCheckableLinearLayout(Context context) {
        this(context, null);
    }

    public CustomCheckableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean isChecked) {
        Log.d(TAG, "setChecked, checkBox: " + checkBox);
        this.isChecked = isChecked;
        if (checkBox == null) {
            // The lookup is deferred because children are not yet added when the constructors run
            // during inflation.
            checkBox = findViewById(R.id.checkable_item_checkbox);
        }
        Log.d(TAG, "setChecked: " + isChecked);
        checkBox.setChecked(isChecked);
    }

    @Override
    public boolean isChecked() {
        Log.d(TAG, "isChecked: " + isChecked);
        return isChecked;
    }

    @Override
    public void toggle() {
        Log.d(TAG, "toggle: " + isChecked);
        isChecked = !isChecked;
        checkBox.setChecked(isChecked);
    }
}
