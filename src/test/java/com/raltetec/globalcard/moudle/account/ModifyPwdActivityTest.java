/*
 * Tests the password-change screen for a user logged in through AppRule: a helper fills the
 * fields, confirm is clicked, and each outcome is read from the toast it shows. A success is
 * checked in the session's stored phonePwd and by logging in again with the new password.
 */
package com.raltetec.globalcard.moudle.account;

import static com.raltetec.globalcard.moudle.account.LoginActivityTest.idle;
import static com.raltetec.globalcard.moudle.account.LoginActivityTest.text;
import static com.raltetec.globalcard.moudle.account.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
public class ModifyPwdActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Opens the screen and fills the old, new and repeated passwords.
     */
    private static ModifyPwdActivity filled(String old, String pwd, String again) {
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.old_pwd_et, old);
        type(modify, R.id.new_pwd_et, pwd);
        type(modify, R.id.re_pwd_et, again);
        return modify;
    }

    /**
     * message is a string resource id; the wait compares its text with the latest toast.
     */
    private static void confirmAndWaitFor(ModifyPwdActivity modify, int message) throws Exception {
        modify.findViewById(R.id.confirm_tv).performClick();
        AppRule.waitFor(() -> modify.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    // The job: the logged-in user changes the password, it is kept for account info, the screen
    // closes, and the new password logs in
    @Test
    public void changesThePassword() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        ModifyPwdActivity modify = filled("Passw0rd1", "Changed22", "Changed22");
        // The title shows the screen opened in its modify-password form.
        assertEquals(modify.getString(R.string.modify_pwd), text(modify, R.id.tv_title));
        confirmAndWaitFor(modify, R.string.modify_pwd_success);
        // The new password is kept in the session so account info can show it.
        assertEquals("Changed22", UserSessionManager.getInstance().getUserInfo().phonePwd);
        // The screen closes after a short looper delay following the toast.
        idle(100);
        assertTrue(modify.isFinishing());

        AppRule.logIn("+86", "13800138000", "Changed22");
    }

    // The button needs all three fields of 6 or more; a weak or unmatched new password and a wrong
    // old one are each refused with their message
    @Test
    public void checksAndWrongOldPassword() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        // "abcde" is five characters, one short, so confirm stays off.
        ModifyPwdActivity modify = filled("Passw0rd1", "abcdef", "abcde");
        View confirm = modify.findViewById(R.id.confirm_tv);
        assertFalse(confirm.isEnabled());
        type(modify, R.id.re_pwd_et, "abcdef");
        assertTrue(confirm.isEnabled());
        // "abcdef" has no digit, so it is refused as too simple.
        confirmAndWaitFor(modify, R.string.pwd_too_simple);
        type(modify, R.id.new_pwd_et, "Changed22");
        // "Changed22" now differs from the repeated "abcdef".
        confirmAndWaitFor(modify, R.string.pwd_not_same);

        type(modify, R.id.re_pwd_et, "Changed22");
        type(modify, R.id.old_pwd_et, "Passw0rd2");
        // Both new fields match, so the wrong old password reaches the gateway and is refused.
        confirmAndWaitFor(modify, R.string.modify_pwd_fail);
        assertFalse(modify.isFinishing());
        // The stored password is unchanged after the refusal.
        assertEquals("Passw0rd1", UserSessionManager.getInstance().getUserInfo().phonePwd);
    }
}
