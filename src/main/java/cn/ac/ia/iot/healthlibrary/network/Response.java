/*
 * Holds the response body that a sync task hands to SyncMonitor.onSuccess.
 */
package cn.ac.ia.iot.healthlibrary.network;

import okhttp3.ResponseBody;

/**
 * 同步任务的结果
 */
public class Response {
    private final ResponseBody body;

    public Response(ResponseBody body) {
        this.body = body;
    }

    public ResponseBody getBody() {
        return body;
    }
}
