/*
 * Shows a Broadcaster's photos in a grid. setBroadcaster copies the list chosen by media() into
 * the adapter's backing list and refreshes the grid, and loadData repeats that with the kept
 * broadcaster. Subclasses override media() to show another list. setBroadcaster may run before
 * initViews has made the adapter: the list is filled then and appears once the adapter exists.
 */
package com.weltatra.yizhiliao.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.CommonViewHolder;
import com.weltatra.yizhiliao.adapter.SimpleListAdapter;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The own photos in a grid.
 */
public class GalleryFragment extends BaseV4Fragment {

	protected Broadcaster broadcaster;
	protected GridView gridView;
	/**
	 * The adapter is built on this very list, so it is cleared and refilled in place, never
	 * replaced.
	 */
	private final List<MediaEntity> media = new ArrayList<>();
	private SimpleListAdapter<MediaEntity> adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_gallery;
	}

	@Override
	protected void initViews(View convertView, Bundle savedInstanceState) {
		adapter = new SimpleListAdapter<MediaEntity>(getActivity(), media, R.layout.item_media) {
			@Override
			public void bindView(CommonViewHolder holder, MediaEntity item, int position) {
				ImageLoader.load(context, item.getUrl(), (ImageView) holder.getItemView());
			}
		};
		gridView = (GridView) convertView.findViewById(R.id.gallery_grid);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void loadData() {
		setBroadcaster(broadcaster);
	}

	public void setBroadcaster(Broadcaster broadcaster) {
		this.broadcaster = broadcaster;
		// Clearing first means a null broadcaster, or one whose media list is null, leaves the
		// grid empty.
		media.clear();
		if (broadcaster != null && media(broadcaster) != null) {
			media.addAll(media(broadcaster));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** The broadcaster's items this grid shows. */
	protected List<MediaEntity> media(Broadcaster broadcaster) {
		return broadcaster.getPhotos();
	}
}
