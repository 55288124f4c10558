/*
 * Builds two labels, 精选 and 分类, in code and keeps a boolean checked that decides which label is
 * selected. A click anywhere on the view flips checked, restyles both labels and then passes the
 * new state to the listener. setChecked only restyles and never calls the listener, so setting the
 * view from outside does not call back.
 */
package com.bralerix.dynamicpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.dynamicpaper.R;

/**
 * Two-way switch between 精选 (unchecked) and 分类 (checked). A click flips it and tells the
 * listener; setChecked only moves it.
 */
public class SwitchView extends LinearLayout {
    private TextView tvLeft;
    private TextView tvRight;
    private boolean checked;
    private onClickCheckedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvLeft = addWord(context, "精选");
        tvRight = addWord(context, "分类");
        // Starts unchecked, with 精选 selected.
        setChecked(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener runs, so the listener receives the new
                // value; with no listener set the click still flips the switch.
                setChecked(!checked);
                if (listener != null) {
                    listener.onClick(checked);
                }
            }
        });
    }

    private TextView addWord(Context context, String word) {
        TextView textView = new TextView(context);
        textView.setText(word);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(40, 16, 40, 16);
        // The colour state list picks each label's text colour from its selected state, which
        // setChecked toggles.
        textView.setTextColor(getResources().getColorStateList(R.color.text_select));
        addView(textView);
        return textView;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // One label is selected at a time: the left when unchecked, the right when checked.
        tvLeft.setSelected(!checked);
        tvRight.setSelected(checked);
    }

    public void setOnClickCheckedListener(onClickCheckedListener listener) {
        this.listener = listener;
    }

    public interface onClickCheckedListener {
        void onClick(boolean checked);
    }
}
