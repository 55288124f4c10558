package com.bralerix.dynamicpaper.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A bottom tab of MainActivity; MainActivity unchecks the other tabs itself.
 */
public class TabRadioButton extends AppCompatRadioButton {

    public TabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
