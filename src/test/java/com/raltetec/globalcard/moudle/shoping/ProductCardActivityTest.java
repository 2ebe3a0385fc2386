/*
 * Checks the SIM card product page: it loads the card from the gateway, lets the quantity be
 * raised, and passes the card on to CardPayActivity. It also checks the messages shown when the
 * device is offline and when the card query fails. The second test swaps the active network out
 * and back through the ConnectivityManager shadow before it stops the gateway.
 */
package com.raltetec.globalcard.moudle.shoping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.ItemBasicInfo;
import com.raltetec.globalcard.moudle.shoping.activity.CardPayActivity;
import com.raltetec.globalcard.moudle.shoping.activity.ProductCardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SIM card product page: the card's details and quantity, on to confirm-and-pay. */
@RunWith(RobolectricTestRunner.class)
public class ProductCardActivityTest {
    @Rule public AppRule app = new AppRule();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardGoesOnToConfirmAndPay() throws Exception {
        final ProductCardActivity page = Robolectric.buildActivity(ProductCardActivity.class).setup().get();
        // The card name stays empty until the card info arrives, so a non-empty name marks the
        // load as done.
        AppRule.waitFor(() -> text(page, R.id.tv_card_name).length() > 0);
        assertEquals("Global data SIM card", text(page, R.id.tv_card_name));
        assertEquals("US$4.5", text(page, R.id.tv_card_price));
        page.findViewById(R.id.btn_amount_add).performClick();
        // The quantity starts at 1, and one tap on add gives 2.
        assertEquals("2", text(page, R.id.et_amount));
        page.findViewById(R.id.btn_go_pay).performClick();

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CardPayActivity.class.getName(), intent.getComponent().getClassName());
        // The card travels in PRODUCT_INFO and BUNDLE_INFO is left empty, so the pay page receives
        // a card on its own, with no bundle.
        assertEquals("SIM-GLOBAL-01", ((ItemBasicInfo) intent.getParcelableExtra("PRODUCT_INFO")).itemID);
        assertNull(intent.getParcelableExtra("BUNDLE_INFO"));
        Activity pay = Robolectric.buildActivity(CardPayActivity.class, intent).setup().get();
        assertEquals("Global data SIM card", text(pay, R.id.tv_card_name));
        assertEquals("x2", text(pay, R.id.tv_card_amount));
        // US$4.5 times a quantity of 2 gives the US$9 total.
        assertEquals("US$9", text(pay, R.id.tv_pay_price));
    }

    @Test
    public void offlineOrFailedQuerySaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the page reports that it is offline, and the toast is already
        // there once setup returns, without any wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity page = Robolectric.buildActivity(ProductCardActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast(page.getString(R.string.error_can_not_access_network)));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online but with the gateway stopped, the query itself fails. The page then shows
        // query_card_info_error and leaves the card name empty.
        app.gateway.stop();
        final Activity failed = Robolectric.buildActivity(ProductCardActivity.class).setup().get();
        AppRule.waitFor(() -> failed.getString(R.string.query_card_info_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(failed, R.id.tv_card_name));
    }
}
