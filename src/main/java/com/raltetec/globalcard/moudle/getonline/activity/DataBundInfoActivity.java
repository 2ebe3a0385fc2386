/*
 * Shows one data bundle's details and lets the user set a quantity and go on to payment, with or
 * without a card item. onCreate binds the views and reads the bundle from the intent, or requests
 * it by id through MainView. It then either hides the card rows, when the session has an hImsi, or
 * queries product info through ProductQueryView. onMessage receives the bundle list and fills the
 * header through showBundleInfo, and receives the item list and fills the card rows through
 * showItemInfo. Both set the shared price and cardFreePrice fields, which the quantity buttons
 * multiply. The pay button runs login and region checks, then reaches goToPay either through a
 * subscribed-bundle reply or through the confirm dialog.
 */
package com.raltetec.globalcard.moudle.getonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.ItemBasicInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.PriceInfo;
import com.raltetec.globalcard.apigw.requestentity.GetSubscribedDataBundleInput;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.apigw.response.GetSubscribedDataBundleResp;
import com.raltetec.globalcard.apigw.response.QueryItemsByPartnerIDResp;
import com.raltetec.globalcard.base.ActivityStack;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.click.SingleClickListener;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.account.LoginActivity;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.setting.activity.OperatorsActivity;
import com.raltetec.globalcard.moudle.shoping.activity.CardPayActivity;
import com.raltetec.globalcard.moudle.shoping.payment.ProductQueryView;
import com.raltetec.globalcard.util.CurrencyFormat;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;
import com.raltetec.globalcard.util.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 描 述: 产品详情界面.
 */
public class DataBundInfoActivity extends BaseActivity implements View.OnClickListener {

    //banner跳转 dataBundleId
    private String dataBundleId;
    //数据包
    private DataBundle dataBundle;
    /**
     * Set from the 0x10000004 message; every branch of that case calls goToPay, whether or not
     * this is null.
     */
    private GetSubscribedDataBundleResp subscribedResp;

    private TextView tvBundleDesc;
    private TextView tvOriginalPrice;
    private ImageView ivLimitedOffer;
    private TextView ivSpecialOff;
    private TextView tvBundleName;
    private TextView tvDataBundlePrice;
    private CheckBox cbChooseCard;
    private TextView tvCardName;
    private TextView tvCardPrice;
    private TextView cardUnitText;
    private LinearLayout llProductDetail;
    private LinearLayout llDesc;
    private Button btnAmountAdd;
    private TextView etAmount;
    private Button btnAmountLess;
    private RelativeLayout rlCardAmount;
    private LinearLayout llProductIntro;
    private TextView tvDataPrice;
    private TextView tvCardPrices;
    private TextView tvPostPrice;
    private LinearLayout llPriceDesc;
    private TextView tvPayLabel;
    private TextView tvPayPrice;
    private Button btnToPay;
    private LinearLayout llPayOperate;
    private RelativeLayout rlCard;
    private LinearLayout llDataPrice;
    private LinearLayout llCardPrices;
    private LinearLayout llPostPrice;
    private TextView tvDescBundleName;
    private TextView tvDescOperators;

    //数据包流量-套餐价格
    private float price;
    //卡费
    private float cardFreePrice;
    //上网卡数量
    private int amount = 1;
    /**
     * Created in onCreate before loadIntentData. It is shown while a request runs and dismissed in
     * each message case, in the hImsi branch of refreshLoginState and in onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Read from the DATA_MCC extra. Its only use is as the mcc of the subscribed-bundle query
     * input built on the pay click.
     */
    private String mcc;

    /**
     * Both view models come from getLogic in initLogics. refreshLoginState and loadIntentData call
     * into them, so they must be set before onCreate runs those methods.
     */
    private ProductQueryView shoppingViewModel;
    private MainView dataBundleViewModel;
    /**
     * First item of the item-list message. goToPay sets it to null when the card box is unchecked,
     * so a later pay without the card sends no item.
     */
    private ItemBasicInfo itemBasicInfo;
    /**
     * Set to this in onCreate. Resource and currency lookups go through it, so any method that
     * formats prices must run after that assignment.
     */
    Context context;

