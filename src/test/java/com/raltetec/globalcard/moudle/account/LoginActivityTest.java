/*
 * Covers the login screen and holds the view helpers the other account tests import statically.
 * Each test fills the form through fillLogin, clicks, and waits on a toast or the error tip, since
 * the outcome arrives from the gateway; session results are then read from UserSessionManager. One
 * test also calls ApiClient directly, binding a card as the guest before login and querying the
 * phone account after it.
 */
package com.raltetec.globalcard.moudle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.BindAccountInput;
import com.raltetec.globalcard.apigw.requestentity.GetUserInfoInput;
import com.raltetec.globalcard.apigw.response.CommonResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private static UserSessionManager session() {
        return UserSessionManager.getInstance();
    }

    /**
     * Reads any TextView's text, EditText included.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the view's TextWatchers, so typing this way updates button states as real
     * input would.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Advances the paused main looper's clock by millis and runs whatever becomes due, such as the
     * delayed finish after a success toast.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a fresh login screen and fills code, phone and password; the caller does the click.
     */
    static LoginActivity fillLogin(String cc, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.pick_code_tv, cc);
        type(login, R.id.et_login, phone);
        type(login, R.id.et_pwd, password);
        return login;
    }

    // The job: the seeded user logs in (guest info, guest token, phone account, phone token), is told
    // so, the screen closes, and with "remember" ticked the next login screen is prefilled
    @Test
    public void seededUserLogsInAndIsRemembered() throws Exception {
        // The app is started first, so the login chain begins from the guest state.
        AppRule.startApp();
        LoginActivity login = fillLogin("+86", "13800138000", "Passw0rd1");
        ((CheckBox) login.findViewById(R.id.pwd_cb)).setChecked(true);
        login.findViewById(R.id.login_tv).performClick();
        AppRule.waitFor(() -> login.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
        // The screen is still open when the toast shows and closes only after a second of looper
        // time.
        assertFalse(login.isFinishing());
        idle(1000);
        assertTrue(login.isFinishing());

        UserInfoResp info = session().getUserInfo();
        assertEquals(1, info.userStatus);
        // The full phone is the code without "+" followed by the number: "86" + "13800138000".
        assertEquals("8613800138000", session().getFullPhone());
        assertNotNull(session().getPhoneToken());
        // After a phone login, the phone token is the one used as login token.
        assertEquals(session().getPhoneToken(), session().getLoginToken());
        assertEquals("89852340000000000011", session().getAccountName(info));

        // A new screen reads back the values saved because the remember box was ticked.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("+86", text(again, R.id.pick_code_tv));
        assertEquals("13800138000", text(again, R.id.et_login));
        assertEquals("Passw0rd1", text(again, R.id.et_pwd));
    }

    // The mistake: a wrong password shows the authentication failure and keeps the user a guest
    @Test
    public void wrongPasswordShowsAuthFail() throws Exception {
        AppRule.startApp();
        // One character off the seeded password.
        LoginActivity login = fillLogin("+86", "13800138000", "Passw0rd2");
        login.findViewById(R.id.login_tv).performClick();
        TextView tips = (TextView) login.findViewById(R.id.error_tips_tv);
        AppRule.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.auth_fail), tips.getText().toString());
        assertFalse(login.isFinishing());
        // Compared with != 1 rather than a set value, since only "not logged in" is checked.
        assertTrue(session().getUserInfo().userStatus != 1);
    }

    // The button needs a phone and a password of 7 or more; no country code picked is refused
    // before any request; the eye shows and hides the password
    @Test
    public void formRules() {
        // "+---" is the unpicked placeholder; the six-character password keeps the button off.
        LoginActivity login = fillLogin("+---", "13800138000", "123456");
        View button = login.findViewById(R.id.login_tv);
        assertFalse(button.isEnabled());
        // Seven characters turn it on; clearing the phone turns it off again.
        type(login, R.id.et_pwd, "1234567");
        assertTrue(button.isEnabled());
        type(login, R.id.et_login, "");
        assertFalse(button.isEnabled());
        type(login, R.id.et_login, "13800138000");

        // The missing country code is caught on the click and shown in the tip, before any
        // request.
        button.performClick();
        assertEquals(login.getString(R.string.select_country_code), text(login, R.id.error_tips_tv));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_tips_tv).getVisibility());

        EditText pwd = (EditText) login.findViewById(R.id.et_pwd);
        login.findViewById(R.id.pwd_visible_iv).performClick();
        // 144 is InputType TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the password shows; 129 is
        // TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD (1 + 128), masked again.
        assertEquals(144, pwd.getInputType());
        login.findViewById(R.id.pwd_visible_iv).performClick();
        assertEquals(129, pwd.getInputType());

    }

    // The chain's binding: a card the guest bound before logging in goes to a phone account that has none
    @Test
    public void guestsCardIsBoundToThePhoneAccountThatHasNone() throws Exception {
        AppRule.startApp();
        BindAccountInput bind = new BindAccountInput();
        // The bind is made as the guest, with its uuid token and openId.
        bind.accessToken = session().getUuidToken();
        bind.accountType = 103;
        bind.accountName = session().getOpenId();
        bind.iccid = "89852340000000000037";
        bind.accessCode = "27182818";
        // The anonymous callback can't assign a local, so its result goes through an
        // AtomicReference that the wait checks.
        AtomicReference<Object> bound = new AtomicReference<>();
        ApiClient.getInstance().bindAccount(bind, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp resp, String id) {
                bound.set(resp);
            }
        });
        AppRule.waitFor(() -> bound.get() != null);

        // A Hong Kong number, so the account key becomes "852" + "91234567".
        LoginActivity login = fillLogin("+852", "91234567", "Hk2024pass");
        login.findViewById(R.id.login_tv).performClick();
        // Waiting for either outcome keeps a failed login from only timing out; the next line then
        // tells which one came.
        AppRule.waitFor(() -> login.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast())
                || login.findViewById(R.id.error_tips_tv).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

        GetUserInfoInput query = new GetUserInfoInput();
        // The phone account is looked up by the same joined key the login used.
        query.accountName = "85291234567";
        query.accountType = 104;
        AtomicReference<UserInfoResp> phoneAccount = new AtomicReference<>();
        ApiClient.getInstance().getUserInfo(query, new ApiCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp resp, String id) {
                phoneAccount.set(resp);
            }
        });
        AppRule.waitFor(() -> phoneAccount.get() != null);
        // The card bound while a guest now belongs to the phone account.
        assertEquals("89852340000000000037", session().getAccountName(phoneAccount.get()));
    }
}
