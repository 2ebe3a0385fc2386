/*
 * Shows the order being refunded, taken from the "order_info" extra: joined product names, the
 * first item's quantity, a currency symbol and a price. Tapping submit sends the refund request
 * through RefundPresenter, which initLogics obtains through getLogic. onCreate binds the views in
 * findViews before showOrder writes to them. showOrder attaches the submit listener only inside
 * its non-null-order branch, so without an order the button does nothing and every view keeps its
 * layout default.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Order;
import com.raltetec.globalcard.apigw.entity.OrderItems;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.moudle.setting.logic.RefundPresenter;
import com.raltetec.globalcard.util.CurrencyFormat;
import com.raltetec.globalcard.util.StringUtils;

public class RefundApplicationActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderName;

    private TextView orderArea;

    private TextView orderCount;

    private TextView orderPrice;

    private TextView orderUnit;

    private TextView refundUnit;

    private TextView refundPrice;

    private EditText instructionEdit;

    private Button submitButton;

    private RefundPresenter presenter;

    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_application);

        setTitle(R.string.refund_application);
        setBackButtonVisible(true);

        order = getIntent().getParcelableExtra("order_info");

        findViews();

        showOrder();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
    }

    /**
     * These IDs come from activity_refund_application, which onCreate sets before this runs.
     */
    private void findViews() {
        orderName = (TextView) findViewById(R.id.tv_order_name);
        orderArea = (TextView) findViewById(R.id.tv_order_area);
        orderCount = (TextView) findViewById(R.id.tv_order_count);
        orderPrice = (TextView) findViewById(R.id.tv_order_price);
        orderUnit = (TextView) findViewById(R.id.tv_order_unit);
        refundUnit = (TextView) findViewById(R.id.tv_refund_unit);
        refundPrice = (TextView) findViewById(R.id.tv_refund_price);
        instructionEdit = (EditText) findViewById(R.id.ed_refund_instruction);
        submitButton = (Button) findViewById(R.id.bt_refund_submit);
    }

    private void showOrder() {

        if (order != null) {

            if (order.orderItems != null) {
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < order.orderItems.size(); i++) {
                    OrderItems items = order.orderItems.get(i);

                    // Every item and its productOffering are dereferenced here, so each must be
                    // non-null. Items with an empty name are skipped, and every other name gets a
                    // trailing "+".
                    if (StringUtils.isNotEmpty(items.productOffering.productName)) {
                        stringBuilder.append(items.productOffering.productName).append("+");
                    }
                }

                // Removes the final "+". Names "A" and "B" build "A+B+", which has length 4 with
                // the last "+" at index 3, leaving "A+B". An empty builder stays empty.
                if (stringBuilder.length() != 0 && stringBuilder.length() - 1 == stringBuilder.lastIndexOf("+")) {
                    stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
                }

                orderName.setText(stringBuilder.toString());
            }

            // 156 gives "¥", 344 "HK$" and 840 "$", while any other code keeps the R.string.yang
            // text. Only orderUnit displays it.
            String currencyChar = getString(R.string.yang);
            if (order.currency == 156) {
                currencyChar = "¥";
            } else if (order.currency == 344) {
                currencyChar = "HK$";
            } else if (order.currency == 840) {
                currencyChar = "$";
            }
            orderUnit.setText(currencyChar);

            if (order.orderItems != null) {


                // Only the first item's quantity appears, with no prefix. A null first item leaves
                // the count unchanged.
                if (order.orderItems != null && order.orderItems.size() > 0) {

                    if (order.orderItems.get(0) != null)
                        orderCount.setText("" + order.orderItems.get(0).quantity);

                }

                // Sums every item's amount, for example 1500 + 500 = 2000, and passes the total to
                // CurrencyFormat.fenToYuan; each item must be non-null here. With no item list,
                // totalAmount is used instead.
                int amount = 0;
                for (int i = 0; i < order.orderItems.size(); i++) {
                    amount += order.orderItems.get(i).amount;
                }

                orderPrice.setText(CurrencyFormat.fenToYuan(amount));

            } else {
                orderPrice.setText(CurrencyFormat.fenToYuan(order.totalAmount));
            }

            submitButton.setOnClickListener(this);

        }
    }

    @Override
    protected void initLogics() {
        presenter = (RefundPresenter) getLogic(RefundPresenter.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached only after showOrder attached the listener, which requires a
            // non-null order.
            case R.id.bt_refund_submit:
                presenter.submitRefund();
                break;
        }
    }
}
