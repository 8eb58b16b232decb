// Stand-in for the Agora video SDK's io.agora.rtc.IRtcEngineEventHandler (native SDK, not served
// here): the engine events an engine glue handles. Every event does nothing until overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

	/** One speaker's entry in onAudioVolumeIndication. */
	public static class AudioVolumeInfo {
		public int uid;
	}

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

	public void onUserJoined(int uid, int elapsed) {}

	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}

	/** reason 0: the user left the channel. */
	public void onUserOffline(int uid, int reason) {}

	/** Never sent here: the stand-in engine has no network to go bad. */
	public void onRemoteVideoStateChanged(int uid, int state) {}

	public void onError(int err) {}

	public void onConnectionLost() {}

	public void onTokenPrivilegeWillExpire(String token) {}

	public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
}
