/*
 * Tests the "Me" page of MainTabActivity: the user and card texts, the auto-surf toggle,
 * unbinding, where each menu row leads, and the view without a login. Each test sets the session
 * with AppRule.logIn or AppRule.startApp. It reaches the page through OnlineTabTest's helpers,
 * either starting the screen and selecting the page, or binding a card on tab 1 first. Results are
 * read from views, from intents Robolectric records, and from UserSessionManager, where
 * serviceUsageMode and the stored card identifier reflect the gateway's answers.
 */
package com.raltetec.globalcard.moudle.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.account.AccountInfoActivity;
import com.raltetec.globalcard.moudle.account.LoginActivity;
import com.raltetec.globalcard.moudle.setting.activity.AboutActivity;
import com.raltetec.globalcard.moudle.setting.activity.CardManagementActivity;
import com.raltetec.globalcard.moudle.setting.activity.CustomerServerActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyAddressActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyMealActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyOrdersActivity;
import com.raltetec.globalcard.moudle.setting.activity.OperatorsActivity;
import com.raltetec.globalcard.moudle.setting.activity.PrivacyActivity;
import com.raltetec.globalcard.moudle.setting.activity.ProductIntroduceActivity;
import com.raltetec.globalcard.moudle.setting.activity.SettingActivity;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The "Me" tab: the user and card shown, the auto-surf switch, unbinding, and the menu rows. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * selectTab idles the main looper, so the "Me" page's views are attached when this returns.
     */
    private static MainTabActivity startMy() throws Exception {
        MainTabActivity a = OnlineTabTest.startMain();
        OnlineTabTest.selectTab(a, R.id.munu_rb_my);
        return a;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real text widths
    public void showsUserAndCardAndSwitchesAutoSurf() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        MainTabActivity a = startMy();
        // The login row shows the country code and number joined together, followed by a ">"
        // marker.
        assertEquals("+8613800138000>", OnlineTabTest.text(a, R.id.login_tv));
        assertEquals(a.getString(R.string.my_fragment_card_numbe_label) + "89852340000000000011",
                OnlineTabTest.text(a, R.id.setting_tv_associated_account));
        assertEquals(a.getString(R.string.my_fragment_vlid_vode_label) + "20481024",
                OnlineTabTest.text(a, R.id.tv_card_vlid_code));
        // at 320 dp the card number ends before the "Unbind card" button
        assertTrue(a.findViewById(R.id.setting_tv_associated_account).getRight()
                <= a.findViewById(R.id.rl_ubind_card).getLeft());

        // Seed: card ...0011 is in manual mode ("0").
        ToggleButton autoSurf = (ToggleButton) a.findViewById(R.id.cb_auto_surf);
        // The toggle must be on screen, not merely present in the layout, before it is clicked.
        assertTrue(autoSurf.isShown());
        assertFalse(autoSurf.isChecked());
        autoSurf.performClick();
        // Each click sends a mode change to the gateway. Waiting until the session mode changes
        // ("1" here, "0" on the way back) ensures the answer was applied before the toggle state
        // is checked.
        AppRule.waitFor(() -> "1".equals(UserSessionManager.getInstance().getUserInfo().serviceUsageMode));
        assertTrue(autoSurf.isChecked());
        autoSurf.performClick();
        AppRule.waitFor(() -> "0".equals(UserSessionManager.getInstance().getUserInfo().serviceUsageMode));
        assertFalse(autoSurf.isChecked());
    }

    @Test
    public void lockedCardKeepsItsAutoSurf() throws Exception {
        // Seed: card ...0045 is locked in auto-surf mode (the gateway answers 410000).
        AppRule.startApp();
        MainTabActivity a = OnlineTabTest.startMain();
        // Binding this card and waiting for InternetFragment makes sure its session data is loaded
        // before the "Me" page reads it.
        OnlineTabTest.bindCard(a, "89852340000000000045", "16180339");
        OnlineTabTest.waitForOnline(InternetFragment.class);
        OnlineTabTest.selectTab(a, R.id.munu_rb_my);
        ToggleButton autoSurf = (ToggleButton) a.findViewById(R.id.cb_auto_surf);
        assertTrue(autoSurf.isChecked());
        // The gateway refuses the change. The refusal toast must appear, the toggle must stay
        // checked, and the session mode must stay "1".
        autoSurf.performClick();
        OnlineTabTest.waitForToast(R.string.vip_switch_not_error);
        assertTrue(autoSurf.isChecked());
        assertEquals("1", UserSessionManager.getInstance().getUserInfo().serviceUsageMode);
    }

    @Test
    public void unbindCard() throws Exception {
        AppRule.startApp();
        MainTabActivity a = OnlineTabTest.startMain();
        OnlineTabTest.bindCard(a, "89852340000000000029", "31415926");
        // Card ...0029 binds without an active bundle, so tab 1 settles on DataBundleFragment.
        OnlineTabTest.waitForOnline(DataBundleFragment.class);
        OnlineTabTest.selectTab(a, R.id.munu_rb_my);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bind_card).getVisibility());

        // The unbind row has no confirm step here. An empty stored identifier shows the session
        // dropped the card, and idling then runs the view updates posted to the looper.
        a.findViewById(R.id.rl_ubind_card).performClick();
        AppRule.waitFor(() -> UserSessionManager.getInstance().getHimsi().isEmpty());
        shadowOf(a.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.ll_bind_card).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_unbind_card).getVisibility());
        // Without a card, the auto-surf row is hidden, the login row shows the bind label, and tab
        // 1 is back on the bind page.
        assertEquals(View.GONE, a.findViewById(R.id.ll_auto_surf).getVisibility());
        assertEquals(a.getString(R.string.bind_card), OnlineTabTest.text(a, R.id.tv_setting_login));
        assertTrue(OnlineTabTest.online() instanceof BindCardFragment);

        // Without a card, the same row leads to the bind page.
        a.findViewById(R.id.ll_settting_login).performClick();
        // The row's click switches to tab 1, and idling commits that switch before the radio
        // button and page are checked.
        shadowOf(a.getMainLooper()).idle();
        assertTrue(((RadioButton) a.findViewById(R.id.munu_rb_internet)).isChecked());
        assertTrue(OnlineTabTest.online().isVisible());
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        MainTabActivity a = startMy();
        // Each entry pairs a row's view id with the activity that row must start. The loop below
        // checks both, one entry at a time.
        Object[][] rows = {
                {R.id.rl_my_orders, MyOrdersActivity.class},
                {R.id.settingitem_ll_meal, MyMealActivity.class},
                {R.id.my_ll_address, MyAddressActivity.class},
                {R.id.setting_item_ll_customer_service, CustomerServerActivity.class},
                {R.id.rl_my_operators, OperatorsActivity.class},
                {R.id.rl_my_product_intro, ProductIntroduceActivity.class},
                {R.id.rl_card_management, CardManagementActivity.class},
                {R.id.rl_my_privacy, PrivacyActivity.class},
                {R.id.rl_my_abount, AboutActivity.class},
                {R.id.person_item_ll_setting, SettingActivity.class},
                {R.id.login_tv, AccountInfoActivity.class},
        };
        for (Object[] row : rows) {
            View view = a.findViewById((Integer) row[0]);
            String name = ((Class<?>) row[1]).getSimpleName();
            // The row must be visible, not just present, and the class's simple name in each
            // message identifies the failing row.
            assertTrue(name, view.isShown());
            view.performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(name, ((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            // Building the target activity from the recorded intent checks that it does not finish
            // during its own setup with what the row supplies.
            assertFalse(name, Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), intent)
                    .setup().get().isFinishing());
        }
        // The buy-card row must not be shown on this page for a logged-in user with a bound card.
        assertFalse(a.findViewById(R.id.rl_buy_card).isShown());
    }

    @Test
    public void guestIsOfferedTheLogin() throws Exception {
        // With no login step, the row reads the login label followed by " >", and tapping it opens
        // LoginActivity.
        MainTabActivity a = startMy();
        assertEquals(a.getString(R.string.login) + " >", OnlineTabTest.text(a, R.id.login_tv));
        a.findViewById(R.id.login_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The auto-surf switch is offered only with a card.
        assertEquals(View.GONE, a.findViewById(R.id.ll_auto_surf).getVisibility());
    }
}
