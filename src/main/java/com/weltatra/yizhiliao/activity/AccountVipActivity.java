/*
 * Builds one tappable row per VIP badge and starts a store purchase for the tapped row. The
 * product passed to billing is the row's shown label text, not an id, so changing the vip_level
 * string changes what is bought. The result shows only as a paid or not-paid toast.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatra.yizhiliao.R;

import billing.Billing;

/**
 * Buying VIP: the VIP levels with their badges, bought through the store's billing.
 */
public class AccountVipActivity extends Activity implements View.OnClickListener, Billing.PurchaseListener {

	/** The badges of VIP levels 1 and up, indexed by level - 1. */
	public static int[] levelIcons = {R.drawable.vip_level_1, R.drawable.vip_level_2, R.drawable.vip_level_3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_vip);
		LinearLayout levelsLayout = (LinearLayout) findViewById(R.id.vip_levels);
		// One row per entry of levelIcons, so adding a badge adds a level; labels count from 1,
		// e.g. index 2 is labelled level 3.
		for (int i = 0; i < levelIcons.length; i++) {
			TextView levelTv = (TextView) getLayoutInflater().inflate(R.layout.item_vip_level, levelsLayout, false);
			levelTv.setText(getString(R.string.vip_level, i + 1));
			levelTv.setCompoundDrawablesWithIntrinsicBounds(levelIcons[i], 0, 0, 0);
			levelTv.setOnClickListener(this);
			levelsLayout.addView(levelTv);
		}
	}

	@Override
	public void onClick(View v) {
		Billing.purchase(((TextView) v).getText().toString(), this);
	}

	@Override
	public void onPurchaseResult(String product, boolean paid) {
		Toast.makeText(this, paid ? R.string.pay_done : R.string.pay_not_done, Toast.LENGTH_SHORT).show();
	}
}
