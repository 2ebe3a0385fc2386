/*
 * Runs a search screen: typed text is normalized by normalizeRegion, saved at the front of a
 * pipe-separated history string under the key "hisstory_search", turned into a code by
 * MccLocation.getMccCode and passed to the CategoryContract presenter. Replies arrive in
 * onMessage, which dismisses the loading dialog and then either opens DataBundActivity or shows a
 * "not found" toast. A category grid and a tag list of past searches offer other entry points:
 * grid items go to openCategory, and tags run search again. The stored history string is the
 * shared state, and loadSearchHistory rebuilds both the tags and historyEntries from it.
 */
package com.raltetec.globalcard.moudle.getonline.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.apigw.response.QueryCategoryInfoResp;
import com.raltetec.globalcard.base.ActivityStack;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.MyGridView;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.common.views.tagview.OnTagClickListener;
import com.raltetec.globalcard.common.views.tagview.Tag;
import com.raltetec.globalcard.common.views.tagview.TagView;
import com.raltetec.globalcard.moudle.MyApplication;
import com.raltetec.globalcard.moudle.main.adapter.FCategoryInfoAdapter;
import com.raltetec.globalcard.moudle.mall.DataBundActivity;
import com.raltetec.globalcard.moudle.mall.category.CategoryContract;
import com.raltetec.globalcard.util.KeyboardUtil;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.LocalPrefs;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索页
 *
 * @ClassName:SearchActivity
 * @PackageName:com.raltetec.globalcard.moudle.getonline.activity
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEditText; //搜索编辑框
    private TagView tagView; //搜索历史列表
    private String[] historyEntries; //搜索历史
    private LoadingDialog loadingDialog; //等待框
    private ScrollView scrollView; //滑动视图
    private FCategoryInfoAdapter categoryAdapter; //搜索项目适配器
    /**
     * Starts empty, then is replaced in initCategoryGrid by the presenter's getCategories result;
     * onResume gives this same list back to the adapter.
     */
    List<SboCategoryInfo> categoryList = new ArrayList<SboCategoryInfo>(); //项目分类列表
    private Context context; //上下文
    private LinearLayout emptyHistoryLayout; //清空搜索历史按钮
    private CategoryContract areaPresenter; //地区逻辑

    //通过数据处理result成可识别的
    private String normalizeRegion(String srtAreaName) {
        // Rewrites only exact matches. Chinese forms are compared as written and Latin forms
        // case-insensitively, so "America" becomes "USA" while any unlisted name comes back
        // unchanged. The argument must be non-null because toLowerCase is called on it.
        String region = srtAreaName;
        if ("香港".equals(region)) {
            region = "中国香港";
        } else if ("澳门".equals(region) || "澳門".equals(region)) {
            region = "中国澳门";
        } else if ("台湾".equals(region) || "臺灣".equals(region)) {
            region = "中国台湾";
        } else if (region.toLowerCase().equals("america")) {
            region = "USA";
        } else if (region.toLowerCase().equals("united kingdom")) {
            region = "UK";
        } else if (region.toLowerCase().equals("aomen")) {
            region = "zhongguoaomen";
        } else if (region.toLowerCase().equals("xianggang")) {
            region = "zhongguoxianggang";
        } else if (region.toLowerCase().equals("taiwan")) {
            region = "zhongguotaiwan";
        }
        return region;
    }

    //打开分类
    private void openCategory(SboCategoryInfo categoryInfo) {
        // A null category does nothing.
        if (categoryInfo != null) {
            String areaName = categoryInfo.getName();
            if (!TextUtils.isEmpty(areaName)) {
                areaName = areaName.trim();
            }
            List<DialectInfo> nameInfo = categoryInfo.nameInfo;
            if (nameInfo != null) {
                LangInfo inf = new LangInfo(LocaleUtils.getLocaleCountry(this));
                // indexOf uses DialectInfo.equals, so the localized name is used only when a
                // DialectInfo built from the current locale's country compares equal to a stored
                // entry; otherwise the trimmed default name stays.
                int index = nameInfo.indexOf(new DialectInfo(inf));
                if (index > -1) {
                    areaName = nameInfo.get(index).value;
                }
            }
            // If the name resolves to a code, DataBundActivity is opened with that code; otherwise
            // the category's objectId is passed under the extra "objectId".
            String mccCode = MccLocation.getMccCode(areaName);
            if (!StringUtils.isEmpty(mccCode)) {
                startActivity(DataBundActivity.createIntent(this, mccCode));
            } else {
                Intent intent = new Intent(this, DataBundActivity.class);
                intent.putExtra("objectId", categoryInfo.objectId);
                startActivity(intent);
            }
        }
    }

    //进入搜索
    private void search(String str) {
        // 隐藏键盘
        KeyboardUtil.hideKeyboard(this);
        // 判断网络
        if (NetworkUtils.isNetworkConnected(context)) {
            // The dialog is created once and reused by later searches; showFindAreaFail and the
            // result cases in onMessage dismiss it.
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(this);
            }
            // 判断是否显示
            if (null != loadingDialog && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            //获取地区
            String mcc = MccLocation.getMccCode(str);
            LocaleUtils.getLocaleCurrencyNumeric(MyApplication.getInstance());
            // Text with no matching code ends at showFindAreaFail, which shows a toast and
            // dismisses the dialog just opened.
            if (!StringUtils.isEmpty(mcc)) {
                areaPresenter.loadDataBundle(mcc);
            } else {
                showFindAreaFail();
            }
        } else {
            // Without a network connection only this toast appears and no dialog is shown.
            ToastUtils.showToast(this, R.string.error_can_not_access_network, Toast.LENGTH_SHORT);
        }
    }

    //加载搜索历史
    private void loadSearchHistory() {
        //清除标签
        tagView.removeAllTags();
        //得到指定键的值
        String str = LocalPrefs.Store.getString(context, "hisstory_search").trim();
        //判断
        if (str != null && !str.equals("")) {
            // String.split drops trailing empty strings, so a stored "B|A|C|" gives three entries,
            // not four.
            historyEntries = str.split("\\|");
            //添加标签
            if (historyEntries.length > 0) {
                tagView.addTags(historyEntries);
            }
        }
    }

    //初始化分类列表
    private void initCategoryGrid() {
        //得到搜索列表
        MyGridView gridView = (MyGridView) findViewById(R.id.search_gridview);
        //得到分类列表
        categoryList = areaPresenter.getCategories();
        //创建分类适配器
        categoryAdapter = new FCategoryInfoAdapter(this);
        //核心控件设置适配器
        gridView.setAdapter(categoryAdapter);
        //设置分类适配器
        categoryAdapter.setCategories(categoryList);
        //条目点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取条目对象
                SboCategoryInfo sboCategoryInfo = (SboCategoryInfo) categoryAdapter.getItem(position);
                // Null items from the adapter are ignored.
                if (sboCategoryInfo != null) {
                    //打开分类
                    openCategory(sboCategoryInfo);
                }
            }
        });
    }

    //清空搜索记录对话框
    private void showClearHistoryDialog() {
        // Only confirming clears the history; cancelling leaves both the tags and the stored value
        // as they are.
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setTitleText(getResources().getString(R.string.tips_title));
        dialog.setMessageText(getResources().getString(R.string.clear_history));
        dialog.setDialogListener(new ConfirmDialog2.DialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                SearchActivity.this.tagView.removeAllTags();
                String key = "hisstory_search";
                // Storing null clears the saved history. The tags are removed directly because
                // loadSearchHistory is not called here.
                LocalPrefs.Store.putString(SearchActivity.this.context, key, null);
            }
        });
        dialog.show();
    }

    //找不到地区
    private void showFindAreaFail() {
        Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Each case casts msg.obj to a different type, so a message's what value and its obj must
        // match.
        switch (msg.what) {
            //加载搜索所有项目返回消息
            case 285212673:
                @SuppressWarnings("unchecked")
                List<SboCategoryInfo> allcategoryList = (List<SboCategoryInfo>) msg.obj;
                // Flattens the children of every top-level category and keeps those with isleaf ==
                // 0. For example, two parents whose children are flagged 0,1 and 0 give two
                // entries. The adapter gets the filled list only when it is non-empty.
                List<SboCategoryInfo> nonLeafCategories = new ArrayList<SboCategoryInfo>();
                categoryAdapter.setCategories(nonLeafCategories);
                for (int i = 0; i < allcategoryList.size(); i++) {
                    List<SboCategoryInfo> list = allcategoryList.get(i).categoryInfoList;
                    for (int j = 0; j < list.size(); j++) {
                        SboCategoryInfo category = list.get(j);
                        //非叶子节点
                        if (category.isleaf == 0) {
                            nonLeafCategories.add(category);
                        }
                    }

                }
                if (nonLeafCategories != null && nonLeafCategories.size() > 0) {
                    categoryAdapter.setCategories(nonLeafCategories);
                }
                break;
            //查找项目失败
            case 268435497:
                Toast.makeText(context, getResources().getString(R.string.search_fail), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                break;
            //查找项目返回消息
            case 268435496:
                //如果对话框不为空，且正在显示，则隐藏
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                QueryCategoryInfoResp categoryResponse = (QueryCategoryInfoResp) msg.obj;
                if (categoryResponse != null && categoryResponse.categoryInfoList != null && categoryResponse.categoryInfoList.size() > 0) {
                    // Only the first returned category counts. A non-leaf root opens directly;
                    // otherwise its first child is tried, and any other shape ends in the
                    // area-not-found toast.
                    SboCategoryInfo infoRoot = categoryResponse.categoryInfoList.get(0);
                    if (infoRoot != null) {
                        //非叶子节点
                        if (infoRoot.isleaf == 0) {
                            openCategory(infoRoot);
                        } else {
                            if (infoRoot.categoryInfoList != null && infoRoot.categoryInfoList.size() > 0) {
                                SboCategoryInfo infoLeaf = infoRoot.categoryInfoList.get(0);
                                if (infoLeaf != null) {
                                    if (infoLeaf.isleaf == 0) {
                                        openCategory(infoLeaf);
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            //关闭搜索界面
            case 268435498:
                finish();
                break;
            //查找数据包
            case 268435500:
                //如果对话框不为空，且正在显示，则隐藏
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // The reply carries the response parcelable under "data" and the searched code
                // under "mcc".
                Bundle data = (Bundle) msg.obj;
                if (data == null) {
                    Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                DataBundleResp response = data.getParcelable("data");
                if (response != null) {
                    ArrayList<DataBundle> dataBundleList = response.dataBundles;
                    if (dataBundleList != null && dataBundleList.size() > 0) {
                        // Bundles whose status is not 1 are removed through the iterator, which
                        // allows removal during traversal. The response's own list is filtered in
                        // place.
                        for (Iterator<DataBundle> item = dataBundleList.iterator(); item.hasNext(); ) {
                            DataBundle dataBundle = item.next();
                            if (dataBundle.status != 1) {
                                item.remove();
                            }
                        }
                    }

                    // A list that is empty after filtering is treated as not found.
                    if (dataBundleList != null && dataBundleList.size() > 0) {
                        startActivity(DataBundActivity.createIntentWithBundles(this, data.getString("mcc"), dataBundleList));
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.find_area_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    //加载实现类
    @Override
    protected void initLogics() {
        // The presenter is obtained through getLogic by its interface class and then cast.
        areaPresenter = (CategoryContract) getLogic(CategoryContract.class);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消搜索
            case R.id.tv_search_cancle:
                finish();
                break;
            //清空搜索历史按钮
            case R.id.search_rl_delete_record:
                showClearHistoryDialog();
                break;
        }
    }

    //设置基本页面信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up after setContentView. initCategoryGrid reads areaPresenter, so
        // initLogics must have assigned it before this point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityStack.getInstance().addActivity(this);
        // Toasts and the LocalPrefs calls use this stored activity context.
        this.context = this;
        setTextById(R.id.tv_title, getString(R.string.search_title));
        setBackButtonVisible(true);
        //滑动视图控件
        scrollView = (ScrollView) findViewById(R.id.sl_view);
        //取消按钮
        findViewById(R.id.tv_search_cancle).setOnClickListener(this);
        //清除搜索记录按钮
        findViewById(R.id.search_rl_delete_record).setOnClickListener(this);
        emptyHistoryLayout = (LinearLayout) findViewById(R.id.search_ll_delete_record);
        //加载分类列表
        initCategoryGrid();
        searchEditText = (EditText) findViewById(R.id.search_et_suarch);
        //获取键盘
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-down triggers a search, so the matching key-up does not run it a
                // second time.
                if ((keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String str = searchEditText.getText().toString().trim();
                    // Text containing the "|" delimiter is rejected because it would split into
                    // several history entries; rejected or empty input only hides the keyboard.
                    // Text of 20 or more characters keeps its first 20 plus "...", so a
                    // 25-character query becomes 23 characters, and that form is what gets
                    // searched and stored.
                    if (StringUtils.isNotEmpty(str) && !str.contains("|")) {
                        //判断长度
                        if (str.length() >= 20)
                            str = str.substring(0, 20) + "...";
                        // 数据归一化处理
                        final String key = normalizeRegion(str);
                        // 写入数据列表
                        final String historyKey = "hisstory_search";
                        // Moves the key to the front with no duplicates. For example, stored
                        // "A|B|C|" with key "B" splits to A, B, C; B is dropped and "A|C|" is
                        // rebuilt, which becomes "B|A|C|". With nothing stored, or nothing left
                        // after removal, the result is just "B|".
                        String history = LocalPrefs.Store.getStringOrDefault(context, historyKey, null);
                        if (StringUtils.isNotEmpty(history)) {
                            List<String> modify = new ArrayList<String>();
                            String[] items = history.split("\\|");
                            for (int i = 0; i < items.length; i++) {
                                modify.add(items[i]);
                            }
                            //匹配数据项
                            for (Iterator<String> item = modify.iterator(); item.hasNext(); ) {
                                if (item.next().equals(key)) {
                                    item.remove();
                                }
                            }
                            history = "";
                            for (int i = 0; i < modify.size(); i++) {
                                history += modify.get(i) + "|";
                            }
                        }
                        if (StringUtils.isNotEmpty(history)) {
                            history = key + "|" + history;
                        } else {
                            history = key + "|";
                        }
                        //将结果保存到本地存储中
                        LocalPrefs.Store.putString(context, historyKey, history.trim());
                        // Clears and refocuses the field so the next query can be typed right
                        // away.
                        searchEditText.setText("");
                        searchEditText.setSelected(true);
                        searchEditText.setFocusable(true);
                        searchEditText.setFocusableInTouchMode(true);
                        searchEditText.requestFocus();
                        //进入页面
                        search(key);
                        // Posting puts the scroll and the history reload on the view's queue, so
                        // they run after the new history string has been saved.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                                loadSearchHistory();
                            }
                        });

                    } else {
                        //隐藏键盘
                        KeyboardUtil.hideKeyboard(SearchActivity.this);
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // key itself.
                return false;
            }
        });
        tagView = (TagView) findViewById(R.id.tagview);
        //设置点击事件
        tagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(int position, Tag tag) {
                // The position indexes historyEntries, which loadSearchHistory rebuilds together
                // with the tags, so tag order and array order stay the same.
                final String str = SearchActivity.this.historyEntries[position];
                // Stored entries are already normalized, and normalizing them again leaves them
                // unchanged; for example, "usa" matches no rule. A tag search does not reorder the
                // history.
                search(normalizeRegion(str));
            }
        });
    }

    //页面销毁，关闭等待对话框
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it is not left attached to the finished
        // activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //重写resume
    @Override
    protected void onResume() {
        super.onResume();
        //滑动到顶部
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        //隐藏键盘
        KeyboardUtil.hideKeyboard(this);
        // Gives the adapter the getCategories list again, replacing any filtered list that
        // onMessage installed.
        if (null != categoryList) {
            categoryAdapter.setCategories(categoryList);
        }
        // History is reloaded on every resume so the tags and historyEntries reflect what is
        // currently stored.
        loadSearchHistory();

    }
}
