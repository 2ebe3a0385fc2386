/*
 * Runs a four-page swipeable introduction with a dot indicator, a currency picker and a start
 * button. onCreate inflates the layout, builds the pager and indicator, restores or infers the
 * chosen currency, then wires up the start button. The page listener shows the start button and
 * language area only on the last page. Tapping a currency row checks only that box and saves its
 * key in the user session, while the start button opens the main tab screen and finishes this one.
 */
package com.raltetec.globalcard.moudle.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.moudle.guide.GuidePagerAdapter;
import com.raltetec.globalcard.moudle.guide.views.CustomPageIndicator;
import com.raltetec.globalcard.moudle.main.MainTabActivity;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.Utils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    //Vpager
    private ViewPager viewPager;
    /**
     * Dot indicator kept in step with the pager by onPageSelected.
     */
    private CustomPageIndicator pageIndicator;
    /**
     * Index of the last selected page, written by the page listener.
     */
    private int currentPage = 0;

    private TextView startButton;
    private LinearLayout languageLayout;

    //选择货币
    private CheckBox rmbCheckBox,hkDollarCheckBox,dollarsCheckBox;
    private RelativeLayout hkDollarLayout,dollarsLayout,rmbLayout;

    /**
     * Sets the height of the language area's parent to half the screen height minus 100, using
     * integer arithmetic: a 1920-pixel screen gives 1920 * 1 / 2 - 100 = 860. The params are
     * passed back through setLayoutParams so the new height takes effect.
     */
    private void adjustParentHeight(LinearLayout view) {
        View parent = (View)view.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.height = Utils.getScreenHeight() * 1 / 2 - 100;
        parent.setLayoutParams(layoutParams);
    }

    /**
     * Binds the three currency boxes and their rows, routes row taps to onClick, and picks the
     * first tick. A non-empty saved session value decides first; only when it is empty does the
     * locale currency code decide. If neither matches a known value, every box stays unchecked.
     */
    private void initCurrencyChoice() {

        rmbCheckBox = (CheckBox) findViewById(R.id.cb_choose_rmb);
        hkDollarCheckBox = (CheckBox) findViewById(R.id.cb_choose_hkdollar);
        dollarsCheckBox = (CheckBox) findViewById(R.id.cb_choose_dollars);
        rmbLayout = (RelativeLayout) findViewById(R.id.rl_rmb);
        hkDollarLayout = (RelativeLayout) findViewById(R.id.rl_hkdollar);
        dollarsLayout = (RelativeLayout) findViewById(R.id.rl_dollars);
        rmbLayout.setOnClickListener(this);
        hkDollarLayout.setOnClickListener(this);
        dollarsLayout.setOnClickListener(this);
        //默认选择

        String currency = UserSessionManager.getInstance().getString("USER_SELECTED_CURRENCY");
        if(StringUtils.isNotEmpty(currency)){
            if("rmb".equals(currency)){
                rmbCheckBox.setChecked(true);
            }
            if("hkdollar".equals(currency)){
                hkDollarCheckBox.setChecked(true);
            }
            if("dollars".equals(currency)){
                dollarsCheckBox.setChecked(true);
            }
        }else {
            String localCurrency = LocaleUtils.getLocaleCurrencyCode(this);
            if("CHY".equals(localCurrency)){
                rmbCheckBox.setChecked(true);
            }
            if("HKD".equals(localCurrency)){
                hkDollarCheckBox.setChecked(true);
            }
            if("USD".equals(localCurrency)){
                dollarsCheckBox.setChecked(true);
            }
        }

    }




    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.introduction_viewpager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(createPageListener());

        pageIndicator = (CustomPageIndicator) findViewById(R.id.introduction_page_indicator);
        // The count is fixed at 4 to match the four pages built below, so changing the page list
        // means changing this as well.
        pageIndicator.setPageCount(4);
        pageIndicator.setSelectedDrawable(getResources().getDrawable(R.drawable.guid_point_selected));
        pageIndicator.setUnSelectedDrawable(getResources().getDrawable(R.drawable.guid_point_normal));
        pageIndicator.setPageMargin(20);
        // Dots are built only after the count, both drawables and the margin are set, because
        // building reads those settings.
        pageIndicator.buildIndicators();

        List<View> pages = new ArrayList<>();
        // Every page inflates the same layout and differs only in its background image.
        View page1 = View.inflate(this, R.layout.activity_first_welcome_normal, null);

        ImageView ivBg = (ImageView) page1.findViewById(R.id.iv_user_guide_bg);
        ivBg.setImageResource(R.drawable.guide1_1);
        pages.add(page1);

        View page2 = View.inflate(this, R.layout.activity_first_welcome_normal, null);

        ivBg = (ImageView) page2.findViewById(R.id.iv_user_guide_bg);
        ivBg.setImageResource(R.drawable.guide1_2);
        pages.add(page2);

        View page3 = View.inflate(this, R.layout.activity_first_welcome_normal, null);

        ivBg = (ImageView) page3.findViewById(R.id.iv_user_guide_bg);
        ivBg.setImageResource(R.drawable.guide1_3);
        pages.add(page3);

        View page4 = View.inflate(this, R.layout.activity_first_welcome_normal, null);
        ivBg = (ImageView) page4.findViewById(R.id.iv_user_guide_bg);
        ivBg.setImageResource(R.drawable.guide1_4);
        pages.add(page4);

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The indicator is set directly so it matches the starting page before any swipe.
        pageIndicator.setPageSelectedIndex(0);
    }

    @Override
    protected void initLogics() {

    }

    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 最后一页显示开始按钮和设置
                if (position == 3) {
                    startButton.setVisibility(View.VISIBLE);
                    languageLayout.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.GONE);
                }

                pageIndicator.setPageSelectedIndex(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    @Override
    public void onClick(View view) {
        // Each currency case checks its own box, clears the other two, and saves "rmb", "hkdollar"
        // or "dollars" under USER_SELECTED_CURRENCY, the same values initCurrencyChoice reads back
        // on the next launch.
        switch (view.getId()){
            case R.id.rl_rmb:
                rmbCheckBox.setChecked(true);
                UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY","rmb");
                hkDollarCheckBox.setChecked(false);
                dollarsCheckBox.setChecked(false);
                break;
            case R.id.rl_hkdollar:
                rmbCheckBox.setChecked(false);
                UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY","hkdollar");
                hkDollarCheckBox.setChecked(true);
                dollarsCheckBox.setChecked(false);
                break;
            case R.id.rl_dollars:
                rmbCheckBox.setChecked(false);
                UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY","dollars");
                hkDollarCheckBox.setChecked(false);
                dollarsCheckBox.setChecked(true);
                break;
            case R.id.tv_start_go:
                startActivity(new Intent(this, MainTabActivity.class));
                // Finishing removes the introduction from the back stack, so Back on the main
                // screen does not return here.
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_start);
        initViewPager();
        initCurrencyChoice();
        startButton = (TextView) findViewById(R.id.tv_start_go);

        //语言
        languageLayout = (LinearLayout) findViewById(R.id.ll_setting_languase);
        // Resizes the container holding the language area to half the screen minus 100 pixels.
        adjustParentHeight(languageLayout);

        startButton.setOnClickListener(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
