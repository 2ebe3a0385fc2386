/*
 * Binds Order objects to order rows for a BaseQuickAdapter list. Each row shows the joined product
 * names, the total with a currency symbol, the order id and a status label. The library calls
 * convert for each row; convert casts the item to Order and passes it to bindOrder. setOrders
 * swaps the list in both this class and the base class's mData before redrawing.
 */
package com.raltetec.globalcard.moudle.setting.activity.meal.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Order;
import com.raltetec.globalcard.apigw.entity.OrderItems;
import com.raltetec.globalcard.util.CurrencyFormat;
import com.raltetec.globalcard.util.StringUtils;

import java.util.List;

/**
 * 我的 -- 订单
 */

public class MyOrderNewAdapter extends BaseQuickAdapter {

    /**
     * Points at the same list as the base class's mData; the constructor and setOrders set both.
     */
    private List<Order> orders;
    private Context context;

    public MyOrderNewAdapter(Activity context, int layoutResId, List data){
        super(layoutResId,data);
        this.context = context;
        this.orders = data;
    }

    /**
     * Maps a status code to a label; any code not listed, as well as 5, shows the completed label.
     */
    private String statusToText(int status){
        String text = context.getString(R.string.completed);
        switch (status){
            case 0://处理中
                text = context.getString(R.string.grass_make);
                break;
            case 1://未支付
                text = context.getString(R.string.submit);
                break;
            case 2://支付中
                text = context.getString(R.string.payment);
                break;
            case 3://支付完成
                text = context.getString(R.string.paid);
                break;
            case 4://取消
                text = context.getString(R.string.cancelled);
                break;
            case 5://交易成功
                text = context.getString(R.string.completed);
                break;
            case 6://交易进行中
                text = context.getString(R.string.performance);
                break;
            case 7://退订
                text = context.getString(R.string.unsubscribe);
                break;
            case 100://退款
                text = context.getString(R.string.refunding);
                break;
            case 101://已退款
                text = context.getString(R.string.refunded);
                break;
        }
        return text;
    }

    protected void bindOrder(BaseViewHolder holder, Order order){
        TextView itemComments = (TextView) holder.getView(R.id.item_order_comments);
        TextView itemTotalAmount = (TextView) holder.getView(R.id.item_odery_totalamount);
        TextView itemOrderId = (TextView) holder.getView(R.id.item_order_order_id);
        TextView itemState = (TextView) holder.getView(R.id.item_odery_state);

        if(order != null){
            String productName = "";
            if(order != null && order.orderItems != null) {
                for (int i = 0; i < order.orderItems.size(); i++) {
                    OrderItems items = order.orderItems.get(i);
                    // Names are joined with '+' and items with an empty name are skipped, which
                    // leaves a trailing '+' after the last name.
                    productName = (StringUtils.isNotEmpty(items.productOffering.productName) ? productName + items.productOffering.productName + "+" : productName);
                }

                // Drops that trailing '+': items named A and B give "A+B+" and then "A+B"; with no
                // named items the string stays empty.
                if(productName.length() != 0 && (productName.length() - 1) == productName.lastIndexOf("+")){
                    productName = productName.substring(0,productName.length()-1);
                }
            }

            itemComments.setText(productName);
            // Currency codes 156, 344 and 840 get fixed symbols; any other code uses the string
            // resource.
            String symbol = context.getString(R.string.yang);
            if(order.currency == 156){
                symbol = "¥";
            }else if(order.currency == 344){
                symbol = "HK$";
            }else if(order.currency == 840){
                symbol = "US$";
            }
            // The symbol is put in front of the total as formatted by CurrencyFormat.fenToYuan.
            itemTotalAmount.setText(symbol + CurrencyFormat.fenToYuan(order.totalAmount));
            itemOrderId.setText(order.orderID);
            itemState.setText(statusToText(order.status));

        }
    }

    /**
     * Replaces the base class's data with the given list without copying it, then redraws the
     * rows.
     */
    public void setOrders(List orders){
        this.orders = orders;
        mData = orders;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindOrder(holder,(Order)o);
    }
}
