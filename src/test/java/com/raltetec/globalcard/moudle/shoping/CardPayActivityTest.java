/*
 * Drives CardPayActivity under Robolectric from a bundle picked out of DataBundActivity's list,
 * and checks how the page answers the pay button. The bundle helper keeps that list activity in a
 * field, and it later serves as the context for createIntent and for string lookups. Each answer
 * is read from a dialog found through ShadowDialog or from the latest toast. For the PayDollar
 * flow, the web activity is built from the intent the page started, its page-start callback is
 * fired at the return address, and its result is fed back with receiveResult.
 */
package com.raltetec.globalcard.moudle.shoping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Address;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.common.views.dialog.SuccessDialog;
import com.raltetec.globalcard.moudle.mall.DataBundActivity;
import com.raltetec.globalcard.moudle.mall.PayDollarWebActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyAddressInfoActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyOrdersActivity;
import com.raltetec.globalcard.moudle.shoping.activity.CardPayActivity;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Confirm-and-pay: its checks, the order created and submitted, and the payment's answer. */
@RunWith(RobolectricTestRunner.class)
public class CardPayActivityTest {
    @Rule public AppRule app = new AppRule();

    /**
     * bundle() sets this field and each later call replaces it, so after several payPage calls it
     * holds the latest list activity.
     */
    private Activity list;

    /**
     * Runs before every test, so all pages here act for a guest with this openId and no login.
     */
    @Before
    public void guest() {
        // the device id InitService gives a guest
        UserSessionManager.getInstance().setOpenId("0123456789abcdef0123456789abcdef");
    }

