package com.weltatra.yizhiliao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile (an anchor's or the own one), as the server sends it. Travels in intents.
 */
public class Broadcaster implements Serializable {

	private String uid;
	private String nickname;
	private String portrait;
	/** Diamond balance. */
	private int deposit;
	/** 2: an authenticated anchor. */
	private int auth;
	/** 2: busy. */
	private int state;
	/** Per-minute call price in diamonds, 0 for none. */
	private int charge;
	/** 1: VIP. */
	private int isValid;
	private int level;
	/** 1: liked by the own user. */
	private int like;
	private int likeCount;
	/** Epoch ms, as a string. */
	private String birthday;
	/** Price description text. */
	private String broadcasterCharge;
	private List<MediaEntity> photos;
	private List<MediaEntity> videos;
	private int videoCount;
	private List<LeaderboardArr> leaderboardArrs;
	/** Epoch ms of the last activity. */
	private long lastActiveAt;
	/** Do not disturb. */
	private boolean dnd;
	/** The creator's price discount applies. */
	private boolean created;

	/** The per-minute price {@code charge} as a decimal string, "" when there is none. */
	public String getChargeValues(int charge) {
		return charge > 0 ? String.valueOf(charge) : "";
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public int getDeposit() {
		return deposit;
	}

	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}

	public int getAuth() {
		return auth;
	}

	public int getState() {
		return state;
	}

	public int getCharge() {
		return charge;
	}

	public int getIsValid() {
		return isValid;
	}

	public int getLevel() {
		return level;
	}

	public int getLike() {
		return like;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getBroadcasterCharge() {
		return broadcasterCharge;
	}

	public List<MediaEntity> getPhotos() {
		return photos;
	}

	public List<MediaEntity> getVideos() {
		return videos;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public List<LeaderboardArr> getLeaderboardArrs() {
		return leaderboardArrs;
	}

	public long getLastActiveAt() {
		return lastActiveAt;
	}

	public boolean isDND() {
		return dnd;
	}

	public boolean isCreated() {
		return created;
	}
}
