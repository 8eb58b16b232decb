package com.weltatra.yizhiliao.entity;

/**
 * One page of the profile's picture banner.
 */
public class BannersEntity {

	private String cover;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
