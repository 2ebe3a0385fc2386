/*
 * Shows one product with a quantity picker and hands it to checkout. onCreate inflates the layout,
 * binds the views, shows the starting quantity of 1 and disables the minus button. initLogics gets
 * the ProductQueryView presenter, sends a query built from the device language and region, and
 * shows a loading dialog. The presenter's result comes back as a Message in onMessage, which
 * stores and displays the first item returned. The pay button then starts CardPayActivity with
 * that item and the chosen quantity.
 */
package com.raltetec.globalcard.moudle.shoping.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.ItemBasicInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.response.QueryItemsByPartnerIDResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.shoping.payment.ProductQueryView;
import com.raltetec.globalcard.util.CurrencyFormat;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.NetworkUtils;

import java.util.List;

/**
 * <p>商品详情页</p>
 */
public class ProductCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on first use in initLogics, then dismissed on either query result and in onDestroy.
     */
    private LoadingDialog loadingDialog;

    private LinearLayout backButton;
    private TextView titleView;
    private LinearLayout shareButton;

    /**
     * Holds the first item of the latest successful query and stays null until one arrives; the
     * pay button passes it on either way.
     */
    private ItemBasicInfo itemInfo;

    private RelativeLayout priceLayout;
    private ImageView logoImage;
    private TextView nameView;
    private TextView unitView;
    private TextView priceView;

    private RelativeLayout amountLayout;
    private Button addButton;
    private EditText amountInput;
    private Button lessButton;

    private LinearLayout detailLayout;
    private TextView descView;

    private Button payButton;

    /**
     * Quantity to buy, starting at 1, changed only by the plus and minus buttons and copied into
     * amountInput after each change.
     */
    private int amount = 1;
    // Presenter
    private ProductQueryView presenter;

    // 显示商品详情
    private void showProduct(ItemBasicInfo item) {
        // A null item leaves the price, name and description views unchanged.
        if (item != null) {
            // The price text is the locale's currency symbol followed by originalPrice after
            // CurrencyFormat.fenToYuan.
            priceView.setText(LocaleUtils.getCurrencySymbol(this) + CurrencyFormat.fenToYuan(item.originalPrice));
            descView.setText(item.itemDesc);
            nameView.setText(item.itemName);
        }
    }

    /**
     * <p>查找页面控件并设置点击监听</p>
     */
    private void bindViews() {

        // Must run after setContentView, because findViewById searches the inflated layout; each
        // cast must match the view type in activity_product_card.
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        shareButton = (LinearLayout) findViewById(R.id.marking_share_btn_select);

        logoImage = (ImageView) findViewById(R.id.iv_card_logo);
        nameView = (TextView) findViewById(R.id.tv_card_name);
        unitView = (TextView) findViewById(R.id.tv_card_unit);
        priceView = (TextView) findViewById(R.id.tv_card_price);
        priceLayout = (RelativeLayout) findViewById(R.id.rl_card_price);

        addButton = (Button) findViewById(R.id.btn_amount_add);
        addButton.setOnClickListener(this);
        amountInput = (EditText) findViewById(R.id.et_amount);
        lessButton = (Button) findViewById(R.id.btn_amount_less);
        lessButton.setOnClickListener(this);
        amountLayout = (RelativeLayout) findViewById(R.id.rl_card_amount);

        detailLayout = (LinearLayout) findViewById(R.id.ll_product_detail);
        descView = (TextView) findViewById(R.id.tv_card_desc);

        payButton = (Button)findViewById(R.id.btn_go_pay);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        switch (msg.what) {
            // This is the code ProductQueryPresenter posts on success. A null response or an empty
            // list dismisses the dialog but leaves itemInfo and the views unchanged; otherwise
            // only element 0 is used.
            case 536870913:
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                QueryItemsByPartnerIDResp queryItemsByPartnerIDResp = (QueryItemsByPartnerIDResp) msg.obj;
                if (null != queryItemsByPartnerIDResp) {
                    List<ItemBasicInfo> dataList = queryItemsByPartnerIDResp.itemAllInfoList;
                    if (null != dataList && 0 < dataList.size()) {
                        itemInfo = dataList.get(0);
                        showProduct(itemInfo);
                    }
                }
                break;
            // This is the code ProductQueryPresenter posts on failure, with no payload, so only a
            // toast is shown.
            case 536870914:
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(ProductCardActivity.this, R.string.query_card_info_error, Toast.LENGTH_SHORT).show();
                break;

            // Closes the screen when this code is received.
            case 536870917:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLogics() {
        presenter = (ProductQueryView) getLogic(ProductQueryView.class);

        // With no network the method returns early, so no query is sent, no dialog is shown, and
        // itemInfo stays null.
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(ProductCardActivity.this, R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // 构建语言、地区信息
        LangInfo langInfo = LocaleUtils.getLangInfo(ProductCardActivity.this);

        // 使用语言、地区去请求产品信息
        presenter.queryProductInfo(langInfo);

        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
        }

        // The dialog is shown only if it is not already up and the activity is not finishing,
        // since Android cannot show a dialog on a finishing activity's window.
        if (null != loadingDialog && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_amount_add:
                // There is no upper bound. Once the count passes 1 the minus button is enabled
                // again.
                amount += 1;
                amountInput.setText(amount + "");
                if(amount > 1){
                    lessButton.setEnabled(true);
                }
                break;
            case R.id.btn_amount_less:
                // Because minus is disabled whenever amount is 1, it cannot drop below 1. For
                // example, 2 becomes 1 and the button is disabled.
                amount -= 1;
                amountInput.setText(amount + "");
                if(amount == 1){
                    lessButton.setEnabled(false);
                }
                break;
            case R.id.btn_go_pay:
                // itemInfo is passed as it is, including null if the query has not succeeded yet;
                // the quantity comes from the amount field, not from the EditText text.
                startActivity(CardPayActivity.createIntent(ProductCardActivity.this, 1, null, 0, itemInfo, 1, amount));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_card);

        bindViews();
        titleView.setText(R.string.title_card_product);
        backButton.setOnClickListener(this);
        lessButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // Starts the picker showing 1 with minus disabled, which matches the rule kept by the
        // click handlers.
        amountInput.setText(amount+"");
        if(amount == 1){
            lessButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving its activity
        // window.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
