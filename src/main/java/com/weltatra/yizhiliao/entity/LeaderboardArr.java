package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

/**
 * One entry of a profile's gift ranking.
 */
public class LeaderboardArr implements Serializable {

	private String portrait;

	public String getPortrait() {
		return portrait;
	}
}
