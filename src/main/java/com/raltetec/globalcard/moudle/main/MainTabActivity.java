/*
 * Hosts the four-tab main screen: a RadioGroup switches the fragment shown in a single container
 * between the home, online, mall and my tabs. The fragments live in the static fragmentCache,
 * keyed by tabTags. onMessage replaces the online entry with whichever state fragment a message
 * calls for: bind-card, active bundle, bundle list, no bundle or error retry. switchFragment
 * performs every hide, show, add and stale-tag removal. Data loading goes through the logic
 * objects fetched in initLogics. The activity also runs a new-version prompt and records in onStop
 * whether the process is still in the foreground.
 */
package com.raltetec.globalcard.moudle.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.apigw.response.GetActiveDataBundleListResp;
import com.raltetec.globalcard.apigw.response.VersionCheckResp;
import com.raltetec.globalcard.base.ActivityStack;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.main.model.Refresher;
import com.raltetec.globalcard.moudle.main.model.TabLoader;
import com.raltetec.globalcard.moudle.startup.logic.AccessTokenService;
import com.raltetec.globalcard.util.Logger;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;
import com.raltetec.globalcard.util.VersionUtils;

import java.util.HashMap;
import java.util.List;

public class MainTabActivity extends BaseActivity{
    private AccessTokenService accessTokenService;
    private RadioGroup navigateBar;
    /**
     * The order matches indexOfRadio: 0 home, 1 online, 2 mall, 3 my. The same strings serve as
     * FragmentManager tags.
     */
    private String[] tabTags=new String[]{"home","online","mall","my"};
    /**
     * Index into tabTags of the visible tab. The state cases in onMessage switch the online
     * fragment on screen only while this is 1.
     */
    private int currentTab=0;
    /**
     * Static, so it is shared by every instance of this activity. initFragments overwrites all
     * four entries on each onCreate.
     */
    public static HashMap<String,BaseFragment> fragmentCache=new HashMap<>();
    private RadioButton homeRadio,internetRadio,mallRadio,myRadio;
    /**
     * The default online-tab content. It is put back into slot 1 whenever himsi is empty or has
     * just been cleared.
     */
    private BindCardFragment internetFragment;
    /**
     * The three fields below are created on the first message that needs them and reused
     * afterwards.
     */
    private InternetFragment2 noBundleFragment;
    private OnlineErrorFragment retryFragment;
    private InternetFragment activeBundleFragment;
    private DataBundleFragment dataBundleFragment;
    /**
     * Holds the result of isRunningForeground taken in the last onStop, and is read in onResume.
     */
    private boolean isForeground=false;

    /**
     * Checking a radio button fires the listener set in onCreate, which performs the actual
     * fragment switch.
     */
    public void selectMallTab(){
        navigateBar.check(R.id.munu_rb_mall);
    }

    public void selectInternetTab(){
        navigateBar.check(R.id.munu_rb_internet);
    }

    public void selectHomeTab() {
        navigateBar.check(R.id.munu_rb_home);
    }

    private TabLoader onlineLoader;
    private MainView userInfoLogic;
    private Refresher versionChecker;


