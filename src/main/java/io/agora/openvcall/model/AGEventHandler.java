package io.agora.openvcall.model;

/**
 * The video engine events a call screen receives once registered with
 * {@link MyEngineEventHandler#addEventHandler}. They arrive on the engine's own thread.
 */
public interface AGEventHandler {

	void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

	void onJoinChannelSuccess(String channel, int uid, int elapsed);

	void onUserOffline(int uid, int reason);

	void onRemoteVideoStateChanged(int uid);

	/**
	 * The other engine events, by type: 8 speaker volumes (data[0] the AudioVolumeInfo[], data[1]
	 * the total volume), 13 an engine error (data[0] the Integer code), 14 the connection is lost,
	 * 19 the join key is about to expire (data[0] the key).
	 */
	void onExtraCallback(int type, Object... data);
}
