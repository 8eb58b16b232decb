/*
 * Adds a visible self-check entry to the video grid; tapping it opens VideoAutenActivity.
 */
package com.weltatra.yizhiliao.fragments;

import android.os.Bundle;
import android.view.View;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.VideoAutenActivity;

/**
 * The own videos, with the entry to the video self-check.
 */
public class VideoGalleryFragment extends VideoFragment {

	@Override
	protected void initViews(View convertView, Bundle savedInstanceState) {
		super.initViews(convertView, savedInstanceState);
		View authView = convertView.findViewById(R.id.gallery_auth);
		authView.setVisibility(View.VISIBLE);
		// The fragment itself is the listener, so the onClick below serves this view.
		authView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		openActivity(VideoAutenActivity.class);
	}
}
