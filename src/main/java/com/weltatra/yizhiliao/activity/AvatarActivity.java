/*
 * Shows an avatar from a URL and lets the user pick a replacement from the gallery. A confirmed
 * pick hands the picture's content URI back as "intend_data" and closes the screen; a cancelled or
 * empty pick returns nothing and leaves the screen open.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.util.ImageLoader;

/**
 * Shows an avatar; another picture picked from the gallery is handed back as "intend_data".
 */
public class AvatarActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code of the gallery pick, checked in onActivityResult to tell that answer apart from
	 * any other.
	 */
	private static final int PICK_IMAGE = 1;

	public static void start(Fragment from, String imageUrl, int requestCode) {
		Intent intent = new Intent(from.getActivity(), AvatarActivity.class);
		intent.putExtra("intend_data", imageUrl);
		// Started through the fragment, so the result reaches that fragment's onActivityResult
		// under the caller's own request code.
		from.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar);
		ImageLoader.load(this, getIntent().getStringExtra("intend_data"), (ImageView) findViewById(R.id.avatar_img));
		findViewById(R.id.avatar_change).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			setResult(RESULT_OK, new Intent().putExtra("intend_data", data.getData().toString()));
			finish();
		}
	}
}