    /**
     * Recomputed on each quantity click as amount times card cost plus amount times bundle price.
     * It holds only the last total shown.
     */
    private float totalPrice ;
    private ConfirmDialog confirmDialog;


    /**
     * Builds the intent for opening a known bundle. loadIntentData reads back DATA_BUNDLE and
     * DATA_MCC. The pay click reads CHINAMCCCODE, and reads ISFROMBANNER, whose value
     * "isFromBanner" forces a login check.
     */
    public static Intent newBundleIntent(Activity activity, DataBundle dataBundle, String mcc, String countryCode, String showAd) {
        Intent intent = new Intent(activity, DataBundInfoActivity.class);
        intent.putExtra("DATA_BUNDLE", dataBundle);
        intent.putExtra("DATA_MCC", mcc);
        intent.putExtra("CHINAMCCCODE", countryCode);
        intent.putExtra("ISFROMBANNER",showAd);
        return intent;
    }


    /**
     * @param activity
     * @param dataBundleId banner跳转时需要用该ID跳转到数据包详情页
     * @param amount
     * @return
     */
    public static Intent newCountIntent(Activity activity, String dataBundleId, Integer amount){

        // Builds the intent that carries only an id. Because DATA_BUNDLE is absent, loadIntentData
        // falls back to the dataBundleId extra and fetches the bundle.
        Intent intent = new Intent(activity, DataBundInfoActivity.class);
        intent.putExtra("dataBundleId", dataBundleId);
        intent.putExtra("DATA_COUNT", amount);
        return  intent;
    }


