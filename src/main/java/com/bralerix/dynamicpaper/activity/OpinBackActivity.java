/*
 * Shows a feedback screen where the send button only displays a thank-you toast and closes, and
 * the back icon just closes; nothing entered on the screen is read.
 */
package com.bralerix.dynamicpaper.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.base.BaseActivity;
import com.bralerix.dynamicpaper.widget.StatusBarCompat;

public class OpinBackActivity extends BaseActivity implements View.OnClickListener {
    private TextView btnSend;
    private ImageView ivBack;

    @Override
    protected void initView() {
        // Passes 0 as the color for the tv_status_bar view and true to
        // StatusBarCompat.setStatusTextColor, before any listeners are set.
        setStatusBarColor(R.id.tv_status_bar, 0);
        StatusBarCompat.setStatusTextColor(true, this);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);


    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_opin;
    }

    @Override
    public void onClick(View view) {
        // Both branches end in finish(); only btn_send shows the toast first.
        if (view.getId() == R.id.btn_send) {
            Toast.makeText(mContext,"感谢您的宝贵意见",Toast.LENGTH_SHORT).show();
            finish();
        } else if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
