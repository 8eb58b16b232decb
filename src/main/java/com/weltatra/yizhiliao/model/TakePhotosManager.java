package com.weltatra.yizhiliao.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.weltatra.yizhiliao.model.aliyun.AliyunManager;
import com.weltatra.yizhiliao.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the camera (request code 100) or the gallery (request code 200) as a file
 * of its own in AppConfig.imageDir, its name ending in the one given to initImageName, and uploads
 * pictures. The screen handles the activity result and reads the file through
 * getImagePath/getImageName or getFilePath.
 */
public class TakePhotosManager {

	private final Activity activity;
	private final Handler handler;
	private String imageName;

	/**
	 * @param handler gets the upload results: what 400 with "picpath" and "aliyunpath" (the
	 *                uploaded picture's URL), or what 40001 with "picpath"
	 */
	public TakePhotosManager(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** Each picture gets a file of its own: the time, then name. */
	public void initImageName(String name) {
		imageName = System.currentTimeMillis() + "_" + name;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImagePath() {
		return AppConfig.imageDir;
	}

	/**
	 * The camera writes the photo to getImagePath()/getImageName() through the app's file
	 * provider.
	 */
	public void takePhotoEvent(View v) {
		File file = new File(getImagePath(), imageName);
		file.getParentFile().mkdirs();
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, 100);
	}

	public void openGalleryEvent(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 200);
	}

	/**
	 * The file of a picked picture: a file Uri's own path, otherwise a copy of its content at
	 * getImagePath()/getImageName(); null when it cannot be read.
	 */
	public String getFilePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = new File(getImagePath(), imageName);
		file.getParentFile().mkdirs();
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
		     OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uploads the picture off the UI thread and reports to the handler.
	 */
	public void UploadImageAvatar(final String localPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = AliyunManager.upload(localPath, null);
				Message msg = handler.obtainMessage(url != null ? 400 : 40001);
				Bundle bundle = new Bundle();
				bundle.putString("picpath", localPath);
				if (url != null) {
					bundle.putString("aliyunpath", url);
				}
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}).start();
	}
}