    /**
     * This fills the card rows once both the card item and the bundle are known. Without the
     * bundle it does nothing; the bundle's arrival calls it again with the card item.
     */
    private void showItemInfo(ItemBasicInfo itemBasicInfo) {

        if(itemBasicInfo!=null && dataBundle!=null){

            tvCardName.setText(itemBasicInfo.itemName);
            LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(this));
            DialectInfo dialectInfo = new DialectInfo(langInfo);
            // The name is looked up by the locale country. With no match the first name is used.
            int position = dataBundle.name.indexOf(dialectInfo);
            if(position<0){
                position = 0;
            }
            // Overwrites the description name that showBundleInfo set, adding "+" and the card
            // name. Bundle name "X" and item "Y" give prefix + "X+Y".
            tvDescBundleName.setText(getString(R.string.data_bundle_desc_name_prefix) + dataBundle.name.get(position).value + "+" + itemBasicInfo.itemName);

            // The card row shows the item's original price even for a cardFree bundle. Only the
            // price-breakdown row below shows 0 in that case.
            tvCardPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatPrice(itemBasicInfo.originalPrice));
            if (dataBundle != null && dataBundle.cardFree == 1) {
                tvCardPrices.setText(LocaleUtils.getCurrencySymbol(context) + "0");
            } else {
                tvCardPrices.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatPrice(itemBasicInfo.originalPrice));
            }

            tvPostPrice.setText(LocaleUtils.getCurrencySymbol(context) + "0");
            // If parsing fails, cardFreePrice keeps its previous value, which is 0 before any item
            // arrives.
            try {
                cardFreePrice = Float.parseFloat(itemBasicInfo.originalPrice);
            }catch (Exception ex){

            }

            // For a cardFree bundle the card cost is forced to 0 after parsing. The total and
            // every later quantity calculation then count the bundle only. Price 10 with card 5
            // and cardFree 1 shows a total of 10.
            if(dataBundle!=null && dataBundle.cardFree == 1){
                cardFreePrice = 0;
            }

            //总共花费。卡费+流量套餐
            tvPayPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount(price + cardFreePrice));

        }
    }

    /**
     * Fills the header and price rows from dataBundle and sets the price field that totals depend
     * on. It does nothing without a bundle. onCreate calls it, and the bundle message calls it
     * again once a fetched bundle arrives.
     */
    private void showBundleInfo() {
        if (dataBundle != null) {

            // The badge is only ever made visible here, never hidden. Rebuilding with a
            // non-promotional bundle leaves an earlier badge showing.
            if (dataBundle.ext != null && "1".equals(dataBundle.ext.get("isPromotionalPackage"))) {
                ivLimitedOffer.setVisibility(View.VISIBLE);
            }
            // A discount string of "1" counts as no discount. Any other non-empty value shows both
            // the badge and the struck-through original price.
            if (dataBundle.ext != null && StringUtils.isNotEmpty(dataBundle.ext.get("discount")) && !"1".equals(dataBundle.ext.get("discount"))) {

                ivSpecialOff.setVisibility(View.VISIBLE);
                tvOriginalPrice.setVisibility(View.VISIBLE);
                // The ext value is parsed as a double, so the discount string must be numeric for
                // the badge to be built.
                Double discount = Double.valueOf(dataBundle.ext.get("discount"));
                DecimalFormat df = new DecimalFormat("#.0");
                String strDiscount = "";
                // The discount badge has two styles, chosen by LocaleUtils.getLocaleCurrencyNumeric. When it
                // returns 840, the badge shows 100 minus the discount as a percentage. Otherwise
                // it shows the discount divided by ten. With discount "85", the first gives 100.0
                // - 85 = "15.0", shown as "15%", and the second gives "8.5".
                if (840 == LocaleUtils.getLocaleCurrencyNumeric(context)) {
                    strDiscount = "" + (100.0 - discount);
                    // Strips the ".0" that string concatenation gives whole doubles. For example
                    // 15.0 becomes "15" and 5.0 becomes "5", while 8.5 stays "8.5".
                    if(strDiscount.contains(".0")){
                        strDiscount = strDiscount.replace(".0","");
                    }
                    ivSpecialOff.setText(strDiscount+"%" + context.getResources().getString(R.string.specia_off));

                } else {
                    strDiscount = "" + discount / 10.0;
                    if(strDiscount.contains(".0")){
                        strDiscount = strDiscount.replace(".0","");
                    }
                    ivSpecialOff.setText(strDiscount + context.getResources().getString(R.string.specia_off));


                }
                // Picks the original price in the locale's numeric currency. The loop stops at the
                // first entry whose currencyCode matches. With no match it ends on the last entry,
                // which is then used: entries for codes A, B and C with none matching show C's
                // price.
                if (dataBundle.originalPriceInfo != null && dataBundle.originalPriceInfo.size() > 0) {

                    PriceInfo originalPriceInfo = dataBundle.originalPriceInfo.get(0);
                    String currency = "" + LocaleUtils.getCurrencyNumeric(context);
                    for (int i = 0; i < dataBundle.originalPriceInfo.size(); i++) {
                        originalPriceInfo = dataBundle.originalPriceInfo.get(i);
                        if (!TextUtils.isEmpty(originalPriceInfo.currencyCode)) {
                            if (originalPriceInfo.currencyCode.equals(currency)) {
                                break;
                            }
                        }
                    }
                    if (originalPriceInfo != null) {
                        tvOriginalPrice.setText(context.getResources().getString(R.string.original_price) + " " + LocaleUtils.getCurrencySymbol(context) +CurrencyFormat.formatPrice(originalPriceInfo.price));

                    }
                }
                // setFlags replaces every paint flag with strike-through alone, so the line
                // through the price is the only flag left set.
                tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中横线
            }

            // Promotional bundles cap the quantity at purchasesCount. At 1 or less, the add button
            // starts disabled. The count must be present and numeric, since Integer.valueOf parses
            // it.
            if (dataBundle != null && dataBundle.ext != null && "1".equals(dataBundle.ext.get("isPromotionalPackage"))) {
                int purchasesCount = Integer.valueOf(dataBundle.ext.get("purchasesCount"));
                if (purchasesCount <= 1) {
                    btnAmountAdd.setEnabled(false);
                }
            }

            if (dataBundle.name != null && dataBundle.name.size() > 0) {
                //取得语言
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(this));
                DialectInfo dialectInfo = new DialectInfo(langInfo);
                int position = dataBundle.name.indexOf(dialectInfo);
                if (position < 0) {
                    position = 0;
                }
                // cardFree bundles show their name in purple, with one color span covering the
                // whole string.
                if (dataBundle.cardFree == 1) {
                    String nameStr = dataBundle.name.get(position).value;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(nameStr);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.purple));
                    ssb.setSpan(colorSpan, 0, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvBundleName.setText(ssb);
                } else {
                    tvBundleName.setText(dataBundle.name.get(position).value);
                }
                // showItemInfo later replaces this text with the card name appended, once both the
                // bundle and the card item are known.
                tvDescBundleName.setText(getString(R.string.data_bundle_desc_name_prefix) + dataBundle.name.get(position).value);

            }
            // Both strings are joined and parsed as HTML, so any anchor in them becomes a URLSpan
            // in the resulting text.
            String operatorsPrefix = getString(R.string.data_bundle_desc_opretors_prefix);
            String operators = getString(R.string.data_bundle_desc_operators);
            tvDescOperators.setText(Html.fromHtml(operatorsPrefix + operators));

            // LinkMovementMethod is needed for the ClickableSpans set below to receive taps.
            tvDescOperators.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = tvDescOperators.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) tvDescOperators.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // The text is copied and all its spans cleared, which also drops any other styling
                // from the HTML. Each URLSpan is then re-added as an OperatorsLinkSpan over the
                // same start and end.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for (URLSpan url : urls) {
                    OperatorsLinkSpan myURLSpan = new OperatorsLinkSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvDescOperators.setText(style);
            }

            // Currency selection works as for the original price: the first matching currencyCode
            // wins, and otherwise the last entry is used.
            if (dataBundle.priceInfo != null && dataBundle.priceInfo.size() > 0) {
                PriceInfo priceInfo = dataBundle.priceInfo.get(0);
                String currency = "" + LocaleUtils.getCurrencyNumeric(context);
                for (int i = 0; i < dataBundle.priceInfo.size(); i++) {

                    priceInfo = dataBundle.priceInfo.get(i);
                    if (!TextUtils.isEmpty(priceInfo.currencyCode)) {
                        if (priceInfo.currencyCode.equals(currency)) {
                            break;
                        }
                    }
                }
                if (priceInfo != null) {
                    // A price that fails to parse leaves price at its previous value, 0 on first
                    // display. The rows then show a zero price.
                    try {
                        price = Float.parseFloat(priceInfo.price);// 数据包价格
                    } catch (Exception ex) {

                    }
                }
                // Both rows show the single-unit price. Quantity clicks later update only
                // tvDataPrice with amount times price.
                tvDataBundlePrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount(price));


                tvDataPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount(price));
            }
            // Unlike the name, the description has no fallback to the first entry. With no locale
            // match, tvBundleDesc keeps whatever text it had.
            if (dataBundle.desc != null && dataBundle.desc.size() > 0) {
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(this));
                DialectInfo dialectInfo = new DialectInfo(langInfo);
                int position = dataBundle.desc.indexOf(dialectInfo);

                if (position >= 0) {
                    // Text carrying a "<link>" marker goes through Utils.bindAreaLink; any other
                    // text is set as plain text.
                    if (dataBundle.desc.get(position) != null && dataBundle.desc.get(position).value != null && dataBundle.desc.get(position).value.indexOf("<link>") >= 0) {

                        Utils.bindAreaLink(this, dataBundle.desc.get(position).value, tvBundleDesc, true);
                    } else {
                        tvBundleDesc.setText(dataBundle.desc.get(position).value);
                    }
                }
            }
        }
    }

    /**
     * Decides between the two display modes. With an hImsi in the session, the card rows and
     * description are hidden and no product query is sent, so cardFreePrice stays 0. Without one,
     * the card rows are shown and the product query runs.
     */
    private void refreshLoginState() {
        String currentHimsi = UserSessionManager.getInstance().getHimsi();
        if (!TextUtils.isEmpty(currentHimsi)) {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            rlCard.setVisibility(View.GONE);
            llDesc.setVisibility(View.GONE);
            tvCardPrices.setVisibility(View.GONE);
            tvPostPrice.setVisibility(View.GONE);
            llPostPrice.setVisibility(View.GONE);
            llCardPrices.setVisibility(View.GONE);
            return;
        }
        tvCardPrices.setVisibility(View.VISIBLE);
        tvPostPrice.setVisibility(View.VISIBLE);
        llDesc.setVisibility(View.VISIBLE);
        rlCard.setVisibility(View.VISIBLE);
        rlCardAmount.setVisibility(View.VISIBLE);
        llPostPrice.setVisibility(View.VISIBLE);
        llCardPrices.setVisibility(View.VISIBLE);
        // Here the card is mandatory: it is checked and disabled, and the click listener from
        // setListeners re-checks it anyway.
        cbChooseCard.setChecked(true);
        cbChooseCard.setEnabled(false);
        if (null != loadingDialog && !isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        LangInfo langInfo = LocaleUtils.getLangInfo(this);

        // The reply is handled in onMessage, which dismisses the loading dialog shown just above.
        shoppingViewModel.queryProductInfo(langInfo);

    }

    /**
     * The dialog is built once and reused. Confirm calls logoutMainTabs and closes this screen,
     * while cancel continues to goToPay, so cancel is the path that buys.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    ActivityStack.getInstance().logoutMainTabs();
                    DataBundInfoActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    goToPay();
                }
            });
        }
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * Returns true when userStatus is not 1, after showing a dialog. Confirm opens LoginActivity
     * and finishes this screen, and cancel only closes the dialog. Callers return at once on true,
     * and continue on false.
     */
    private boolean checkLoginRequired() {
        if (1 != UserSessionManager.getInstance().getUserInfo().userStatus) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this);
            dialog.setMessage(context.getString(R.string.need_to_login_or_register));

            dialog.setListener(new ConfirmDialog2.DialogListener() {
                @Override
                public void onCancel() {
                    dialog.cancel();
                }

                @Override
                public void onConfirm() {
                    Intent intent = new Intent(DataBundInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                    DataBundInfoActivity.this.finish();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * An unchecked card drops the card item and sends hasCard 0. The amount is passed in two
     * argument positions of createIntent.
     */
    private void goToPay() {
        // hasCard is read before itemBasicInfo is cleared, so hasCard and the item sent always
        // agree.
        int hasCard = cbChooseCard.isChecked() ? 1 : 0;
        if (!cbChooseCard.isChecked()) {
            itemBasicInfo = null;
        }
        startActivity(CardPayActivity.createIntent(this, 0, dataBundle, amount, itemBasicInfo, hasCard, amount));
    }

    /**
     * The loading dialog must exist before this runs, since it is shown here. A parcelled
     * DataBundle from newBundleIntent wins. Only without one is "dataBundleId" from newCountIntent
     * used to fetch the bundle through getDataBundleById, and an empty id fetches nothing.
     */
    private void loadIntentData() {
        if (null != loadingDialog && !isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A parcelled bundle from newBundleIntent is used as is. showBundleInfo in onCreate
            // then fills the header without waiting for a message.
            dataBundle = intent.getParcelableExtra("DATA_BUNDLE");
            mcc = intent.getStringExtra("DATA_MCC");
            if(dataBundle==null){
                dataBundleId = intent.getStringExtra("dataBundleId");

                // The fetched bundle arrives later in the bundle-list message, which rebuilds the
                // header and dismisses the loading dialog.
                if (StringUtils.isNotEmpty(dataBundleId)) {
                    dataBundleViewModel.getDataBundleById(dataBundleId);
                }
            }
        }
    }

    /**
     * The add, less and pay buttons get this activity as listener, and onClick dispatches on their
     * ids.
     */
    private void bindViews() {
        tvBundleDesc = (TextView) findViewById(R.id.tv_bundle_desc);
        tvOriginalPrice = (TextView) findViewById(R.id.tv_bundle_original_price);
        ivLimitedOffer = (ImageView) findViewById(R.id.iv_limited_offer);
        ivSpecialOff = (TextView) findViewById(R.id.iv_special_50off);
        tvBundleName = (TextView) findViewById(R.id.tv_data_bundle_name);
        tvDataBundlePrice = (TextView) findViewById(R.id.tv_data_bundle_price);
        cbChooseCard = (CheckBox) findViewById(R.id.cb_choose_card);
        tvCardName = (TextView) findViewById(R.id.tv_card_name);
        tvCardPrice = (TextView) findViewById(R.id.tv_card_price);
        cardUnitText = (TextView) findViewById(R.id.tv_card_unit);
        llProductDetail = (LinearLayout) findViewById(R.id.ll_product_detail);
        llDesc = (LinearLayout) findViewById(R.id.ll_desc);
        btnAmountAdd = (Button) findViewById(R.id.btn_amount_add);
        btnAmountAdd.setOnClickListener(this);
        etAmount = (TextView) findViewById(R.id.et_amount);
        btnAmountLess = (Button) findViewById(R.id.btn_amount_less);
        btnAmountLess.setOnClickListener(this);
        rlCardAmount = (RelativeLayout) findViewById(R.id.rl_card_amount);
        llProductIntro = (LinearLayout) findViewById(R.id.ll_product_intro);
        tvDataPrice = (TextView) findViewById(R.id.tv_data_price);
        tvCardPrices = (TextView) findViewById(R.id.tv_card_prices);
        tvPostPrice = (TextView) findViewById(R.id.tv_post_price);
        llPriceDesc = (LinearLayout) findViewById(R.id.ll_price_desc);
        tvPayLabel = (TextView) findViewById(R.id.tv_pay_label);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        btnToPay = (Button) findViewById(R.id.btn_to_pay);
        btnToPay.setOnClickListener(this);
        llPayOperate = (LinearLayout) findViewById(R.id.ll_pay_oprete);
        rlCard = (RelativeLayout) findViewById(R.id.rl_card);
        llDataPrice = (LinearLayout) findViewById(R.id.ll_data_price);
        llCardPrices = (LinearLayout) findViewById(R.id.ll_card_prices);
        llPostPrice = (LinearLayout) findViewById(R.id.ll_post_price);
        tvDescBundleName = (TextView) findViewById(R.id.tv_desc_bundle_name);
        tvDescOperators = (TextView) findViewById(R.id.tv_desc_operators);

    }

    /**
     * The checkbox listener sets checked again on every tap, so the user cannot clear it. The less
     * button starts disabled because amount starts at 1.
     */
    private void setListeners() {
        btnAmountLess.setOnClickListener(this);
        btnAmountAdd.setOnClickListener(this);
        cbChooseCard.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                cbChooseCard.setChecked(true);
            }
        });
        if (amount == 1) {
            btnAmountLess.setEnabled(false);
        }
    }

    /**
     * Dispatches on msg.what, and nearly every case dismisses the loading dialog first. 0x20000005
     * closes the screen, and 0x90000001 carries a DataBundleResp. 0x10000004 and 0x10000027 lead
     * to goToPay, and 0x20000001 carries a QueryItemsByPartnerIDResp. 0x90000002 and 0x20000002
     * only dismiss the dialog.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 0x20000005:
                finish();
                break;
            case 0x90000001:
                if (null != loadingDialog) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // The first bundle of the response replaces the current one and the whole header
                // is rebuilt, with the card rows when the card item came first. For a session with
                // an hImsi, the pay price is reset to the bundle price alone, matching the hidden
                // card rows.
                DataBundleResp resp = (DataBundleResp) msg.obj;
                if(resp!=null){
                    List<DataBundle> list = resp.dataBundles;
                    if(list!=null && list.size()>0){
                        dataBundle = list.get(0);
                        showBundleInfo();
                        if (itemBasicInfo != null) {
                            showItemInfo(itemBasicInfo);
                        }

                        String currentHimsi = UserSessionManager.getInstance().getHimsi();
                        if (!TextUtils.isEmpty(currentHimsi)) {
                            tvPayPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount(price));
                        }
                    }

                }

                // Re-applies the promotional quantity cap after the bundle may have changed. It
                // runs even when the response was empty, using the current bundle.
                if (dataBundle != null && dataBundle.ext != null && "1".equals(dataBundle.ext.get("isPromotionalPackage"))) {
                    int purchasesCount = Integer.valueOf(dataBundle.ext.get("purchasesCount"));
                    if (purchasesCount <= 1) {
                        btnAmountAdd.setEnabled(false);
                    }

                }
                break;
            case 0x90000002:

                if (null != loadingDialog) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            case 0x10000004:
                if (null != loadingDialog) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // Every branch below calls goToPay, so payment continues whatever the response
                // holds.
                subscribedResp = (GetSubscribedDataBundleResp) msg.obj;
                if(subscribedResp!=null){
                    if(dataBundle!=null){
                        goToPay();
                    }else{
                        goToPay();
                    }

                }else{
                    goToPay();
                }



                break;
            // Dismisses the loading dialog and continues straight to payment.
            case 0x10000027:
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                goToPay();
                break;
            case 0x20000001:
                if (null != loadingDialog) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // The first item becomes the card. If the bundle is not loaded yet, showItemInfo
                // does nothing, and the later bundle message calls it again with this item.
                QueryItemsByPartnerIDResp queryItemsByPartnerIDResp = (QueryItemsByPartnerIDResp) msg.obj;
                if(queryItemsByPartnerIDResp!=null){
                    List<ItemBasicInfo> list = queryItemsByPartnerIDResp.itemAllInfoList;
                    //显示上网卡
                    if(list!=null && list.size()>0){
                        itemBasicInfo = list.get(0);
                        showItemInfo(itemBasicInfo);
                    }
                }
                break;
            case 0x20000002:
                if (null != loadingDialog) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                break;

        }
    }

    /**
     * Fetches the two view models from the base class. They are kept in fields, and later steps
     * call into them.
     */
    @Override
    protected void initLogics() {
        shoppingViewModel = (ProductQueryView) getLogic(ProductQueryView.class);
        dataBundleViewModel = (MainView) getLogic(MainView.class);
    }

    /**
     * Runs only when Utils.isNetworkAvailable returns true; otherwise a click does nothing. For a
     * promotional bundle, purchasesCount is the quantity cap; otherwise the cap is 10.
     */
    @Override
    public void onClick(View v) {
        if (!Utils.isNetworkAvailable()){

        }else{
            Integer purchasesCount = null;
            if (dataBundle != null && dataBundle.ext != null && "1".equals(dataBundle.ext.get("isPromotionalPackage"))) {
                purchasesCount = Integer.valueOf(dataBundle.ext.get("purchasesCount"));
            }
            switch (v.getId()) {
                case R.id.btn_amount_add:
                    // With price 10 and card cost 5, going from 1 to 2 shows a card total of 10, a
                    // data total of 20 and a pay total of 30.
                    amount++;
                    etAmount.setText(amount + "");
                    if (purchasesCount != null) {
                        if (amount > 1) {
                            btnAmountLess.setEnabled(true);
                        }
                        // The add button is disabled only on exact equality with the cap. The
                        // bound holds because each click adds one, starting from 1.
                        if (amount == purchasesCount)
                            btnAmountAdd.setEnabled(false);
                    } else {
                        if (amount > 1) {
                            btnAmountLess.setEnabled(true);
                        }
                        if (amount == 10) {
                            btnAmountAdd.setEnabled(false);
                        }
                    }
                    // The card total is amount times the unit card cost, so it stays 0 for
                    // cardFree bundles and in the hImsi mode.
                    tvCardPrices.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount(amount * cardFreePrice));

                    totalPrice = amount * cardFreePrice + amount * price;
                    tvPayPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount((totalPrice)));
                    tvDataPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount((amount * price)));
                    break;
                case R.id.btn_amount_less:
                    // The lower bound of 1 is kept only by disabling this button when amount
                    // reaches 1.
                    amount--;
                    etAmount.setText(amount + "");
                    if (purchasesCount != null) {
                        if (amount == 1) {
                            btnAmountLess.setEnabled(false);
                        }
                        if (amount < purchasesCount) {
                            btnAmountAdd.setEnabled(true);
                        }
                    } else {
                        if (amount == 1) {
                            btnAmountLess.setEnabled(false);
                        }
                        if (amount < 10) {
                            btnAmountAdd.setEnabled(true);
                        }
                    }
                    tvCardPrices.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount(amount * cardFreePrice));
                    totalPrice = amount * cardFreePrice + amount * price;
                    tvPayPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount((totalPrice)));
                    tvDataPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount((amount * price)));
                    break;

                // The checks run in order: the banner login check, then the "460" code with its
                // login and phoneCode checks, then the promotional login check. Each returns as
                // soon as it shows a dialog. Only then does the hImsi decide between the
                // subscribed query and the confirm dialog.
                case R.id.btn_to_pay:
                    //下单/确认订单
                    Intent intent = getIntent();
                    String showAd = intent.getStringExtra("ISFROMBANNER");
                    if("isFromBanner".equals(showAd)){
                        if (checkLoginRequired()){
                            return;
                        }
                    }
                    String chinaMccCode = intent.getStringExtra("CHINAMCCCODE");

                    if("460".equals(chinaMccCode)){
                        if (checkLoginRequired()){
                            return;
                        }
                        // Once logged in, a phoneCode of "+86" blocks the purchase with a notice
                        // dialog instead of going on.
                        if(1 == UserSessionManager.getInstance().getUserInfo().userStatus) {
                            if ("+86".equals(UserSessionManager.getInstance().getUserInfo().phoneCode)) {
                                final ConfirmDialog2 dialog = new ConfirmDialog2(this);
                                dialog.setMessage(context.getString(R.string.temporarily_not_available));
                                dialog.setListener(new ConfirmDialog2.DialogListener() {
                                    @Override
                                    public void onCancel() {
                                        dialog.cancel();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        //返回首页
                                        ActivityStack.getInstance().backToMainTab();
                                        // Puts an IS_GO_TO_HOME flag in the session store before
                                        // this screen closes.
                                        UserSessionManager.getInstance().putString("IS_GO_TO_HOME", "IS_GO_TO_HOME");
                                        DataBundInfoActivity.this.finish();


                                    }
                                });
                                dialog.show();
                                return;
                            }
                        }
                    }

                    if(dataBundle!=null && dataBundle.ext!=null &&"1".equals(dataBundle.ext.get("isPromotionalPackage"))){
                        if (checkLoginRequired()){
                            return;
                        }
                    }
                    // With an hImsi, the subscribed-bundle query is sent, and its reply in
                    // onMessage leads to goToPay. The loading dialog is recreated if it is
                    // missing.
                    String himsi = UserSessionManager.getInstance().getHimsi();
                    if (!TextUtils.isEmpty(himsi)) {
                        if (null == loadingDialog) {
                            loadingDialog = new LoadingDialog(this);
                        }
                        if (!isFinishing() && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                        GetSubscribedDataBundleInput getSubscribedDataBundleInput = new GetSubscribedDataBundleInput();
                        getSubscribedDataBundleInput.accessToken = UserSessionManager.getInstance().getLoginToken();
                        getSubscribedDataBundleInput.hImsi = UserSessionManager.getInstance().getHimsi();
                        getSubscribedDataBundleInput.mcc = mcc;
                        dataBundleViewModel.loadSubscribed(true, getSubscribedDataBundleInput);
                        return;
                    }
                    // Without an hImsi, the confirm dialog decides. Its cancel button continues to
                    // goToPay.
                    showConfirmDialog();
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_bund_info);
        context = this;

        // Views and listeners are bound first, and the loading dialog is created before
        // loadIntentData, which shows it. The bundle must be loaded before refreshLoginState and
        // showBundleInfo read it.
        bindViews();
        setListeners();
        setBackButtonVisible(true);
        setTextById(R.id.tv_title, getString(R.string.data_bundle_info_title));
        loadingDialog = new LoadingDialog(context);
        loadIntentData();
        refreshLoginState();
        showBundleInfo();
        // The total shows the bundle price alone at this point. showItemInfo adds the card cost
        // once the item arrives.
        tvPayPrice.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.formatAmount(price));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed here in case a request was still running when the screen
        // closed.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces each URLSpan in the operators text. Each such link opens OperatorsActivity whatever
     * URL it carried, drawn in light blue without an underline.
     */
    class OperatorsLinkSpan extends ClickableSpan {
        private String url;

        OperatorsLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(DataBundInfoActivity.this, OperatorsActivity.class);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.blue_light));
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ISFROMBANNER is removed from this activity's intent on the first pause. After the user
        // returns, the pay click no longer runs the banner login check.
        String show = this.getIntent().getStringExtra("ISFROMBANNER");
        if(StringUtils.isNotEmpty(show)){
            this.getIntent().removeExtra("ISFROMBANNER");
        }
    }

}
