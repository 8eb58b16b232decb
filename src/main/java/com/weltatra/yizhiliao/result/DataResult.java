package com.weltatra.yizhiliao.result;

/**
 * The answer to submitting a phone number: only the result code is read.
 */
public class DataResult extends BaseResult {
}
