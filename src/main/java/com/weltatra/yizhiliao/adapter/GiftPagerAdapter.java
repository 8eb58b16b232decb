/*
 * Hands a ViewPager a fixed list of prebuilt page views. instantiateItem attaches the view at a
 * position to the container and returns that same view as the page's key, so isViewFromObject can
 * match by identity and destroyItem can detach it again.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over prebuilt views, one gift grid per page.
 */
public class GiftPagerAdapter extends PagerAdapter {

	private final List<View> pages;

	public GiftPagerAdapter(List<View> pages, Context context) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
