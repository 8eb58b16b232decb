package com.weltatra.yizhiliao.result;

/**
 * A server answer: {@code result} (0 success, 8 balance too low, ...) and {@code message}.
 */
public class BaseResult {

	private int result;
	private String message;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
