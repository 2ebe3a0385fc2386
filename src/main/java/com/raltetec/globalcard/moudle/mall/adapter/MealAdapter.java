/*
 * Supplies an AdapterView with meal package rows built from DataBundle records. Each row shows a
 * localized name and description, a price in the device's currency and, when the bundle's ext map
 * asks for it, a promotion badge plus a discount label and a struck-through original price.
 * setData replaces the list and appendData adds to it. Both re-sort the whole list by the
 * "priority" value in ext and then notify observers, so getView always reads the list in priority
 * order. Rows are recycled through a view holder, and every optional view is reset before it is
 * filled.
 */
package com.raltetec.globalcard.moudle.mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.PriceInfo;
import com.raltetec.globalcard.util.CurrencyFormat;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MealAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    /**
     * Starts as an empty list so appendData and getCount work before setData. After setData this
     * field holds the caller's list itself.
     */
    List<DataBundle> dataList = new ArrayList<DataBundle>();

    public MealAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Sorting comes before notifyDataSetChanged so the redraw already sees priority order. The
     * caller's list is reordered in place.
     */
    public void setData(List<DataBundle> data){
        this.dataList=data;
        sortByPriority(this.dataList);
        notifyDataSetChanged();
    }
    /**
     * Appended bundles are not kept at the end. The whole list is sorted again, so a new bundle
     * with priority 1 moves ahead of existing ones. A null argument changes nothing and fires no
     * notification. After setData, this adds into the list that the caller passed in.
     */
    public void appendData(List<DataBundle> list){
        if(list!=null){
            for (int i=0;i<list.size();i++){
                DataBundle dataBundle=list.get(i);
                dataList.add(dataBundle);
            }
            sortByPriority(dataList);
            notifyDataSetChanged();
        }

    }

    /**
     * 根据配置的优先级排序
     */
    public void sortByPriority(List<DataBundle> list){
        // Collections.sort is stable, so bundles with equal priority keep their current order,
        // including the order set by earlier appends.
        if(list!=null){
            Collections.sort(list, new Comparator() {
                int comparePriority(DataBundle d1, DataBundle d2){
                    int result = 0;
                    try {
                        String p1 = d1.ext.get("priority");
                        // A missing or empty priority becomes 99999999, which places those bundles
                        // after any bundle with a smaller configured priority.
                        p1 = TextUtils.isEmpty(p1)?"99999999":p1;
                        String p2 = d2.ext.get("priority");
                        p2 = TextUtils.isEmpty(p2)?"99999999":p2;
                        // Sorts in ascending order. Priorities "2" and "5" give -3, so the bundle
                        // with 2 comes first. A null ext map or a non-numeric value raises an
                        // exception that leaves result at 0, so the pair counts as equal.
                        result = Integer.valueOf(p1)-Integer.valueOf(p2);
                    } catch (Exception e) {
                    }
                    return result;
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return comparePriority((DataBundle)lhs, (DataBundle)rhs);
                }
            });
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MealViewHolder holder = null;
        // Only a missing recycled view triggers inflation. The holder stored in the tag saves the
        // findViewById calls on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_meal, null);
            holder = new MealViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MealViewHolder) convertView.getTag();
        }


        // Rows are recycled, so the name and description start empty, and the badge, discount and
        // original price start hidden and are shown again only when this bundle qualifies.
        holder.nameView.setText("");
        holder.descView.setText("");
        holder.limitedOfferBadge.setVisibility(View.GONE);    // 限时特价标签
        holder.discountView.setVisibility(View.GONE);  // 折扣
        holder.originalPriceView.setVisibility(View.GONE);  // 原始价格，当有折扣时显示原始价格

        DataBundle dataBundle = dataList.get(position);
        if (dataBundle != null) {
            //显示优惠标签
            if(dataBundle.ext!=null && "1".equals(dataBundle.ext.get("isPromotionalPackage"))){
                // Only an exact "1" string shows the badge. A missing key or any other value
                // leaves it hidden by the reset above.
                holder.limitedOfferBadge.setVisibility(View.VISIBLE);
            }

            //显示折扣
            if(dataBundle.ext!=null && StringUtils.isNotEmpty(dataBundle.ext.get("discount"))){
                // discount is read as a number out of 100, where 100 means full price.
                Double discount = Double.valueOf(dataBundle.ext.get("discount"));
                final String currentCurrencyNumeric = ""+ LocaleUtils.getCurrencyNumeric(context);
                // Values outside 1 to 100 show no discount label and no original price. Both views
                // stay hidden from the reset.
                if(discount>=1 && discount<=100){
                    holder.discountView.setVisibility(View.VISIBLE);
                    holder.originalPriceView.setVisibility(View.VISIBLE);

                    DecimalFormat df = new DecimalFormat("#.0");

                    // The label format depends on whether getLocaleCurrencyNumeric returns 840.
                    if (840 == LocaleUtils.getLocaleCurrencyNumeric(context)) {

                        // 以减免的百分比显示折扣
                        String strDiscount = 100 - discount + "";
                        // Shows the amount taken off. A discount of 80 gives 100 - 80 = 20.0, the
                        // string "20.0" becomes "20", and the label reads "20%" followed by the
                        // specia_off text.
                        strDiscount = strDiscount.contains(".0")? strDiscount.replace(".0", ""): strDiscount;
                        holder.discountView.setText(strDiscount + "%" + context.getResources().getString(R.string.specia_off));

                    } else {

                        // 以折数显示折扣
                        String strDiscount = discount / 10 + "";
                        // Shows the discount divided by ten. A discount of 80 gives 8.0, which
                        // becomes "8". A discount of 85 gives "8.5" and is left unchanged.
                        strDiscount = strDiscount.contains(".0")? strDiscount.replace(".0", ""): strDiscount;
                        holder.discountView.setText(strDiscount + context.getResources().getString(R.string.specia_off));

                    }

                    // The original price uses the same currency lookup as the main price. It takes
                    // the entry whose code matches the device's numeric currency, or the last
                    // entry when none matches. It is prefixed with the original_price string.
                    if(dataBundle.originalPriceInfo!=null && dataBundle.originalPriceInfo.size()>0){
                        PriceInfo priceInfo =dataBundle.originalPriceInfo.get(0);
                        for(int i=0;i<dataBundle.originalPriceInfo.size();i++){
                            priceInfo = dataBundle.originalPriceInfo.get(i);
                            if(TextUtils.isEmpty(priceInfo.currencyCode))
                                continue;
                            if(priceInfo.currencyCode.equals(currentCurrencyNumeric))
                                break;
                        }
                        if(priceInfo!=null){
                            holder.originalPriceView.setText(context.getResources().getString(R.string.original_price)+" "+LocaleUtils.getCurrencySymbol(context)+ CurrencyFormat.fenToYuan(priceInfo.price));
                        }
                    }

                    // The strike-through is set only on bundles that show a discount. Its view
                    // stays hidden for other bundles.
                    holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            // The name is found with indexOf on a DialectInfo built from the locale country. When
            // no entry matches, the name stays empty.
            if (dataBundle.name != null && dataBundle.name.size() > 0) {
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
                DialectInfo langHolder = new DialectInfo(langInfo);
                // The lookup key matches list entries through DialectInfo.equals, which is how
                // List.indexOf compares.
                int index = dataBundle.name.indexOf(langHolder);
                if (index >= 0) {
                    DialectInfo dialectInfo = dataBundle.name.get(index);
                    if (langHolder != null) {
                        holder.nameView.setText(dialectInfo.value);
                    } else {
                        holder.nameView.setText("");
                    }
                }
            }

            if (dataBundle.desc != null && dataBundle.desc.size() > 0) {
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
                DialectInfo langHolder = new DialectInfo(langInfo);
                // The description uses the same locale-keyed lookup as the name and fills the
                // description view.
                int index = dataBundle.desc.indexOf(langHolder);
                if (index >= 0) {
                    DialectInfo dialectInfo = dataBundle.desc.get(index);
                    if (langHolder != null) {
                        // Text that contains "<link>" goes through Utils.bindAreaLink. Other text
                        // is set as plain text.
                        if(StringUtils.isNotEmpty(dialectInfo.value) && dialectInfo.value.indexOf("<link>")>=0){
                            Utils.bindAreaLink(context, dialectInfo.value, holder.descView, false);
                        }else{
                            holder.descView.setText(dialectInfo.value);
                        }
                    } else {
                        holder.descView.setText("");
                    }
                }
            }

            if (dataBundle.priceInfo != null && dataBundle.priceInfo.size() > 0) {
                PriceInfo priceInfo =dataBundle.priceInfo.get(0);
                final String currentCurrencyNumeric = ""+LocaleUtils.getCurrencyNumeric(context);
                // Stops at the first entry whose currencyCode equals the device's numeric code.
                // Entries with an empty code are skipped, but if nothing matches, priceInfo stays
                // on the last entry in the list.
                for(int i=0;i<dataBundle.priceInfo.size();i++){
                    priceInfo = dataBundle.priceInfo.get(i);
                    if(TextUtils.isEmpty(priceInfo.currencyCode))
                        continue;
                    if(priceInfo.currencyCode.equals(currentCurrencyNumeric))
                        break;
                }
                if(priceInfo!=null){
                    holder.priceView.setText(LocaleUtils.getCurrencySymbol(context)+CurrencyFormat.fenToYuan(priceInfo.price));
                }
            }

            // cardFree=1 时按屏幕宽度调整名称的最大宽度
            if (dataBundle.cardFree == 1) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();

                // On a 1080-pixel display, 1080 / 10 / 8 gives 13 ems through integer division.
                // The else branch resets the cap to 50, so a recycled row never keeps a narrow
                // cap.
                int maxSize = width / 10 /8;
                holder.nameView.setMaxEms(maxSize);
            } else {
                holder.nameView.setMaxEms(50);
            }
        }
        return convertView;
    }

    /**
     * Holds the views of one meal row. getView resets the text and visibility of these views on
     * every bind.
     */
    static class MealViewHolder {
        View itemView;
        TextView nameView ;
        TextView descView;
        ImageView limitedOfferBadge;    // 限时特价标签
        TextView discountView;  // 折扣
        TextView priceView;
        TextView originalPriceView;     // 原始价格，当有折扣时显示原始价格

        MealViewHolder(View itemView) {
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            descView = (TextView) itemView.findViewById(R.id.tv_item_desc);
            limitedOfferBadge = (ImageView) itemView.findViewById(R.id.iv_limited_offer);
            discountView = (TextView) itemView.findViewById(R.id.iv_special_50off);
            priceView = (TextView) itemView.findViewById(R.id.tv_item_price);
            originalPriceView = (TextView) itemView.findViewById(R.id.tv_item_original_price);
        }

    }
}
