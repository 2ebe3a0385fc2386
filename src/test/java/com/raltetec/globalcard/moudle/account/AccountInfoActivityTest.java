/*
 * Drives AccountInfoActivity under Robolectric for a logged-in user: the fields shown, the jump to
 * password change, and logout through the gateway held by AppRule, once answered and once
 * unreachable. Session state is checked through the UserSessionManager singleton, both in memory
 * and as saved to preferences.
 */
package com.raltetec.globalcard.moudle.account;

import static com.raltetec.globalcard.moudle.account.LoginActivityTest.idle;
import static com.raltetec.globalcard.moudle.account.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Shortcut to the singleton both tests inspect after logout.
     */
    private static UserSessionManager session() {
        return UserSessionManager.getInstance();
    }

    // The job: the logged-in user's number and password are shown, the password row leads to
    // modify password, and logout turns the user back into the guest, saved, and closes the screen
    @Test
    public void showsTheAccountAndLogsOut() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        assertEquals("13800138000", text(info, R.id.phone_tv));
        // The password is shown as plain text, as stored for the session.
        assertEquals("Passw0rd1", text(info, R.id.pwd_tv));
        info.findViewById(R.id.pwd_tv).performClick();
        assertEquals(ModifyPwdActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(R.id.logout_tv).performClick();
        // The toast comes first; the screen is still open right after it and closes only once the
        // main looper has run on by a second.
        AppRule.waitFor(() -> info.getString(R.string.logout_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        idle(1000);
        assertTrue(info.isFinishing());
        // userStatus -1 is read back from preferences, so the guest state must have been saved,
        // not only set in memory.
        assertEquals(-1, session().loadUserInfoFromPrefs().userStatus);
        // After logout the login token is the guest uuid token again.
        assertEquals(session().getUuidToken(), session().getLoginToken());
    }

    // Logout without the gateway fails, says so, and leaves the user logged in
    @Test
    public void logoutWithoutTheGatewayFails() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // The property changes after setup, so only the logout call goes to the unreachable
        // address.
        System.setProperty("apigw.url", "http://127.0.0.1:1");
        info.findViewById(R.id.logout_tv).performClick();
        AppRule.waitFor(() -> info.getString(R.string.logout_fail).equals(ShadowToast.getTextOfLatestToast()));
        idle(1000);
        assertFalse(info.isFinishing());
        // userStatus 1 stays in place after the failed call.
        assertEquals(1, session().getUserInfo().userStatus);
    }
}
