// Stand-in for the Agora video SDK's io.agora.rtc.video.VideoCanvas (native SDK, not served here):
// where one user's video is drawn.
package io.agora.rtc.video;

import android.view.SurfaceView;

public class VideoCanvas {

	public SurfaceView view;
	public int renderMode;
	public int uid;

	public VideoCanvas(SurfaceView view, int renderMode, int uid) {
		this.view = view;
		this.renderMode = renderMode;
		this.uid = uid;
	}
}
