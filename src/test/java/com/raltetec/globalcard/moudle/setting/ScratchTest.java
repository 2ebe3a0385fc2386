package com.raltetec.globalcard.moudle.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.account.LoginActivity;
import com.raltetec.globalcard.moudle.init.InitService;
import com.raltetec.globalcard.moudle.setting.activity.*;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Rule public AppRule app = new AppRule();

    static void login(String cc, String phone, String pwd) throws Exception {
        InitService svc = Robolectric.buildService(InitService.class).create().get();
        Method m = InitService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(svc, new Intent());
        AppRule.waitFor(() -> UserSessionManager.getInstance().getUuidToken() != null);
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("cc", cc).putExtra("phone", phone)).setup().get();
        ((EditText) l.findViewById(R.id.et_pwd)).setText(pwd);
        l.findViewById(R.id.login_tv).performClick();
        AppRule.waitFor(() -> l.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test public void explore() throws Exception {
        login("+86", "13800138000", "Passw0rd1");
        ((com.raltetec.globalcard.moudle.main.model.TabLoader) com.raltetec.globalcard.base2.ModuleRegistry.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getService(com.raltetec.globalcard.moudle.main.model.TabLoader.class)).load();
        AppRule.waitFor(() -> UserSessionManager.getInstance().getHimsiLocation() != null);
        MyMealActivity a = Robolectric.buildActivity(MyMealActivity.class).setup().get();
        for (int k = 0; k < 3; k++) {
            ((RadioButton) ((RadioGroup) a.findViewById(R.id.fg_mall_rg_navigate_bar)).getChildAt(k)).performClick();
            for (int j = 0; j < 100; j++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(10); }
            android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) a.findViewById(R.id.nav_viewpager);
            System.out.println("TAB " + k + " current=" + vp.getCurrentItem() + " frags=" + a.getSupportFragmentManager().getFragments().size());
            for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
                View v = f.getView(); if (v == null) { System.out.println("  " + f.getClass().getSimpleName() + " no view"); continue; }
                ListView lv = (ListView) v.findViewById(R.id.lv_meal);
                System.out.println("  " + f.getClass().getSimpleName() + " rows=" + lv.getAdapter().getCount() + " lvVis=" + lv.getVisibility() + " empty=" + v.findViewById(R.id.rl_no_data).getVisibility());
                for (int r = 0; r < lv.getAdapter().getCount(); r++) {
                    View row = lv.getAdapter().getView(r, null, lv);
                    StringBuilder sb = new StringBuilder();
                    dump(row, sb);
                    System.out.println("    row" + r + ": " + sb);
                }
            }
        }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }
    static void dump(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), sb);
    }
}
