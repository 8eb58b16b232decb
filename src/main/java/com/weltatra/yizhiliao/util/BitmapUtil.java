package com.weltatra.yizhiliao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reading pictures for sending, and writing them back as JPEGs of bounded size.
 */
public class BitmapUtil {

	/** Longest side of a picture read for sending. */
	private static final int MAX_SIDE = 1280;

	/** Decodes the picture file, scaled down by powers of two to at most MAX_SIDE a side; null if unreadable. */
	public static Bitmap readBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes the bitmap to {@code path} as a JPEG, lowering the quality until it fits in
	 * {@code maxKb} kilobytes (or the lowest quality is reached).
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int maxKb) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			out.writeTo(fos);
		}
		return true;
	}
}
