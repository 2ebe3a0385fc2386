/*
 * Shows the details of one order passed in through the "order_info" intent extra: delivery
 * address, joined product names, quantity, item and paid totals with a currency symbol, purchase
 * and payment channels, card number, serial, creation time and a status line. createIntent builds
 * the intent that onCreate reads back. onCreate binds every view in findViews before showOrder
 * fills them, and that order matters because showOrder writes straight into the view fields.
 * showOrder decides whether the address and card-number blocks are visible, and it calls
 * hasDeliveryItem, channelName and statusText to turn order codes into display text.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Content;
import com.raltetec.globalcard.apigw.entity.Order;
import com.raltetec.globalcard.apigw.entity.OrderItems;
import com.raltetec.globalcard.apigw.entity.ProductOffering;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.util.CurrencyFormat;
import com.raltetec.globalcard.util.DateUtils;
import com.raltetec.globalcard.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class OrdersInfoActivity extends BaseActivity {

    /**
     * Hidden by showOrder unless the order has a delivery item and a non-empty street address.
     */
    private RelativeLayout addressLayout;

    private TextView addressName;
    private TextView addressPhone;
    private TextView addressInfo;
    private TextView postCode;

    private TextView productName;
    private TextView bundleCount;
    private TextView actualPrice;
    private TextView goodsAmount;
    /**
     * Bound to R.id.textView7; shows the symbol chosen from order.currency.
     */
    private TextView currencySymbol;
    private TextView orderSerial;
    private TextView goodsTime;
    private TextView orderState;
    private TextView buyChannel;
    private TextView payChannel;

    private TextView cardNo;
    /**
     * Made visible only when extInfo carries a non-empty "bindiccid" or "iccid" entry.
     */
    private LinearLayout cardNoLayout;

    /**
     * The order is stored under "order_info", which is the key onCreate reads, so the two strings
     * must stay equal.
     */
    public static Intent createIntent(Activity activity, Order order) {
        Intent intent = new Intent(activity, OrdersInfoActivity.class);
        intent.putExtra("order_info", order);
        return intent;
    }

    /**
     * Maps a channel code string to display text. "101" gives the buy_channel_wx string and "102"
     * the literal "APP". "103" and "104" both give the official-channel string. Any other code,
     * including null, yields "".
     */
    private String channelName(String type) {
        String channelName = "";
        if ("101".equals(type)) {
            //微信
            channelName = getString(R.string.buy_channel_wx);
        } else if ("103".equals(type)) {
            //官方
            channelName = getString(R.string.buy_channel_official);
        } else if ("102".equals(type)) {
            channelName = "APP";
        } else if ("104".equals(type)) {
            //官方
            channelName = getString(R.string.buy_channel_official);
        }
        return channelName;
    }

    /**
     * statusText reads this, so it must be assigned before showOrder runs.
     */
    Context context;

    /**
     * Filled in onCreate from the intent extra.
     */
    Order order;

    /**
     * 订单中是否有 objectType 为 1 的商品
     *
     * @param order 订单
     * @return 设置订单页面是否展示收货地址Layout
     */
    private boolean hasDeliveryItem(Order order) {
        // Scans every item without stopping early, and a single match makes the result true. For
        // example, objectTypes 2, 1, 3 give true, while an empty or null list gives false.
        boolean isHave = false;

        List<OrderItems> orderItems = order.orderItems;

        if (orderItems != null && orderItems.size() > 0) {
            for (int i = 0; i < orderItems.size(); i++) {
                OrderItems item = orderItems.get(i);
                ProductOffering offering = item.productOffering;

                if (offering != null) {
                    Content content = offering.content;
                    if (content != null) {
                        if (content.objectType == 1) {
                            isHave = true;
                        }
                    }
                }
            }
        }

        return isHave;
    }

    /**
     * Status codes 0 to 8, 100 and 101 map to string resources. Any other code falls through the
     * switch and returns "".
     */
    private String statusText(int status) {
        String text = "";
        switch (status) {
            case 0:
                text = context.getString(R.string.grass_make);
                break;
            case 1:
                text = context.getString(R.string.submit);
                break;
            case 2:
                text = context.getString(R.string.payment);
                break;
            case 3:
                text = context.getString(R.string.paid);
                break;
            case 4:
                text = context.getString(R.string.cancelled);
                break;
            case 5:
                text = context.getString(R.string.completed);
                break;
            case 6:
                text = context.getString(R.string.performance);
                break;
            case 7:
                text = context.getString(R.string.unsubscribe);
                break;
            case 8:
                text = context.getString(R.string.unsubscribed);
                break;
            case 100:
                text = context.getString(R.string.refunding);
                break;
            case 101:
                text = context.getString(R.string.refunded);
                break;
        }
        return text;
    }

    private void showOrder() {

        if (order != null) {
            // The address block needs both a deliverable item and a non-empty street line.
            // Otherwise the whole layout is hidden and its text views keep their layout defaults.
            if (hasDeliveryItem(order) && order.address != null && StringUtils.isNotEmpty(order.address.address)) {
                addressName.setText(order.address.consigneeName);
                addressPhone.setText(order.address.consigneeTelephone);


                // Parts are joined with no separator and empty parts are skipped. For example,
                // province "P", city "", district "D" and address "A" give "PDA".
                String addressStr = "";
                if (StringUtils.isNotEmpty(order.address.province)) {
                    addressStr = addressStr + order.address.province;
                }
                if (StringUtils.isNotEmpty(order.address.city)) {
                    addressStr = addressStr + order.address.city;
                }
                if (StringUtils.isNotEmpty(order.address.district)) {
                    addressStr = addressStr + order.address.district;
                }
                if (StringUtils.isNotEmpty(order.address.address)) {
                    addressStr = addressStr + order.address.address;
                }

                addressInfo.setText(addressStr);
                postCode.setText(order.address.postCode);
            } else {
                addressLayout.setVisibility(View.GONE);
            }

            if (order.orderItems != null) {
                String namesStr = "";
                // Each usable name is followed by "+", so names "A" and "B" build "A+B+". Null
                // items, items with no offering and items with an empty name are skipped.
                for (int i = 0; i < order.orderItems.size(); i++) {
                    OrderItems items = order.orderItems.get(i);
                    if (items != null && items.productOffering != null && StringUtils.isNotEmpty(items.productOffering.productName)) {
                        namesStr = namesStr + items.productOffering.productName + "+";
                    }
                }


                // Strips the trailing "+". For "A+B+" the length is 4 and lastIndexOf("+") is 3,
                // so the result is "A+B". An empty string is left as it is.
                if (namesStr.length() != 0 && namesStr.length() - 1 == namesStr.lastIndexOf("+")) {
                    namesStr = namesStr.substring(0, namesStr.length() - 1);
                }

                productName.setText(namesStr);
            }

            // Codes 156, 344 and 840 get fixed symbols, and any other code keeps the R.string.yang
            // text. The chosen symbol is also put in front of the paid amount below.
            String currencyChar = getString(R.string.yang);
            if (order.currency == 156) {
                currencyChar = "¥";
            } else if (order.currency == 344) {
                currencyChar = "HK$";
            } else if (order.currency == 840) {
                currencyChar = "US$";
            }
            currencySymbol.setText(currencyChar);

            String buyChannelStr = "";
            String payChannelStr = "";
            if (order.extInfo != null) {
                HashMap extInfo = order.extInfo;
                if (extInfo != null) {
                    // "channelType" takes priority. The second comma-separated field of
                    // "gcpSender" is used only when "channelType" is absent.
                    if (extInfo.get("channelType") != null) {
                        buyChannelStr = channelName(extInfo.get("channelType").toString());
                    } else {
                        String gcpSender = (String) extInfo.get("gcpSender");

                        // indexOf > 0 needs a comma after at least one character, so ",102" yields
                        // no channel. For "x,102", fields[1] is "102" and the channel becomes
                        // "APP". The -1 limit keeps a trailing empty field, so "x," gives
                        // fields[1] = "" and channelName returns "".
                        if (gcpSender != null && gcpSender.indexOf(",") > 0) {
                            String[] fields = gcpSender.split(",", -1);
                            buyChannelStr = channelName(fields[1]);
                        } else {
                            buyChannelStr = "";
                        }
                    }

                    // "bindiccid" wins over "iccid", and with neither the row is hidden. When
                    // extInfo itself is null, the row keeps the visibility set in the layout.
                    if (extInfo.get("bindiccid") != null && StringUtils.isNotEmpty(extInfo.get("bindiccid").toString())) {
                        cardNoLayout.setVisibility(View.VISIBLE);
                        cardNo.setText(extInfo.get("bindiccid").toString());
                    } else if (extInfo.get("iccid") != null && StringUtils.isNotEmpty(extInfo.get("iccid").toString())) {
                        cardNoLayout.setVisibility(View.VISIBLE);
                        cardNo.setText(extInfo.get("iccid").toString());
                    } else {
                        cardNoLayout.setVisibility(View.GONE);
                    }
                }
            }



            if (order.orderItems != null ) {

                // Only the first item's quantity is shown, prefixed with "x". A null first item
                // leaves the count unchanged.
                if (order.orderItems != null && order.orderItems.size() > 0) {

                    if (order.orderItems.get(0) != null)
                        bundleCount.setText("x" + order.orderItems.get(0).quantity);

                }

                // The item price is the sum of item amounts, with null items skipped; for example,
                // amounts 1500 and 500 give 2000 before CurrencyFormat.fenToYuan formats it.
                // Without an item list, order.totalAmount is shown instead.
                int amount = 0;
                for (int i = 0; i < order.orderItems.size(); i++) {
                    if (order.orderItems.get(i) != null) {
                        amount += order.orderItems.get(i).amount;
                    }
                }
                actualPrice.setText("" + CurrencyFormat.fenToYuan(amount));

            } else {
                actualPrice.setText("" + CurrencyFormat.fenToYuan(order.totalAmount));
            }

            // The paid amount uses order.totalAmount with the currency symbol in front,
            // independent of the summed item amounts.
            goodsAmount.setText(currencyChar + CurrencyFormat.fenToYuan(order.totalAmount));//实付款金额

            // The payment channel text is the "subPayType" entry of the first pay channel's
            // extentionInfo. It is "" whenever any link in that chain is missing.
            if (order.payType != null) {
                if (order.payType.payChannels != null && order.payType.payChannels.size() > 0) {
                    if (order.payType.payChannels.get(0).extentionInfo != null && order.payType.payChannels.get(0).extentionInfo.get("subPayType") != null) {
                        payChannelStr = order.payType.payChannels.get(0).extentionInfo.get("subPayType").toString();
                    } else {
                        payChannelStr = "";
                    }
                } else {
                    payChannelStr = "";
                }
            } else {
                payChannelStr = "";
            }

            payChannel.setText(payChannelStr);
            buyChannel.setText(buyChannelStr);
            orderSerial.setText(order.orderID);

            // DateUtils converts createTime from the "yyyyMMddHHmmss" pattern to "yyyy-MM-dd
            // HH:mm:ss". A null time shows an empty string.
            String time = "";
            if (order.createTime != null) {
                time = DateUtils.convertTimeZone(order.createTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            }

            goodsTime.setText(time);



            String payStr = "";

            if (StringUtils.isNotEmpty("" + order.status)) {

                payStr = statusText(order.status);

                // Logistics details are appended only when a company is present, giving "<status>,
                // <company>". " : <tracking id>" is added after that if the id is non-empty.
                if (order.logistic != null && StringUtils.isNotEmpty(order.logistic.logisticsCompany)) {
                    payStr = payStr + ",  " + order.logistic.logisticsCompany;
                    if (StringUtils.isNotEmpty(order.logistic.logisticsOrderID)) {
                        payStr = payStr + " : " + order.logistic.logisticsOrderID;
                    }
                }
            }

            orderState.setText(payStr);

        }
    }

    /**
     * These IDs must exist in activity_order_info, which onCreate sets before this runs.
     */
    private void findViews() {
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        addressName = (TextView) findViewById(R.id.tv_order_address_name);
        addressPhone = (TextView) findViewById(R.id.tv_order_address_phone);
        addressInfo = (TextView) findViewById(R.id.tv_order_address_info);
        postCode = (TextView) findViewById(R.id.tv_order_address_code);
        productName = (TextView) findViewById(R.id.tv_data_bund_name);
        bundleCount = (TextView) findViewById(R.id.tv_data_bund_count);
        actualPrice = (TextView) findViewById(R.id.tv_actual_price);
        orderSerial = (TextView) findViewById(R.id.tv_order_serial);
        goodsTime = (TextView) findViewById(R.id.tv_by_goods_time);
        orderState = (TextView) findViewById(R.id.tv_new_state);
        currencySymbol = (TextView) findViewById(R.id.textView7);
        goodsAmount = (TextView) findViewById(R.id.tv_by_goods_amount);
        buyChannel = (TextView) findViewById(R.id.tv_by_goods_buychannel);
        payChannel = (TextView) findViewById(R.id.tv_by_goods_paychannel);
        cardNo = (TextView) findViewById(R.id.tv_by_card_no);
        cardNoLayout = (LinearLayout) findViewById(R.id.ly_by_card_no);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_info);
        setTextById(R.id.tv_title, getString(R.string.my_order_info_title));
        setBackButtonVisible(true);

        // Null when the extra is missing; showOrder then leaves every view
        // untouched.
        order = getIntent().getParcelableExtra("order_info");

        // Views must be bound before showOrder writes into them.
        findViews();

        showOrder();
    }

    @Override
    protected void initLogics() {

    }
}
