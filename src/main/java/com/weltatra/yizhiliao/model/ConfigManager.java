package com.weltatra.yizhiliao.model;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.ApiUrls;

/**
 * Picks the API server per country.
 */
public class ConfigManager {

	/**
	 * Server URLs indexed by the "language" pref: 0 the default, 1 Indonesia, 2 Arabic.
	 */
	public static String[] chekUrls = MyApplication.getInstance().getResources().getStringArray(R.array.chek_urls);

	/**
	 * @param country 1 Indonesia, 2 Arabic
	 */
	public void setServerConfig(int country) {
		ApiUrls.setCheckUrl(chekUrls[country]);
	}
}
