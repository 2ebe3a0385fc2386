/*
 * Builds the mall screen: a horizontally scrolling row of radio-button tabs above a ViewPager with
 * one MallHotSearchFragment page per tab. onCreateView loads the tab titles from resources and
 * binds the views. It then sizes each tab to a sixth of the screen, fills the shared page list and
 * attaches the adapter. Tabs and pages are linked both ways: swiping a page clicks its radio
 * button, and checking a button slides the indicator, turns the pager and scrolls the tab row. A
 * session flag checked in onStart and in onHiddenChanged can send the user back to the home tab.
 */
package com.raltetec.globalcard.moudle.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.requestentity.HandleCategoryInfoInput;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.SyncHorizontalScrollView;
import com.raltetec.globalcard.moudle.getonline.activity.SearchActivity;
import com.raltetec.globalcard.moudle.mall.MallHotSearchFragment;
import com.raltetec.globalcard.moudle.mall.category.CategoryContract;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

public class MallFragment extends BaseFragment{
    /**
     * Static default titles, replaced in onCreateView by a resource array for every instance.
     * initFragments reads indexes 0 to 5, so the array needs at least six entries. getCount uses
     * its length.
     */
    public static String[] tabTitles = {"\u70ed\u95e8", "\u4e9a\u6d32", "\u6b27\u6d32", "\u7f8e\u6d32", "\u975e\u6d32",
            "\u5927\u6d0b\u6d32"};//标题名字
    public static String[] tabFragmentNames={"HotFragment","AsiaFragment","EuropeanFragment","AmericasFragment","AfricaFragment","OceaniaFragment"};
    private RelativeLayout navBar;//导航栏
    private SyncHorizontalScrollView scrollView;
    private RadioGroup navRadioGroup;
    private ImageView navIndicator, navLeftArrow, navRightArrow;
    private ViewPager viewPager;
    /**
     * Screen width divided by six, computed in initNavigation before initTabs lays out the buttons
     * with it.
     */
    private int tabWidth;
    private MallPagerAdapter pagerAdapter;
    /**
     * Static, so the list is shared by every instance; initFragments refills it. The pager reads
     * pages from it by position.
     */
    static List<Fragment> fragments = new ArrayList<Fragment>();
    private LayoutInflater layoutInflater;

    private CategoryContract presenter;
    @Override
    protected void initPresenter() {
        presenter = getLogic(CategoryContract.class);
        new HandleCategoryInfoInput();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mall,container,false);
        setTextById(R.id.tv_title, getString(R.string.mall_main_title));
        setHeaderVisible(false);

        // Written to the static field, so every instance then sees these titles.
        tabTitles = getResources().getStringArray(R.array.shoping_mall_tags);

        initViews(rootView);
        initNavigation();
        setupListeners();
        ((RadioButton) navRadioGroup.getChildAt(0)).performClick();

