package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;

import com.weltatra.yizhiliao.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Random;

/**
 * App-wide state and the small formatting helpers of chats and calls.
 */
public class AppConfig {

	/** When set, sent as the "appkey" header instead of the stored apikey. */
	public static String appKey = "";
	/** The uid of the chat on screen, "" when none. */
	public static String currentChatUid = "";
	/** Push payload waiting for the main screen. */
	public static String pendingData;
	/** Where cropped chat pictures are written. */
	public static String imageDir = getFilePath("images");

	/** Messages closer than this share one timestamp header. */
	private static final long SAME_TIME_MS = 5 * 60 * 1000;
	/** Active within this long counts as online. */
	private static final long ONLINE_MS = 5 * 60 * 1000;

	private static final Random random = new Random();

	/** The server country picked from the locale (1 Indonesia, 2 Arabic) is the app language. */
	public static void setCountry(int country) {
		PrefsUtil.getInstance().putInt("language", country);
	}

	/** The absolute path of {@code fileName} in the app's files directory. */
	public static String getFilePath(String fileName) {
		return new File(MyApplication.getInstance().getFilesDir(), fileName).getAbsolutePath();
	}

	/** A chat timestamp: the time of day, with the date when it is not today. */
	public static String formatTime(Context context, long ms) {
		int flags = DateUtils.FORMAT_SHOW_TIME;
		if (!DateUtils.isToday(ms)) {
			flags |= DateUtils.FORMAT_SHOW_DATE;
		}
		return DateUtils.formatDateTime(context, ms, flags);
	}

	public static boolean isSameTime(long time1, long time2) {
		return Math.abs(time1 - time2) < SAME_TIME_MS;
	}

	/** A call clock, "mm:ss". */
	public static String formatTime(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static String formatCallTime(int seconds) {
		return formatTime(seconds);
	}

	/** Remaining call time given in minutes, as "mm:ss". */
	public static String formatRemainTime(int minutes) {
		return formatTime(minutes * 60);
	}

	public static String formatSustainTime(int minutes) {
		return formatRemainTime(minutes);
	}

	/** "-1" when the user was active in the last minutes (online), else when last seen. */
	public static String formatActiveTime(Context context, long lastActiveAt) {
		if (System.currentTimeMillis() - lastActiveAt < ONLINE_MS) {
			return "-1";
		}
		return formatTime(context, lastActiveAt);
	}

	/** Whole years since the birthday. */
	public static int getAge(long birthdayMs) {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthdayMs);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int monthDiff = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		if (monthDiff < 0 || monthDiff == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return age;
	}

	/** The month, 0 for January. */
	public static int getMonth(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.MONTH);
	}

	public static int getDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** A random number from min to max, both included. */
	public static int randomInt(int max, int min) {
		return min + random.nextInt(max - min + 1);
	}

	/** The bitmap as PNG bytes. */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
