/*
 * Wraps an OkHttp response body so that each read of its source reports the running byte count,
 * the body's length and whether the end was reached to a ProgressListener, on the thread doing the
 * read.
 */
package cn.ac.ia.iot.healthlibrary.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the bytes read so far to the listener while the body is read.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody mBody;
    private final ProgressListener mListener;
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is made once and reused, so the running count spans all reads.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // End of stream returns -1, which adds nothing and sets done: reads of 8192,
                    // 8192 and 1616 followed by -1 report 8192, 16384, 18000 and then 18000 done.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    mListener.onProgress(totalBytesRead, contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return mSource;
    }

    public interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }
}
