/*
 * Shows banner covers in a ViewPager whose page count is the list size times LOOPS, so a position
 * maps to a cover by position modulo size. setList swaps the list, rebuilds one dot per cover,
 * jumps to the middle block and marks the first dot; onPageSelected keeps the dots in step. The
 * adapter does not register itself, so it must also be added as the pager's page-change listener
 * for the dots to move.
 */
package com.weltatra.yizhiliao.model.circlelibrary;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.BannersEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * An endless photo banner: the covers repeat LOOPS times and the pager starts in the middle, so
 * it scrolls both ways. The dots in indicators follow the page; clicks report the photo's index.
 */
public class LoopViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private static final int LOOPS = 1000;

	private final Context context;
	private final ViewPager pager;
	private final LinearLayout indicators;
	private final int itemWidth;
	private final int itemHeight;
	private List<BannersEntity> list = new ArrayList<>();
	private onContentClickListener listener;

	/**
	 * The pager is sized to itemWidth x itemHeight.
	 */
	public LoopViewPagerAdapter(Context context, ViewPager pager, LinearLayout indicators, int itemWidth, int itemHeight) {
		this.context = context;
		this.pager = pager;
		this.indicators = indicators;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		ViewGroup.LayoutParams params = pager.getLayoutParams();
		params.width = itemWidth;
		params.height = itemHeight;
		pager.setLayoutParams(params);
	}

	public void setList(List<BannersEntity> list) {
		this.list = list;
		notifyDataSetChanged();
		indicators.removeAllViews();
		// A single cover gets no dots, and selectDot then finds no children to mark.
		if (list.size() > 1) {
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < list.size(); i++) {
				indicators.addView(inflater.inflate(R.layout.dot, indicators, false));
			}
		}
		// This is the middle of the repeated range and a multiple of the size, so it shows cover
		// 0: with 3 covers, 3 * 500 = 1500 and 1500 % 3 = 0. With one cover the count is 1 and
		// this asks for item 500, which the pager clamps to 0.
		pager.setCurrentItem(list.size() * (LOOPS / 2), false);
		selectDot(0);
	}

	public void setOnContentClickListener(onContentClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Looping happens only with two or more covers; one cover is a single fixed page.
		return list.size() > 1 ? list.size() * LOOPS : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The index is captured by the click listener, so a click reports the cover's place in the
		// list, not the pager position.
		final int index = position % list.size();
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(context).load(list.get(index).getCover()).override(itemWidth, itemHeight).into(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v, index);
				}
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Every page is rebuilt after setList.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void onPageSelected(int position) {
		if (list.size() > 0) {
			// The size check avoids a modulo by zero when the list is empty.
			selectDot(position % list.size());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void selectDot(int index) {
		for (int i = 0; i < indicators.getChildCount(); i++) {
			indicators.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(i == index ? R.mipmap.icon_dot_select : R.mipmap.icon_dot_normal);
		}
	}

	public interface onContentClickListener {
		void onClick(View v, int position);
	}
}
