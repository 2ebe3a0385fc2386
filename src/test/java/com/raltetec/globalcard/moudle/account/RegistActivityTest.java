/*
 * Tests registration from the code request to the first login with the new account, plus the
 * gateway's refusals and the screen's own checks. withCode, passwords and tipAfterSubmit build a
 * screen up step by step; a submit ends either in the error tip or in a started SuccessActivity.
 * The screen checks run in a fixed order, too simple, not same, agreement, then country code, and
 * formChecks walks them one at a time.
 */
package com.raltetec.globalcard.moudle.account;

import static com.raltetec.globalcard.moudle.account.LoginActivityTest.text;
import static com.raltetec.globalcard.moudle.account.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /** Register screen with the country code and phone set and a verification code asked for and typed. */
    private RegistActivity withCode(String cc, String phone) throws Exception {
        // Built without an intent, as if opened directly.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.cc_tv, cc);
        type(regist, R.id.account_et, phone);
        // The gateway records codes under the code without "+" then the number: "+86" and
        // "13900001111" give "8613900001111".
        String account = cc.substring(1) + phone;
        regist.findViewById(R.id.code_tv).performClick();
        AppRule.waitFor(() -> app.gateway.lastCode(account) != null);
        type(regist, R.id.code_et, app.gateway.lastCode(account));
        return regist;
    }

    private static void passwords(RegistActivity regist, String pwd, String confirm) {
        type(regist, R.id.et_pwd, pwd);
        type(regist, R.id.et_pwd_confirm, confirm);
    }

    /**
     * Submits, waits for the error tip to show, and returns its text.
     */
    private static String tipAfterSubmit(RegistActivity regist) throws Exception {
        regist.findViewById(R.id.regist_tv).performClick();
        AppRule.waitFor(() -> regist.findViewById(R.id.error_tips_tv).getVisibility() == View.VISIBLE);
        return text(regist, R.id.error_tips_tv);
    }

    // The job: from the login screen, a code is asked for (the button counts down), the account is
    // registered, the success screen replaces login and register, and its login button leads back
    // to a login prefilled with the new number, where the new account logs in (a Beijing-mobile
    // number, so through the authenticate-and-bind branch of the chain)
    @Test
    public void registersWithACodeAndTheNewAccountLogsIn() throws Exception {
        // The chain starts from the guest state, so the app is started first.
        AppRule.startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist_tv).performClick();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(regist, R.id.cc_tv, "+86");
        type(regist, R.id.account_et, "13901012345");
        regist.findViewById(R.id.code_tv).performClick();
        // Right after the request the button is off and counts down, its text starting with the
        // left_time prefix.
        assertFalse(regist.findViewById(R.id.code_tv).isEnabled());
        assertTrue(text(regist, R.id.code_tv).startsWith(regist.getString(R.string.left_time)));
        AppRule.waitFor(() -> app.gateway.lastCode("8613901012345") != null);
        type(regist, R.id.code_et, app.gateway.lastCode("8613901012345"));
        passwords(regist, "abcdefg1", "abcdefg1");
        ((CheckBox) regist.findViewById(R.id.cb_agreement)).setChecked(true);
        regist.findViewById(R.id.regist_tv).performClick();
        AppRule.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);

        Intent success = shadowOf(regist).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(regist.isFinishing());
        // Both register and login finish, so the success screen replaces them.
        assertTrue(login.isFinishing());
        ActivityController<SuccessActivity> done = Robolectric.buildActivity(SuccessActivity.class, success).setup();
        assertEquals(done.get().getString(R.string.regist_success), text(done.get(), R.id.msg_tv));
        done.get().findViewById(R.id.login_tv).performClick();
        assertTrue(done.get().isFinishing());
        // The finished screen is taken through pause, stop and destroy before the login intent it
        // started is read.
        done.pause().stop().destroy();

        Intent again = shadowOf(done.get()).getNextStartedActivity();
        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        // The new login screen gets code and number from the intent; only the password is typed.
        assertEquals("+86", text(relogin, R.id.pick_code_tv));
        assertEquals("13901012345", text(relogin, R.id.et_login));
        type(relogin, R.id.et_pwd, "abcdefg1");
        relogin.findViewById(R.id.login_tv).performClick();
        AppRule.waitFor(() -> relogin.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, UserSessionManager.getInstance().getUserInfo().userStatus);
        // isBJMobilePhoneNum "1" shows the number went through the Beijing-mobile branch.
        assertEquals("1", UserSessionManager.getInstance().getUserInfo().isBJMobilePhoneNum);
        assertEquals("8613901012345", UserSessionManager.getInstance().getFullPhone());
    }

    // The mistakes the gateway finds: a wrong code, then a number already registered
    @Test
    public void wrongCodeAndExistingAccountShowTheirMessages() throws Exception {
        RegistActivity regist = withCode("+86", "13900001111");
        // Replaces the real code with one the gateway never sent.
        type(regist, R.id.code_et, "000000x");
        passwords(regist, "abcdefg1", "abcdefg1");
        ((CheckBox) regist.findViewById(R.id.cb_agreement)).setChecked(true);
        assertEquals(regist.getString(R.string.code_error), tipAfterSubmit(regist));

        // 13800138000 is the seeded account, so registering it is refused as existing.
        RegistActivity taken = withCode("+86", "13800138000");
        passwords(taken, "abcdefg1", "abcdefg1");
        ((CheckBox) taken.findViewById(R.id.cb_agreement)).setChecked(true);
        assertEquals(taken.getString(R.string.user_exist), tipAfterSubmit(taken));
        // No success screen follows the refusal.
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    // The checks made on the screen, in their order, before anything is sent
    @Test
    public void formChecks() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        View button = regist.findViewById(R.id.regist_tv);
        type(regist, R.id.account_et, "13900001111");
        type(regist, R.id.code_et, "123456");
        // Each password field needs seven characters: seven and six, or six and seven, keep the
        // button off.
        passwords(regist, "abcdefg", "abcdef");
        assertFalse(button.isEnabled());
        passwords(regist, "abcdef", "abcdefg");
        assertFalse(button.isEnabled());

        View pwd = regist.findViewById(R.id.et_pwd);
        // Moving focus from the password field while it holds only six characters shows the
        // regist_pwd tip.
        pwd.requestFocus();
        regist.findViewById(R.id.code_et).requestFocus();
        assertEquals(regist.getString(R.string.regist_pwd), text(regist, R.id.error_tips_tv));

        passwords(regist, "abcdefgh", "abcdefgh");
        assertTrue(button.isEnabled());
        // Eight letters enable the button but have no digit, so the first check refuses them.
        assertEquals(regist.getString(R.string.pwd_too_simple), tipAfterSubmit(regist));
        passwords(regist, "abcdefg1", "abcdefg2");
        // With a digit added, the mismatch is caught next.
        assertEquals(regist.getString(R.string.pwd_not_same), tipAfterSubmit(regist));
        passwords(regist, "abcdefg1", "abcdefg1");
        // Matching passwords then stop at the unticked agreement.
        assertEquals(regist.getString(R.string.check_user_agreement), tipAfterSubmit(regist));
        ((CheckBox) regist.findViewById(R.id.cb_agreement)).setChecked(true);
        // No country code was typed, so the field still holds the "+---" placeholder.
        assertEquals("+---", text(regist, R.id.cc_tv));
        // The country code is checked last.
        assertEquals(regist.getString(R.string.select_country_code), tipAfterSubmit(regist));
        // None of these submits started another screen.
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    // A refused code request says so and gives the button back at once
    @Test
    public void failedCodeRequestShowsFailGetCode() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.cc_tv, "+86");
        // With "139" as the number, the code request is refused.
        type(regist, R.id.account_et, "139");
        regist.findViewById(R.id.code_tv).performClick();
        // A refused request gives the button back at once, with no countdown.
        AppRule.waitFor(() -> regist.findViewById(R.id.code_tv).isEnabled());
        assertEquals(regist.getString(R.string.fail_get_code), text(regist, R.id.error_tips_tv));
        // The label is back to its request text.
        assertEquals(regist.getString(R.string.get_vertification_code), text(regist, R.id.code_tv));
    }
}