        return rootView;
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what){
            case 1879048199: {
                 ArrayList list = (ArrayList) msg.obj;
                 if( list != null && !list.isEmpty() ){
                 }

            } break;
            default:
                break;
        }
        // Runs for every message code, after the switch.
        super.handleMessage(msg);
    }

    private void initNavigation() {
        // 计算每一个标签宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // On a 1080 px screen each tab is 180 px wide, so six tabs span the width exactly.
        tabWidth = width / 6;

        ViewGroup.LayoutParams params = navIndicator.getLayoutParams();
        params.width = tabWidth;
        navIndicator.setLayoutParams(params);
        scrollView.setup(navBar, navLeftArrow, navRightArrow, getActivity());
        scrollView.updateArrows();
        // Tabs need tabWidth, which is set above, and the adapter needs the page list filled
        // first. That is why this order is kept.
        initTabs();

        // 初始化fragment列表
        initFragments();

        // 初始化viewPager
        pagerAdapter = new MallPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    // 初始化fragments
    private void initFragments() {
        // The list is static, so clearing it here drops the pages of any earlier instance. Pages
        // are added in tab order, each with its title under "arg" and its index under
        // "RGUMENTS_TAG".
        fragments.clear();
                MallHotSearchFragment hotFragment =new MallHotSearchFragment();
                Bundle arguments=new Bundle();
                arguments.putString("arg",tabTitles[0]);
                arguments.putInt("RGUMENTS_TAG", 0);
                hotFragment.setArguments(arguments);
                fragments.add(hotFragment);

                MallHotSearchFragment asiaFragment =new MallHotSearchFragment();
                Bundle arguments1=new Bundle();
                arguments1.putString("arg",tabTitles[1]);
                arguments1.putInt("RGUMENTS_TAG", 1);
                asiaFragment.setArguments(arguments1);
                fragments.add(asiaFragment);

                MallHotSearchFragment europeanFragment =new MallHotSearchFragment();
                Bundle arguments2=new Bundle();
                arguments2.putString("arg",tabTitles[2]);
                arguments2.putInt("RGUMENTS_TAG", 2);
                europeanFragment.setArguments(arguments2);
                fragments.add(europeanFragment);

                MallHotSearchFragment americasFragment =new MallHotSearchFragment();
                Bundle arguments3=new Bundle();
                arguments3.putString("arg",tabTitles[3]);
                arguments3.putInt("RGUMENTS_TAG", 3);
                americasFragment.setArguments(arguments3);
                fragments.add(americasFragment);

                MallHotSearchFragment africaFragment =new MallHotSearchFragment();
                Bundle arguments4=new Bundle();
                arguments4.putString("arg",tabTitles[4]);
                arguments4.putInt("RGUMENTS_TAG", 4);
                africaFragment.setArguments(arguments4);
                fragments.add(africaFragment);

                MallHotSearchFragment oceaniaFragment =new MallHotSearchFragment();
                Bundle arguments5=new Bundle();
                arguments5.putString("arg",tabTitles[5]);
                arguments5.putInt("RGUMENTS_TAG", 5);
                oceaniaFragment.setArguments(arguments5);
                fragments.add(oceaniaFragment);
    }

    // 初始化Tab页
    private void initTabs() {
        // Builds one radio button per title, each tabWidth wide.
        Context mContext=getActivity();
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 清理原先就存在的tab
        navRadioGroup.removeAllViews();

        //添加按钮标签
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton tabButton = (RadioButton) layoutInflater.inflate(
                    R.layout.nav_radiogroup_item, null);
            // Each button's id equals its index. onCheckedChanged relies on this to use checkedId
            // as both the child index and the page index.
            tabButton.setId(i);
            tabButton.setText(tabTitles[i]);
            tabButton.setLayoutParams(new ViewGroup.LayoutParams(tabWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            navRadioGroup.addView(tabButton);
        }
    }

    /**
     * The left x of the indicator. Each animation starts from this value and then stores its end
     * point here.
     */
    private int indicatorOffset = 0;//指示器当前的左侧位置

    // 绑定事件和监听器
    private void setupListeners() {
        // viewPager滚动时，选择到对应的标签
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Skips page indexes that have no matching button.
                if (navRadioGroup != null && navRadioGroup.getChildCount() > arg0) {
                    //进行按钮的点击
                    ((RadioButton) navRadioGroup.getChildAt(arg0))
                            .performClick();// 模拟某项被选中
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        // 选择列表的按钮时，viewPager对应到相应的界面
        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores a checked id that is not a child index.
                if(navRadioGroup.getChildAt(checkedId) != null ) {
                    TranslateAnimation animation = new TranslateAnimation(indicatorOffset, ((RadioButton)navRadioGroup.getChildAt(checkedId)).getLeft(), 0f, 0f);//两个点坐标
                    animation.setInterpolator(new LinearInterpolator());//加载动画曲线（这个是线形的）
                    animation.setDuration(100);//动画时间
                    animation.setFillAfter(true);//动画终止时保持最终状态
                    navIndicator.startAnimation(animation);//启动动画
                    viewPager.setCurrentItem(checkedId);//对应到对应的界面
                    indicatorOffset = ((RadioButton)navRadioGroup.getChildAt(checkedId)).getLeft();//把新的X坐标放入全局变量

                    // Keeps the chosen tab two slots from the left. With 180 px tabs, id 4 scrolls
                    // to 720 − 360 = 360. Ids 0 and 1 give −360, which smoothScrollTo clamps to 0.
                    // Reading child 2 needs at least three tabs.
                    scrollView.smoothScrollTo(
                            (checkedId>1?((RadioButton)navRadioGroup.getChildAt(checkedId)).getLeft():0)-((RadioButton)navRadioGroup.getChildAt(2)).getLeft(), 0);
                }
            }
        });

    }

    // 初始化控件
    private void initViews(View contentView) {
        navBar = (RelativeLayout) contentView.findViewById(R.id.rl_nav);
        scrollView = (SyncHorizontalScrollView) contentView.findViewById(R.id.mhsv);//横向滚动
        navRadioGroup = (RadioGroup) contentView
                .findViewById(R.id.fg_mall_rg_navigate_bar);//线形布局，标签的按键
        navIndicator = (ImageView) contentView.findViewById(R.id.iv_nav_indicator);
        navLeftArrow = (ImageView) contentView.findViewById(R.id.iv_nav_left);
        navRightArrow = (ImageView) contentView.findViewById(R.id.iv_nav_right);
        viewPager = (ViewPager) contentView.findViewById(R.id.nav_viewpager);
        // The search field opens SearchActivity.
        contentView.findViewById(R.id.mall_et_suarch).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),
                                SearchActivity.class));
                    }
                });
    }

    /**
     * Runs on every visibility change, shown or hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String goToPageHome = UserSessionManager.getInstance().getString("IS_GO_TO_HOME");
        // The flag is set when its value equals its own key "IS_GO_TO_HOME". It is cleared after
        // use, so the switch happens once. The host activity must be a MainTabActivity for the
        // cast to work.
        if ("IS_GO_TO_HOME".equals(goToPageHome)) {
            ((MainTabActivity) getActivity()).selectHomeTab();
            UserSessionManager.getInstance().putString("IS_GO_TO_HOME", "");

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same flag check as onHiddenChanged, made each time the fragment starts.
        String goToPageHome = UserSessionManager.getInstance().getString("IS_GO_TO_HOME");
        if ("IS_GO_TO_HOME".equals(goToPageHome)) {
            ((MainTabActivity) getActivity()).selectHomeTab();
            UserSessionManager.getInstance().putString("IS_GO_TO_HOME", "");
        }
    }
    /**
     * Serves pages from the static list by position. instantiateItem shows each page in its own
     * transaction. destroyItem hides the page instead of calling the base class, so pages stay
     * added to the child manager and are only hidden.
     */
    public class MallPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;

        public MallPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fm.beginTransaction().hide(fragments.get(position)).commit();
        }

        @Override
        public int getCount() {
            // Follows the title array length, while getItem indexes the six-page list.
            return tabTitles.length;
        }
    }
}
