/*
 * Singleton facade whose three request methods each pass their arguments to the matching static
 * HttpUtil method and return its string result unchanged.
 */
package com.weltatra.yizhiliao.net;

/**
 * 网络管理类，直接组合调用 HttpUtil，
 */
public class HttpManager {

	private static HttpManager instance = new HttpManager();

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}

		return instance;
	}

	public String postJson(String url, String params) {
		return HttpUtil.postJson(url, params);
	}

	public String get(String url) {
		return HttpUtil.get(url);
	}

	public String uploadImage(String url, String file_path) {
		return HttpUtil.uploadImage(url, file_path);
	}

}
