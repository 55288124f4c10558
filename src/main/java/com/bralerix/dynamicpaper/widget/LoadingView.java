package com.bralerix.dynamicpaper.widget;

import android.app.Dialog;
import android.content.Context;

import com.bralerix.dynamicpaper.R;

/**
 * The dialog shown while a picture loads.
 */
public class LoadingView extends Dialog {

    public LoadingView(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
    }
}
