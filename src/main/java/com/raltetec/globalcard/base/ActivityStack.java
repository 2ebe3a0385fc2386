/*
 * Keeps one in-memory list of live activities, which grows as each activity is created and shrinks
 * as it is destroyed, so code anywhere can close or redirect them. Besides finishing by class,
 * three methods walk the list, switch any MainTabActivity to a given tab and finish everything
 * else. finishAll finishes every entry and empties the list. getInstance creates the single
 * instance lazily, with no locking.
 */
package com.raltetec.globalcard.base;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.raltetec.globalcard.moudle.main.MainTabActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack extends Application {

    /**
     * Insertion order is kept and the same activity may appear more than once; entries stay
     * referenced until removeActivity drops them.
     */
    private List<Activity> activities = new LinkedList<Activity>();
    private static ActivityStack instance;

    private ActivityStack() {
    }

    //单例模式中获取唯一的ActivityStack实例
    public static ActivityStack getInstance() {
        if (null == instance) {
            instance = new ActivityStack();
        }
        return instance;
    }

    //添加Activity到容器中
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    // Drops every entry of the activity, since an activity may have been added more than once
    public void removeActivity(Activity activity) {
        activities.removeAll(Collections.singleton(activity));
    }

    // Finishes the listed activities of exactly that class
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy, so an entry removed from activities while the loop runs cannot
        // disturb it.
        for (Activity item : new ArrayList<>(activities)) {
            if (item.getClass() == cls) {
                item.finish();
            }
        }
    }

    /**
     * Leaves any MainTabActivity in place on its home tab and finishes every other listed
     * activity; entries stay in the list until each activity's onDestroy removes them.
     */
    public void backToMainTab() {
        for (Activity item : activities) {
            if (item instanceof MainTabActivity) {
                //processing by main activity
                ((MainTabActivity) item).selectHomeTab();
            } else {
                item.finish();
            }
        }
    }

    public void refreshMainTabs() {
        for (Activity item : activities) {
            if (item instanceof MainTabActivity) {
                //processing by main activity
                if (item.isDestroyed()) {
                    Log.d("ddddddd", "is destroyed...");
                } else {
                    ((MainTabActivity) item).selectMallTab();
                }

            } else {
                item.finish();
            }
        }
    }

    public void logoutMainTabs() {
        for (Activity item : activities) {
            if (item instanceof MainTabActivity) {
                //processing by main activity
                ((MainTabActivity) item).selectInternetTab();
            } else {
                item.finish();
            }
        }
    }

    //结束所有Activity
    public void finishAll() {

        // An indexed loop over the live list is followed by clear(), so later removeActivity calls
        // from onDestroy find nothing left to remove.
        if(null != activities) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (null != activity) {
                    activity.finish();
                }
            }
            activities.clear();
        }
    }

}
