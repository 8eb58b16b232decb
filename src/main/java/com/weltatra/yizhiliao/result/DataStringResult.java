package com.weltatra.yizhiliao.result;

/**
 * The answer to submitting the authentication video: result code and message.
 */
public class DataStringResult extends BaseResult {
}
