/*
 * Hosts three tab buttons that swap fragments into the R.id.content container, and on first launch
 * shows an agreement dialog until the user accepts it. initView wires the buttons and builds the
 * fragment list, then initData checks the stored acceptance flag. The list order DynamicFragment,
 * WallPaperFragment, AboutFragment is the index contract that both initFragment and onClick rely
 * on.
 */
package com.bralerix.dynamicpaper;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bralerix.dynamicpaper.base.BaseActivity;
import com.bralerix.dynamicpaper.fragment.AboutFragment;
import com.bralerix.dynamicpaper.fragment.DynamicFragment;
import com.bralerix.dynamicpaper.fragment.WallPaperFragment;
import com.bralerix.dynamicpaper.util.PreferenceHelper;
import com.bralerix.dynamicpaper.widget.AgreementDialog;
import com.bralerix.dynamicpaper.widget.TabRadioButton;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TabRadioButton rbWall;
    private TabRadioButton rbFind;
    private TabRadioButton rbAbout;
    private static final String ruleUrl = "file:///android_asset/ys.html";
    private static final String agreeUrl = "file:///android_asset/yh.html";

    private List<Fragment> fragments;
    private DynamicFragment dynamicFragment;
    private AboutFragment aboutFragment;
    private WallPaperFragment wallPaperFragment;


    @Override
    protected void initView() {
        rbWall = findViewById(R.id.rb_wall);
        rbFind = findViewById(R.id.rb_find);
        rbAbout = findViewById(R.id.rb_about);
        rbWall.setOnClickListener(this);
        rbFind.setOnClickListener(this);
        rbAbout.setOnClickListener(this);
        initFragment();

    }

    @Override
    protected void initData() {
        showRule();
    }

    private void showRule() {
        // The flag lives in the "dynamic_paper" preferences under "firstRule" and defaults to
        // false. The dialog keeps appearing until confirm stores true. Cancel calls finishAll
        // instead, so the dialog comes back on the next launch.
        if (!PreferenceHelper.get(mContext, "dynamic_paper", "firstRule", false)) {
            AgreementDialog dialog = new AgreementDialog(mContext, new AgreementDialog.DialogListener() {
                @Override
                public void onConfirmClick(Dialog dialog) {
                    PreferenceHelper.put(mContext, "dynamic_paper", "firstRule", true);
                }

                @Override
                public void onCancelClick(Dialog dialog) {
                    finishAll();
                }
            });
            dialog.show();

            // Both URLs are bundled asset pages, and they are set on the dialog only after it has
            // been shown.
            dialog.setUrlAndTitle(ruleUrl, agreeUrl);
        }
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        dynamicFragment = new DynamicFragment();
        wallPaperFragment = new WallPaperFragment();
        aboutFragment = new AboutFragment();
        fragments.add(dynamicFragment);
        fragments.add(wallPaperFragment);

        fragments.add(aboutFragment);
        // An "id" extra that is absent or 0 opens index 0 (DynamicFragment). Any other value opens
        // index 2 (AboutFragment) and moves the checked state from rbWall to rbAbout, so initView
        // must bind the buttons before calling this. commitAllowingStateLoss lets the commit go
        // through even if the activity state was already saved.
        if (getIntent().getIntExtra("id",0)==0) {
            mCurrFragment = fragments.get(0);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, mCurrFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }else{
            rbWall.setChecked(false);
            rbAbout.setChecked(true);
            mCurrFragment = fragments.get(2);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, mCurrFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }


    }


    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onClick(View view) {
        // Each case shows the fragment at a fixed list index and clears the other two buttons by
        // hand. rb_wall maps to index 0 (DynamicFragment) and rb_find maps to index 1
        // (WallPaperFragment).
        switch (view.getId()) {
            case R.id.rb_wall:
                switchContent(fragments.get(0), R.id.content);
                rbFind.setChecked(false);
                rbAbout.setChecked(false);
                break;
            case R.id.rb_find:
                switchContent(fragments.get(1), R.id.content);
                rbWall.setChecked(false);
                rbAbout.setChecked(false);
                break;
            case R.id.rb_about:
                switchContent(fragments.get(2), R.id.content);
                rbWall.setChecked(false);
                rbFind.setChecked(false);
                break;
        }
    }
}
