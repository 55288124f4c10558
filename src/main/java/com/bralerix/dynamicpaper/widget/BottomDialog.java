/*
 * Sheet fixed to the bottom edge at full width, with save, set-as-wallpaper and share rows. Each
 * click goes to the matching EditListener method; the dialog neither acts nor dismisses itself, so
 * closing it is left to the listener.
 */
package com.bralerix.dynamicpaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.dynamicpaper.R;

/**
 * Picture actions at the bottom of the screen: save, set as wallpaper, share.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {
    private EditListener editListener;

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_bottom);
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height gives a full-width strip
        // as tall as its rows.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_set).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
    }

    public void setOnEditListener(EditListener editListener) {
        // A click calls editListener directly, so it must be set before the dialog is shown.
        this.editListener = editListener;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three rows do nothing.
        switch (v.getId()) {
            case R.id.tv_save:
                editListener.save();
                break;
            case R.id.tv_set:
                editListener.set();
                break;
            case R.id.tv_share:
                editListener.share();
                break;
        }
    }

    public interface EditListener {
        void save();

        void set();

        void share();
    }
}
