package com.bralerix.dynamicpaper.widget;

import android.app.Dialog;
import android.content.Context;

import com.bralerix.dynamicpaper.R;

/**
 * The dialog shown while the cache is being cleared.
 */
public class RefreshView extends Dialog {

    public RefreshView(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_refresh);
    }
}
