package io.agora.openvcall.model;

public class ConstantApp {

	/**
	 * Video profiles for RtcEngine.setVideoProfile, smallest first: 120p, 180p, 240p, 360p, 480p,
	 * 720p.
	 */
	public static final int[] VIDEO_PROFILES = {0, 10, 20, 30, 40, 50};
}
