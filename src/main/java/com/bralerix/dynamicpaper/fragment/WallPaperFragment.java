/*
 * Hosts a tabbed pager of eighteen child fragments, each paired by index with a tab title, plus a
 * drop-down picker that jumps straight to a page. initView builds the fragments and titles as two
 * parallel lists in the same order, gives them to a FragmentStatePagerAdapter, and binds the
 * TabLayout to the pager so the tabs take their text from getPageTitle. A tab listener switches
 * each tab's text style between selected and unselected. Tapping the more icon opens a
 * TypePopWindow whose item clicks call setCurrentItem with fixed indices, so those indices depend
 * on the list order set in initView.
 */
package com.bralerix.dynamicpaper.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.base.BaseFragment;
import com.bralerix.dynamicpaper.fragment.type.AqFragment;
import com.bralerix.dynamicpaper.fragment.type.BzFragment;
import com.bralerix.dynamicpaper.fragment.type.DmFragment;
import com.bralerix.dynamicpaper.fragment.type.DwFragment;
import com.bralerix.dynamicpaper.fragment.type.FjFragment;
import com.bralerix.dynamicpaper.fragment.type.FzlFragment;
import com.bralerix.dynamicpaper.fragment.type.GxFragment;
import com.bralerix.dynamicpaper.fragment.type.JrFragment;
import com.bralerix.dynamicpaper.fragment.type.JsFragment;
import com.bralerix.dynamicpaper.fragment.type.LlFragment;
import com.bralerix.dynamicpaper.fragment.type.MnFragment;
import com.bralerix.dynamicpaper.fragment.type.MxFragment;
import com.bralerix.dynamicpaper.fragment.type.QcFragment;
import com.bralerix.dynamicpaper.fragment.type.SwFragment;
import com.bralerix.dynamicpaper.fragment.type.TyFragment;
import com.bralerix.dynamicpaper.fragment.type.YsFragment;
import com.bralerix.dynamicpaper.fragment.type.YxFragment;
import com.bralerix.dynamicpaper.fragment.type.ZwFragment;
import com.bralerix.dynamicpaper.widget.StatusBarCompat;
import com.bralerix.dynamicpaper.widget.TypePopWindow;

import java.util.ArrayList;
import java.util.List;

