/*
 * Shows a splash layout for two seconds, then opens MainActivity and finishes itself. The delay is
 * a handler message posted in initView, and onDestroy clears it so that a splash closed early does
 * not still launch MainActivity.
 */
package com.bralerix.dynamicpaper.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bralerix.dynamicpaper.MainActivity;
import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.base.BaseActivity;

import java.util.List;

public class SplashActivity extends BaseActivity {
    public FrameLayout mSplashContainer;

    @Override
    protected void initView() {
        mSplashContainer = findViewById(R.id.splash_container);
        // Any message reaches the same handler body, so the what value 0 is never checked.
        mHandler.sendEmptyMessageDelayed(0, 2000);

    }

    @Override
    protected void initData() {

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Intent carries no "id" extra, so MainActivity opens its first tab.
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };


    @Override
    protected int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the default handling, which can close the splash before the timer fires;
        // Home is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager
                .getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo
                    .IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
