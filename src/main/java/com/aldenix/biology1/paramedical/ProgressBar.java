/*
 * Subclass of the platform ProgressBar that accepts a float percentage and drops its fraction, so
 * 42.9 shows as 42.
 */
package com.aldenix.biology1.paramedical;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download dialog's bar, which takes the percentage as the float that the dialog passes.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        setProgress((int) progress);
    }
}
