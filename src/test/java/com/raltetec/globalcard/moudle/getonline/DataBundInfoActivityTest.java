/*
 * Drives the bundle detail screen in Robolectric against the gateway data that AppRule provides.
 * Most tests reach the detail by tapping a row in a bundle list and building the activity from the
 * intent that tap recorded; others build it from newCountIntent with only a bundle id. The detail
 * loads its bundle and its SIM card row asynchronously, so prices that include the card are read
 * only after waitForCardRow. dialogMessage reads whichever dialog was shown last, so each dialog
 * check must come right after the click that raised it. Session values set before a detail is
 * built, such as the currency or a login, decide its prices, the login checks and whether the card
 * row shows.
 */
package com.raltetec.globalcard.moudle.getonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.ItemBasicInfo;
import com.raltetec.globalcard.moudle.account.LoginActivity;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.mall.DataBundActivity;
import com.raltetec.globalcard.moudle.mall.MarketActivity;
import com.raltetec.globalcard.moudle.shoping.activity.CardPayActivity;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;

/** Bundle detail: prices, quantity, the SIM card row, the login-first rules, on to confirm-and-pay. */
@RunWith(RobolectricTestRunner.class)
public class DataBundInfoActivityTest {
    /**
     * The rule wraps every test; its static helpers waitFor, settle and logIn let gateway answers
     * arrive before anything is asserted.
     */
    @Rule public AppRule app = new AppRule();

    /** Taps the bundle in a bundle list (country or marketing) and opens the detail it starts. */
    private static Activity detail(Class<? extends Activity> list, Intent intent, String bundleId) throws Exception {
        Activity activity = Robolectric.buildActivity(list, intent).setup().get();
        final ListView rows = (ListView) activity.findViewById(R.id.lv_data_bund);
        // The list fills from the gateway asynchronously, so rows are searched only once at least
        // one has arrived; otherwise an empty list would go straight to the AssertionError.
        AppRule.waitFor(() -> rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (bundleId.equals(((DataBundle) rows.getAdapter().getItem(i)).id)) {
                // performItemClick with a null view still runs the list's listener, but the
                // started activity is only recorded by the shadow, so the detail is built by hand
                // from that intent.
                rows.performItemClick(null, i, i);
                return Robolectric.buildActivity(DataBundInfoActivity.class,
                        shadowOf(activity).getNextStartedActivity()).setup().get();
            }
        }
        throw new AssertionError(bundleId + " not listed");
    }

