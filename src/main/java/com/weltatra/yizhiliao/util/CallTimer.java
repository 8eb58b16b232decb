package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * The ringback an outgoing call plays until the peer answers: a ring tone every few seconds
 * while the ringer is on.
 */
public class CallTimer {

	/** The outgoing-call ringback; the only sound there is. */
	private static final int TYPE_RINGBACK = 1;
	private static final int RING_MS = 1500;
	private static final int PERIOD_MS = 4000;

	private final AudioManager audioManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ToneGenerator tone;
	/** Rings still to play; negative rings until stopped. */
	private int ringsLeft;

	private final Runnable ring = new Runnable() {
		@Override
		public void run() {
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				tone.startTone(ToneGenerator.TONE_SUP_RINGTONE, RING_MS);
			}
			if (ringsLeft > 0) {
				ringsLeft--;
			}
			if (ringsLeft != 0) {
				handler.postDelayed(this, PERIOD_MS);
			}
		}
	};

	public CallTimer(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Starts ringing.
	 *
	 * @param type 1, the ringback
	 * @param loop how many rings, -1 until {@link #stop}
	 */
	public void start(int type, int loop) {
		if (type != TYPE_RINGBACK) {
			return;
		}
		stop(type);
		tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
		ringsLeft = loop;
		handler.post(ring);
	}

	public void stop(int type) {
		if (type != TYPE_RINGBACK) {
			return;
		}
		handler.removeCallbacks(ring);
		if (tone != null) {
			tone.release();
			tone = null;
		}
	}
}
