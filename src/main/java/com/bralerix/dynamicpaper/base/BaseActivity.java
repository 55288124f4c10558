/*
 * Base for the app's activities. onCreate sets the layout from initLayout, locks the orientation,
 * then calls initView and initData in that order, so subclasses look up views before loading data.
 * Each instance joins ActivityCollector in onCreate and leaves it in onDestroy, and finishAll
 * delegates to that collector. The class also pins resources to the default configuration and
 * switches fragments in one container by hiding and showing them. It shares a single Toast and
 * offers click listeners that either drop repeat taps within a second or pass every tap through.
 */
package com.bralerix.dynamicpaper.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bralerix.dynamicpaper.widget.StatusBarCompat;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = this.getClass().getSimpleName();
    public Activity mActivity;
    public Context mContext;
    protected Fragment mCurrFragment;
    /**
     * Read once in onCreate after the layout is set. The default, true, locks portrait; false
     * locks landscape.
     */
    private boolean isAllowScreenRoate = true;
    /**
     * A single static Toast shared by every activity. A later message replaces the text of one
     * still showing. It is made with the application context, so it holds no activity.
     */
    private static Toast toast = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;

        ActivityCollector.addActivity(this);

        //页面创建到view的绑定加载
        setContentView(initLayout());
        //固定屏幕方向
        if (isAllowScreenRoate == false){
            //设置横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            //设置竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //绑定id
        initView();
        //相关简单数据请求
        initData();
    }

    /**
     * 如果不允许忽略旋转 自行在 onCreate中设置
     * @param isFlag 默认 true
     */
    public void setAllowScreenRoate(boolean isFlag){
        // onCreate reads this flag, so a subclass must call this before super.onCreate for the
        // orientation to change.
        this.isAllowScreenRoate = isFlag;
    }

    /**
     * 设置状态栏颜色，并把状态栏占位视图的高度设为状态栏高度
     * @param viewId 占位视图 id
     * @param colorResId 背景颜色
     */
    protected void setStatusBarColor(int viewId, int colorResId) {
        // The view with viewId must be in the current layout and already have layout params, or
        // the lookups below throw a NullPointerException.
        StatusBarCompat.compat(this, colorResId);
        TextView statusBarView = findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = StatusBarCompat.getStatusBarHeight(this);

        statusBarView.setLayoutParams(layoutParams);

    }

    /**
     * 绑定页面布局
     * @return
     */
    protected abstract int initLayout();

    /**
     * ids
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * fragment的状态依赖和生命周期独立
     * @param toFragment
     * @param containerViewId
     */
    protected void switchContent(Fragment toFragment, int containerViewId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();//每一次切换Fragment的之前都应该获得一个新的FragmentTransaction类的对象
        // With no current fragment nothing is committed and toFragment is only recorded, so the
        // first fragment has to be put in the container some other way.
        if (mCurrFragment != null) {
            // Switching to the fragment that is already current commits nothing.
            if (mCurrFragment != toFragment) {
                // Each fragment is added once, and later switches only show it again, so its views
                // and state survive while hidden. commitAllowingStateLoss lets the switch run even
                // after state was saved, but then the change is not restored.
                if (!toFragment.isAdded()) {// 先判断是否被add过
                    transaction.hide(mCurrFragment).add(containerViewId, toFragment).commitAllowingStateLoss();// 隐藏当前的fragment，add下一个到Activity中
                } else {
                    transaction.hide(mCurrFragment).show(toFragment).commitAllowingStateLoss();// 隐藏当前的fragment，显示下一个
                }
            }
        }
        mCurrFragment = toFragment;
    }

    /**
     * 防止字体大小随手机改变
     * @return
     */
    @Override
    public Resources getResources()
    {
        // Every call resets the configuration to defaults before returning, so the user's font
        // scale is not applied to text sizes.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    /**
     * Reuses one Toast, so fast calls update its text instead of queueing. show is posted to the
     * UI thread, so this can be called from other threads; where the Toast can't be made there,
     * a new one is made and shown on the UI thread.
     */
    public void showToast(String text) {
        try {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback builds a new Toast with the activity context and does not reuse the
            // shared one.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 隐藏虚拟盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (getCurrentFocus() != null && imm != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * 显示虚拟键盘
     */
    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && imm != null)
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        ActivityCollector.removeActivity(this);
    }

    /**
     * Delegates to ActivityCollector, which each BaseActivity joins in onCreate and leaves in
     * onDestroy.
     */
    public void finishAll(){
        ActivityCollector.finishAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("appdev", "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 拦截点击事件，防止快速点击多次触发
     */
    public abstract class OnSingleClickListener implements View.OnClickListener{
        /**
         * Starts at 0, so the first click always passes. It is kept per listener instance, so
         * buttons with separate listeners do not block each other.
         */
        private long lastClickTime;
        private static final int MIN_CLICK_DELAY_TIME = 1000;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Example: a click at 5000 ms runs, one at 5600 ms is dropped because 600 < 1000, and
            // one at 6000 ms runs because the test is inclusive.
            if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) { // 判断间隔时间
                lastClickTime = currentTime;
                onSingleClick(v); // 执行点击事件
            }
        }
        public abstract void onSingleClick(View v);
    }

    /**
     * 多次点击
     */
    public abstract class OnMultiClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Every click is passed on with no interval check, unlike OnSingleClickListener.
            onMultiClick(v); // 执行点击事件
        }
        public abstract void onMultiClick(View v);
    }


    /**
     * app是否在运行中
     */
    public boolean isRunningForeground(){
        // Returns true only when some running process has this app's process name and foreground
        // importance; otherwise it returns false.
        String PackageName = getApplicationInfo().processName;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList =activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            if (runningAppProcessInfo.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && runningAppProcessInfo.processName.equals(PackageName)) {
                return true;
            }
        }
        return false;
    }
}