    @Override
    public void onCreate(Bundle savedInstanceState){
        // Fragments are not restored from a saved state: initFragments builds every tab again.
        super.onCreate(null);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_menu);
        // The version dialog later reads its message text through this field.
        context = this;
        //初始化按钮
        initRadioButtons();
        //初始化默认页面
        initFragments();
        // initFragments must already have run, because both the listener and the initial add below
        // read fragmentCache.
        navigateBar=(RadioGroup)findViewById(R.id.menu_rg_navigate_bar);
        navigateBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The old fragment is read before currentTab changes, so the switch hides the tab
                // being left.
                BaseFragment currentFragment = fragmentCache.get(tabTags[currentTab]);
                // Any id other than the online, mall and my buttons maps to 0, the home tab.
                currentTab = indexOfRadio(checkedId);
                BaseFragment target=fragmentCache.get(tabTags[currentTab]);
                switchFragment(currentFragment,target,tabTags[currentTab]);
                if (R.id.munu_rb_internet == checkedId) {
                    // Loading is shown only while slot 1 still holds the bind-card fragment and a
                    // himsi is stored. It is posted 200 ms later on a Handler bound to the current
                    // thread.
                    if (target == internetFragment) {
                        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getHimsi())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    internetFragment.showLoading();
                                }
                            }, 200);
                        }
                    }
                    // Every selection of the online tab requests user info with argument 0,
                    // whichever fragment fills the slot.
                    userInfoLogic.getUserInfo(0);
                } else if(internetFragment!=null){
                    // Leaving the online tab hides any loading indicator the bind-card fragment
                    // may be showing.
                    internetFragment.hideLoading();
                }
            }
        });
        // Only the home fragment is added at start. The other tabs are added by switchFragment the
        // first time they are shown.
        getSupportFragmentManager().beginTransaction().add(R.id.munu_fl_container, fragmentCache.get(tabTags[0]), tabTags[0]).commit();

        // onlineLoader and versionChecker are assigned in initLogics and must be set by this
        // point.
        refreshMain();
        versionChecker.refresh();
    }

    Context context;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates fresh instances on every call, and the online slot always starts as the bind-card
     * fragment.
     */
    private void initFragments() {
        HomeFragment homeFragment=new HomeFragment();
                internetFragment=new BindCardFragment();
        MallFragment mallFragment=new MallFragment();
        MyFragment myFragment=new MyFragment();
        fragmentCache.put(tabTags[0],homeFragment);
        fragmentCache.put(tabTags[1],internetFragment);
        fragmentCache.put(tabTags[2],mallFragment);
        fragmentCache.put(tabTags[3], myFragment);
    }

    /**
     * Each of the four blocks does the same three steps. It loads a selector drawable and gives it
     * explicit bounds of xxh30dp wide by xxh28dp tall. It then sets it as the button's top
     * compound drawable, which uses the bounds exactly as given. A failure in one block is
     * swallowed and leaves that button as the layout made it.
     */
    private void initRadioButtons() {
        homeRadio=(RadioButton)findViewById(R.id.munu_rb_home);
        try{
            Drawable drawable=getResources().getDrawable(R.drawable.selector_radio_btn_home);
            drawable.setBounds(0,0
                    ,getResources().getDimensionPixelSize(R.dimen.xxh30dp)
                    ,getResources().getDimensionPixelSize(R.dimen.xxh28dp));
            homeRadio.setCompoundDrawables(null,drawable,null,null);
        }catch (Exception e){

        }
        internetRadio=(RadioButton)findViewById(R.id.munu_rb_internet);
        try{
            Drawable drawable=getResources().getDrawable(R.drawable.selector_radio_btn_internet);
            drawable.setBounds(0,0
                    ,getResources().getDimensionPixelSize(R.dimen.xxh30dp)
                    ,getResources().getDimensionPixelSize(R.dimen.xxh28dp));
            internetRadio.setCompoundDrawables(null,drawable,null,null);
        }catch (Exception e){

        }
        mallRadio=(RadioButton)findViewById(R.id.munu_rb_mall);
        try{
            Drawable drawable=getResources().getDrawable(R.drawable.selector_radio_btn_mall);
            drawable.setBounds(0,0
                    ,getResources().getDimensionPixelSize(R.dimen.xxh30dp)
                    ,getResources().getDimensionPixelSize(R.dimen.xxh28dp));
            mallRadio.setCompoundDrawables(null,drawable,null,null);
        }catch (Exception e){

        }
        myRadio=(RadioButton)findViewById(R.id.munu_rb_my);
        try{
            Drawable drawable=getResources().getDrawable(R.drawable.selector_radio_btn_my);
            drawable.setBounds(0,0
                    ,getResources().getDimensionPixelSize(R.dimen.xxh30dp)
                    ,getResources().getDimensionPixelSize(R.dimen.xxh28dp));
            myRadio.setCompoundDrawables(null,drawable,null,null);
        }catch (Exception e){

        }
    }

    @Override
    protected void initLogics() {
        // The fields set here must be assigned before onCreate reaches refreshMain and
        // versionChecker.refresh.
        onlineLoader=(TabLoader)getLogic(TabLoader.class);
        userInfoLogic=(MainView)getLogic(MainView.class);
        accessTokenService=(AccessTokenService)getLogic(AccessTokenService.class);
        versionChecker = (Refresher)getLogic(Refresher.class);
    }

    /**
     * Example: munu_rb_mall returns 2, which selects tabTags[2], "mall". The home id and any
     * unknown id fall through to 0.
     */
    private int indexOfRadio(int id){
        int index=0;
        switch(id){
            case R.id.munu_rb_internet:{
                index=1;
                break;
            }
            case R.id.munu_rb_mall:{
                index=2;
                break;
            }
            case R.id.munu_rb_my:{
                index=3;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onMessage(Message message) {
        // Every case that returns skips super.onMessage. Only the version-check case and unmatched
        // messages reach it.
        switch (message.what){
            // Each state fragment is created once and reused. Its data goes either into a Bundle
            // or through a setter, depending on isAdded().
            case 805306369://已激活套餐状态
                {
                    Logger.i("MainTabActivity","显示已激活套餐信息");
                    // message.obj must be this response type, or the cast throws
                    // ClassCastException.
                    GetActiveDataBundleListResp resp = (GetActiveDataBundleListResp)message.obj;
                    if (activeBundleFragment == null) {
                        activeBundleFragment = new InternetFragment();
                    }
                    if (!activeBundleFragment.isAdded()) {
                        //保存状态，用于还原
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ARGS", resp);
                        activeBundleFragment.setArguments(bundle);
                    } else {
                        activeBundleFragment.setActiveBundleList(resp);
                    }
                    // The slot is replaced even when the online tab is hidden. The next selection
                    // of tab 1 then shows the new fragment through the listener.
                    BaseFragment curr = fragmentCache.get(tabTags[1]);
                    fragmentCache.put(tabTags[1],activeBundleFragment);
                    if (currentTab == 1) {
                        switchFragment(curr,activeBundleFragment,tabTags[1]);
                    }
                }
                return;
            case 805306373:// 待激活套餐状态
                {
                    Logger.i("MainTabActivity","显示待激活套餐信息");
                    DataBundle dataBundle = (DataBundle) message.obj;
                    if (activeBundleFragment == null) {
                        activeBundleFragment = new InternetFragment();
                    }
                    if (!activeBundleFragment.isAdded()) {
                        Bundle bundle = new Bundle();
                        // Uses the key DATABUNDLE rather than ARGS. The same InternetFragment
                        // instance serves both the active and the pending state.
                        bundle.putParcelable("DATABUNDLE", dataBundle);
                        activeBundleFragment.setArguments(bundle);
                    } else {
                        activeBundleFragment.setDataBundle(dataBundle);
                    }
                    BaseFragment curr = fragmentCache.get(tabTags[1]);
                    fragmentCache.put(tabTags[1],activeBundleFragment);
                    if (currentTab == 1) {
                        switchFragment(curr,activeBundleFragment,tabTags[1]);
                    }
                }
                return;
            case 805306370://套餐列表状态
                {
                    Logger.i("MainTabActivity","显示套餐信息");
                    DataBundleResp resp = (DataBundleResp) message.obj;
                    if (dataBundleFragment == null) {
                        dataBundleFragment = new DataBundleFragment();
                    }
                    if (!dataBundleFragment.isAdded()) {
                        //保存状态，用于还原
                        Bundle bundle = new Bundle();
                        // The key here is lowercase "args", unlike the InternetFragment cases.
                        bundle.putParcelable("args", resp);
                        dataBundleFragment.setArguments(bundle);
                    } else {
                        dataBundleFragment.updateBundles(resp);
                    }
                    BaseFragment curr = fragmentCache.get(tabTags[1]);
                    fragmentCache.put(tabTags[1],dataBundleFragment);
                    if (currentTab == 1) {
                        switchFragment(curr,dataBundleFragment,tabTags[1]);
                    }
                }
                return;
            case 805306371://无套餐状态
                {
                    Logger.i("MainTabActivity","显示无套餐信息");
                    // No data is passed to this fragment; only the slot changes.
                    if (noBundleFragment == null) {
                        noBundleFragment = new InternetFragment2();
                    }
                    BaseFragment curr = fragmentCache.get(tabTags[1]);
                    fragmentCache.put(tabTags[1],noBundleFragment);
                    if (currentTab == 1) {
                        switchFragment(curr,noBundleFragment,tabTags[1]);
                    }
                }
                return;
            case 805306372://显示错误重试
                {
                    Logger.i("MainTabActivity","显示错误重试");
                    if (retryFragment == null) {
                        retryFragment = new OnlineErrorFragment();
                    }

                    BaseFragment curr = fragmentCache.get(tabTags[1]);
                    fragmentCache.put(tabTags[1],retryFragment);
                    if (currentTab == 1) {
                        switchFragment(curr,retryFragment,tabTags[1]);
                    }
                }
                return;
            case 268435488:{
                //清空himsi
                UserSessionManager.getInstance().setHimsi("");
                userInfoLogic.getUserInfo(0);
                BaseFragment currentFragment = fragmentCache.get(tabTags[1]);
                fragmentCache.put(tabTags[1],internetFragment);
                if (currentTab == 1) {
                    switchFragment(currentFragment,internetFragment,tabTags[1]);
                }
                return;
            }
            case -1610612735:
                onlineLoader.load();
                return;
            case 268435457:
                // With no himsi the bind-card fragment goes back into slot 1. Otherwise
                // onlineLoader.load is started through refreshMain.
                if(TextUtils.isEmpty(UserSessionManager.getInstance().getHimsi())){
                    BaseFragment curr = fragmentCache.get(tabTags[1]);
                    fragmentCache.put(tabTags[1],internetFragment);
                    if (currentTab == 1) {
                        switchFragment(curr, internetFragment, tabTags[1]);
                    }
                } else {
                    refreshMain();
                }
                return;
            case 268435472:
                // The only place that requests user info with argument 1; every other call passes
                // 0.
                userInfoLogic.getUserInfo(1);
                return;
            case -2147483645:
                // Only arg1 equal to 1 shows the retry fragment, and any other value leaves the
                // slot as it is.
                if(1 == message.arg1){
                    if (retryFragment == null) {
                        retryFragment = new OnlineErrorFragment();
                    }
                    BaseFragment curr = fragmentCache.get(tabTags[1]);
                    fragmentCache.put(tabTags[1],retryFragment);
                    if (currentTab == 1) {
                        switchFragment(curr, retryFragment, tabTags[1]);
                    }
                }
                return;
            case 268435498:
                ((RadioButton)navigateBar.getChildAt(1)).setChecked(true);
                return;
            case 536870917:
                userInfoLogic.getUserInfo(0);
                ((RadioButton)navigateBar.getChildAt(3)).setChecked(true);
                return;
            case -2147483643:
                refreshMain();
                return;
            case 268435506:
                //检测新版本
                final VersionCheckResp versionResp = (VersionCheckResp) message.obj;
                // A null response or a missing latestVersion leaves the stored flag and the screen
                // untouched.
                if(versionResp != null && versionResp.latestVersion != null) {
                    // The versions are compared number by number: for example, current 1.5
                    // against latest 2.0 or 1.5.1 shows the prompt.
                    final String currentVersion = VersionUtils.getVersionName(this);
                    if(VersionUtils.compare(currentVersion, versionResp.latestVersion) < 0) {
                        // Stores the download URL as the new-version flag. The string
                        // concatenation turns a null URL into the text "null".
                        UserSessionManager.getInstance().putString("IS_HAD_NEWVERSION" ,""+versionResp.downloadURL);
                        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(this);
                        // The dialog cannot be dismissed with back, so one of the two listener
                        // methods always ends it.
                        confirmDialog.setCancelable(false);
                        confirmDialog.setMessage(context.getString(R.string.setting_is_had_newversion));
                        confirmDialog.setListener(new ConfirmDialog2.DialogListener(){
                            @Override
                            public void onCancel() {
                                //强制更新
                                if(StringUtils.isNotEmpty(versionResp.minimumRequiredVersion) && VersionUtils.compare(currentVersion, versionResp.minimumRequiredVersion) < 0) {
                                    confirmDialog.cancel();
                                    finish();
                                } else {
                                    confirmDialog.cancel();
                                }
                            }

                            @Override
                            public void onConfirm() {
                                // Without a download URL, a toast is shown.
                                if(StringUtils.isNotEmpty(versionResp.downloadURL)) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(versionResp.downloadURL);
                                    intent.setData(content_url);
                                    // The URL is opened with ACTION_VIEW, and the activity
                                    // finishes right after.
                                    startActivity(intent);
                                    finish();
                                    confirmDialog.dismiss();
                                } else {
                                    Toast.makeText(MainTabActivity.this,getString(R.string.update_failed),Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        confirmDialog.show();
                    } else {
                        // Up to date: the flag is reset to an empty string.
                        UserSessionManager.getInstance().putString("IS_HAD_NEWVERSION" ,"");
                    }
                }
                break;
        }
        super.onMessage(message);
    }

    /**
     * Synchronized on the activity instance, so concurrent calls run one at a time.
     */
    public synchronized void switchFragment(BaseFragment from,BaseFragment to,String tag){
        Logger.d("MainTabActivity","from:"+from+"-to:"+to);
        // Same fragment on both sides: nothing to hide or show.
        if(from == to){
            return;
        }
        android.support.v4.app.FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // Both null: the transaction begun above is dropped without a commit.
        if(from==null&&to==null){
            return;
        }
        //隐藏当前页面
        if(from!=null){
            transaction.hide(from);
        }
        if(to!=null){
            // On first display the fragment is added under the tag; after that it is only shown
            // again.
            if(!to.isAdded()){
                transaction.add(R.id.munu_fl_container,to,tag);
            }else{
                transaction.show(to);
            }
        }
        // Removes another fragment still registered under this tag. Example: while tab 1 is
        // visible and slot 1 changes from bind-card to DataBundleFragment, the lookup still
        // returns bind-card, because the add above is not committed yet. So bind-card is removed,
        // and it is added anew when next shown.
        Fragment cache = getSupportFragmentManager().findFragmentByTag(tag);
        if(cache!=null&&cache!=to&&!cache.isRemoving()){
            transaction.remove(cache);
        }
        // Commits even after the state has been saved, for instance when a message arrives while
        // the activity is stopped. The commit itself runs asynchronously.
        transaction.commitAllowingStateLoss();
        //恢复显示网络对话框
        if(to instanceof InternetFragment) {
            ((InternetFragment) to).reshowDialog();
        }
    }

    /**
     * 如果本应用进程在前台就返回true，否则返回false
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public boolean isRunningForeground() {
        // Returns true only if some running process has IMPORTANCE_FOREGROUND and a name equal to
        // this app's process name. A null process list gives false.
        String packageName;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        if (tasks != null) {
            for (ActivityManager.RunningAppProcessInfo info : tasks) {
                packageName = info.processName;
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && packageName.equals(this.getApplicationInfo().processName)) {
                    Log.d("MainTabActivity","EntryActivity isRunningForeGround");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same load as the -1610612735 message, used at start and by two message cases.
     */
    public void refreshMain(){
        onlineLoader.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isForeground is set in onStop and starts false. The first resume always calls
        // getUserInfo(0), and so does a return from the background.
        if(!isForeground) {
            userInfoLogic.getUserInfo(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // If the check throws, isForeground keeps its previous value.
            isForeground = isRunningForeground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
