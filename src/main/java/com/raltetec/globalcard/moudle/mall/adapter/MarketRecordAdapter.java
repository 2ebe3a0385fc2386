/*
 * Supplies an AdapterView with one row per DataBundle, showing a localized name, a price in the
 * device's currency and a localized area description. setData stores the given list, sorts it by
 * the numeric "priority" value in each bundle's ext map, then notifies observers. getCount,
 * getItem and getView all read that sorted list. getView reuses recycled row views through a view
 * holder and fills each one from the bundle at the requested position.
 */
package com.raltetec.globalcard.moudle.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    /**
     * Starts as an empty list so getCount returns 0 before setData is called. setData then
     * replaces it with the caller's own list, because only the reference is assigned.
     */
    List<DataBundle> dataList = new ArrayList<DataBundle>();

    public MarketRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * The sort runs before notifyDataSetChanged so the first redraw already uses priority order.
     * The sort reorders the caller's list in place.
     */
    public void setData(List<DataBundle> data){
        this.dataList=data;
        sortByPriority(this.dataList);
        notifyDataSetChanged();
    }

    /**
     * 根据配置的优先级排序
     */
    public void sortByPriority(List<DataBundle> list){
        // A null list is left untouched. Collections.sort is stable, so bundles with equal
        // priority keep the order they arrived in.
        if(list!=null){
            Collections.sort(list, new Comparator() {
                int comparePriority(DataBundle d1, DataBundle d2){
                    int result = 0;
                    try {
                        String p1 = d1.ext.get("priority");
                        // A missing or empty priority becomes 99999999. Such bundles sort after
                        // any bundle with a smaller configured priority, and two bundles without a
                        // priority compare as equal.
                        p1 = TextUtils.isEmpty(p1)?"99999999":p1;
                        String p2 = d2.ext.get("priority");
                        p2 = TextUtils.isEmpty(p2)?"99999999":p2;
                        // Sorts in ascending order. For priorities "3" and "10" the result is 3 -
                        // 10 = -7, so the bundle with 3 comes first.
                        result = Integer.valueOf(p1)-Integer.valueOf(p2);
                    } catch (Exception e) {
                    }
                    // Any exception above, such as a null ext map or a non-numeric priority,
                    // leaves result at 0, so the pair counts as equal.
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

        MarketRecordViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered. Its holder is stored in the
        // view's tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_market_record, null);
            holder = new MarketRecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MarketRecordViewHolder) convertView.getTag();
        }

        // Each field is set only when the bundle carries matching data. Rows are recycled, so the
        // name and area start empty.
        holder.nameView.setText("");
        holder.areaView.setText("");
        DataBundle dataBundle = dataList.get(position);
        if (dataBundle != null) {
            if (dataBundle.name != null && dataBundle.name.size() > 0) {
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
                DialectInfo langHolder = new DialectInfo(langInfo);
                // The name is found with indexOf on a DialectInfo built from the locale country.
                // When no entry matches, the name stays empty.
                int index = dataBundle.name.indexOf(langHolder);
                if (index >= 0) {
                    // The value of the matching entry becomes the row name.
                    DialectInfo dialectInfo = dataBundle.name.get(index);
                    if (langHolder != null) {
                        holder.nameView.setText(dialectInfo.value);
                    } else {
                        holder.nameView.setText("");
                    }
                }
            }

            if (dataBundle.priceInfo != null && dataBundle.priceInfo.size() > 0) {
                PriceInfo priceInfo =dataBundle.priceInfo.get(0);
                final String currentCurrencyNumeric = ""+LocaleUtils.getCurrencyNumeric(context);
                // Picks the entry whose currencyCode equals the device's numeric currency code.
                // With entries coded "156" and "978" and a device code of "978", the loop stops on
                // the second. If nothing matches, priceInfo is left on the last entry in the list.
                for(int i=0;i<dataBundle.priceInfo.size();i++){
                    priceInfo = dataBundle.priceInfo.get(i);
                    if(TextUtils.isEmpty(priceInfo.currencyCode))
                        continue;
                    if(priceInfo.currencyCode.equals(currentCurrencyNumeric))
                        break;
                }
                if(priceInfo!=null){
                    // The text is the locale's currency symbol followed by the result of
                    // CurrencyFormat.fenToYuan on the chosen entry's price.
                    holder.priceView.setText(LocaleUtils.getCurrencySymbol(context)+CurrencyFormat.fenToYuan(priceInfo.price));
                }
            }

            if (dataBundle.desc != null && dataBundle.desc.size() > 0) {
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
                DialectInfo langHolder = new DialectInfo(langInfo);
                // The description uses the same locale-keyed indexOf lookup as the name, and its
                // result goes into the area view.
                int index = dataBundle.desc.indexOf(langHolder);
                if (index >= 0) {
                    DialectInfo dialectInfo = dataBundle.desc.get(index);
                    if (langHolder != null) {
                        // Text that contains "<link>" is handed to Utils.bindAreaLink to fill the
                        // view. Any other text is set as plain text.
                        if(StringUtils.isNotEmpty(dialectInfo.value) && dialectInfo.value.indexOf("<link>")>=0){
                            Utils.bindAreaLink(context, dialectInfo.value, holder.areaView, false);
                        }else{
                            holder.areaView.setText(dialectInfo.value);
                        }
                    } else {
                        holder.areaView.setText("");
                    }
                }
            }

            // When cardFree is 1, the name's width is capped by screen width. On a 1080-pixel
            // display, 1080 / 10 / 8 gives 13 ems through integer division. Every other value gets
            // 50 ems. Both branches set the cap, so a recycled row never keeps a cap from an
            // earlier bundle.
            if (dataBundle.cardFree == 1) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();

                int maxSize = width / 10 /8;
                holder.nameView.setMaxEms(maxSize);
            } else {
                holder.nameView.setMaxEms(50);
            }
        }
        return convertView;
    }

    /**
     * Caches the three text views of one row so getView can refill them without looking them up
     * again.
     */
    static class MarketRecordViewHolder {
        View itemView;
        TextView nameView ;
        TextView areaView;
        TextView priceView;

        MarketRecordViewHolder(View itemView) {
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.item_marketing_name);
            areaView = (TextView) itemView.findViewById(R.id.item_marketing_area);
            priceView = (TextView) itemView.findViewById(R.id.item_marketing_price);
        }

    }
}
