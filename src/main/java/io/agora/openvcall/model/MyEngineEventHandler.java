/*
 * Fans the engine's callbacks out to AGEventHandler objects. WorkerThread hands rtcEventHandler to
 * the engine, which calls it on its own thread. Four events go to their matching methods. The
 * others go through relay as onExtraCallback with a type code.
 */
package io.agora.openvcall.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the video engine's events on to every registered AGEventHandler, on the engine's thread.
 */
public class MyEngineEventHandler {

	/** Registered from the UI thread while the engine thread walks it. */
	private final Set<AGEventHandler> handlers = new CopyOnWriteArraySet<>();

	/**
	 * Package-private; the tests reach it by reflection to play engine events.
	 */
	final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
		@Override
		public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
			for (AGEventHandler handler : handlers) {
				handler.onJoinChannelSuccess(channel, uid, elapsed);
			}
		}

		@Override
		public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
			for (AGEventHandler handler : handlers) {
				handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
			}
		}

		@Override
		public void onUserOffline(int uid, int reason) {
			for (AGEventHandler handler : handlers) {
				handler.onUserOffline(uid, reason);
			}
		}

		@Override
		public void onRemoteVideoStateChanged(int uid, int state) {
			// The state argument is dropped, so handlers can't tell one state change from another.
			for (AGEventHandler handler : handlers) {
				handler.onRemoteVideoStateChanged(uid);
			}
		}

		@Override
		public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
			// Both arguments are boxed into the varargs array: speakers at index 0, the volume as
			// an Integer at 1.
			relay(8, speakers, totalVolume);
		}

		@Override
		public void onError(int err) {
			relay(13, err);
		}

		@Override
		public void onConnectionLost() {
			// With no extra arguments, handlers receive an empty array, not null.
			relay(14);
		}

		@Override
		public void onTokenPrivilegeWillExpire(String token) {
			relay(19, token);
		}
	};

	/**
	 * Being a set, adding a handler twice has no effect, and the handler still gets each event
	 * once.
	 */
	public void addEventHandler(AGEventHandler handler) {
		handlers.add(handler);
	}

	public void removeEventHandler(AGEventHandler handler) {
		handlers.remove(handler);
	}

	private void relay(int type, Object... data) {
		for (AGEventHandler handler : handlers) {
			handler.onExtraCallback(type, data);
		}
	}
}
