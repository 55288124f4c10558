package com.bralerix.dynamicpaper.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bralerix.dynamicpaper.R;

/**
 * Drop-down picker of the 18 picture categories. Each word goes to the listener, setIndex marks
 * the current one, and the activity's window is dimmed from construction until backgroundAlpha
 * restores it.
 */
public class TypePopWindow extends PopupWindow {
    /**
     * In the order of WallPaperFragment's pages.
     */
    private static final int[] IDS = {R.id.tv_mn, R.id.tv_dm, R.id.tv_aq, R.id.tv_fj, R.id.tv_zw, R.id.tv_mx,
            R.id.tv_js, R.id.tv_yx, R.id.tv_qc, R.id.tv_ty, R.id.tv_gx, R.id.tv_dw, R.id.tv_fzl, R.id.tv_jr,
            R.id.tv_ys, R.id.tv_sw, R.id.tv_yshi, R.id.tv_wz};

    public TypePopWindow(Activity activity, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_type, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int id : IDS) {
            getContentView().findViewById(id).setOnClickListener(itemsOnClick);
        }
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        backgroundAlpha(activity, 0.5f);
    }

    public void setIndex(int index) {
        getContentView().findViewById(IDS[index]).setSelected(true);
    }

    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
