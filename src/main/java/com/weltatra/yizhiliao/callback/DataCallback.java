package com.weltatra.yizhiliao.callback;

/**
 * 用来传递一些数据的回调
 */
public interface DataCallback {

    /**
     * 获取收到的数据
     */
    void onDataReceived(String dataJson, String dataTag);

}
