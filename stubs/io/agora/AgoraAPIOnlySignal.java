// Stand-in for the Agora signalling SDK's client, io.agora.AgoraAPIOnlySignal (native, not served
// here). Clients in one process relay to each other by account; like the real service, every
// answer arrives later on the stand-in's own thread, never inside the call that asked; a log-in
// takes a round trip's time, as it does over the network.
// A client whose app id (given to getInstance) is empty, or differs from the one given to login2,
// cannot log in.
package io.agora;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AgoraAPIOnlySignal {

	/** Error codes handed to the callbacks. */
	private static final int LOGIN_FAILED = 1;
	private static final int PEER_OFFLINE = 2;
	private static final int NOT_LOGGED_IN = 3;
	private static final int KICKED = 4;
	private static final long LOGIN_ROUND_TRIP_MS = 100;

	private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "signal-stand-in");
		thread.setDaemon(true);
		return thread;
	});
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
	/** The clients logged in, by account; touched only on the service thread. */
	private static final Map<String, AgoraAPIOnlySignal> ONLINE = new HashMap<>();

	private final String appId;
	private final int fd = NEXT_ID.incrementAndGet();
	private volatile NativeAgoraAPI.CallBack callback = new NativeAgoraAPI.CallBack() {};
	private volatile String account;
	private int uid;

	private AgoraAPIOnlySignal(String appId) {
		this.appId = appId;
	}

	/** Each call gives a client of its own. */
	public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
		return new AgoraAPIOnlySignal(appId);
	}

	public void callbackSet(NativeAgoraAPI.CallBack callback) {
		this.callback = callback;
	}

	/** A uid of 0 lets the service pick one. */
	public void login2(String appId, String account, String token, int uid, String deviceId,
					   int retryTimeSec, int retryCount) {
		SERVICE.execute(() -> {
			try {
				Thread.sleep(LOGIN_ROUND_TRIP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (TextUtils.isEmpty(this.appId) || !this.appId.equals(appId) || TextUtils.isEmpty(account)) {
				callback.onLoginFailed(LOGIN_FAILED);
				return;
			}
			if (this.account != null) {
				ONLINE.remove(this.account);
			}
			// A second login to the same account puts the earlier client offline.
			AgoraAPIOnlySignal earlier = ONLINE.put(account, this);
			if (earlier != null && earlier != this) {
				earlier.account = null;
				earlier.callback.onLogout(KICKED);
			}
			this.uid = uid != 0 ? uid : NEXT_ID.incrementAndGet();
			this.account = account;
			callback.onLoginSuccess(this.uid, fd);
		});
	}

	public void logout() {
		SERVICE.execute(() -> {
			if (account == null) {
				return;
			}
			ONLINE.remove(account);
			account = null;
			callback.onLogout(0);
		});
	}

	/** 1 when logged in, else 0. */
	public int isOnline() {
		return account != null ? 1 : 0;
	}

	public void messageInstantSend(String account, int uid, String msg, String msgId) {
		SERVICE.execute(() -> {
			AgoraAPIOnlySignal peer = ONLINE.get(account);
			if (this.account == null || peer == null) {
				callback.onMessageSendError(msgId, this.account == null ? NOT_LOGGED_IN : PEER_OFFLINE);
				return;
			}
			peer.callback.onMessageInstantReceive(this.account, this.uid, msg);
			callback.onMessageSendSuccess(msgId);
		});
	}

	public void channelInviteUser(String channelID, String account, int uid) {
		SERVICE.execute(() -> {
			AgoraAPIOnlySignal peer = ONLINE.get(account);
			if (this.account == null || peer == null) {
				callback.onInviteFailed(channelID, account, uid,
						this.account == null ? NOT_LOGGED_IN : PEER_OFFLINE, "");
				return;
			}
			peer.callback.onInviteReceived(channelID, this.account, this.uid, "");
			callback.onInviteReceivedByPeer(channelID, account, peer.uid);
		});
	}

	public void channelInviteAccept(String channelID, String account, int uid, String extra) {
		SERVICE.execute(() -> {
			AgoraAPIOnlySignal peer = peer(account);
			if (peer != null) {
				peer.callback.onInviteAcceptedByPeer(channelID, this.account, this.uid, extra);
			}
		});
	}

	public void channelInviteRefuse(String channelID, String account, int uid, String extra) {
		SERVICE.execute(() -> {
			AgoraAPIOnlySignal peer = peer(account);
			if (peer != null) {
				peer.callback.onInviteRefusedByPeer(channelID, this.account, this.uid, extra);
			}
		});
	}

	public void channelInviteEnd(String channelID, String account, int uid) {
		SERVICE.execute(() -> {
			AgoraAPIOnlySignal peer = peer(account);
			if (peer == null) {
				return;
			}
			peer.callback.onInviteEndByPeer(channelID, this.account, this.uid, "");
			callback.onInviteEndByMyself(channelID, account, peer.uid);
		});
	}

	/** The client logged in as account, or null when it or this client is offline. */
	private AgoraAPIOnlySignal peer(String account) {
		return this.account == null ? null : ONLINE.get(account);
	}
}
