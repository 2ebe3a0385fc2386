/*
 * Shows country entries in a sticky-header list that holds a hot list and a full list. The user
 * can search it, jump by letter, and pick an entry. A pick returns either its cc or its name as
 * the activity result. onCreate reads the isShowCCCode flag, builds the views, shows a loading
 * dialog, and asks the CountryCodePresenter for entries in the device locale after 300 ms. The
 * reply reaches onMessage, which stores both lists and feeds the adapter. A failure code shows an
 * error view that retries when tapped. Search text is upper-cased and refiltered on each edit. A
 * layout listener on the decor view reports keyboard height or clears the search focus.
 */
package com.raltetec.globalcard.moudle.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.requestentity.GetCountryCodeInput;
import com.raltetec.globalcard.apigw.response.CountryCodeEntity;
import com.raltetec.globalcard.apigw.response.QueryCountryCodeRsp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.IconCenterEditText;
import com.raltetec.globalcard.common.views.SideBar;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.setting.adapter.CountryCodeAdapter;
import com.raltetec.globalcard.moudle.setting.logic.CountryCodePresenter;
import com.raltetec.globalcard.util.KeyboardUtil;
import com.raltetec.globalcard.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CountryCodeActivity extends BaseActivity implements View.OnClickListener {

    private SideBar sideBar;
    private StickyListHeadersListView listView;
    private View errorView;
    private CountryCodeAdapter adapter;
    private CountryCodePresenter presenter;
    private List<CountryCodeEntity> hotCarriers;
    private List<CountryCodeEntity> carriers;
    private LoadingDialog loadingDialog;

    private IconCenterEditText searchEdit;
    private TextView centerAlphaTv;
    private boolean showCountryCode = true;

    public static Intent newIntent(Activity activity) {
        return new Intent(activity, CountryCodeActivity.class);
    }

    /**
     * The caller has already upper-cased the keyword. Name and pinyin are upper-cased before
     * matching, while cc is matched as given. For example, the keyword "CH" matches the name
     * "China" because "CHINA" contains it. The third setData argument is true only when the
     * unfiltered lists are passed.
     */
    private void filterCountries(String keyword) {
        if (adapter != null) {
            if (TextUtils.isEmpty(keyword)) {
                adapter.setData(carriers, hotCarriers, true);
            } else {
                // Matching starts from the full lists of the last response, so a shorter keyword
                // finds again what a longer one hid.
                List<CountryCodeEntity> matchedHotCarriers = new ArrayList<>();
                List<CountryCodeEntity> matchedCarriers = new ArrayList<>();

                // Both stored lists may be null if the last response carried none, hence these
                // checks.
                if (hotCarriers != null) {
                    for (CountryCodeEntity entity : hotCarriers) {
                        if ((!TextUtils.isEmpty(entity.name)
                                && entity.name.toUpperCase().indexOf(keyword) >= 0)
                                || (!TextUtils.isEmpty(entity.cc)
                                && entity.cc.indexOf(keyword) >= 0)
                                || (!TextUtils.isEmpty(entity.pinyin)
                                && entity.pinyin.toUpperCase().indexOf(keyword) >= 0)) {
                            matchedHotCarriers.add(entity);
                        }
                    }
                }

                if (carriers != null) {
                    for (CountryCodeEntity entity : carriers) {
                        if ((!TextUtils.isEmpty(entity.name)
                                && entity.name.toUpperCase().indexOf(keyword) >= 0)
                                || (!TextUtils.isEmpty(entity.cc)
                                && entity.cc.indexOf(keyword) >= 0)
                                || (!TextUtils.isEmpty(entity.pinyin)
                                && entity.pinyin.toUpperCase().indexOf(keyword) >= 0)) {
                            matchedCarriers.add(entity);
                        }
                    }
                }
                adapter.setData(matchedCarriers, matchedHotCarriers, false);
            }
        }
    }

    private void initViews() {
        searchEdit = (IconCenterEditText) findViewById(R.id.search_et);
        centerAlphaTv = (TextView) findViewById(R.id.tv_center_alpha);


        sideBar = (SideBar) findViewById(R.id.sidebar_alpha);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                if (adapter != null) {
                    // Uses the first character of the touched letter to find the adapter position,
                    // so the sidebar must pass a non-empty string.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    listView.setSelection(position);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Upper-cased here so filterCountries can compare it against the upper-cased names
                // and pinyin.
                String keyword = s.toString().toUpperCase();
                filterCountries(keyword);
            }
        });

        errorView = findViewById(R.id.rl_error);

        listView = (StickyListHeadersListView) findViewById(R.id.lv_data);

        // Empty lists are set before the first response, so searching early finds nothing instead
        // of failing.
        hotCarriers = new ArrayList<>();
        carriers = new ArrayList<>();
        // The adapter receives showCountryCode at construction, which is why onCreate reads the
        // flag before calling initViews.
        adapter = new CountryCodeAdapter(this, getUiHandler(), showCountryCode);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        errorView.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The result key depends on the intent flag: "cc" carries the country code, and
                // "name" carries the country name, both taken from the clicked position.
                if (showCountryCode) {
                    i.putExtra("cc", adapter.getCountryCode(position));
                } else {
                    i.putExtra("name", adapter.getCountryName(position));
                }
                setResult(RESULT_OK, i);
                finish();

            }
        });

    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 301989889:
                QueryCountryCodeRsp rsp = (QueryCountryCodeRsp) msg.obj;
                // The previous lists are emptied, then the fields are pointed at the response's
                // own lists. From then on, filtering works from these.
                if (hotCarriers != null) {
                    hotCarriers.clear();
                }
                if (carriers != null) {
                    carriers.clear();
                }
                hotCarriers = rsp.hotCarriys;
                carriers = rsp.carriers;
                adapter.setData(carriers, hotCarriers, true);
                break;
            // Shows the error view; tapping it triggers a retry in onClick.
            case 301989890:
                hideLoading();
                errorView.setVisibility(View.VISIBLE);
                break;
            case 268435505:
                hideLoading();
                // Redraws the current data without replacing the lists.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

        }
    }

    public void onKeyboardHeightChanged(int height) {
    }

    @Override
    protected void initLogics() {
        presenter = (CountryCodePresenter) getLogic(CountryCodePresenter.class);
    }

    /**
     * Does nothing when no presenter was obtained, and then the loading dialog stays shown. The
     * request language comes from the activity's current locale.
     */
    public void requestCountryCodes() {
        if (presenter != null) {
            GetCountryCodeInput input = new GetCountryCodeInput();
            input.language = LocaleUtils.getLocaleTag(CountryCodeActivity.this);
            presenter.queryCountryCodes(input);
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_error:
                // Retry sequence: hide the error, show loading, and send the same request again.
                errorView.setVisibility(View.GONE);
                showLoading();
                requestCountryCodes();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        setTextById(R.id.tv_title, getString(R.string.country));
        setBackButtonVisible(true);

        // Defaults to true, which means a pick returns the country code unless the caller asks for
        // names.
        showCountryCode = getIntent().getBooleanExtra("isShowCCCode", true);
        initViews();

        showLoading();
        // The request is posted 300 ms after the loading dialog appears, using a Handler created
        // on the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                requestCountryCodes();
            }

        }, 300);
        registerKeyboardListener();

    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard when the screen loses the foreground.
        KeyboardUtil.hideKeyboard(this);
        super.onPause();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }


    /**
     * 注册键盘监听
     * 键盘显示时，回调键盘高度；键盘隐藏时，清除搜索框焦点
     */
    public void registerKeyboardListener() {
        // Both fields are kept so the listener and the decor view stay reachable after this method
        // returns.
        decorView = getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);
                // The result is the part of the root view below the visible frame. For example, a
                // root height of 1920 and a visible bottom of 1200 give 720. That is over 100, so
                // it is reported as the keyboard height. A visible bottom of 1920 gives 0, which
                // clears the search focus.
                int heightDiff = decorView.getRootView().getHeight() - r.bottom;
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    onKeyboardHeightChanged(heightDiff);
                } else {
                    // Runs on every layout pass that shows no keyboard, not only when the keyboard
                    // closes.
                    clearSearchFocus();
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void clearSearchFocus() {
        searchEdit.clearFocus();
    }

    // 系统背景View
    private View decorView;
    // 布局变化监听器对象
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

}
