/*
 * Runs a checkout screen for a data bundle, a card item or both: it reads the order from the
 * launch extras, shows the price, the delivery address and the payment choice, then submits the
 * order and completes payment. A tap on the pay button calls submitOrder, which passes the order
 * to OrderPayPresenter. The order result comes back to onMessage, which shows success at once,
 * opens PayDollarWebActivity for a result, or calls startPay to hand the payment content to
 * PaySdk. Fields such as paymentType, address, includeCard and productName carry state between
 * these steps. onCreate must set currency and the views before the prices, the address and the
 * default payment type are filled in.
 */
package com.raltetec.globalcard.moudle.shoping.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.payprod.PaySdk;
import com.valrelio.payprod.logic.Callback;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Address;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.ItemBasicInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.PriceInfo;
import com.raltetec.globalcard.apigw.requestentity.CreateOrderInput;
import com.raltetec.globalcard.apigw.response.CommitAndPayResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.common.views.dialog.SuccessDialog;
import com.raltetec.globalcard.moudle.main.DescriptionActivity;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.mall.PayDollarWebActivity;
import com.raltetec.globalcard.moudle.setting.activity.CMLinkHeadQtActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyAddressInfoActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyOrdersActivity;
import com.raltetec.globalcard.moudle.shoping.payment.OrderPayPresenter;
import com.raltetec.globalcard.util.CurrencyFormat;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.Logger;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.ToastUtils;
import com.raltetec.globalcard.util.UserSessionManager;
import com.raltetec.globalcard.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * Some screen state is set in onCreate from the session and the launch extras: product, bundle,
 * amounts, includeCard, fromPage and currency. Other state changes with user action: paymentType
 * and address. The click handler and onMessage read both kinds.
 */
