package com.weltatra.yizhiliao.entity;

/**
 * Where an upload goes in the file storage.
 */
public class AliyunKey {

	/** The remote folder; files go under "<path>/auth/". */
	private String path;

	public String getPath() {
		return path;
	}
}
