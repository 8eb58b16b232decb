/*
 * Reuses the photo grid for a broadcaster's video list. A tap opens VideoViewPlayActivity with the
 * tapped item's URL, an empty thumbnail and the whole broadcaster.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.MediaEntity;

import java.util.List;

/**
 * A member's videos in a grid; a tap plays one with the member's profile.
 */
public class VideoFragment extends GalleryFragment implements AdapterView.OnItemClickListener {

	/**
	 * The context argument is not read; each call returns a new fragment with no broadcaster set.
	 */
	public static VideoFragment newInstance(Context host) {
		return new VideoFragment();
	}

	@Override
	protected void setListeners() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected List<MediaEntity> media(Broadcaster broadcaster) {
		return broadcaster.getVideos();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
		// The item comes from the grid's adapter, that is, the media list at that position.
		intent.putExtra("intend_data", ((MediaEntity) parent.getItemAtPosition(position)).getUrl());
		intent.putExtra("thumbnail", "");
		intent.putExtra("broadcaster", broadcaster);
		startActivity(intent);
	}
}
