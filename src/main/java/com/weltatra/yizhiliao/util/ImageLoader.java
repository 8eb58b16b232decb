package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Pictures by URL or file path into ImageViews, through Glide.
 */
public class ImageLoader {

	/** The style that crops the picture to fill the view (full-screen backgrounds). */
	private static final int STYLE_CROP = 1;

	public static void load(Context context, String url, ImageView view) {
		Glide.with(context).load(url).into(view);
	}

	public static void display(Context context, String url, ImageView view) {
		load(context, url, view);
	}

	public static void loadImage(Context context, String url, ImageView view) {
		load(context, url, view);
	}

	/** With a placeholder shown while loading and on failure. */
	public static void load(Context context, String url, ImageView view, int placeholder) {
		Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
	}

	/**
	 * With a placeholder; style 1 crops the picture to fill the view, any other style (4 for chat
	 * pictures) fits it whole.
	 */
	public static void load(Context context, String url, int style, ImageView view, int placeholder) {
		DrawableRequestBuilder<String> request = Glide.with(context).load(url).placeholder(placeholder).error(placeholder);
		if (style == STYLE_CROP) {
			request.centerCrop();
		} else {
			request.fitCenter();
		}
		request.into(view);
	}

	/** Blurred, for backgrounds. */
	public static void loadBlur(Context context, String url, ImageView view) {
		Glide.with(context).load(url).bitmapTransform(new Blur(context)).into(view);
	}

	/** Blurs by shrinking the picture to 1/16 and stretching it back with filtering. */
	private static class Blur extends BitmapTransformation {

		private static final int FACTOR = 16;

		Blur(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
			Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / FACTOR),
					Math.max(1, source.getHeight() / FACTOR), true);
			Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
			small.recycle();
			return blurred;
		}

		@Override
		public String getId() {
			return "blur" + FACTOR;
		}
	}
}
