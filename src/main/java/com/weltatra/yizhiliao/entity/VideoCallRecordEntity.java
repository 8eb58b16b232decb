package com.weltatra.yizhiliao.entity;

/**
 * A video call not yet reported to the server, kept in the "chat_record" preference.
 */
public class VideoCallRecordEntity {

	private int channelId;
	/** In ms. */
	private int duration;
	/** Epoch ms. */
	private long endedAt;

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getEndedAt() {
		return endedAt;
	}

	public void setEndedAt(long endedAt) {
		this.endedAt = endedAt;
	}
}
