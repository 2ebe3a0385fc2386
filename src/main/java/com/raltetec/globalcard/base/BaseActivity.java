/*
 * Base for the app's screens. On creation it registers with ActivityStack, sets up the status bar
 * on newer platforms, and connects a UI Handler to the shared logic module so that posted messages
 * arrive in onMessage. In the default single mode the Handler is added to the module as a whole;
 * in multi mode it is registered with each Subscriber when getLogic first hands that Subscriber
 * out. detachHandler undoes whichever registration was made and runs from both finish and
 * onDestroy, and its null check makes the second call do nothing. onResume and onStop show toasts
 * when the network is missing or HijackDetector reports a positive check.
 */
package com.raltetec.globalcard.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base2.BaseModule;
import com.raltetec.globalcard.base2.Subscriber;
import com.raltetec.globalcard.util.HijackDetector;
import com.raltetec.globalcard.util.Logger;
import com.raltetec.globalcard.util.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Activity基类，主要进行打入Handler(onMessage方法)消息，获取到具体的Logic
 */
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {

    private Handler mHandler = null;
    /**
     * Subscribers this activity's Handler is registered with; the Set ensures each one is
     * registered only once.
     */
    private final Set<Subscriber> logics = new HashSet<>();
    /**
     * Static, so the first activity created fetches it from BaseApplication and every later
     * activity shares it.
     */
    private static BaseModule logicManager = null;

    private void setupTransparentStatusBar() {
        Window window = getWindow();
        // Lets the window draw the status bar background; marking the first content child as
        // fitting system windows pads it clear of the bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View frameView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (frameView != null) {
            ViewCompat.setFitsSystemWindows(frameView, true);
        }

    }

    /**
     * 初始化Logic方法，用于子类实现，根据需要注册Logic，该方法在onCreate中调用
     *
     */
    protected abstract void initLogics();

    /**
     * 多Logic的模式
     */
    protected boolean isMultiLogicMode() {
        return false;
    }

    /**
     * activity关闭后，注销所有监听
     */
    void detachHandler() {
        if (mHandler != null) {
            // In multi mode with no Subscriber registered yet, this falls through to removeHandler
            // on the module, which is the single-mode path.
            if (logics.size() > 0 && isMultiLogicMode()) {
                for (Subscriber l : logics) {
                    l.unregister(mHandler);
                }
            } else if (logicManager != null) {
                logicManager.removeHandler(mHandler);
            }
            // Clearing mHandler turns later calls into no-ops and makes getUiHandler build a fresh
            // Handler if it is asked again.
            mHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupTransparentStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        //获取BaseApplication里的LogicManager实例
        if (logicManager == null) {
            // Precondition: the Application object must be a BaseApplication, or this cast throws.
            logicManager = ((BaseApplication) getApplication()).getLogicManager();
        }
        if (!isMultiLogicMode()) {
            // In single mode getUiHandler creates the Handler here on first use; in multi mode it
            // is created when getLogic first registers it.
            logicManager.addHandler(getUiHandler());
        }
        try {
            // Runs after the Handler is added, so any logic a subclass obtains here can already
            // reach onMessage; an exception is only logged, and creation continues.
            initLogics();
        } catch (Exception e) {
            Logger.error("BaseActivity", "Init logics failed :" + e.getMessage(), e);
        }
    }

    /**
     * 根据接口Class获取Logic
     *
     * @param facadeInterface Logic的接口Class
     * @return 返回Logic ，如果找不到，返回空
     */
    protected final Subscriber getLogic(Class<?> facadeInterface) {
        Subscriber logic = logicManager.findLogic(facadeInterface);
        if (logic == null) {
            Logger.error("BaseActivity", "Not found logic by interface class (" + facadeInterface + ")", new Throwable());
            return null;
        }
        // Registers only once per Subscriber; repeat calls for the same logic return it without
        // registering again.
        if (isMultiLogicMode()) {
            if (!logics.contains(logic)) {
                logic.register(getUiHandler());
                logics.add(logic);
            }
        }
        return logic;
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tv_title)).setText(titleId);
    }


    public void setTextById(int resourceId, String str) {
        TextView view = (TextView) findViewById(resourceId);
        view.setText(str);
    }

    @Override
    protected void onDestroy() {
        detachHandler();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void onMessage(Message msg) {

    }

    /**
     * 返回前端Handler对象，用于子类打入消息
     *
     * @return ui线程Handler
     */
    protected final Handler getUiHandler() {
        if (mHandler == null) {
            // A Handler built with no Looper binds to the calling thread (normally the main
            // thread, from onCreate), so handleMessage runs there.
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    onMessage(msg);
                }
            };
        }
        return mHandler;
    }

    public void setFullScreen(Boolean fullScreen) {
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setBackButtonVisible(boolean isVisible) {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        btnBack.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Detaching here stops messages from reaching onMessage between finish() and onDestroy.
        detachHandler();
        super.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Checked whenever this activity stops; any exception from the check is printed and
            // ignored, so onStop still completes.
            if (HijackDetector.isHijacked(this)) {
                Toast.makeText(this, R.string.warning_hijack, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }


}
