/*
 * Base fragment that, in onCreate, fetches the application's BaseModule, registers a main-thread
 * Handler on the MessageBus and then runs three optional setup hooks; onDestroy unregisters the
 * handler. The remaining members are view helpers working on rootView, which subclasses must
 * assign, and a logic lookup that returns null for unregistered interfaces.
 */
package com.raltetec.globalcard.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base2.BaseModule;

/**
 * Fragment基类：在onCreate中初始化Logic，并把MessageBus的消息交给子类的消息方法
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context context;
    private Handler mHandler;
    private BaseModule logicManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be a BaseApplication, or the cast throws.
        logicManager = ((BaseApplication) getActivity().getApplication()).getLogicManager();
        // The no-argument Handler binds to the looper of the calling thread, here the main thread
        // running onCreate.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message goes to handleMessage, then onMessage, then handleStateMessage; a
                // subclass may override any of them.
                BaseFragment.this.handleMessage(msg);
                onMessage(msg);
                handleStateMessage(msg);
            }
        };
        logicManager.addHandler(mHandler);
        // Subclasses fill one of the three; they run before onCreateView, which uses the logics.
        initPresenter();
        initPresenters();
        initLogics();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from sending to a fragment that is
        // going away.
        logicManager.removeHandler(mHandler);
        super.onDestroy();
    }

    protected void initPresenter() {
    }

    protected void initPresenters() {
    }

    protected void initLogics() {
    }

    protected void handleMessage(Message msg) {
    }

    protected void onMessage(Message msg) {
    }

    protected void handleStateMessage(Message msg) {
    }

    /**
     * 根据接口Class获取Logic，找不到时返回空
     */
    @SuppressWarnings("unchecked")
    protected <T> T getLogic(Class<T> facadeInterface) {
        // The cast is unchecked: a logic registered under the key but not implementing T shows up
        // as a ClassCastException at the caller.
        return (T) logicManager.findLogic(facadeInterface);
    }

    protected <T> T createPresenter(Class<T> facadeInterface) {
        return getLogic(facadeInterface);
    }

    /**
     * rootView is never assigned in this class; calling before a subclass sets it, or with an id
     * that is not a TextView, throws.
     */
    public void setTextById(int resourceId, String str) {
        ((TextView) rootView.findViewById(resourceId)).setText(str);
    }

    public void setViewText(int resourceId, String str) {
        setTextById(resourceId, str);
    }

    /**
     * The back button finishes the activity. Does nothing before the view exists.
     */
    public void setBackButtonVisible(boolean isVisible) {
        View btnBack = setVisible(R.id.btn_back, isVisible);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    public void setBackVisible(boolean isVisible) {
        setBackButtonVisible(isVisible);
    }

    public void setHeaderVisible(boolean isVisible) {
        setVisible(R.id.rl_title, isVisible);
    }

    public void setTitleBarVisible(boolean isVisible) {
        setHeaderVisible(isVisible);
    }

    // The view, or null when there is no view yet or the layout has none with that id
    private View setVisible(int id, boolean isVisible) {
        View view = rootView == null ? null : rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * True while the fragment is not attached or its activity is finishing, when no dialog may be
     * shown.
     */
    public boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public boolean isBusy() {
        return isActivityFinishing();
    }
}