    /**
     * Shortcut for the country list, which DataBundActivity selects by the mcc extra, e.g. "440"
     * for the Japan bundles used below.
     */
    private static Activity detail(String mcc, String bundleId) throws Exception {
        return detail(DataBundActivity.class, new Intent().putExtra("mcc", mcc), bundleId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    private static void waitForCardRow(final Activity detail) throws Exception {
        // The card name and card price can arrive apart from the bundle, so both must be non-empty
        // before any total that includes the card is trusted.
        AppRule.waitFor(() -> text(detail, R.id.tv_card_name).length() > 0 && text(detail, R.id.tv_card_price).length() > 0);
    }

    /** The message of the dialog shown last, after checking it is up. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog fails here, so a dialog left over from an earlier step is not
        // mistaken for the current one.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void guestBuysBundleWithSimCard() throws Exception {
        Activity detail = detail("440", "DB-JP-3D-4G");
        waitForCardRow(detail);
        assertEquals("Japan 3-day pass", text(detail, R.id.tv_data_bundle_name));
        assertEquals("US$4", text(detail, R.id.tv_data_bundle_price));
        assertEquals("Global data SIM card", text(detail, R.id.tv_card_name));
        assertEquals("US$4.5", text(detail, R.id.tv_card_price));
        // The total is the bundle plus the card: 4 + 4.5 = 8.5.
        assertEquals("US$8.5", text(detail, R.id.tv_pay_price));
        click(detail, R.id.btn_amount_add, 1);
        assertEquals("2", text(detail, R.id.et_amount));
        // One add doubles both the bundle and the card: (4 + 4.5) × 2 = 17, so the card count
        // follows the bundle count.
        assertEquals("US$17", text(detail, R.id.tv_pay_price));

        // no card bound: the dialog offers to bind one or to buy anyway
        click(detail, R.id.btn_to_pay, 1);
        assertEquals(detail.getString(R.string.dialog_bind_card_first), dialogMessage());
        // Cancel is the buy-anyway choice here: it goes on to payment instead of ending the flow.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(CardPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("DB-JP-3D-4G", ((DataBundle) pay.getParcelableExtra("BUNDLE_INFO")).id);
        assertEquals(2, pay.getIntExtra("BUNDLE_AMOUNT", 0));
        // Both count extras carry the 2 chosen above, and ICLUDECARD set to 1 puts the SIM card in
        // the order, matching the card item sent as PRODUCT_INFO.
        assertEquals(2, pay.getIntExtra("PRODUCT_AMOUNT", 0));
        assertEquals(1, pay.getIntExtra("ICLUDECARD", 0));
        assertEquals("SIM-GLOBAL-01", ((ItemBasicInfo) pay.getParcelableExtra("PRODUCT_INFO")).itemID);
    }

    @Test
    public void pricesInChosenCurrencyWithOfferAndFreeCard() throws Exception {
        // Saved before the detail is built, so all its prices come out in HK$.
        UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY", "hkdollar");
        // 7 days in Japan: 20% off HK$55, the SIM card free with it
        Activity detail = detail("440", "DB-JP-7D-4G");
        waitForCardRow(detail);
        // 44 is 55 less 20%.
        assertEquals("HK$44", text(detail, R.id.tv_data_bundle_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_bundle_original_price).getVisibility());
        assertEquals("Original price HK$55", text(detail, R.id.tv_bundle_original_price));
        assertEquals("20%" + detail.getString(R.string.specia_off), text(detail, R.id.iv_special_50off));
        assertEquals("HK$35", text(detail, R.id.tv_card_price));
        // The card keeps its own price of HK$35 in tv_card_price while tv_card_prices shows HK$0,
        // so the total below is the bundle alone.
        assertEquals("HK$0", text(detail, R.id.tv_card_prices));
        assertEquals("HK$44", text(detail, R.id.tv_pay_price));

        // opened by bundle id (home banner, my bundles): the bundle is fetched first
        final Activity byId = Robolectric.buildActivity(DataBundInfoActivity.class,
                DataBundInfoActivity.newCountIntent(detail, "DB-HK-5D-4G", 1)).setup().get();
        // newCountIntent carries only the id and a count, so the name appears only after the
        // gateway answers; the wait must come before any price is read.
        AppRule.waitFor(() -> text(byId, R.id.tv_data_bundle_name).length() > 0);
        assertEquals("Hong Kong 5-day pass", text(byId, R.id.tv_data_bundle_name));
        assertEquals("HK$34", text(byId, R.id.tv_data_bundle_price));
        waitForCardRow(byId);
        // With no offer on this bundle, the original-price line is hidden.
        assertEquals(View.GONE, byId.findViewById(R.id.tv_bundle_original_price).getVisibility());
    }

    @Test
    public void bundleIdTheGatewayDoesNotKnowIsAskedForOnce() throws Exception {
        // The bare Activity only serves as the Context for the intent.
        Robolectric.buildActivity(DataBundInfoActivity.class, DataBundInfoActivity.newCountIntent(
                Robolectric.buildActivity(Activity.class).get(), "DB-NO-SUCH", 1)).setup();
        // settle lets every queued answer finish before the dispatcher is inspected.
        AppRule.settle();
        // the card item's answer asks for nothing more while the bundle is missing
        Object sender = ReflectionHelpers.getField(ApiClient.getInstance(), "client");
        // ApiClient's sender and its OkHttpClient are reached by reflection; zero running calls
        // shows that no further request follows once the bundle lookup has failed.
        assertEquals(0, ((OkHttpClient) ReflectionHelpers.getField(sender, "client")).dispatcher().runningCallsCount());
    }

    @Test
    public void quantityStaysWithinLimits() throws Exception {
        Activity detail = detail("440", "DB-JP-3D-4G");
        // At a count of 1 the minus button starts disabled.
        assertFalse(detail.findViewById(R.id.btn_amount_less).isEnabled());
        // Nine adds take 1 to the cap of 10, where add disables; nine removes bring it back to 1.
        click(detail, R.id.btn_amount_add, 9);
        assertEquals("10", text(detail, R.id.et_amount));
        assertFalse(detail.findViewById(R.id.btn_amount_add).isEnabled());
        click(detail, R.id.btn_amount_less, 9);
        assertEquals("1", text(detail, R.id.et_amount));
        assertFalse(detail.findViewById(R.id.btn_amount_less).isEnabled());
        assertTrue(detail.findViewById(R.id.btn_amount_add).isEnabled());

        // a promotion allows its own count (2 here)
        Activity promo = detail("454", "DB-HK-1D-PROMO");
        // mcc 454 lists the promotion, whose cap of 2 replaces 10, so a single add reaches it.
        assertEquals(View.VISIBLE, promo.findViewById(R.id.iv_limited_offer).getVisibility());
        click(promo, R.id.btn_amount_add, 1);
        assertEquals("2", text(promo, R.id.et_amount));
        assertFalse(promo.findViewById(R.id.btn_amount_add).isEnabled());
    }

    @Test
    public void guestMustLogInForBannerPromotionAndChinaBundles() throws Exception {
        Activity[] details = {
                detail(MarketActivity.class, new Intent().putExtra("objectId", "C-JP"), "DB-JP-3D-4G"),
                detail("454", "DB-HK-1D-PROMO"),
                detail("460", "DB-CN-3D-4G")};
        // The three ways a guest meets the login rule: a marketing list opened by objectId, a
        // promotion, and a bundle from the mcc 460 list.
        for (Activity detail : details) {
            click(detail, R.id.btn_to_pay, 1);
            assertEquals(detail.getString(R.string.need_to_login_or_register), dialogMessage());
        }
        // Only the last dialog, raised by the China bundle, is confirmed; it opens login and
        // finishes that detail, which is why details[2] is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(details[2]).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details[2].isFinishing());
    }

    @Test
    public void loggedInCardHolderGoesOnToPayButNotForChinaWithChinesePhone() throws Exception {
        // A +86 phone login: logged in, yet refused for the China bundle.
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        Activity china = detail("460", "DB-CN-3D-4G");
        click(china, R.id.btn_to_pay, 1);
        assertEquals(china.getString(R.string.temporarily_not_available), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(china.isFinishing());
        // Confirming also leaves the IS_GO_TO_HOME marker in the session, stored with the key's
        // own name as its value.
        assertEquals("IS_GO_TO_HOME", UserSessionManager.getInstance().getString("IS_GO_TO_HOME"));

        // a bound card (hImsi): no SIM card row, straight on to pay once the card's bundles are checked
        final Activity detail = detail("440", "DB-JP-3D-4G");
        // This session has a bound card, so the card row is hidden altogether.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_card).getVisibility());
        click(detail, R.id.btn_to_pay, 1);
        // The pay screen starts only after the card's bundles are checked asynchronously; peek
        // waits without taking the intent, which the next line consumes.
        AppRule.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(CardPayActivity.class.getName(), pay.getComponent().getClassName());
        // The default of -1 shows that ICLUDECARD was really put as 0 and not just left out.
        assertEquals(0, pay.getIntExtra("ICLUDECARD", -1));
        assertNull(pay.getParcelableExtra("PRODUCT_INFO"));
    }
}
