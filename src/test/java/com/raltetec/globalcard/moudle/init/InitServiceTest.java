/*
 * Runs InitService, the IntentService that the application starts at launch, on the test thread
 * with handleIntent, and checks what it leaves behind. It gives the device an openId kept both in
 * the session and on external storage, fetches the user info and tokens from the gateway, and
 * stores the categories through the app's DAO session. Storage is marked mounted before every
 * test; token and category fetches finish later, so their results are awaited with
 * AppRule.waitFor.
 */
package com.raltetec.globalcard.moudle.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.moudle.MyApplication;
import com.raltetec.globalcard.util.SdCardStore;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitServiceTest {

    @Rule
    public AppRule app = new AppRule();

    @Before
    public void storageMounted() {
        // Every test needs mounted external storage for the openId that is kept there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static UserSessionManager session() {
        return UserSessionManager.getInstance();
    }

    private static void runInitService() {
        // Builds the service on the application context and handles one intent synchronously.
        Robolectric.buildIntentService(InitService.class,
                new Intent(RuntimeEnvironment.getApplication(), InitService.class)).create().handleIntent();
    }

    private static long storedCategories() {
        // Counts the SboCategoryInfo rows in the app's database session.
        return ((MyApplication) RuntimeEnvironment.getApplication()).getDaoSession().getSboCategoryInfoDao().count();
    }

    // The job: the app's start starts the service; a new device gets a 32-hex openId, kept on
    // external storage; the guest's info and guest token are loaded and the categories stored
    @Test
    public void givesTheDeviceAnOpenIdAndLoadsTheGuestsInfoAndToken() throws Exception {
        // The service the application started at launch, before any test code ran, is the one
        // replayed here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InitService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(InitService.class, started).create().handleIntent();

        String openId = session().getOpenId();
        // Passing the id as the message means a failure shows the bad value itself.
        assertTrue(openId, openId.matches("[0-9a-f]{32}"));
        assertEquals(openId, SdCardStore.readContent());
        // Token and categories arrive asynchronously; the info is read only after both.
        AppRule.waitFor(() -> session().getUuidToken() != null && storedCategories() > 0);
        UserInfoResp info = session().getUserInfo();
        // userStatus 0 with one identity entry and no phone token is the guest case.
        assertEquals(0, info.userStatus);
        assertEquals(openId, info.openId);
        assertEquals(1, info.identityInfoList.size());
        assertNull(session().getPhoneToken());
    }

    // The openId written to storage outlives the session (a reinstall): the next start reuses it
    @Test
    public void reusesTheOpenIdKeptOnStorage() throws Exception {
        runInitService();
        String first = session().getOpenId();
        // Clearing the session's openId forces the second run to look again, and it finds the one
        // on storage.
        session().setOpenId("");

        runInitService();
        assertEquals(first, session().getOpenId());
    }

    // A logged-in user's info is loaded by phone, and both the guest and the phone token are fetched
    @Test
    public void loggedInUserGetsInfoByPhoneAndBothTokens() throws Exception {
        UserInfoResp info = session().getUserInfo();
        info.userStatus = 1;
        info.phoneCode = "+86";
        info.phone = "13800138000";
        // userStatus 1 with a phone code and number, once saved, makes the next run treat the user
        // as logged in.
        session().saveUserInfo(info);

        runInitService();
        AppRule.waitFor(() -> session().getUuidToken() != null && session().getPhoneToken() != null);
        // The phone token is a separate value, not a copy of the guest token.
        assertNotEquals(session().getUuidToken(), session().getPhoneToken());
        assertEquals(1, session().getUserInfo().userStatus);
        // A logged-in run also fills hImsi with a non-empty value.
        assertNotNull(session().getHimsi());
        assertTrue(session().getHimsi().length() > 0);
    }
}
