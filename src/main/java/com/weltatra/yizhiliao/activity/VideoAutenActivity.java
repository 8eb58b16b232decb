package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.util.AppConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start of the video self-check: record a video with the camera app and go on to upload it,
 * or first watch the demo video.
 */
public class VideoAutenActivity extends Activity {

	private static final int RECORD_VIDEO = 1;

	LinearLayout goAuthenLayout;
	ImageView imageview;
	RelativeLayout playLayout;
	ImageView top_bar_backImg;
	CardView middleCardView;
	ImageView tempImg;
	RelativeLayout bgLayout;
	TextView descTv;
	LinearLayout jumpLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_auten);
		ButterKnife.bind(this);
	}

	void goMediaRecorderActivity() {
		startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), RECORD_VIDEO);
	}

	/** Plays the sample video that SampleVideoTask copied from the assets. */
	void playDemoVideo() {
		Intent intent = new Intent(this, VideoViewPlayActivity.class);
		intent.putExtra("intend_data", AppConfig.getFilePath(getString(R.string.sample_video)));
		intent.putExtra("thumbnail", "");
		startActivity(intent);
	}

	/** Back and skip both leave the self-check. */
	void jumpEvent(View v) {
		finish();
	}

	/** The recorded video is copied into the app's files and handed to the upload screen. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != RECORD_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = AppConfig.getFilePath(System.currentTimeMillis() + ".mp4");
		try (InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(path)) {
			byte[] buf = new byte[8192];
			for (int len; (len = in.read(buf)) > 0; ) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		startActivity(new Intent(this, VideoUpLoadActivity.class).putExtra("intend_data", path));
		finish();
	}
}