public class CardPayActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private TextView titleText;
    private Button payButton;
    private LinearLayout shareButtonLayout;
    private TextView nameText, phoneText, addressText, postcodeText,
            cardNameText, cardDscText, cardPriceText, cardAmountText;
    private ImageView rightArrow, aliIcon, wxIcon, unipayIcon;
    private RelativeLayout postInformationLayout, postLayout, aliLayout,
            wxLayout, unipayLayout;
    private LinearLayout payInfoLayout;
    private View simplePayLayout, otherPayLayout;
    private TextView methodText, payLabelText, payPriceText;
    private CheckBox aliCheck, wxCheck, unipayCheck, visaCheck;
    private ItemBasicInfo productInfo;
    /**
     * Item quantity from the PRODUCT_AMOUNT extra, 0 when absent; it multiplies the item price and
     * is also sent as the order quantity in submitOrder.
     */
    private int productAmount;
    private DataBundle dataBundle;
    /**
     * Bundle quantity from the BUNDLE_AMOUNT extra; it multiplies the bundle price and, when not
     * zero, is the count shown on screen instead of productAmount.
     */
    private int bundleAmount;
    /**
     * Delivery address: the first filtered entry from loadAddress, or the one returned by the
     * address screen under request code 100; stays null when no entry qualifies.
     */
    private Address address;
    private OrderPayPresenter orderManager;
    /**
     * Holds "ALIPAY-MOBILE", "WEIXIN-APP", "UNIONPAY-APP" or "PayDollar" as set in onCreate and
     * onClick; onMessage uses it to choose between the web page and PaySdk, and it is saved across
     * recreation.
     */
    private String paymentType;
    /**
     * Used by requestPhonePermission; it holds only READ_PHONE_STATE, which startPay checks before
     * a "UNIONPAY-APP" payment.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE};

    private IWXAPI wxApi;
    /**
     * Starts empty so refreshPriceInfo can tell whether a bundle name is already set before it
     * joins the item name with "+"; the success dialogs also put it in their text.
     */
    private String productName = "";
    private boolean pending_flag = false;
    private SuccessDialog successDialog;
    private LoadingDialog loadingDialog;
    /**
     * The session value under "USER_SELECTED_CURRENCY". "rmb" picks the simple payment layout and
     * "ALIPAY-MOBILE". Any other non-empty value picks the other layout and "PayDollar". Null or
     * empty leaves the choice to the locale currency code.
     */
    String currency = null;

    /**
     * A value of 1 shows the post address rows and requires a complete address before paying; any
     * other value hides them.
     */
    private int includeCard;
    private TextView faqText;
    private Context context;
    private CheckBox agreementCheck;
    private View visaLayout;
    private TextView agreementText;
    private LinearLayout agreementCheckLayout;
    private MainView mainManager;

    /**
     * Read from the FROM_PAGE extra; the service usage prompt before submitting can appear only
     * when it is 0.
     */
    private int fromPage = 0;

    /**
     * Builds the launch intent. The extra keys, including the spelling "ICLUDECARD", must match
     * what onCreate reads, or those values fall back to 0 or null.
     */
    public static Intent createIntent(Activity context, int fromPage,
                                      DataBundle dataBundle, int bundleAmount, ItemBasicInfo itemBasicInfo, int includeCard,
                                      int amount) {
        Intent intent = new Intent(context, CardPayActivity.class);
        intent.putExtra("PRODUCT_INFO", itemBasicInfo);
        intent.putExtra("PRODUCT_AMOUNT", amount);
        intent.putExtra("BUNDLE_INFO", dataBundle);
        intent.putExtra("BUNDLE_AMOUNT", bundleAmount);
        intent.putExtra("ICLUDECARD", includeCard);
        intent.putExtra("FROM_PAGE", fromPage);
        return intent;
    }

    /**
     * Uses request code 1, the only code onRequestPermissionsResult handles.
     */
    public static void requestPhonePermission(final Activity activity) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /**
     * Hands the order response to PaySdk for the app payment types. The payment content is built
     * from the response and paymentType first. For "UNIONPAY-APP" without READ_PHONE_STATE, only
     * the permission request happens and no payment starts in this call: the grant result only
     * reaches onPermissionGranted, whose body is empty. Success broadcasts on MessageBus and shows
     * a SuccessDialog; its view-orders action opens MyOrdersActivity and closes this screen.
     * Errors and cancel only show a toast.
     */
    private void startPay(CommitAndPayResp resp) {
        String payContent = orderManager.buildPaymentXml(resp, paymentType);
        if ("UNIONPAY-APP".equals(paymentType) && !hasPhonePermission()) {
            requestPhonePermission(this);
        } else {
            try {
                PaySdk.pay(CardPayActivity.this, payContent,
                        new Callback() {

                            @Override
                            public void onSuccess() {
                                // notify that the payment succeeded
                                MessageBus.getInstance().broadcast(536870917);
                                successDialog = new SuccessDialog(CardPayActivity.this);
                                successDialog
                                        .setContent(
                                                getResources()
                                                        .getString(
                                                                R.string.goshopping)
                                                        + productName, resp.orderID);
                                successDialog
                                        .setDialogListener(new SuccessDialog.DialogListener() {

                                            @Override
                                            public void onViewOrders() {
                                                Intent intent = new Intent(
                                                        CardPayActivity.this,
                                                        MyOrdersActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                // The dialog is shown only while the activity is not finishing, so
                                // a callback that arrives after the user has left opens no window.
                                if (!successDialog.isShowing()
                                        && !isFinishing()) {
                                    successDialog.show();
                                }
                            }

                            @Override
                            public void onError(String errorCode,
                                                String errorMsg) {
                                Log.e("third pay", errorCode + "--" + errorMsg);
                                Toast.makeText(CardPayActivity.this,
                                        R.string.pay_result_error,
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(CardPayActivity.this,
                                        R.string.cancel_pay,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (Exception e) {
                // An exception thrown while starting PaySdk is logged and reported with the same
                // toast as onError.
                Logger.error("Card", "" + e.getMessage(), e);
                Toast.makeText(this, R.string.pay_result_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used with isMainlandChina in loadAddress to keep only addresses in these two regions; a
     * country matches if it equals "Hong Kong" exactly or contains "香港" anywhere.
     */
    private boolean isHongKong(String country) {

        return (country != null && "Hong Kong".equals(country))
                || country.contains("香港");
    }

    /**
     * Matches only three exact spellings: "中国内地", "中國內地" or "Mainland China". Any other spelling,
     * including one with extra spaces, does not match, so loadAddress drops that address.
     */
    private boolean isMainlandChina(String country) {

        return (country != null && "中国内地".equals(country))
                || "中國內地".equals(country) || "Mainland China".equals(country);
    }

    /**
     * Picks the default delivery address from the session user info. It removes entries in place
     * from the returned list: those with no phone country code or no country, and those whose
     * country is in neither checked region. The first remaining entry becomes address. When
     * nothing remains, address keeps its previous value. Example: a list of a Japan entry and a
     * Hong Kong entry keeps only the Hong Kong one, which is chosen.
     */
    private void loadAddress() {
        UserInfoResp userInfo = UserSessionManager.getInstance().getUserInfo();
        if (userInfo != null) {
            List<Address> addressList = userInfo.address;
            if (addressList != null && addressList.size() > 0) {
                // iterate backwards so removals do not skip entries
                for (int i = addressList.size() - 1; i >= 0; i--) {

                    if (StringUtils
                            .isEmpty(addressList.get(i).consigneeTelephoneCountry)
                            || StringUtils
                            .isEmpty(addressList.get(i).country)) {
                        addressList.remove(i);
                    } else if (!isHongKong(addressList.get(i).country)
                            && !isMainlandChina(addressList.get(i).country)) {
                        addressList.remove(i);
                    }
                }
            }
            if (addressList != null && addressList.size() > 0) {
                address = addressList.get(0);
            }
        }
        // Runs even when there is no user info, so the post rows still follow includeCard.
        refreshAddressView();
    }

    /**
     * Ticks the box that matches paymentType for the three app payments only. "PayDollar" ticks
     * nothing here, so its box depends on onCreate or a tap on the visa row. Called after the
     * saved type is restored in onCreate and again on each resume.
     */
    private void updatePaymentChecks() {
        if ("ALIPAY-MOBILE".equals(paymentType)) {
            aliCheck.setChecked(true);
        } else if ("WEIXIN-APP".equals(paymentType)) {
            wxCheck.setChecked(true);
        } else if ("UNIONPAY-APP".equals(paymentType)) {
            unipayCheck.setChecked(true);
        }
    }

    /**
     * Fills the product name, description, count and total price. The bundle part comes first and
     * the item part is added after it, so names and descriptions read as bundle, then "+", then
     * item. The whole method does nothing when there is neither a product nor a bundle.
     */
    private void refreshPriceInfo() {
        float price = 0;
        String desc = null;
        if (productInfo != null || dataBundle != null) {
            if (dataBundle != null) {
                // The bundle name and description lists are searched for an entry equal to a
                // DialectInfo built from the locale country; if none is found, the first entry is
                // used.
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(this));
                DialectInfo defaultDialct = new DialectInfo(langInfo);
                if (dataBundle.desc != null && dataBundle.desc.size() > 0) {
                    int index = dataBundle.desc.indexOf(defaultDialct);
                    if (index < 0) {
                        index = 0;
                    }
                    desc = dataBundle.desc.get(index).value;
                }
                if (dataBundle.name != null && dataBundle.name.size() > 0) {
                    int index = dataBundle.name.indexOf(defaultDialct);
                    if (index < 0) {
                        index = 0;
                    }
                    productName = dataBundle.name.get(index).value;
                }
                if (dataBundle.priceInfo != null && dataBundle.priceInfo.size() > 0) {
                    PriceInfo cardPriceInfo = dataBundle.priceInfo.get(0);
                    // The loop stops at the first price whose currencyCode equals the locale's
                    // numeric currency code as a string. With no match it ends on the last entry,
                    // and that price is used. Example: codes ["344","156"] with a locale code of
                    // 156 pick the second entry.
                    String currencyNumeric = LocaleUtils.getCurrencyNumeric(context) + "";
                    for (int i = 0; i < dataBundle.priceInfo.size(); i++) {
                        cardPriceInfo = dataBundle.priceInfo.get(i);
                        if (!TextUtils.isEmpty(cardPriceInfo.currencyCode) && cardPriceInfo.currencyCode.equals(currencyNumeric)) {
                            break;
                        }
                    }
                    if (cardPriceInfo != null) {
                        try {
                            // Prices are parsed from strings and summed. A bundle price of "500"
                            // times a bundleAmount of 2 adds 1000. A string that does not parse
                            // adds nothing and shows product_error.
                            price += Float.parseFloat(cardPriceInfo.price) * bundleAmount;
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.product_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            if (productInfo != null) {
                if (TextUtils.isEmpty(productName)) {
                    productName = productInfo.itemName;
                } else {
                    productName = productName + "+" + productInfo.itemName;
                }
                // When the bundle has cardFree equal to 1, the item adds no cost. Otherwise an
                // item price of "300" times a productAmount of 1 adds 300, bringing the example
                // total to 1300.
                if (dataBundle == null || dataBundle.cardFree != 1) {
                    try {
                        price += Float.parseFloat(productInfo.originalPrice) * productAmount;
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.product_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // The item description is joined only when a bundle is present; an item on its own
                // leaves desc null.
                if (dataBundle != null) {
                    if (TextUtils.isEmpty(desc)) {
                        desc = productInfo.itemDesc;
                    } else {
                        desc = desc + "+" + productInfo.itemDesc;
                    }
                }
            }
            // Shows bundleAmount when it is not zero, otherwise productAmount; a bundle count of 2
            // with an item count of 1 shows "x2".
            int quantity = bundleAmount != 0 ? bundleAmount : productAmount;
            cardAmountText.setText("x" + quantity);
            cardNameText.setText(productName);
            cardDscText.setText(desc);
            // The summed total goes through CurrencyFormat.fenToYuan. The same text, prefixed with
            // the locale currency symbol, fills both the card price and the pay bar.
            String priceText = "" + CurrencyFormat.fenToYuan(price);
            SpannableString styledPriceText = new SpannableString(priceText);
            styledPriceText.setSpan(new ForegroundColorSpan(Color
                            .parseColor("#00bbff")), 0, priceText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cardPriceText.setText(LocaleUtils.getCurrencySymbol(context)
                    + priceText);
            payPriceText.setText(LocaleUtils.getCurrencySymbol(context) + priceText);
        }
    }

    /**
     * Shows or hides the post rows according to includeCard, then fills them from address. With a
     * null address the text fields keep whatever they held before.
     */
    private void refreshAddressView() {
        if (includeCard == 1) {
            postInformationLayout.setVisibility(View.VISIBLE);
            postLayout.setVisibility(View.VISIBLE);
        } else {
            postInformationLayout.setVisibility(View.GONE);
            postLayout.setVisibility(View.GONE);
        }
        if (address != null) {
            nameText.setText(address.consigneeName);
            // If the phone number already starts with the area code, show it
            // as is. Otherwise, area code + phone number
            if (address.consigneeTelephoneCountry != null
                    && address.consigneeTelephone != null
                    && address.consigneeTelephone
                    .startsWith(address.consigneeTelephoneCountry)) {
                phoneText.setText(address.consigneeTelephone);
            } else {
                // Example: a country code of "+852" with the phone "12345678" is shown as
                // "+85212345678".
                phoneText.setText(address.consigneeTelephoneCountry
                        + address.consigneeTelephone);
            }
            // The address line is rebuilt from empty. Country, province, city, district and street
            // are appended in that order with no separator, and the text built so far is trimmed
            // before each append. Empty parts are skipped.
            addressText.setText("");
            if (StringUtils.isNotEmpty(address.country)) {
                addressText.setText(address.country);
            }
            if (StringUtils.isNotEmpty(address.province)) {
                addressText.setText(addressText.getText().toString().trim()
                        + address.province);
            }
            if (StringUtils.isNotEmpty(address.city)) {
                addressText.setText(addressText.getText().toString().trim()
                        + address.city);
            }
            if (StringUtils.isNotEmpty(address.district)) {
                addressText.setText(addressText.getText().toString().trim()
                        + address.district);
            }
            if (StringUtils.isNotEmpty(address.address)) {
                addressText.setText(addressText.getText().toString().trim()
                        + address.address);
            }
            postcodeText.setText(address.postCode);
        }
    }

    /**
     * Checked only for "UNIONPAY-APP" in startPay.
     */
    private boolean hasPhonePermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private void onPermissionGranted() {
    }

    /**
     * Shown when the pay button is tapped with the agreement box unticked. Both buttons only close
     * the dialog, so the box stays unticked and the next tap on pay shows the dialog again.
     */
    private void showAgreementDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage(context.getString(R.string.dialog_user_agreement_tips));
        dialog.setDialogListener(new ConfirmDialog2.DialogListener() {

            @Override
            public void onConfirm() {
                dialog.cancel();

            }

            @Override
            public void onCancel() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Finds the views and chooses the payment layout. It reads currency, so onCreate must set
     * currency first. "rmb" shows the simple layout and other non-empty values show the other one.
     * With no stored currency, a locale currency code of "CHY" shows the simple layout and any
     * other code the other one. The listeners set here cover the pay, visa, FAQ and agreement
     * views; onCreate sets the rest.
     */
    private void bindViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        shareButtonLayout = (LinearLayout) findViewById(R.id.marking_share_btn_select);

        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        postcodeText = (TextView) findViewById(R.id.tv_postcode);
        rightArrow = (ImageView) findViewById(R.id.iv_right_arrow);
        postInformationLayout = (RelativeLayout) findViewById(R.id.rl_post_information);
        postLayout = (RelativeLayout) findViewById(R.id.rl_post);
        cardNameText = (TextView) findViewById(R.id.tv_card_name);
        cardDscText = (TextView) findViewById(R.id.tv_card_desc);
        cardPriceText = (TextView) findViewById(R.id.tv_card_price);
        cardAmountText = (TextView) findViewById(R.id.tv_card_amount);
        payInfoLayout = (LinearLayout) findViewById(R.id.rl_pay_information);
        methodText = (TextView) findViewById(R.id.tv_choose_method);
        aliIcon = (ImageView) findViewById(R.id.iv_ali_icon);
        aliCheck = (CheckBox) findViewById(R.id.cb_choose_alipay);
        aliLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        wxIcon = (ImageView) findViewById(R.id.iv_wx_icon);
        wxCheck = (CheckBox) findViewById(R.id.cb_choose_wx);
        wxLayout = (RelativeLayout) findViewById(R.id.rl_wx);
        unipayIcon = (ImageView) findViewById(R.id.iv_unipay_icon);
        unipayCheck = (CheckBox) findViewById(R.id.cb_choose_unipay);
        unipayLayout = (RelativeLayout) findViewById(R.id.rl_unipay);
        payLabelText = (TextView) findViewById(R.id.tv_pay_label);
        payPriceText = (TextView) findViewById(R.id.tv_pay_price);
        payButton = (Button) findViewById(R.id.btn_to_pay);
        simplePayLayout = findViewById(R.id.simple_pay_layout);
        otherPayLayout = findViewById(R.id.other_pay_layout);
        visaLayout = findViewById(R.id.rl_visa);
        visaCheck = (CheckBox) findViewById(R.id.cb_choose_visa);
        faqText = (TextView) findViewById(R.id.tv_to_faq);
        agreementCheck = (CheckBox) findViewById(R.id.cb_user_agreement);
        agreementText = (TextView) findViewById(R.id.tv_user_agreement);
        agreementCheckLayout = (LinearLayout) findViewById(R.id.ly_checkbox);

        // Both texts are resource strings rendered as HTML.
        agreementText.setText(Html.fromHtml(getString(R.string.user_agreement_tips)));
        faqText.setText(Html.fromHtml(getString(R.string.post_method_reminder)));
        if (!"".equals(currency) && currency != null) {
            if ("rmb".equals(currency)) {
                simplePayLayout.setVisibility(View.VISIBLE);
                otherPayLayout.setVisibility(View.GONE);
            } else {
                simplePayLayout.setVisibility(View.GONE);
                otherPayLayout.setVisibility(View.VISIBLE);
            }
        } else {

            String currencyCode = LocaleUtils.getLocaleCurrencyCode(this);

            if (currencyCode.equals("CHY")) {
                simplePayLayout.setVisibility(View.VISIBLE);
                otherPayLayout.setVisibility(View.GONE);
            } else {
                simplePayLayout.setVisibility(View.GONE);
                otherPayLayout.setVisibility(View.VISIBLE);
            }
        }

        payButton.setOnClickListener(this);
        visaLayout.setOnClickListener(this);
        faqText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        agreementCheckLayout.setOnClickListener(this);
    }

    /**
     * Handles messages by their what code. One code reloads the address. Another carries an order
     * response as a CommitAndPayResp. A third carries a failure code string.
     */
    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            // initial load
            case 268435457:
                loadAddress();
                break;
            // order created
            case 536870915:
                // Each order result first closes the loading dialog that submitOrder opened.
                if (loadingDialog != null && loadingDialog.isShowing()) {

                    loadingDialog.dismiss();
                }
                CommitAndPayResp commitResulte = (CommitAndPayResp) message.obj;
                if (commitResulte != null) {
                    // A total of zero or less needs no payment step, so success is shown at once
                    // with the new order ID.
                    if (commitResulte.totalAmount <= 0) {
                        // notify that the payment succeeded
                        MessageBus.getInstance().broadcast(536870917);
                        successDialog = new SuccessDialog(CardPayActivity.this);
                        successDialog.setContent(
                                getResources().getString(R.string.goshopping)
                                        + productName, commitResulte.orderID);
                        successDialog.setDialogListener(new SuccessDialog.DialogListener() {

                            @Override
                            public void onViewOrders() {
                                Intent intent = new Intent(CardPayActivity.this,
                                        MyOrdersActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        if (!successDialog.isShowing() && !isFinishing()) {
                            successDialog.show();
                        }
                    } else {
                        // PayDollar orders are paid in PayDollarWebActivity, whose answer returns
                        // to onActivityResult under request code 1001. Every other type goes to
                        // startPay.
                        if ("PayDollar".equals(paymentType)) {
                            Map<String, String> ext = commitResulte.ext;
                            String orderId = commitResulte.orderID;
                            // When the response carries ext, the order ID sent to the web page is
                            // its "paymentID" value instead of orderID.
                            if (ext != null) {
                                orderId = ext.get("paymentID");
                            }
                            Intent intent = new Intent(CardPayActivity.this,
                                    PayDollarWebActivity.class);
                            if (currency != null && "dollars".equals(currency)) {
                                intent.putExtra("type", "VISA/Master card");
                            } else {
                                intent.putExtra("type", getString(R.string.card_pay_visa));
                            }
                            // totalAmount is scaled by 0.01 before formatting; for example 12345
                            // becomes 123.45, which is passed on as a Double.
                            double money = commitResulte.totalAmount * 0.01;
                            intent.putExtra("amount", Double.valueOf(Utils.formatMoney(money)));
                            intent.putExtra("orderId", orderId);
                            startActivityForResult(intent, 1001);
                        } else {
                            startPay(commitResulte);
                        }
                    }
                }
                break;
            // order creation failed
            case 536870916:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Object resulte = message.obj;
                // The message object is compared with fixed code strings. "427705" shows the
                // purchased_exceeds_limit warning and "427706" the continue_purchase_with_original
                // one. Any other value, null included, gets a generic failure toast. Both warning
                // dialogs only close, whichever button is pressed.
                if ("427705".equals(resulte)) {
                    final ConfirmDialog2 dialog = new ConfirmDialog2(this,
                            R.layout.dialog_wamring);
                    dialog.setMessage(context
                            .getString(R.string.purchased_exceeds_limit));
                    dialog.setDialogListener(new ConfirmDialog2.DialogListener() {

                        @Override
                        public void onConfirm() {
                            dialog.cancel();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if ("427706".equals(resulte)) {
                    final ConfirmDialog2 dialog = new ConfirmDialog2(this,
                            R.layout.dialog_wamring);
                    dialog.setMessage(context
                            .getString(R.string.continue_purchase_with_original));
                    dialog.setDialogListener(new ConfirmDialog2.DialogListener() {

                        @Override
                        public void onConfirm() {
                            dialog.cancel();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(this, R.string.create_commit_order_fail,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * orderManager and mainManager are set only here; submitOrder, startPay and the getUserInfo
     * call in onCreate all use them.
     */
    @Override
    protected void initLogics() {
        orderManager = (OrderPayPresenter) getLogic(OrderPayPresenter.class);
        mainManager = (MainView) getLogic(MainView.class);
    }

    /**
     * Builds the order request from the screen state and passes it, with paymentType, to
     * OrderPayPresenter.prepareOrder. It then shows a loading dialog, which onMessage closes on
     * both the success and the failure message. The quantity is productAmount even for bundle
     * orders, and dataBundleId is empty when there is no bundle. The dialog is created once,
     * reused, and not shown while the activity is finishing.
     */
    public void submitOrder() {

        CreateOrderInput createOrderInput = new CreateOrderInput();
        createOrderInput.includeCard = includeCard;
        createOrderInput.quantity = productAmount;
        createOrderInput.dataBundleId = dataBundle == null ? "" : dataBundle.id;
        createOrderInput.payType = 1;
        createOrderInput.orderType = "3";
        createOrderInput.address = address;
        orderManager.prepareOrder(createOrderInput, paymentType);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(CardPayActivity.this);
        }
        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden; onDestroy calls it.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Request 100 is the address screen: any returned data replaces address, whatever the result
     * code. Request 1001 is the PayDollar page and is read only on RESULT_OK. Its "result" extra
     * of "cancel", "fail" or "success" selects a toast or the success dialog; any other value does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode) {
            if (data != null) {
                address = data.getParcelableExtra("RESULT_ADDRESS");
                refreshAddressView();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            String result = data.getStringExtra("result");
            if (result.equals("cancel")) {
                Toast.makeText(this, R.string.cancel_pay, Toast.LENGTH_SHORT)
                        .show();
            } else if (result.equals("fail")) {
                Toast.makeText(this, R.string.pay_result_error,
                        Toast.LENGTH_SHORT).show();
            } else if (result.equals("success")) {
                // The success dialog uses the orderId returned by the web page, not the one from
                // the order response.
                String orderID = data.getStringExtra("orderId");
                // notify that the payment succeeded
                MessageBus.getInstance().broadcast(536870917);
                successDialog = new SuccessDialog(CardPayActivity.this);
                successDialog.setContent(
                        getResources().getString(R.string.goshopping)
                                + productName, orderID);
                successDialog.setDialogListener(new SuccessDialog.DialogListener() {

                    @Override
                    public void onViewOrders() {
                        Intent intent = new Intent(CardPayActivity.this,
                                MyOrdersActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                if (!successDialog.isShowing() && !isFinishing()) {
                    successDialog.show();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_to_pay:
                // The pay checks run in this order: agreement ticked, network available, and, when
                // includeCard is 1, an address with name, phone and street. The first check that
                // fails shows its prompt and stops the order.
                if (!agreementCheck.isChecked()) {
                    showAgreementDialog();
                } else if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(this,
                            R.string.error_can_not_access_network,
                            Toast.LENGTH_SHORT);
                } else if (includeCard == 1 && (address == null
                        || StringUtils.isEmpty(address.consigneeName)
                        || StringUtils.isEmpty(address.consigneeTelephone)
                        || StringUtils.isEmpty(address.address))) {
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(
                            CardPayActivity.this
                    );
                    confirmDialog.setMessage(getString(R.string.prompt_address));
                    confirmDialog.setPositiveText(getString(R.string.editer_address));
                    confirmDialog.setDialogListener(new ConfirmDialog2.DialogListener() {

                        @Override
                        public void onConfirm() {
                            // The address editor also returns under request code 100, so the
                            // chosen address fills the view; the user then taps pay again.
                            Intent intent = MyAddressInfoActivity.createIntent(
                                    CardPayActivity.this
                            );
                            startActivityForResult(intent, 100);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    confirmDialog.show();
                } else {
                    String himsi = UserSessionManager.getInstance().getHimsi();
                    // The prompt appears only when fromPage is 0 and a himsi is stored. Both
                    // answers submit the order; they differ only in the value passed to
                    // mainManager.setServiceUsageMode.
                    if (fromPage == 0 && StringUtils.isNotEmpty(himsi)) {
                        ConfirmDialog2 d = new ConfirmDialog2(CardPayActivity.this);
                        d.setTitle(getString(R.string.activity_query_title));
                        d.setMessage(getString(R.string.activity_query));
                        d.setPositiveText(getString(R.string.yes));
                        d.setNegativeText(getString(R.string.no));
                        d.setDialogListener(new ConfirmDialog2.DialogListener() {

                            @Override
                            public void onConfirm() {
                                mainManager.setServiceUsageMode(false);
                                submitOrder();
                            }

                            @Override
                            public void onCancel() {
                                mainManager.setServiceUsageMode(true);
                                submitOrder();
                            }
                        });
                        d.show();
                    } else {
                        submitOrder();
                    }
                }
                break;
            // Tapping anywhere in the row toggles the agreement box.
            case R.id.ly_checkbox:
                if (agreementCheck.isChecked()) {
                    agreementCheck.setChecked(false);
                } else {
                    agreementCheck.setChecked(true);
                }
                break;
            case R.id.tv_to_faq:
                startActivity(DescriptionActivity
                        .createIntent(CardPayActivity.this, 3));
                break;
            case R.id.tv_user_agreement:
                startActivity(new Intent(CardPayActivity.this,
                        CMLinkHeadQtActivity.class));
                break;
            case R.id.rl_post_information:
                Intent intent = MyAddressInfoActivity
                        .createIntentWithAddress(CardPayActivity.this, address);
                startActivityForResult(intent, 100);
                break;
            // Each of the three app payment rows ticks its own box, clears the other two and sets
            // paymentType.
            case R.id.rl_alipay:
                aliCheck.setChecked(true);
                paymentType = "ALIPAY-MOBILE";
                unipayCheck.setChecked(false);
                wxCheck.setChecked(false);
                break;
            case R.id.rl_wx:
                // wxApi is registered with the app ID on every tap of this row, before the type is
                // chosen.
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxCheck.setChecked(true);
                paymentType = "WEIXIN-APP";
                unipayCheck.setChecked(false);
                aliCheck.setChecked(false);

                break;
            case R.id.rl_unipay:
                unipayCheck.setChecked(true);
                paymentType = "UNIONPAY-APP";
                aliCheck.setChecked(false);
                wxCheck.setChecked(false);

                break;
            // The visa row sets "PayDollar" and ticks only its own box, leaving the other three as
            // they were; paymentType alone decides which flow runs.
            case R.id.rl_visa:
                visaCheck.setChecked(true);
                paymentType = "PayDollar";

                break;
        }
    }

    /**
     * Order matters here. currency is read before bindViews, which uses it. The extras are read
     * before loadAddress and refreshPriceInfo, which depend on includeCard, the amounts and the
     * product data. Then the default payment type is chosen: a stored "rmb" gives "ALIPAY-MOBILE"
     * and any other stored value "PayDollar". With nothing stored, a "CHY" locale gives
     * "ALIPAY-MOBILE" and any other locale "PayDollar".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_pay);
        context = this;
        currency = UserSessionManager.getInstance().getString(
                "USER_SELECTED_CURRENCY");
        bindViews();
        wxApi = WXAPIFactory.createWXAPI(this, null);
        PaySdk.setDebug(false);
        titleText.setText(R.string.title_confirm_pay);
        if (getIntent() != null) {
            productInfo = getIntent().getParcelableExtra("PRODUCT_INFO");
            productAmount = getIntent().getIntExtra("PRODUCT_AMOUNT", 0);
            bundleAmount = getIntent().getIntExtra("BUNDLE_AMOUNT", 0);
            dataBundle = getIntent().getParcelableExtra("BUNDLE_INFO");
            includeCard = getIntent().getIntExtra("ICLUDECARD", 0);
            fromPage = getIntent().getIntExtra("FROM_PAGE", 0);
        }
        loadAddress();
        mainManager.getUserInfo(0);
        refreshPriceInfo();
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        postInformationLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        unipayLayout.setOnClickListener(this);
        if ("CHY".equals(LocaleUtils.getLocaleCurrencyCode(this))) {
            if (currency != null && !"".equals(currency)) {
                if (currency != null && "rmb".equals(currency)) {
                    aliCheck.setChecked(true);
                    paymentType = "ALIPAY-MOBILE";
                } else {
                    visaCheck.setChecked(true);
                    paymentType = "PayDollar";
                }
            } else {
                aliCheck.setChecked(true);
                paymentType = "ALIPAY-MOBILE";
            }
        } else {
            if (currency != null && !"".equals(currency)) {
                if (currency != null && "rmb".equals(currency)) {
                    aliCheck.setChecked(true);
                    paymentType = "ALIPAY-MOBILE";
                } else {
                    visaCheck.setChecked(true);
                    paymentType = "PayDollar";
                }
            } else {
                visaCheck.setChecked(true);
                paymentType = "PayDollar";
            }
        }
        // A type saved by onSaveInstanceState overrides the default, and updatePaymentChecks then
        // ticks its box.
        if (savedInstanceState != null) {
            String value = savedInstanceState.getString("paymentType");
            if (StringUtils.isNotEmpty(value)) {
                paymentType = value;
            }
        }
        updatePaymentChecks();
    }

    /**
     * Closes the loading and success dialogs so neither outlives the activity's window.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        dismissLoading();
        if (successDialog != null) {
            successDialog.dismiss();
        }


    }

    /**
     * onPermissionGranted is reached only for request code 1 with a first grant result of
     * PERMISSION_GRANTED; a denial does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                }
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Ticks the box for the current paymentType again each time the screen comes back to the
     * front.
     */
    @Override
    protected void onResume() {

        super.onResume();
        updatePaymentChecks();

    }

    /**
     * Saves paymentType so onCreate can restore it after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString("paymentType", paymentType);
        }
        super.onSaveInstanceState(outState);
    }
}
