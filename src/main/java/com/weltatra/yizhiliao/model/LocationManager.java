package com.weltatra.yizhiliao.model;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the province list (R.array.provinces) for showing where a user is.
 */
public class LocationManager {

	private static final LocationManager instance = new LocationManager();

	private List<String> provinces;

	public static LocationManager getInstance() {
		return instance;
	}

	/**
	 * Reads the provinces once; later calls keep the list already read.
	 */
	public void readProvinceData() {
		if (provinces == null) {
			provinces = Arrays.asList(MyApplication.getInstance().getResources().getStringArray(R.array.provinces));
		}
	}
}
