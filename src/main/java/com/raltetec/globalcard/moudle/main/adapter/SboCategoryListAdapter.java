/*
 * Binds categories to list rows with a rotating icon, an offer marker, and either an English name
 * or a description split into three parts. getView finds the entries in descInfo and nameInfo
 * whose language matches the locale country. It then picks the layout by country: the US locale
 * shows only the name, and any other locale shows the description pieces.
 */
package com.raltetec.globalcard.moudle.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SboCategoryListAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    List<SboCategoryInfo> categories = new ArrayList<SboCategoryInfo>();
    
    final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.gm_banner_item_image)
        .showImageForEmptyUri(R.drawable.gm_banner_item_image)
        .showImageOnFail(R.drawable.gm_banner_item_image)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    
    public SboCategoryListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    public void setCategories(List<SboCategoryInfo> categories) {
        // The list is kept, not copied, so the adapter reads the caller's list directly.
        this.categories = categories;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = inflater.inflate(R.layout.item_home_listview, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_iv_icon);
            holder.offerIcon = (ImageView) convertView.findViewById(R.id.item_iv_offer);
            holder.descView = (TextView) convertView.findViewById(R.id.item_tv_desc);
            holder.desc1View = (TextView) convertView.findViewById(R.id.item_tv_desc1);
            holder.desc2View = (TextView) convertView.findViewById(R.id.item_tv_desc2);
            holder.enNameView = (TextView) convertView.findViewById(R.id.item_en_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        
        SboCategoryInfo category = categories.get(position);
        // The icon cycles through three drawables by position: position 4 gives 4 % 3 = 1, so
        // item_lv2.
        switch(position % 3) {
        case 0:
            holder.icon.setImageResource(R.drawable.item_lv1);
            break;
        case 1:
            holder.icon.setImageResource(R.drawable.item_lv2);
            break;
        case 2:
            holder.icon.setImageResource(R.drawable.item_lv3);
            break;
        default:
            break;
        }
        
        // The probe dialect holds only the locale country, and indexOf returns the first entry
        // that DialectInfo.equals matches to it.
        LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
        DialectInfo localeDialect = new DialectInfo(langInfo);
        DialectInfo nameInfo = null;
        DialectInfo descInfo = null;
        // Only desc "1" turns the offer icon on; a recycled row hides it for any other desc.
        if (category != null && "1".equals(category.desc)) {
            holder.offerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.offerIcon.setVisibility(View.GONE);
        }
        if (category.descInfo != null) {
            int i = category.descInfo.indexOf(localeDialect);
            if (i > -1) {
                descInfo = category.descInfo.get(i);
            }
        }
        if (category.nameInfo != null) {
            int i = category.nameInfo.indexOf(localeDialect);
            if (i > -1) {
                nameInfo = category.nameInfo.get(i);
            }
        }
        
        // In the US locale the English name view replaces the three description views.
        if (LocaleUtils.getLocaleCountry(context).equals("US")) {
            holder.enNameView.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.GONE);
            holder.desc1View.setVisibility(View.GONE);
            holder.desc2View.setVisibility(View.GONE);
            if (nameInfo != null) {
                holder.enNameView.setText(nameInfo.value);
            }
        }else{
            holder.enNameView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.VISIBLE);
            holder.desc1View.setVisibility(View.VISIBLE);
            holder.desc2View.setVisibility(View.VISIBLE);
            // Outside the US locale a missing descInfo reads as empty text.
            String desc = descInfo == null ? "" : descInfo.value;
            // The split runs only when category.desc is non-empty, but the text that is split is
            // the matched descInfo value.
            if (StringUtils.isNotEmpty(category.desc)) {
                // Split the text into the part before the first digit, the middle, and the last two characters
                int numIndex=0;
                // Finds the first digit. With no digit, numIndex stays 0, so the first part is
                // empty. For example, "Plan 30 days" splits into "Plan ", "30 da" and "ys". When
                // the text is shorter than two characters, or its first digit is its last
                // character, the middle is empty and the last part is the rest after the first.
                for(int i=0;i<desc.length();i++){
                    if(Character.isDigit(desc.charAt(i))){
                        numIndex=i;
                        break;
                    }
                }
                // end is never below numIndex, so each substring range is valid. For example,
                // "5GB" has numIndex 0 and end max(0, 1) = 1, which gives "", "5" and "GB".
                int end = Math.max(numIndex, desc.length()-2);
                String prefix = desc.substring(0, numIndex);
                holder.descView.setText(prefix);
                String middle=desc.substring(numIndex, end);
                holder.desc1View.setText(middle);
                String suffix=desc.substring(end, desc.length());
                holder.desc2View.setText(suffix);
            }
       }
        return convertView;
    }

    /**
     * Row subviews are found once at inflation and reused through the view's tag.
     */
    class ListViewHolder {
        ImageView icon;
        ImageView offerIcon;
        TextView descView;
        TextView desc1View;
        TextView desc2View;
        TextView enNameView;
    }
    
}
