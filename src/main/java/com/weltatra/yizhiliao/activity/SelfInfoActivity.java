/*
 * Shows the own-details fragment as the screen's whole content.
 */
package com.weltatra.yizhiliao.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltatra.yizhiliao.fragments.SelfChildInfoFragment;

/**
 * The own details on a screen of their own.
 */
public class SelfInfoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on first creation; on restore the fragment manager brings it back, so adding
		// it again would stack two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SelfChildInfoFragment()).commit();
		}
	}
}
