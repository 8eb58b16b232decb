// Stand-in for the Agora video SDK's io.agora.rtc.RtcEngine (native, not runnable here). Engines
// in one process meet by channel name; like the real service, every event arrives later on the
// stand-in's own thread, never inside the call that asked. It has no camera: an engine that
// enabled video "sends" 640x360 frames (360x640 with the profile's width and height swapped), and
// only engines with the same encryption secret and mode decode each other's video.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RtcEngine {

	/** onError code for a join while already in a channel. */
	private static final int ERR_ALREADY_JOINED = 17;

	private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "rtc-stand-in");
		thread.setDaemon(true);
		return thread;
	});
	private static final AtomicInteger NEXT_UID = new AtomicInteger(10000);
	/** The engines in each channel; touched only on the service thread. */
	private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();

	private final IRtcEngineEventHandler handler;
	private String channel;
	private int uid;
	private long joinStartedAt;

	private volatile boolean videoEnabled;
	private volatile int videoProfile;
	private volatile boolean swapWidthAndHeight;
	private volatile String encryptionSecret;
	private volatile String encryptionMode;
	private volatile String token;
	private volatile boolean lastmileTest;
	private volatile boolean previewing;
	private volatile boolean frontCamera = true;
	private volatile VideoCanvas localCanvas;
	private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

	private RtcEngine(IRtcEngineEventHandler handler) {
		this.handler = handler;
	}

	/** Each call gives an engine of its own. */
	public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
		return new RtcEngine(handler);
	}

	public static SurfaceView CreateRendererView(Context context) {
		return new SurfaceView(context);
	}

	/** A uid of 0 lets the engine pick one; it is handed back in onJoinChannelSuccess. */
	public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
		this.token = token;
		long startedAt = System.currentTimeMillis();
		SERVICE.execute(() -> {
			if (channel != null) {
				handler.onError(ERR_ALREADY_JOINED);
				return;
			}
			channel = channelName;
			uid = optionalUid != 0 ? optionalUid : NEXT_UID.incrementAndGet();
			joinStartedAt = startedAt;
			List<RtcEngine> others = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
			handler.onJoinChannelSuccess(channelName, uid, elapsed());
			for (RtcEngine other : others) {
				other.handler.onUserJoined(uid, other.elapsed());
				other.receiveVideoOf(this);
				handler.onUserJoined(other.uid, elapsed());
				receiveVideoOf(other);
			}
			others.add(this);
		});
		return 0;
	}

	public int leaveChannel() {
		SERVICE.execute(() -> {
			if (channel == null) {
				return;
			}
			List<RtcEngine> others = CHANNELS.get(channel);
			others.remove(this);
			if (others.isEmpty()) {
				CHANNELS.remove(channel);
			}
			for (RtcEngine other : others) {
				other.handler.onUserOffline(uid, 0);
			}
			channel = null;
		});
		return 0;
	}

	private void receiveVideoOf(RtcEngine sender) {
		if (sender.videoEnabled && Objects.equals(encryptionSecret, sender.encryptionSecret)
				&& Objects.equals(encryptionMode, sender.encryptionMode)) {
			handler.onFirstRemoteVideoDecoded(sender.uid, sender.swapWidthAndHeight ? 360 : 640,
					sender.swapWidthAndHeight ? 640 : 360, elapsed());
		}
	}

	private int elapsed() {
		return (int) (System.currentTimeMillis() - joinStartedAt);
	}

	public int enableVideo() {
		videoEnabled = true;
		return 0;
	}

	public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
		this.videoProfile = profile;
		this.swapWidthAndHeight = swapWidthAndHeight;
		return 0;
	}

	public int setEncryptionSecret(String secret) {
		this.encryptionSecret = secret;
		return 0;
	}

	public int setEncryptionMode(String encryptionMode) {
		this.encryptionMode = encryptionMode;
		return 0;
	}

	public int renewToken(String token) {
		this.token = token;
		return 0;
	}

	public int enableLastmileTest() {
		lastmileTest = true;
		return 0;
	}

	public int setupLocalVideo(VideoCanvas local) {
		localCanvas = local;
		return 0;
	}

	public int setupRemoteVideo(VideoCanvas remote) {
		remoteCanvases.put(remote.uid, remote);
		return 0;
	}

	public int startPreview() {
		previewing = true;
		return 0;
	}

	public int stopPreview() {
		previewing = false;
		return 0;
	}

	public int switchCamera() {
		frontCamera = !frontCamera;
		return 0;
	}
}
