/*
 * Hosts three fragments in tabs that follow each other with a swipeable pager, and acts on bundle
 * replies sent to this screen. onCreate fills the titles and fragments, binds the views, builds
 * one radio button per title at a third of the screen width, links the radio group and pager both
 * ways, then clicks the first button to select tab 0. A bundle reply that arrives while resumed
 * picks the first bundle with status 1 and checks its card pool for mcc 460. It then either toasts
 * that the package is unavailable or starts DataBundInfoActivity with the bundle id and a purchase
 * count.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.NetCapability;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.base.BaseActivity2;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.LazyViewPager;
import com.raltetec.globalcard.common.views.SyncHorizontalScrollView;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.setting.activity.meal.MealUsingFragment;
import com.raltetec.globalcard.moudle.setting.activity.meal.UnusedMealFragment;
import com.raltetec.globalcard.moudle.setting.activity.meal.UsedMealFragment;
import com.raltetec.globalcard.moudle.setting.adapter.CachingFragmentPagerAdapter;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的套餐页面
 */
public class MyMealActivity extends BaseActivity2 {
    /**
     * Holds one RadioButton per tab; each button's id is its tab index, which the check listener
     * uses both as a child index and as a pager position.
     */
    private RadioGroup navRadioGroup;//导航的  并标注tabTtile
    private SyncHorizontalScrollView navScrollView;
    private ImageView navIndicator;
    private RelativeLayout navLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * A third of the screen width in pixels, set in initNavigation; the indicator and every tab
     * button use it, so three tabs span the screen.
     */
    private int tabWidth;
    private String[] tabTitles = null;
    private LayoutInflater inflater;
    private LazyViewPager navViewPager;
    private MealPagerAdapter pagerAdapter;
    /**
     * Left edge, in pixels, where the indicator's last animation ended; the next animation starts
     * from here, since setFillAfter leaves the indicator drawn at that spot.
     */
    private int indicatorOffset = 0;
    /**
     * True between onResume and onPause; a bundle reply that arrives while this is false is
     * dropped.
     */
    private boolean isResumed = false;
    /**
     * Filled by createFragments and handed by reference to the pager adapter, so the adapter reads
     * this same list; calling createFragments twice would add three more fragments.
     */
    List<BaseFragment> fragments = new ArrayList<>();

    private void findViews() {
        navLayout = (RelativeLayout) findViewById(R.id.rl_nav);
        navScrollView = (SyncHorizontalScrollView) findViewById(R.id.mhsv);
        navRadioGroup = (RadioGroup) findViewById(R.id.fg_mall_rg_navigate_bar);
        navIndicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        leftArrow = (ImageView) findViewById(R.id.iv_nav_left);
        rightArrow = (ImageView) findViewById(R.id.iv_nav_right);
        navViewPager = (LazyViewPager) findViewById(R.id.nav_viewpager);

    }

    //检测卡池中是否包含大陆mcc(460)
    private boolean hasChinaNetwork = false;
    private List<NetCapability> cardPools;

    /**
     * Only ever sets hasChinaNetwork to true, when any entry's mcc is the string 460; it never
     * clears it, so callers reset the flag first. A null or empty list leaves it unchanged.
     */
    private void checkChinaMcc(List<NetCapability> capabilities) {
        if (capabilities != null && capabilities.size() > 0) {
            for (int i = 0; i < capabilities.size(); i++) {
                if ("460".equals(capabilities.get(i).mcc)) {
                    hasChinaNetwork = true;
                }
            }
        }
    }

    public List<BaseFragment> createFragments() {
        MealUsingFragment using = new MealUsingFragment();
        fragments.add(using);
        UnusedMealFragment unused = new UnusedMealFragment();
        fragments.add(unused);
        UsedMealFragment used = new UsedMealFragment();
        fragments.add(used);
        return fragments;
    }

