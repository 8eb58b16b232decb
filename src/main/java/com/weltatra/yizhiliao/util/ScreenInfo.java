package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Screen size and device facts, read once by {@link #init(Context)} from MyApplication.
 * {@code width}/{@code height} and {@code screenWidth}/{@code screenHeight} are the same pixels.
 */
public class ScreenInfo {

	private static ScreenInfo instance;

	public int width;
	public int height;
	public int screenWidth;
	public int screenHeight;

	private final Context context;

	private ScreenInfo(Context context) {
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		width = screenWidth = metrics.widthPixels;
		height = screenHeight = metrics.heightPixels;
	}

	public static void init(Context context) {
		instance = new ScreenInfo(context.getApplicationContext());
	}

	public static ScreenInfo getInstance() {
		return instance;
	}

	/** "<package>/<version> (Android <release>; <model>)". */
	public String getUserAgent() {
		return context.getPackageName() + "/" + getVersionName() + " (Android " + Build.VERSION.RELEASE
				+ "; " + Build.MODEL + ")";
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A manifest meta-data value of the application. */
	public String getMetaData(String key) throws PackageManager.NameNotFoundException {
		return context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString(key);
	}

	/** The versionName of the manifest, "" when it can't be read. */
	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
