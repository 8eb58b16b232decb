package com.weltatra.web.http;

import java.util.Map;

/**
 * The answer of an asynchronous API request. onSuccess gets the raw response body; onFailure is
 * called when no answer came back, and does nothing unless overridden.
 */
public abstract class HttpCallback {

	public abstract void onSuccess(String result);

	public void onFailure(Map<String, ?> error) {
	}
}
