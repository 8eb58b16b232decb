/*
 * Holds the upload key in data, beside BaseResult's code and message.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.AliyunKey;

/**
 * Where to upload files.
 */
public class StorageResult extends BaseResult {

	private AliyunKey data;

	public AliyunKey getData() {
		return data;
	}
}
