// Stand-in for PLDroidPlayer's video view, com.pili.pldroid.player.widget.PLVideoView (the library
// is not served), over android.widget.VideoView. The one-letter members are the library's own
// obfuscated names, kept as the project calls them.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pili.pldroid.player.f;
import com.pili.pldroid.player.g;
import com.pili.pldroid.player.j;

public class PLVideoView extends FrameLayout {

	/** setDisplayAspectRatio: 1 shows the whole video inside the view; 2 fills the view, cropping the video. */
	private static final int ASPECT_RATIO_PAVED_PARENT = 2;

	private final VideoView video;
	private int aspectRatio = 1;
	private int videoWidth;
	private int videoHeight;
	private View bufferingIndicator;
	private f completionListener;
	private j preparedListener;
	private g errorListener;
	private boolean prepared;
	private long openedAt;

	public PLVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		video = new VideoView(context);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		video.setOnPreparedListener(mp -> {
			prepared = true;
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			showBuffering(false);
			requestLayout();
			if (preparedListener != null) {
				preparedListener.a((int) (SystemClock.elapsedRealtime() - openedAt));
			}
		});
		video.setOnInfoListener((mp, what, extra) -> {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				showBuffering(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
			}
			return false;
		});
		video.setOnCompletionListener(mp -> {
			if (completionListener != null) {
				completionListener.a();
			}
		});
		// Unhandled errors fall through to VideoView's own error dialog.
		video.setOnErrorListener((mp, what, extra) -> {
			prepared = false;
			showBuffering(false);
			return errorListener != null && errorListener.a(what);
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// VideoView itself keeps the video inside its bounds; to fill the view it is measured larger
		// and the overflow is clipped.
		if (aspectRatio == ASPECT_RATIO_PAVED_PARENT && videoWidth > 0 && videoHeight > 0) {
			float scale = Math.max((float) getMeasuredWidth() / videoWidth, (float) getMeasuredHeight() / videoHeight);
			video.measure(MeasureSpec.makeMeasureSpec(Math.round(videoWidth * scale), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.round(videoHeight * scale), MeasureSpec.EXACTLY));
		}
	}

	public void setDisplayAspectRatio(int ratio) {
		aspectRatio = ratio;
		requestLayout();
	}

	/** Shown while the video opens or buffers. */
	public void setBufferingIndicator(View indicator) {
		bufferingIndicator = indicator;
	}

	private void showBuffering(boolean show) {
		if (bufferingIndicator != null) {
			bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnCompletionListener(f listener) {
		completionListener = listener;
	}

	public void setOnPreparedListener(j listener) {
		preparedListener = listener;
	}

	public void setOnErrorListener(g listener) {
		errorListener = listener;
	}

	/** Opens the video; it starts only on d(). */
	public void setVideoURI(Uri uri) {
		prepared = false;
		openedAt = SystemClock.elapsedRealtime();
		showBuffering(true);
		video.setVideoURI(uri);
	}

	public long getCurrentPosition() {
		return video.getCurrentPosition();
	}

	public long getDuration() {
		return video.getDuration();
	}

	/** Whether the video is open and ready to start or resume. */
	public boolean a() {
		return prepared;
	}

	/** Whether it is playing. */
	public boolean b() {
		return video.isPlaying();
	}

	/** Pauses. */
	public void c() {
		video.pause();
	}

	/** Starts, resumes, or after the end plays again from the start. */
	public void d() {
		video.start();
	}

	/** Stops and lets go of the video. */
	public void e() {
		prepared = false;
		showBuffering(false);
		video.stopPlayback();
	}
}
