package io.agora.openvcall.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.weltatra.yizhiliao.util.PrefsUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The app's one video engine and what the call screens do with it. The engine calls are made on
 * the caller's thread; the engine answers later on a thread of its own, through the
 * MyEngineEventHandler.
 */
public class WorkerThread {

	private final Context context;
	private final EngineConfig engineConfig = new EngineConfig();
	private final MyEngineEventHandler eventHandler = new MyEngineEventHandler();
	private RtcEngine rtcEngine;

	public WorkerThread(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Made on first use, with the app id MyApplication stores under "AGORA_APPID".
	 */
	public RtcEngine getRtcEngine() {
		if (rtcEngine == null) {
			rtcEngine = RtcEngine.create(context, PrefsUtil.getInstance().getString("AGORA_APPID"),
					eventHandler.rtcEventHandler);
		}
		return rtcEngine;
	}

	public EngineConfig getEngineConfig() {
		return engineConfig;
	}

	public MyEngineEventHandler eventHandler() {
		return eventHandler;
	}

	/**
	 * Turns video on at the given profile. An empty key means no encryption, whatever the mode,
	 * and clears what an earlier call set.
	 */
	public void configEngine(int videoProfile, String encryptionKey, String encryptionMode) {
		RtcEngine engine = getRtcEngine();
		engine.enableVideo();
		engine.setVideoProfile(videoProfile, false);
		boolean encrypted = !TextUtils.isEmpty(encryptionKey);
		engine.setEncryptionSecret(encrypted ? encryptionKey : null);
		engine.setEncryptionMode(encrypted ? encryptionMode : null);
	}

	/**
	 * Joins with the key the call screen stored under the "joinKey" preference before joining.
	 */
	public void joinChannel(String channel, int uid) {
		getRtcEngine().joinChannel(PrefsUtil.getInstance().getString("joinKey"), channel, "", uid);
		engineConfig.mChannel = channel;
		engineConfig.mUid = uid;
	}

	/**
	 * The engine is in one channel at most, so it leaves that one.
	 */
	public void leaveChannel(String channel) {
		getRtcEngine().leaveChannel();
		engineConfig.mChannel = null;
	}

	public void preview(boolean start, SurfaceView view, int uid) {
		if (start) {
			getRtcEngine().setupLocalVideo(new VideoCanvas(view, 3, uid));
			getRtcEngine().startPreview();
		} else {
			getRtcEngine().stopPreview();
		}
	}
}
