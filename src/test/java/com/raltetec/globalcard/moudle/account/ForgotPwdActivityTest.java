/*
 * Runs the reset-password screen against the gateway held by AppRule: a helper fills in the phone,
 * asks for a code and types the code the gateway recorded, then each test sets passwords and
 * submits. The success path goes on into SuccessActivity and a fresh login with the new password.
 */
package com.raltetec.globalcard.moudle.account;

import static com.raltetec.globalcard.moudle.account.LoginActivityTest.text;
import static com.raltetec.globalcard.moudle.account.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Returns the screen ready for passwords; the intent is null when the screen is opened
     * directly.
     */
    private ForgotPwdActivity withCode(Intent intent) throws Exception {
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, intent).setup().get();
        type(forgot, R.id.cc_tv, "+86");
        type(forgot, R.id.account_et, "13800138000");
        forgot.findViewById(R.id.code_tv).performClick();
        // The gateway keys codes by the country code without "+" followed by the number: "+86" and
        // "13800138000" give "8613800138000".
        AppRule.waitFor(() -> app.gateway.lastCode("8613800138000") != null);
        type(forgot, R.id.code_et, app.gateway.lastCode("8613800138000"));
        return forgot;
    }

    // The job: from the login screen, a reset code is sent, the new password is set, the success
    // screen says so in place of login, and the user logs in with the new password
    @Test
    public void resetsThePasswordWithACode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_pwd_tv).performClick();
        ForgotPwdActivity forgot = withCode(shadowOf(login).getNextStartedActivity());
        type(forgot, R.id.et_pwd, "Newpass22");
        type(forgot, R.id.et_pwd_confirm, "Newpass22");
        forgot.findViewById(R.id.regist_tv).performClick();
        AppRule.waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);

        Intent success = shadowOf(forgot).getNextStartedActivity();
        // type 1 asks SuccessActivity for the reset message.
        assertEquals(1, success.getIntExtra("type", 0));
        assertTrue(forgot.isFinishing());
        // Login closes as well, so the success screen takes its place.
        assertTrue(login.isFinishing());
        SuccessActivity done = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        assertEquals(done.getString(R.string.reset_pwd_success), text(done, R.id.msg_tv));

        // Logging in with the new password shows the gateway kept it.
        AppRule.logIn("+86", "13800138000", "Newpass22");
    }

    // The screen's checks, then a wrong code refused by the gateway
    @Test
    public void checksAndWrongCode() throws Exception {
        ForgotPwdActivity forgot = withCode(null);
        type(forgot, R.id.et_pwd, "abcdefgh");
        type(forgot, R.id.et_pwd_confirm, "abcdefgh");
        forgot.findViewById(R.id.regist_tv).performClick();
        // "abcdefgh" has no digit; the tip is set during the click itself, with no wait.
        assertEquals(forgot.getString(R.string.pwd_too_simple), text(forgot, R.id.error_tips_tv));
        type(forgot, R.id.et_pwd, "Newpass22");
        forgot.findViewById(R.id.regist_tv).performClick();
        // "Newpass22" now differs from the confirm field's "abcdefgh".
        assertEquals(forgot.getString(R.string.pwd_not_same), text(forgot, R.id.error_tips_tv));

        type(forgot, R.id.et_pwd_confirm, "Newpass22");
        // A code the gateway never sent; the passwords now pass the screen checks, so the request
        // goes out and is refused.
        type(forgot, R.id.code_et, "000000x");
        forgot.findViewById(R.id.regist_tv).performClick();
        AppRule.waitFor(() -> forgot.getString(R.string.reset_pwd_fail).equals(ShadowToast.getTextOfLatestToast()));
        // No success screen is started after the refusal.
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
