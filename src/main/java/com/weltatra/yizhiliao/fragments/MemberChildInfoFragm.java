/*
 * Shows a Broadcaster's nickname, uid, age and charge as one formatted string in a text view.
 * setBroadcaster keeps the member and fills the view at once when the view exists and the fragment
 * is added. Otherwise loadData later repeats the call with the kept member.
 */
package com.weltatra.yizhiliao.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.util.AppConfig;

/**
 * A member's details: nickname, id, age and price.
 */
public class MemberChildInfoFragm extends BaseV4Fragment {

	private Broadcaster broadcaster;
	private TextView infoTv;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_member_info;
	}

	@Override
	protected void initViews(View convertView, Bundle savedInstanceState) {
		infoTv = (TextView) convertView.findViewById(R.id.info_text);
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void loadData() {
		setBroadcaster(broadcaster);
	}

	/** Shows the member now, or once the view is made. */
	public void setBroadcaster(Broadcaster broadcaster) {
		this.broadcaster = broadcaster;
		// The member is stored before this check, so an early return still lets loadData show it
		// later.
		if (broadcaster == null || infoTv == null || !isAdded()) {
			return;
		}
		String birthday = broadcaster.getBirthday();
		// The birthday is a number string passed to AppConfig.getAge; an empty or null one shows
		// an empty age, while a non-numeric one makes Long.valueOf throw NumberFormatException.
		String age = TextUtils.isEmpty(birthday) ? "" : String.valueOf(AppConfig.getAge(Long.valueOf(birthday)));
		infoTv.setText(getString(R.string.member_info, broadcaster.getNickname(), broadcaster.getUid(), age, broadcaster.getBroadcasterCharge()));
	}
}
