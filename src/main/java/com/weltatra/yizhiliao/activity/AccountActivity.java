/*
 * Shows the diamond balance and a list of diamond packages, and starts a store purchase when a
 * package is tapped. onCreate uses the balance from the launching intent, or else asks the server
 * for the own info and shows its deposit. The package strings both fill the list and serve as
 * product ids, so a tapped position maps straight onto the array. The purchase result comes back
 * through onPurchaseResult and shows only as a toast.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.util.JsonUtil;

import billing.Billing;

/**
 * Buying diamonds: the balance handed over in "intend_data" ("0" when the caller had none at
 * hand, then the own balance as the server has it) and the diamond packages, bought through the
 * store's billing.
 */
public class AccountActivity extends Activity implements AdapterView.OnItemClickListener, Billing.PurchaseListener {

	/**
	 * Read in onCreate before the click listener is set, so onItemClick can always index it by
	 * list position.
	 */
	private String[] packages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		String balance = getIntent().getStringExtra("intend_data");
		// A missing, empty or "0" extra falls through to the server lookup; a value such as "250"
		// is shown at once with no request.
		if (TextUtils.isEmpty(balance) || "0".equals(balance)) {
			ApiClient.getInstance().requestMyInfo(new HttpCallback() {
				@Override
				public void onSuccess(String result) {
					BroadcasterInfoResult info = JsonUtil.fromJson(result, BroadcasterInfoResult.class);
					if (info != null && info.getResult() == 0) {
						showBalance(String.valueOf(info.getData().getDeposit()));
					}
				}
			});
		} else {
			showBalance(balance);
		}
		packages = getResources().getStringArray(R.array.diamond_packages);
		ListView listView = (ListView) findViewById(R.id.account_list);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packages));
		listView.setOnItemClickListener(this);
	}

	private void showBalance(String balance) {
		((TextView) findViewById(R.id.account_balance)).setText(getString(R.string.account_balance, balance));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Billing.purchase(packages[position], this);
	}

	@Override
	public void onPurchaseResult(String product, boolean paid) {
		Toast.makeText(this, paid ? R.string.pay_done : R.string.pay_not_done, Toast.LENGTH_SHORT).show();
	}
}
