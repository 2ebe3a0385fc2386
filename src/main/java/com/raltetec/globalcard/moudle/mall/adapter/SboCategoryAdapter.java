/*
 * Supplies an AdapterView with category tiles from SboCategoryInfo records. Each tile shows a
 * background image loaded by Universal Image Loader, a locale-chosen name and an optional
 * special-offer badge. setCategories swaps the list and notifies observers. getView turns a
 * category's stored JSON name into a list of DialectInfo the first time it is needed, keeps that
 * list on the category object, and writes the name it displayed back to the category through
 * setName.
 */
package com.raltetec.globalcard.moudle.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class SboCategoryAdapter extends BaseAdapter {

    /**
     * Shows bg_default while an image loads, when the URI is empty and when loading fails. Images
     * are cached in memory and on disk, honor EXIF orientation and are decoded as RGB_565.
     */
    final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bg_default)
            .showImageForEmptyUri(R.drawable.bg_default)
            .showImageOnFail(R.drawable.bg_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private List<SboCategoryInfo> categories = new ArrayList<SboCategoryInfo>();
    Context context;
    private LayoutInflater inflater;

    public SboCategoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCategories(List<SboCategoryInfo> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, which setCategories can set, counts as zero rows. getItem and getView are
        // called only for positions below this count.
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

        SboCategoryViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false gives the row layout parameters
            // from the parent without adding it to the parent.
            convertView = inflater.inflate(R.layout.item_sbocategory, parent, false);
            holder = new SboCategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SboCategoryViewHolder) convertView.getTag();
        }

        final SboCategoryInfo sboCategoryInfo = categories.get(position);
        if (sboCategoryInfo != null) {

            // The badge is shown only when desc is exactly "1". Both branches set the visibility,
            // so a recycled tile never keeps a badge from another category.
            if("1".equals(sboCategoryInfo.desc)){
                holder.specialOfferBadge.setVisibility(View.VISIBLE);
            } else {
                holder.specialOfferBadge.setVisibility(View.GONE);
            }
            // The image request for this view replaces any earlier one, so a recycled tile shows
            // this category's image or the default drawable.
            ImageLoader.getInstance().displayImage(sboCategoryInfo.filepath, holder.backgroundView, displayOptions);
            // The JSON is parsed only while nameInfo is null or empty and the string is present.
            // The parsed list is saved on the category object, so later binds skip the parsing.
            if((sboCategoryInfo.nameInfo == null || sboCategoryInfo.nameInfo.size()==0) && !TextUtils.isEmpty(sboCategoryInfo.nameInfoString)) {
                Gson gson = new Gson();
                sboCategoryInfo.nameInfo = gson.fromJson(sboCategoryInfo.nameInfoString, new TypeToken<List<DialectInfo>>() {}.getType());
            }
            // The name comes from LocaleUtils.getDialectValue, which picks a value from nameInfo
            // for the current locale.
            String name = LocaleUtils.getDialectValue(context, sboCategoryInfo.nameInfo);
            holder.chineseNameView.setText(name);
            // Writes the displayed text back to the category so code that reads its name later
            // sees the same string as the tile.
            sboCategoryInfo.setName(holder.chineseNameView.getText().toString());
        }
        return convertView;
    }

    /**
     * Holds the views of one tile. getView fills the background, the name view and the badge.
     */
    class SboCategoryViewHolder {
        View itemView;
        ImageView backgroundView;   // 背景
        TextView chineseNameView;   // 中文
        TextView englishNameView;   // 英文
        ImageView specialOfferBadge; // 特价标签

        SboCategoryViewHolder(View itemView) {
            this.itemView = itemView;
            backgroundView = (ImageView) itemView.findViewById(R.id.iv_sbocatery_bg);
            chineseNameView = (TextView) itemView.findViewById(R.id.tv_chinese_name);
            englishNameView = (TextView) itemView.findViewById(R.id.tv_english_name);
            specialOfferBadge = (ImageView) itemView.findViewById(R.id.iv_special_offe);
        }

    }
}
