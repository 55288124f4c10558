/*
 * Hosts ChoiceFragment and ClassesFragment as the two pages of a ViewPager, which
 * TabFragmentPagerAdapter fills through the child fragment manager. A SwitchView and the pager are
 * kept in step both ways: a switch click selects a page, and each page selection sets the switch
 * state. Page 0 is the featured page and pairs with an unchecked switch; page 1 is the categories
 * page and pairs with a checked switch.
 */
package com.bralerix.dynamicpaper.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.adapter.TabFragmentPagerAdapter;
import com.bralerix.dynamicpaper.base.BaseFragment;
import com.bralerix.dynamicpaper.view.SwitchView;
import com.bralerix.dynamicpaper.widget.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment {
    private ViewPager myViewPager;
    private TabFragmentPagerAdapter fragmentPagerAdapter;
    private SwitchView switchView;
    /**
     * List order is page order: index 0 is ChoiceFragment and index 1 is ClassesFragment.
     */
    private List<Fragment> mFragments;
    private ChoiceFragment choiceFragment;
    private ClassesFragment classesFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dynamic, container, false);
        setStatusBarColor(root,R.id.tv_status_bar, Color.TRANSPARENT);
        StatusBarCompat.setStatusTextColor(true, getActivity());
        // initFragment must run first, because initView hands mFragments to the adapter.
        initFragment();
        initView(root);
        return root;
    }

    private void initFragment() {
        mFragments = new ArrayList<>();
        choiceFragment = new ChoiceFragment();
        classesFragment = new ClassesFragment();
        mFragments.add(choiceFragment);
        mFragments.add(classesFragment);
    }

    private void initView(View root) {
        myViewPager = root.findViewById(R.id.view_pager);
        // The listener reads switchView, which is assigned only a few lines below, so no page
        // selection may reach it before then.
        myViewPager.setOnPageChangeListener(new MyPagerChangeListener());
        // Using the child fragment manager keeps the page fragments scoped to this fragment rather
        // than to the activity.
        fragmentPagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), mFragments);
        myViewPager.setAdapter(fragmentPagerAdapter);
        myViewPager.setCurrentItem(0);
        switchView = root.findViewById(R.id.sv_switch);
        switchView.setOnClickCheckedListener(new SwitchView.onClickCheckedListener() {
            @Override
            public void onClick(boolean type) {
                // true selects page 1 and false selects page 0, the same mapping that
                // onPageSelected applies in reverse.
                if (type) {
                    myViewPager.setCurrentItem(1);
                } else {
                    myViewPager.setCurrentItem(0);
                }
            }
        });
    }

    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 leave the switch unchanged; the adapter is given only
            // two fragments.
            switch (position) {
                case 0: {
                    switchView.setChecked(false);
                    break;
                }

                case 1: {
                    switchView.setChecked(true);
                    break;
                }
            }
        }
    }

}
