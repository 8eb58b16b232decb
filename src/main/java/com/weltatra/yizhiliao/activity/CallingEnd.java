package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.util.ImageLoader;

/**
 * The call summary as the call screen hands it over: the call time and, for an authed user
 * ("calltype" 2), the gift and total candy, otherwise the peer and the diamonds spent.
 */
public class CallingEnd extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling_end);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.end_time)).setText(getString(R.string.call_end_time, intent.getStringExtra("calltime")));
		TextView figuresTv = (TextView) findViewById(R.id.end_figures);
		if (intent.getIntExtra("calltype", 0) == 2) {
			figuresTv.setText(getString(R.string.call_end_candy, intent.getIntExtra("giftCandy", 0), intent.getIntExtra("allCandy", 0)));
		} else {
			((TextView) findViewById(R.id.end_name)).setText(intent.getStringExtra("nickname"));
			ImageLoader.load(this, intent.getStringExtra("portrait"), (ImageView) findViewById(R.id.end_portrait));
			figuresTv.setText(getString(R.string.call_end_diamonds, intent.getIntExtra("diamonds", 0)));
		}
		findViewById(R.id.end_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
