/*
 * doSync returns as soon as the request is queued; OkHttp's callback thread reads the body through
 * ProgressResponseBody, and every outcome is posted through one main-looper Handler.
 */
package cn.ac.ia.iot.healthlibrary.network.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.ac.ia.iot.healthlibrary.network.ProgressResponseBody;
import cn.ac.ia.iot.healthlibrary.network.Response;
import cn.ac.ia.iot.healthlibrary.network.SyncMonitor;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Downloads the file at uri on a background thread. Progress goes to params "LISTENER" (a
 * ProgressResponseBody.ProgressListener); the downloaded body, already in memory, or the failure
 * reaches the monitor. Every callback runs on the main thread.
 */
public class SimpleDownLoadFromUriSyncServer {

    public void doSync(Context context, String uri, Map<String, Object> params, final SyncMonitor monitor) throws IOException {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Only the params key LISTENER is read, and its value is cast to ProgressListener.
        final ProgressResponseBody.ProgressListener listener = (ProgressResponseBody.ProgressListener) params.get("LISTENER");
        new OkHttpClient().newCall(new Request.Builder().url(uri).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(() -> monitor.onFailed(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // A non-2xx status fails with text such as HTTP 404, and the response is closed
                // because its body is never read.
                if (!response.isSuccessful()) {
                    final String info = "HTTP " + response.code();
                    response.close();
                    mainHandler.post(() -> monitor.onFailed(info));
                    return;
                }
                ResponseBody body = new ProgressResponseBody(response.body(), (bytesRead, contentLength, done) ->
                        mainHandler.post(() -> listener.onProgress(bytesRead, contentLength, done)));
                // bytes() drains the whole stream, which fires the progress callbacks, and the
                // copy built from those bytes can be read after the connection is gone.
                final ResponseBody loaded = ResponseBody.create(body.contentType(), body.bytes());
                mainHandler.post(() -> monitor.onSuccess(new Response(loaded)));
            }
        });
    }
}
