package com.weltatra.yizhiliao.entity;

/**
 * The part of a profile kept in the local store for chat lists: uid, nickname and portrait.
 */
public class SimpleBroadcaster {

	private String uid;
	private String nickname;
	private String portrait;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
