// Stand-in for Agora's YUV beauty plug-in, io.agora.videoprp.AgoraYuvEnhancer (native, not
// runnable here): it keeps its settings and whether it is processing; no frames pass through it.
package io.agora.videoprp;

import android.content.Context;

public class AgoraYuvEnhancer {

	private float lighteningFactor;
	private float smoothnessFactor;
	private boolean processing;

	public AgoraYuvEnhancer(Context context) {
	}

	/** 0 - 1 */
	public void SetLighteningFactor(float factor) {
		lighteningFactor = factor;
	}

	/** 0 - 1 */
	public void SetSmoothnessFactor(float factor) {
		smoothnessFactor = factor;
	}

	public void StartPreProcess() {
		processing = true;
	}

	public void StopPreProcess() {
		processing = false;
	}
}
