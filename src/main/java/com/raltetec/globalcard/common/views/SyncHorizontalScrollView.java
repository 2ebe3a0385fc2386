/*
 * A horizontal scroll view that shows or hides a left and a right arrow image by whether the
 * content is wider than the screen and how far it is scrolled. setup supplies content, arrows and
 * activity and reads the screen width; onScrollChanged and updateArrows then set arrow visibility,
 * skipping all work once the activity is finishing.
 */
package com.raltetec.globalcard.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View content;
	private ImageView leftArrow;
	private ImageView rightArrow;

	private int screenWidth = 0;
	private Activity activity;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setup must run first, since activity is dereferenced before content is checked. measure(0,0)
	 * uses unspecified specs on both axes, so getMeasuredWidth is the view's natural width.
	 */
	public void updateArrows() {
		if (!activity.isFinishing()) {
			if (content == null) {
				return;
			}

			measure(0,0);
			if (screenWidth >= getMeasuredWidth()) {
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.GONE);
			} else {
				if (getScrollX() == 0) {
					leftArrow.setVisibility(View.GONE);
					rightArrow.setVisibility(View.VISIBLE);
				} else if (getScrollX() == getMeasuredWidth() - screenWidth) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.GONE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Screen width is the default display's width in pixels, read through the activity window.
	 */
	public void setup(View content, ImageView leftArrow,
			ImageView rightArrow, Activity activity) {
		this.activity = activity;
		this.content = content;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;

		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!activity.isFinishing()) {
			if (content != null && rightArrow != null && leftArrow != null) {
				if (content.getWidth() <= screenWidth) {
					leftArrow.setVisibility(View.GONE);
					rightArrow.setVisibility(View.GONE);
				} else {
					// The left arrow hides at scroll 0 and the right arrow at the far end; 1500 px
					// of content on a 1080 px screen reaches the end at l = 420.
					if (l == 0) {
						leftArrow.setVisibility(View.GONE);
						rightArrow.setVisibility(View.VISIBLE);
					} else if (content.getWidth() - l == screenWidth) {
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.GONE);
					} else {
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
