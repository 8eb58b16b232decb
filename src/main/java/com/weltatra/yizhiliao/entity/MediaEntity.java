package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

/**
 * One photo or video of a profile.
 */
public class MediaEntity implements Serializable {

	private String url;
	/** The featured video. */
	private boolean selected;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSelected() {
		return selected;
	}
}
