/*
 * Binds categories to grid cells that show a rounded icon and a localized name. Most icons are
 * bound directly by ImageLoader.displayImage. For a category whose desc is "1", the image is
 * fetched with loadImage, shrunk, and given the special offer badge along its bottom by
 * scaleBitmap and overlayBitmap before it is set. The name comes from the category's dialect list,
 * parsed from its JSON string when needed, and is written back into the category.
 */
package com.raltetec.globalcard.moudle.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.common.views.roundedImaageView.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FCategoryInfoAdapter extends BaseAdapter {

	public enum ExampleType {
		DEFAULT,
		OVAL,
		SELECT_CORNERS,
		BACKGROUND
	}

	/**
	 * The bg_default placeholder covers loading, an empty URI and failure for icons bound through
	 * displayImage.
	 */
	final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_default)
			.showImageForEmptyUri(R.drawable.bg_default)
			.showImageOnFail(R.drawable.bg_default).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	Context context;
	private LayoutInflater inflater;
	List<SboCategoryInfo> categories = new ArrayList<SboCategoryInfo>();

	/**
	 * Stretches origin to exactly newWidth by newHeight, scaling each axis on its own. Going from
	 * 200x100 to 100x50 gives factors 0.5 and 0.5; when the factors differ, the aspect ratio is
	 * not kept.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = ((float) newWidth) / width;// 计算缩放比例
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
	}

	public FCategoryInfoAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setCategories(List<SboCategoryInfo> categories) {
		this.categories = categories;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list gives a null item instead of an exception.
		return categories == null ? null : categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Draws bmp2 centered at the bottom of a copy of bmp1
	private Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
				bmp1.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		// A 100x100 base with a 90x30 badge puts the badge at x = 50 - 45 = 5 and y = 100 - 30 =
		// 70.
		canvas.drawBitmap(bmp2, bmp1.getWidth() / 2 - bmp2.getWidth() / 2,
				bmp1.getHeight() - bmp2.getHeight(), null);
		return bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			convertView = inflater.inflate(R.layout.item_home_gridview, null);
			holder.icon = (RoundedImageView) convertView
					.findViewById(R.id.item_categoryinfo_iv_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_categoryinfo_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		final SboCategoryInfo category = categories.get(position);
		final ImageView icon = holder.icon;
		// Set before any load starts, because the callbacks below read it to tell whether this
		// cell still shows this category.
		icon.setTag(category);
		if (category != null) {

			// Categories whose desc is "1" get the offer badge drawn into the image. The bitmap is
			// loaded with loadImage and composed here, instead of letting displayImage bind it.
			// The callbacks set the result on the icon captured at bind time, unless the row has
			// since been bound to another category.
			if ("1".equals(category.desc)) {

				try {

					ImageLoader.getInstance().loadImage(category.filepath,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view,
											failReason);
									// On failure, the full-size default image gets the badge
									// scaled to 306x78.
									Bitmap b = BitmapFactory.decodeResource(
											context.getResources(),
											R.drawable.bg_default);
									Bitmap ss = scaleBitmap(BitmapFactory
											.decodeResource(
													context.getResources(),
													R.drawable.icon_special_offer_h),
													306, 78);
									Bitmap rb = overlayBitmap(b, ss);
									if (icon.getTag() == category) {
										icon.setImageBitmap(rb);
									}
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									Bitmap ss = BitmapFactory.decodeResource(
											context.getResources(),
											R.drawable.icon_special_offer_h);
									// Each side is capped at 100 on its own, so a 300x150 image
									// becomes 100x100 and an 80x200 image becomes 80x100.
									int w = loadedImage.getWidth() > 100 ? 100 : loadedImage.getWidth();
									int h = loadedImage.getHeight() > 100 ? 100 : loadedImage.getHeight();
									Bitmap b = scaleBitmap(loadedImage, w, h);
									// The badge is scaled to 90x30 to fit across the capped image.
									Bitmap sb = scaleBitmap(ss, 90, 30);
									Bitmap rb = overlayBitmap(b, sb);
									if (icon.getTag() == category) {
										icon.setImageBitmap(rb);
									}

								}
							});
				} catch (Exception e) {
					// If starting the load throws, the badged default image is set right away in
					// this call, without the tag check.
					Bitmap b = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.bg_default);
					Bitmap ss = scaleBitmap(BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.icon_special_offer_h), 306, 78);
					Bitmap rb = overlayBitmap(b, ss);
					icon.setImageBitmap(rb);
				}

			} else {
				ImageLoader.getInstance().displayImage(category.filepath,
						holder.icon, displayOptions);
			}
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Name text is only set when the category already has a non-empty name.
			if (!TextUtils.isEmpty(category.name)) {
				List<DialectInfo> langList = null;
				// The dialect list is parsed from nameInfoString only when no parsed list exists.
				// It is stored on the category so later binds skip the parse.
				if ((category.nameInfo == null || category.nameInfo.size() == 0)
						&& !TextUtils.isEmpty(category.nameInfoString)) {
					Gson gson = new Gson();
					langList = gson.fromJson(category.nameInfoString,
							new TypeToken<List<DialectInfo>>() {
							}.getType());
					category.nameInfo = langList;
				}
				String localName = LocaleUtils
						.getDialectValue(context, category.nameInfo);
				holder.name.setText(LocaleUtils.getDialectValue(context,
						category.nameInfo));
				// The resolved text replaces category.name, so the category's name is the
				// localized value after this bind.
				category.name = localName;
			}
		}
		return convertView;
	}

	class CategoryViewHolder {
		RoundedImageView icon;
		TextView name;
	}

}
