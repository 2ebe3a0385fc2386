/*
 * Supplies the pages of a looping banner ViewPager, one inflated image view per category. getCount
 * reports Integer.MAX_VALUE whenever the list is non-empty and stores the real size in count.
 * instantiateItem then uses count to map any page position back onto the list. Each page loads its
 * category's image through ImageLoader and, when tapped, posts the category to the handler given
 * through setClickHandler. setCategories replaces the list, and getItemPosition makes ViewPager
 * rebuild the existing pages.
 */
package com.raltetec.globalcard.moudle.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<SboCategoryInfo> categories = new ArrayList<SboCategoryInfo>();
    private Handler clickHandler;
    private int count = 0;
    private View pagerContainer;

    /**
     * The same banner placeholder shows while loading, for an empty URI and on failure. Images are
     * cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel and has
     * no alpha.
     */
    final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.gm_banner_item_image)
            .showImageForEmptyUri(R.drawable.gm_banner_item_image).showImageOnFail(R.drawable.gm_banner_item_image).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    public BannerPagerAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that every existing page is gone. After
        // notifyDataSetChanged, the current pages are destroyed and rebuilt from the new list
        // instead of keeping their old images.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if(pagerContainer == null){
            // Keeps the first container ViewPager passes in; later calls leave it unchanged.
            pagerContainer = container;
        }
        
        // count was set by the last getCount call, which ViewPager makes before asking for pages.
        // With 3 categories, position 7 maps to index 7 % 3 = 1. An empty list reports 0 pages, so
        // this modulo is not reached with count 0.
        final SboCategoryInfo info = categories.get(position % count);
        View view = inflater.inflate(R.layout.item_home_banner_item, null);
        ImageView bannerImage = (ImageView) view.findViewById(R.id.gm_banner_item_image);
        if (info != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // what 8 tags a banner tap, and the handler receives the tapped category in
                    // obj.
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = info;
                    clickHandler.sendMessage(msg);
                }
            });
            ImageLoader.getInstance().displayImage(info.filepath, bannerImage, displayOptions);
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams pa = bannerImage.getLayoutParams();
            pa.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pa.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bannerImage.setLayoutParams(pa);
        } else {

            // A null entry shows the default background, fit centered, with no click listener.
            bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ViewGroup.LayoutParams pa = bannerImage.getLayoutParams();
            pa.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pa.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bannerImage.setLayoutParams(pa);
            bannerImage.setImageResource(R.drawable.gm_banner_bg_default);
        }
        // The inflated view itself is returned as the page key, so isViewFromObject can compare by
        // identity.
        container.addView(view);
        return view;
    }
    
    /**
     * Taps on any page post to this handler, so it has to be set before a banner can be tapped.
     */
    public void setClickHandler(Handler handler) {
        this.clickHandler = handler;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;

        // Drops the image's drawing cache before the page is detached from the container.
        View imageView = view.findViewById(R.id.gm_banner_item_image);
        if (imageView != null && imageView instanceof ImageView) {
            ((ImageView) imageView).destroyDrawingCache();
        }
        
        container.removeView(view);
    }

    public void setCategories(List<SboCategoryInfo> categories) {
        // clear() empties the adapter's own copy. The new list is copied, so a caller's list is
        // never emptied, even when the same one is passed again.
        this.categories.clear();
        this.categories = new ArrayList<SboCategoryInfo>(categories);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    // Reports an effectively endless page count so the banner can loop
    @Override
    public int getCount() {
        count = categories.size();
        return count > 0 ? Integer.MAX_VALUE : 0;
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        
    }

}
