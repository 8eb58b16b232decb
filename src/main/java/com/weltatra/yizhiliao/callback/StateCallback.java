/*
 * Callback for reporting a numeric state, progress as a max and current value, and error codes.
 */
package com.weltatra.yizhiliao.callback;

public interface StateCallback {

    /**
     * 当状态变化时被调用
     */
    void onStateChanged(int state);

    /**
     * 进度变化被回调
     */
    void onProgressChanged(int max, int current);

    /**
     * 错误的时候被调用
     */
    void onErrorCode(int code);

}
