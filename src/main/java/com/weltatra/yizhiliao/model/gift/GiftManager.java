package com.weltatra.yizhiliao.model.gift;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.GiftPagerAdapter;
import com.weltatra.yizhiliao.adapter.PagedGiftAdapter;
import com.weltatra.yizhiliao.entity.Gifts;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the gift panel of a screen: the gifts in pages of eight, one dot per page, and the tapped
 * gift highlighted and handed to the listener.
 */
public class GiftManager {

	private static final int PAGE_SIZE = 8;

	private Activity activity;
	private ViewPager pager;
	private LinearLayout dots;
	private PagedGiftAdapter[] adapters;
	private iGridViewClickListener listener;

	public GiftManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The balance and charge views are filled and wired by the screen itself.
	 */
	public void setLayoutResource(ViewPager pager, LinearLayout dots, TextView balanceTv, TextView chargeTv) {
		this.pager = pager;
		this.dots = dots;
	}

	/**
	 * Rebuilds every page, so it can be called again with a new list.
	 */
	public void setGiftsData(final List<Gifts> gifts) {
		if (activity == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		int pageCount = (gifts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		adapters = new PagedGiftAdapter[pageCount];
		List<View> pages = new ArrayList<>();
		for (int i = 0; i < pageCount; i++) {
			GridView grid = (GridView) inflater.inflate(R.layout.bottom_gift_gridview, pager, false);
			adapters[i] = new PagedGiftAdapter(activity, gifts, i);
			grid.setAdapter(adapters[i]);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item id is the index in the whole list.
					for (PagedGiftAdapter adapter : adapters) {
						adapter.setSelectedPosition((int) id);
						adapter.notifyDataSetChanged();
					}
					if (listener != null) {
						listener.GridViewClickEvent(gifts.get((int) id));
					}
				}
			});
			pages.add(grid);
		}
		pager.setAdapter(new GiftPagerAdapter(pages, activity));
		initDots(inflater, pageCount);
	}

	private void initDots(LayoutInflater inflater, int pageCount) {
		dots.removeAllViews();
		// A single page needs no dots.
		if (pageCount < 2) {
			return;
		}
		for (int i = 0; i < pageCount; i++) {
			dots.addView(inflater.inflate(R.layout.dot, dots, false));
		}
		selectDot(0);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	private void selectDot(int page) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(i == page ? R.mipmap.icon_dot_select : R.mipmap.icon_dot_normal);
		}
	}

	public void setiGridViewClickListener(iGridViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Called when the screen goes: later taps and data are ignored.
	 */
	public void release() {
		listener = null;
		activity = null;
	}

	public interface iGridViewClickListener {
		void GridViewClickEvent(Gifts gift);
	}
}
