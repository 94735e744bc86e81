/*
 * Receives a sync task's outcome: failure text, or the response.
 */
package cn.ac.ia.iot.healthlibrary.network;

/**
 * 同步任务的回调，在主线程执行
 */
public interface SyncMonitor {
    void onFailed(String info);

    void onSuccess(Response response);
}