public class WallPaperFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivMore;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Each page is kept both in its own field and in fragments. Only initView assigns these
     * fields, and it creates fresh instances on every call.
     */
    private MnFragment mnFragment;
    private AqFragment aqFragment;
    private DmFragment dmFragment;
    private FjFragment fjFragment;
    private ZwFragment zwFragment;
    private MxFragment mxFragment;
    private JsFragment jsFragment;
    private YxFragment yxFragment;
    private QcFragment qcFragment;
    private TyFragment tyFragment;
    private GxFragment gxFragment;
    private DwFragment dwFragment;
    private FzlFragment fzlFragment;
    private JrFragment jrFragment;
    private BzFragment bzFragment;
    private SwFragment swFragment;
    private YsFragment ysFragment;
    private LlFragment llFragment;
    /**
     * fragments and mTabList are parallel lists: index i of one is a page and index i of the other
     * is its tab title. getItem and getPageTitle share the same position, so both lists must have
     * the same length and order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> mTabList = new ArrayList<>();

    /**
     * Holds the picker currently on screen. onClick replaces it on each tap, and itemsOnClick and
     * the dismiss listener act on whatever this field holds when they run.
     */
    private TypePopWindow mPopwindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        setStatusBarColor(view, R.id.tv_status_bar, Color.TRANSPARENT);
        StatusBarCompat.setStatusTextColor(true, getActivity());
        // Runs after inflation because initView finds its child views inside this view.
        initView(view);
        return view;
    }

    private void initView(View view) {
        mnFragment = new MnFragment();
        aqFragment = new AqFragment();
        dmFragment = new DmFragment();
        fjFragment = new FjFragment();
        zwFragment = new ZwFragment();
        mxFragment = new MxFragment();
        jsFragment = new JsFragment();
        yxFragment = new YxFragment();
        qcFragment = new QcFragment();
        tyFragment = new TyFragment();
        gxFragment = new GxFragment();
        dwFragment = new DwFragment();
        fzlFragment = new FzlFragment();
        jrFragment = new JrFragment();
        bzFragment = new BzFragment();
        swFragment = new SwFragment();
        ysFragment = new YsFragment();
        llFragment = new LlFragment();
        // onCreateView can run again on the same fragment instance when its view is recreated.
        // Without these clears both lists would grow on every pass and keep stale fragment
        // instances.
        fragments.clear();
        mTabList.clear();
        ivMore = view.findViewById(R.id.iv_more);
        tabLayout = view.findViewById(R.id.tl_title);

        viewPager = view.findViewById(R.id.vp_classes);
        // This fragment is the listener, and onClick tells sources apart by view id.
        ivMore.setOnClickListener(this);

        // The order of these adds fixes each page index. For example, dmFragment is index 1, so
        // mTabList must have its title at index 1 and the picker must map tv_dm to 1.
        fragments.add(mnFragment);
        fragments.add(dmFragment);
        fragments.add(aqFragment);
        fragments.add(fjFragment);
        fragments.add(zwFragment);
        fragments.add(mxFragment);
        fragments.add(jsFragment);
        fragments.add(yxFragment);
        fragments.add(qcFragment);
        fragments.add(tyFragment);
        fragments.add(gxFragment);
        fragments.add(dwFragment);
        fragments.add(fzlFragment);
        fragments.add(jrFragment);
        fragments.add(bzFragment);
        fragments.add(swFragment);
        fragments.add(ysFragment);
        fragments.add(llFragment);
        // The titles follow the same order as the fragments added above, one title per page.
        mTabList.add("美女");
        mTabList.add("动漫");
        mTabList.add("爱情");
        mTabList.add("风景");
        mTabList.add("植物");
        mTabList.add("明星");
        mTabList.add("军事");
        mTabList.add("游戏");
        mTabList.add("汽车");
        mTabList.add("体育");
        mTabList.add("搞笑");
        mTabList.add("动物");
        mTabList.add("非主流");
        mTabList.add("节日");
        mTabList.add("原生");
        mTabList.add("食物");
        mTabList.add("影视");
        mTabList.add("文字");

        // Uses the child fragment manager so the pages are nested under this fragment. getItem
        // always returns the pre-built instances from fragments rather than new ones.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // position runs from 0 to getCount() - 1, which is safe only while mTabList is at
                // least as long as fragments.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabList.get(position);
            }
        });

        // Creates one tab per adapter page and takes each tab's text from getPageTitle, so the tab
        // order matches mTabList.
        tabLayout.setupWithViewPager(viewPager);

        // The pager's first page is already selected before the listener below is added, so that
        // listener never styles it; the selected style is applied here by hand.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        // The custom view is attached only when missing. The text1 lookup below needs
        // tab_text_layout to contain a TextView with android.R.id.text1.
        if (tabLayout.getTabAt(0).getCustomView() == null) {
            firstTab.setCustomView(R.layout.tab_text_layout);
        }
        TextView textView = firstTab.getCustomView().findViewById(android.R.id.text1);
        textView.setTextAppearance(getContext(), R.style.TabLayoutTextSelected);

        // Restyles only through the custom view's text1. A tab without one gets the layout first,
        // so every tab this listener touches ends up with one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_text_layout);
                }
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextAppearance(getContext(), R.style.TabLayoutTextSelected);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_text_layout);
                }
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextAppearance(getContext(), R.style.TabLayoutTextUnSelected);
            }

            // Selecting the current tab again leaves its style unchanged.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the more icon is handled; any other id falls through with no effect.
        switch (v.getId()) {
            case R.id.iv_more:
                // Builds a new popup on every tap, wired to itemsOnClick, and drops below the tab
                // strip.
                mPopwindow = new TypePopWindow(getActivity(), itemsOnClick);
                mPopwindow.showAsDropDown(tabLayout, 0, 0, Gravity.BOTTOM);
                // Passes the index of the page shown when the picker opens.
                mPopwindow.setIndex(viewPager.getCurrentItem());
                mPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        // popupWindow隐藏时恢复屏幕正常透明度
                        mPopwindow.backgroundAlpha(getActivity(), 1.0f);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the picker first, so any item click closes it, even an id that falls to default.
     * It then maps the item id to a page index. For example, tv_fj gives 3, which is fjFragment in
     * fragments and the title at index 3 of mTabList.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            mPopwindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_mn:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_dm:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.tv_aq:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.tv_fj:
                    viewPager.setCurrentItem(3);
                    break;
                case R.id.tv_zw:
                    viewPager.setCurrentItem(4);
                    break;
                case R.id.tv_mx:
                    viewPager.setCurrentItem(5);
                    break;
                case R.id.tv_js:
                    viewPager.setCurrentItem(6);
                    break;
                case R.id.tv_yx:
                    viewPager.setCurrentItem(7);
                    break;
                case R.id.tv_qc:
                    viewPager.setCurrentItem(8);
                    break;
                case R.id.tv_ty:
                    viewPager.setCurrentItem(9);
                    break;
                case R.id.tv_gx:
                    viewPager.setCurrentItem(10);
                    break;
                case R.id.tv_dw:
                    viewPager.setCurrentItem(11);
                    break;
                case R.id.tv_fzl:
                    viewPager.setCurrentItem(12);
                    break;
                case R.id.tv_jr:
                    viewPager.setCurrentItem(13);
                    break;
                case R.id.tv_ys:
                    viewPager.setCurrentItem(14);
                    break;
                case R.id.tv_sw:
                    viewPager.setCurrentItem(15);
                    break;
                case R.id.tv_yshi:
                    viewPager.setCurrentItem(16);
                    break;
                case R.id.tv_wz:
                    viewPager.setCurrentItem(17);
                    break;
                default:
                    break;
            }
        }
    };
}
