/*
 * Binds a list of data bundles to rows that show a localized name and description, a price in the
 * device currency, and promotion markers. setBundles keeps the given list itself, sorts it in
 * place by the numeric priority in each bundle's ext map, then refreshes. getView reuses rows
 * through a view holder and resets the optional markers on each bind. Locale and currency come
 * from LocaleUtils, and prices are formatted by CurrencyFormat.fenToYuan.
 */
package com.raltetec.globalcard.moudle.main.adapter;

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

public class DataBundleAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    List<DataBundle> bundles = new ArrayList<DataBundle>();

    public DataBundleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setBundles(List<DataBundle> bundles) {
        // The caller's list is kept and sorted in place, not copied, so the caller's list takes on
        // the new order.
        this.bundles = bundles;
        sortBundles(this.bundles);
        this.notifyDataSetChanged();
    }

    public void sortBundles(List<DataBundle> bundles) {
        if (bundles != null) {
            // Sorts by ascending priority. A bundle with no priority counts as 99999999, so it
            // sorts after bundles with smaller priorities. For example, priorities 3 and 10 give 3
            // - 10 = -7, so 3 comes first.
            Collections.sort(bundles, new Comparator() {
                public int compareByPriority(DataBundle s1, DataBundle s2) {
                    try {
                        String priority1 = s1.ext.get("priority");
                        priority1 = TextUtils.isEmpty(priority1) ? "99999999"
                                : priority1;
                        String priority2 = s2.ext.get("priority");
                        priority2 = TextUtils.isEmpty(priority2) ? "99999999"
                                : priority2;
                        return Integer.valueOf(priority1).intValue()
                                - Integer.valueOf(priority2).intValue();
                    } catch (Exception e) {
                        return 0;
                    }
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByPriority((DataBundle) o1,
                            (DataBundle) o2);
                }
            });
        }
    }

    @Override
    public int getCount() {
        return bundles == null ? 0 : bundles.size();
    }

    @Override
    public Object getItem(int position) {
       return bundles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataBundleViewHolder holder;
        if (convertView == null) {
            holder = new DataBundleViewHolder();
            convertView = inflater.inflate(R.layout.item_data_bund_listview, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_data_bund_tv_name);
            holder.descView = (TextView) convertView.findViewById(R.id.item_data_bund_tv_desc);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_data_bund_tv_price);
            holder.freeView = (TextView) convertView.findViewById(R.id.item_card_free);
            holder.limitedOfferIcon = (ImageView) convertView.findViewById(R.id.iv_limited_offer);
            holder.specialOffView = (TextView)convertView.findViewById(R.id.iv_special_50off);
            holder.originalPriceView = (TextView)convertView.findViewById(R.id.tv_item_original_price);
            convertView.setTag(holder);
        } else {
            holder = (DataBundleViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the three optional markers are hidden first and only turned on
        // again by this bundle's own data.
        holder.limitedOfferIcon.setVisibility(View.GONE);
        holder.specialOffView.setVisibility(View.GONE);
        holder.originalPriceView.setVisibility(View.GONE);
        
        DataBundle bundle = bundles.get(position);
        if (bundle != null) {
            // An isPromotionalPackage value of "1" shows the limited offer icon.
            if (bundle.ext != null && "1".equals(bundle.ext.get("isPromotionalPackage"))) {
                holder.limitedOfferIcon.setVisibility(View.VISIBLE);
            }
            
            if (bundle.ext != null && StringUtils.isNotEmpty(bundle.ext.get("discount"))) {
            	// The original price view is made visible whenever a discount is present, even
            	// outside the 1 to 100 range checked next.
            	holder.originalPriceView.setVisibility(View.VISIBLE);
            	Double discount = Double.valueOf(bundle.ext.get("discount"));
            	// The numeric currency code is turned into a decimal string so it can be compared
            	// with PriceInfo.currencyCode.
            	String currencyCodeString = "" + LocaleUtils.getCurrencyNumeric(context);
            	if(discount >= 1 && discount <= 100){
            		holder.specialOffView.setVisibility(View.VISIBLE);
            		DecimalFormat decimalFormat = new DecimalFormat("#.0");   
            		// When the locale currency number is 840, the text shows the percentage off.
            		// Discount 80 gives 100 - 80 = 20.0, trimmed to "20", then "%" and the off
            		// string.
            		if(840 == LocaleUtils.getLocaleCurrencyNumeric(context)){
            			String discountText = (100 - discount) + "";
            			discountText = discountText.endsWith(".0") ? discountText.substring(0, discountText.length() - 2) : discountText;
            			holder.specialOffView.setText(discountText + "%" + context.getResources().getString(R.string.specia_off));
            		}else{
            			// In other cases the discount is divided by ten: discount 80 gives 8.0,
            			// trimmed to "8", while discount 85 gives "8.5", which stays as it is.
            			String discountText = discount/10 + "";
            			discountText = discountText.endsWith(".0") ? discountText.substring(0, discountText.length() - 2) : discountText;
            			holder.specialOffView.setText(discountText + context.getResources().getString(R.string.specia_off));
            		}
            		
            		// Picks the original price whose currency code matches the device currency. If
            		// none matches, the loop ends on the last entry, and that entry is shown.
            		if (bundle.originalPriceInfo != null && bundle.originalPriceInfo.size() > 0) {
            			PriceInfo priceInfo = bundle.originalPriceInfo.get(0);
            			for (int i = 0; i < bundle.originalPriceInfo.size(); i++) {
            				priceInfo = bundle.originalPriceInfo.get(i);
            				if (!TextUtils.isEmpty(priceInfo.currencyCode) &&  priceInfo.currencyCode.equals(currencyCodeString)) {
            					break;
            				}
            			}
            			if (priceInfo != null){
            				holder.originalPriceView.setText(context.getResources().getString(R.string.original_price) +" "+LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.fenToYuan(priceInfo.price));
            			}
            		}
            		holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
            	}
            }
            
            
            // Name and description are found through indexOf with a probe DialectInfo built from
            // the locale country, so matching depends on DialectInfo.equals. When nothing matches,
            // the view's text is left empty, not as a recycled row had it.
            holder.nameView.setText("");
            holder.descView.setText("");
            if (bundle.name != null && bundle.name.size() > 0) {
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
                DialectInfo localeDialect = new DialectInfo(langInfo);
                int i = bundle.name.indexOf(localeDialect);
                if (i >= 0) {
                    DialectInfo nameInfo = bundle.name.get(i);
                    holder.nameView.setText(nameInfo.value);
                }
            }
            if (bundle.desc != null && bundle.desc.size() > 0) {
                LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
                DialectInfo localeDialect = new DialectInfo(langInfo);
                int i = bundle.desc.indexOf(localeDialect);
                if (i >= 0) {
                    DialectInfo descInfo = bundle.desc.get(i);
                    if(StringUtils.isNotEmpty(descInfo.value) && (descInfo.value).indexOf("<link>") >=0){
                        Utils.bindAreaLink(context, descInfo.value, holder.descView, false);
                    }else{
                        holder.descView.setText(descInfo.value);
                    }
                }
            }
            if (bundle.priceInfo != null && bundle.priceInfo.size() > 0) {
                String currencyCodeString = "" + LocaleUtils.getCurrencyNumeric(context);
                PriceInfo priceInfo = null;
                // This uses the same currency match as the original price: the first matching
                // entry, or else the last one.
                for (int i = 0; i < bundle.priceInfo.size(); i++) {
                    priceInfo = bundle.priceInfo.get(i);
                    if (!TextUtils.isEmpty(priceInfo.currencyCode) &&  priceInfo.currencyCode.equals(currencyCodeString)) {
                        break;
                    }
                }
                if (priceInfo != null){
                    
                    holder.priceView.setText(LocaleUtils.getCurrencySymbol(context) + CurrencyFormat.fenToYuan(priceInfo.price));
                }
            }
            
            // Limits the name width to a share of the screen width
            if (bundle.cardFree == 1) {
                holder.freeView.setVisibility(View.GONE);
                // A display 1080 pixels wide gives 1080 / 10 / 8 = 13 ems, using integer division.
                int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                holder.nameView.setMaxEms((screenWidth / 10)/8);
            } else {
                // Both branches hide the free marker; only the name width limit differs, with 50
                // ems for any other cardFree value.
                holder.freeView.setVisibility(View.GONE);
                holder.nameView.setMaxEms(50);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's subviews once at inflation, so recycled rows skip findViewById.
     */
    class DataBundleViewHolder {
        TextView nameView;
        TextView descView;
        TextView priceView;
        TextView freeView;
        ImageView limitedOfferIcon;
        TextView specialOffView;
        TextView originalPriceView;
    }

}
