package com.weltatra.yizhiliao.entity;

/**
 * One key/value pair of a JSON request body.
 */
public class Params {

	private String key;
	private String values;

	public Params(String key, String values) {
		this.key = key;
		this.values = values;
	}

	public String getKey() {
		return key;
	}

	public String getValues() {
		return values;
	}
}
