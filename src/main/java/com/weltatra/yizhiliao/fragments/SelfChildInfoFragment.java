package com.weltatra.yizhiliao.fragments;

import com.weltatra.yizhiliao.base.MyApplication;

/**
 * The own details, from the stored own profile.
 */
public class SelfChildInfoFragment extends MemberChildInfoFragm {

	public void refresh() {
		setBroadcaster(MyApplication.getBroadcaster());
	}

	@Override
	protected void loadData() {
		refresh();
	}
}