    private void initNavigation() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division: on a 1080-pixel-wide screen each tab is 360 pixels, and any remainder
        // pixels stay unused.
        tabWidth = displayMetrics.widthPixels / 3;
        ViewGroup.LayoutParams indicatorParams = navIndicator.getLayoutParams();
        indicatorParams.width = tabWidth;
        navIndicator.setLayoutParams(indicatorParams);
        navScrollView.setup(navLayout, leftArrow, rightArrow, this);
        navScrollView.updateArrows();
        // The inflater must be set before buildNavTabs, which inflates each tab button with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildNavTabs();
        pagerAdapter = new MealPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        navViewPager.setAdapter(pagerAdapter);
    }

    //生成nav的主标题 放入navRadioGroup
    private void buildNavTabs() {
        // Clears old buttons so a rebuild does not stack tabs. Inflating with a null parent gives
        // no layout params, so they are set by hand below, and the id set to i lets
        // onCheckedChanged treat checkedId as a position.
        navRadioGroup.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item, null);
            rb.setId(i);
            rb.setText(tabTitles[i]);
            rb.setLayoutParams(new ViewGroup.LayoutParams((tabWidth), ViewGroup.LayoutParams.MATCH_PARENT));
            navRadioGroup.addView(rb);
        }
    }

    private void bindListeners() {
        navViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe checks the matching tab by clicking it, which runs the check listener
                // below; the count check skips a page with no button.
                if (navRadioGroup != null && navRadioGroup.getChildCount() > position) {
                    ((RadioButton) navRadioGroup.getChildAt(position)).performClick();
                }
            }
        });
        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // getChildAt returns null for an id outside the group, so an unknown id does
                // nothing.
                if (navRadioGroup.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(indicatorOffset, ((RadioButton) navRadioGroup.getChildAt(checkedId)).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    navIndicator.startAnimation(animation);

                    navViewPager.setCurrentItem(checkedId);
                    // Saved only after the animation has started, so that animation ran from the
                    // previous position.
                    indicatorOffset = ((RadioButton) navRadioGroup.getChildAt(checkedId)).getLeft();
                    // Scroll target: for tab 2 it is tab 2's left minus itself, 0; for tabs 0 and
                    // 1 it is minus tab 2's left, e.g. -720 with 360-pixel tabs. Reading child 2
                    // needs at least three tabs.
                    navScrollView.smoothScrollTo(((checkedId > 1) ? ((RadioButton) navRadioGroup.getChildAt(checkedId)).getLeft() : 0)
                            - ((RadioButton) navRadioGroup.getChildAt(2)).getLeft(), 0);

                }

            }
        });
    }

    /**
     * Serves pages straight from the shared fragment list by position; createItem forwards to
     * getItem, and getCount follows the list's size.
     */
    private class MealPagerAdapter extends CachingFragmentPagerAdapter {
        List<BaseFragment> fragments = new ArrayList<>();

        private MealPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<BaseFragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public Fragment getItem(ViewGroup container, int position) {
            return fragments.get(position);
        }

        @Override
        public Object createItem(ViewGroup container, int position) {
            return getItem(container, position);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Bundle reply: the first bundle with status 1 is chosen; if none has it the
            // unavailable toast shows, and a null reply or null bundle list does nothing.
            case -1879048191:
                if (isResumed) {
                    DataBundleResp rs = (DataBundleResp) msg.obj;
                    if (rs != null) {
                        List<DataBundle> dataBundles = rs.dataBundles;
                        if (dataBundles != null) {
                            DataBundle mDataBundle = null;
                            for (int i = 0; i < dataBundles.size(); i++) {
                                DataBundle dataBundle = dataBundles.get(i);
                                if (dataBundle.status == 1) {
                                    mDataBundle = dataBundle;
                                    break;
                                }
                            }
                            if (mDataBundle != null) {
                                Integer count = 0;
                                // count stays 0 unless ext marks a promotional package with "1";
                                // then purchasesCount must parse as an integer, or Integer.valueOf
                                // throws NumberFormatException.
                                if (mDataBundle.ext != null && "1".equals(mDataBundle.ext.get("isPromotionalPackage"))) {
                                    count = Integer.valueOf(mDataBundle.ext.get("purchasesCount"));
                                }
                                // Reset because checkChinaMcc can only set the flag; without this,
                                // a 460 found in an earlier reply would block this bundle too.
                                hasChinaNetwork = false;
                                applyDataBundle(mDataBundle);
                                // Blocked only when both hold: the bundle's pool has mcc 460 and
                                // the user's phone code is +86.
                                if (hasChinaNetwork && "+86".equals(UserSessionManager.getInstance().getUserInfo().phoneCode)) {
                                    Toast.makeText(this, getResources().getString(R.string.package_is_not_available), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = DataBundInfoActivity.newCountIntent(this, mDataBundle.id, count);
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.package_is_not_available), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case -1879048190:
                // Failed bundle request: the reply object "NODATA" gets the no-data tip and
                // anything else the generic failure toast, whether or not the screen is resumed.
                if ("NODATA".equals(msg.obj)) {
                    Toast.makeText(this, getResources().getString(R.string.get_bundle_no_data_tip), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //apply bundle data
    private void applyDataBundle(DataBundle dataBundle) {
        if (dataBundle != null) {
            if (dataBundle.cardPools != null) {
                // cardPools maps bundle ids to pool lists; this bundle's list is kept in the field
                // and scanned for mcc 460.
                List<NetCapability> capabilities = dataBundle.cardPools.get(dataBundle.id);
                cardPools = capabilities;
                checkChinaMcc(capabilities);
            }
        }
    }

    /**
     * Order matters: titles and fragments must exist before initNavigation builds the tabs and
     * adapter, views must be found before that, and listeners must be bound before the first
     * button is clicked so the click moves the indicator and pager to tab 0.
     */
    private void initPager() {
        tabTitles = new String[]{getString(R.string.my_meal_using), getString(R.string.my_meal_unused), getString(R.string.my_meal_used)};
        createFragments();
        findViews();
        initNavigation();
        bindListeners();
        ((RadioButton) navRadioGroup.getChildAt(0)).performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initPager, whose findViews looks up its views.
        setContentView(R.layout.activity_my_meal);
        setTitle(R.string.setting_my_meal);
        setBackButtonVisible(true);
        initPager();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();

    }

}