    /** A bundle as the country's bundle list shows it. */
    private DataBundle bundle(String mcc, String id) throws Exception {
        // The mcc extra picks the country whose bundles are listed.
        list = Robolectric.buildActivity(DataBundActivity.class, new Intent().putExtra("mcc", mcc)).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_data_bund);
        // Waits for the first rows, then scans all of them for the id. The row's own item is
        // returned, so the bundle carries exactly what the list loaded.
        AppRule.waitFor(() -> rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (id.equals(((DataBundle) rows.getAdapter().getItem(i)).id)) {
                return (DataBundle) rows.getAdapter().getItem(i);
            }
        }
        // Reaching this point means the country's list has no bundle with that id.
        throw new AssertionError(id + " not listed");
    }

    /** Confirm-and-pay for a bundle without a card, as the bundle detail opens it. */
    private CardPayActivity payPage(String mcc, String id, int amount) throws Exception {
        DataBundle bundle = bundle(mcc, id);
        // The sixth argument is 0 here, while agreementAndAddressComeFirst passes 1 and is the
        // only test that is asked for an address.
        return Robolectric.buildActivity(CardPayActivity.class,
                CardPayActivity.createIntent(list, 0, bundle, amount, null, 0, amount)).setup().get();
    }

    private static void agreeAndPay(Activity page) {
        // The agreement box must be tapped first, because paying without it stops at the agreement
        // dialog.
        page.findViewById(R.id.ly_checkbox).performClick();
        page.findViewById(R.id.btn_to_pay).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog dialogShown() throws Exception {
        // Waits for a dialog that is both showing and has a dialog_message view, so a dismissed
        // dialog, or one without that view, is not taken as the answer.
        AppRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreementAndAddressComeFirst() throws Exception {
        DataBundle bundle = bundle("454", "DB-HK-5D-4G");
        CardPayActivity page = Robolectric.buildActivity(CardPayActivity.class,
                CardPayActivity.createIntent(list, 0, bundle, 1, null, 1, 1)).setup().get();
        // Paying before agreeing must stop at the agreement tip, ahead of every other check.
        page.findViewById(R.id.btn_to_pay).performClick();
        assertEquals(page.getString(R.string.dialog_user_agreement_tips), text(dialogShown(), R.id.dialog_message));
        // Dismissing it means the next dialogShown waits for a new showing dialog instead of
        // returning this one.
        ShadowDialog.getLatestDialog().dismiss();

        // a card is to be posted, and the guest has no address yet
        agreeAndPay(page);
        Dialog dialog = dialogShown();
        assertEquals(page.getString(R.string.prompt_address), text(dialog, R.id.dialog_message));
        assertEquals(page.getString(R.string.editer_address), text(dialog, R.id.dialog_confirm));
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The editor is started for a result, so the address comes back through receiveResult
        // below.
        ShadowActivity.IntentForResult editor = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MyAddressInfoActivity.class.getName(), editor.intent.getComponent().getClassName());

        Address address = new Address();
        address.consigneeName = "Chan Tai Man";
        address.consigneeTelephoneCountry = "852";
        address.consigneeTelephone = "91234567";
        address.country = "Hong Kong";
        address.address = "1 Example Road";
        shadowOf(page).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_ADDRESS", address));
        assertEquals("Chan Tai Man", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        // The phone shows as the country code directly followed by the number, and the address
        // shows as the country directly followed by the street, with nothing between them.
        assertEquals("85291234567", ((TextView) page.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("Hong Kong1 Example Road", ((TextView) page.findViewById(R.id.tv_address)).getText().toString());
        // a phone shorter than its country code is shown after the code
        address.consigneeTelephone = "12";
        shadowOf(page).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_ADDRESS", address));
        assertEquals("85212", ((TextView) page.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void orderSubmittedAndUnpaidAnswerReported() throws Exception {
        // The currency saved before the page opens is used for the price, shown in yuan, and for
        // the payment option that is preselected.
        UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY", "rmb");
        final CardPayActivity page = payPage("454", "DB-HK-5D-4G", 1);
        assertEquals("￥30", ((TextView) page.findViewById(R.id.tv_pay_price)).getText().toString());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_choose_alipay)).isChecked());
        agreeAndPay(page);
        // the order is created and submitted; the Alipay stand-in answers that the user cancelled
        AppRule.waitFor(() -> page.getString(R.string.cancel_pay).equals(ShadowToast.getTextOfLatestToast()));
        // The cancel answer must neither show the success dialog nor close the page, which leaves
        // the user free to pay again.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        assertFalse(page.isFinishing());
    }

    @Test
    public void orderOfAmountZeroCompletesWithSuccessDialog() throws Exception {
        // This bundle's order has an amount of zero, so it completes without any payment page.
        CardPayActivity page = payPage("310", "DB-US-TRY-1D", 1);
        agreeAndPay(page);
        Dialog dialog = dialogShown();
        assertTrue(dialog instanceof SuccessDialog);
        assertEquals(page.getString(R.string.goshopping) + "United States 1-day trial", text(dialog, R.id.dialog_title));
        // The order number is OD followed by digits, unlike the PAY payment id used in the
        // PayDollar test.
        assertTrue(text(dialog, R.id.dialog_message).matches("Order number: OD\\d+"));
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming the dialog opens My Orders and finishes the pay page.
        assertEquals(MyOrdersActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void purchaseLimitsAreReported() throws Exception {
        // a one-off trial: two at once pass the limit
        agreeAndPay(payPage("310", "DB-US-TRY-1D", 2));
        assertEquals(list.getString(R.string.purchased_exceeds_limit), text(dialogShown(), R.id.dialog_message));
        agreeAndPay(payPage("310", "DB-US-TRY-1D", 1));
        assertTrue(dialogShown() instanceof SuccessDialog);
        // and once it is used up
        agreeAndPay(payPage("310", "DB-US-TRY-1D", 1));
        assertEquals(list.getString(R.string.continue_purchase_with_original), text(dialogShown(), R.id.dialog_message));
    }

    /** The PayDollar page at its return address with the given ending, and the result it gives back. */
    private static ShadowActivity payDollar(Intent intent, String ending) {
        // The first page start is an ordinary payment page. Only the second, at
        // paydollar_return_url followed by the ending, makes the activity finish with its result.
        PayDollarWebActivity web = Robolectric.buildActivity(PayDollarWebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://payment.example/paydollar/pay", null);
        if (ending != null) {
            shadowOf(view).getWebViewClient().onPageStarted(view, web.getString(R.string.paydollar_return_url) + ending, null);
        } else {
            // With no ending, the user simply leaves the page, and that must still finish with a
            // result.
            web.finish();
        }
        // Every path must finish with RESULT_OK; the outcome is carried in the result extra, not
        // in the result code.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        return shadowOf(web);
    }

    @Test
    public void payDollarPageReturnsItsResult() throws Exception {
        final CardPayActivity page = payPage("440", "DB-JP-3D-4G", 1);
        // No currency was saved in this test, and Visa is the option preselected.
        assertTrue(((CheckBox) page.findViewById(R.id.cb_choose_visa)).isChecked());
        agreeAndPay(page);
        AppRule.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The page must start PayDollar for a result with request code 1001.
        assertEquals(1001, started.requestCode);
        Intent intent = started.intent;
        assertEquals(PayDollarWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4.0, intent.getDoubleExtra("amount", 0), 0);
        assertEquals(page.getString(R.string.card_pay_visa), intent.getStringExtra("type"));
        String paymentId = intent.getStringExtra("orderId");
        // The orderId sent to PayDollar starts with PAY, and this same id, not an OD number,
        // appears in the final success message.
        assertTrue(paymentId, paymentId.startsWith("PAY"));

        Intent left = payDollar(intent, null).getResultIntent();
        assertEquals("cancel", left.getStringExtra("result"));
        // The same request intent is reused for each result: cancel, then fail, then success, each
        // answered with its own toast or dialog.
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, left);
        assertEquals(page.getString(R.string.cancel_pay), ShadowToast.getTextOfLatestToast());
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, payDollar(intent, "fail").getResultIntent());
        assertEquals(page.getString(R.string.pay_result_error), ShadowToast.getTextOfLatestToast());

        Intent paid = payDollar(intent, "success").getResultIntent();
        assertEquals("success", paid.getStringExtra("result"));
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, paid);
        assertEquals("Order number: " + paymentId, text(dialogShown(), R.id.dialog_message));
    }
}
