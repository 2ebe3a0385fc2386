/*
 * A JUnit rule that gives each Robolectric test of the app a known start and a quiet end. before()
 * empties the listed static singletons and starts a GatewayStub whose url goes into the apigw.url
 * property; after() waits for outstanding calls and then stops it. The static helpers drive the
 * app itself: startApp runs InitService, and logIn continues through the login screen. settle and
 * waitFor turn the main looper until the gateway replies have been handled.
 */
package com.raltetec.globalcard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.moudle.account.LoginActivity;
import com.raltetec.globalcard.moudle.init.InitService;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import gateway.GatewayStub;
import okhttp3.OkHttpClient;

/**
 * For each test: the app's process-wide singletons start empty (Robolectric keeps statics between
 * tests), and a fresh stand-in gateway runs behind apigw.url.
 */
public class AppRule extends ExternalResource {

    /**
     * Each pair is a class name and a static field name. Every listed field must exist and be
     * static, or before() fails on reflection.
     */
    private static final String[][] SINGLETONS = {
            {"com.raltetec.globalcard.util.UserSessionManager", "instance"},
            {"com.raltetec.globalcard.base2.ModuleRegistry", "instance"},
            {"com.raltetec.globalcard.base.BaseApplication", "logicManager"},
            {"com.raltetec.globalcard.base.BaseActivity", "logicManager"},
            {"com.raltetec.globalcard.base.ActivityStack", "instance"},
            {"com.raltetec.globalcard.bus.MessageBus", "instance"},
            {"com.raltetec.globalcard.util.LocalPrefs$Store", "cache"},
            {"com.raltetec.globalcard.util.CacheUtil", "cache"},
    };

    public GatewayStub gateway;

    @Override
    protected void before() throws Throwable {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // A Map field is emptied in place, keeping the map object itself; any other field is
            // set to null.
            if (Map.class.isAssignableFrom(field.getType())) {
                ((Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
        // Started after the singletons are reset. Its url is set as a system property, so code
        // reading apigw.url during this test sees this gateway.
        gateway = GatewayStub.start(0);
        System.setProperty("apigw.url", gateway.url());
    }

    // Replies still on their way would reach the next test's main looper: let them land in this one
    @Override
    protected void after() {
        try {
            settle();
        } catch (Exception e) {
            // after() may not throw checked exceptions, so a failure or interruption in settle is
            // wrapped. The finally block still clears the property and stops the gateway.
            throw new IllegalStateException(e);
        } finally {
            System.clearProperty("apigw.url");
            gateway.stop();
        }
    }

    /** The app's start: InitService gives the device its openId and the guest token. */
    public static void startApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // handleIntent runs InitService's work on this thread. Its gateway replies are handled on
        // the main looper later, so the method then waits until the guest token is stored.
        Robolectric.buildIntentService(InitService.class,
                new Intent(RuntimeEnvironment.getApplication(), InitService.class)).create().handleIntent();
        waitFor(() -> UserSessionManager.getInstance().getUuidToken() != null);
    }

    /** The app's start, then a login through the login screen, with every reply of its chain handled. */
    public static void logIn(String cc, String phone, String password) throws Exception {
        startApp();
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.pick_code_tv)).setText(cc);
        ((TextView) login.findViewById(R.id.et_login)).setText(phone);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.login_tv).performClick();
        // The success toast marks the end of the login chain. settle then lets any replies that
        // chain set off be handled too.
        waitFor(() -> login.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
        settle();
    }

    /** Waits until no gateway call is in flight and every reply has been handled on the main looper. */
    public static void settle() throws Exception {
        // The OkHttpClient is reached by reflection: ApiClient's field client holds a sender whose
        // own field client is the OkHttpClient. Renaming either field breaks this.
        Object sender = ReflectionHelpers.getField(ApiClient.getInstance(), "client");
        OkHttpClient http = ReflectionHelpers.getField(sender, "client");
        waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        // The looper is idled after the count reaches zero, so replies posted by the last calls
        // are handled before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where gateway replies arrive, until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of 10 ms sleep make the 10 s, and idle time adds to that. The condition is
        // checked after each idle, so one that is already true returns without sleeping.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in 10 s");
    }
}
