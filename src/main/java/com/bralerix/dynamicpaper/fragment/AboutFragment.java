/*
 * Builds the About tab: it inflates the layout, makes the status bar area transparent, and sends
 * taps from four views through one click handler. Feedback and the two policy links start other
 * activities. The cache row instead shows a RefreshView dialog and posts a delayed message to
 * mHandler, which later dismisses the dialog and shows a toast. The view, the dialog and the
 * handler all depend on the fragment's view lifecycle, so onDestroyView clears pending messages
 * and dismisses the dialog.
 */
package com.bralerix.dynamicpaper.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.activity.OpinBackActivity;
import com.bralerix.dynamicpaper.activity.WebViewActivity;
import com.bralerix.dynamicpaper.base.BaseFragment;
import com.bralerix.dynamicpaper.widget.RefreshView;
import com.bralerix.dynamicpaper.widget.StatusBarCompat;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both asset pages are passed to WebViewActivity as the "url" extra: yh.html goes with the
     * service policy title and ys.html with the privacy agreement title.
     */
    private static final String agreeUrl = "file:///android_asset/yh.html";
    private static final String ruleUrl = "file:///android_asset/ys.html";

    private RelativeLayout rlClear;    //清理缓存
    private RelativeLayout rlOpin;    //意见反馈
    private TextView tvFw; //服务页面
    private TextView tvYs; //隐私页面
    private RefreshView refreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        setStatusBarColor(root,R.id.tv_status_bar,Color.TRANSPARENT);
        StatusBarCompat.setStatusTextColor(true, getActivity());
        initView(root);
        return root;
    }

    private void initView(View root) {
        // The dialog is created once for each created view, and onDestroyView dismisses it, so
        // initView must have run before the view is destroyed.
        refreshView = new RefreshView(getContext(), R.style.CustomDialog);
        rlClear = root.findViewById(R.id.rl_clear);
        rlOpin = root.findViewById(R.id.rl_help);
        tvFw = root.findViewById(R.id.tv_fw);
        tvYs = root.findViewById(R.id.tv_ys);

        rlOpin.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        tvFw.setOnClickListener(this);
        tvYs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_clear:
                refreshView.show();
                // Message what 0 is handled after 2000 ms, and handleMessage ignores the what
                // value. For example, two taps one second apart queue two messages, which give
                // toasts at 2 s and at 3 s; the first message already dismisses the dialog.
                mHandler.sendEmptyMessageDelayed(0, 2000);
                break;
            case R.id.rl_help:      //意见反馈
                startActivity(new Intent(mActivity, OpinBackActivity.class));
                break;
            case R.id.tv_fw: {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("url", agreeUrl);
                intent.putExtra("title", "服务政策");
                startActivity(intent);
                break;
            }
            case R.id.tv_ys: {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("url", ruleUrl);
                intent.putExtra("title", "隐私协议");
                startActivity(intent);
                break;
            }
            default:
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing every pending message (null matches all) stops a delayed clear message from
        // dismissing the dialog and showing a toast after the view is gone; the dialog is
        // dismissed here right away instead.
        mHandler.removeCallbacksAndMessages(null);
        refreshView.dismiss();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, normally the main thread, where the dialog and the toast have to run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshView.dismiss();
            Toast.makeText(getContext(), "清理完成", Toast.LENGTH_SHORT).show();
        }
    };
}
