/*
 * Decorates an OkHttp body so that reading it drives progress: type and length pass straight
 * through, and source() returns one counting stream. Each read adds its byte count to a running
 * total and calls onLoading with it, on whichever thread consumes the body.
 */
package com.zaltalix.udt.netcheck;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports each read to the callback as (content length, bytes so far).
 */
public class DownloadResponseBody<T> extends ResponseBody {

    private final ResponseBody mBody;
    private final DownloadCallback<T> mCallback;
    private BufferedSource mSource;

    public DownloadResponseBody(ResponseBody body, DownloadCallback<T> callback) {
        mBody = body;
        mCallback = callback;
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
        // Built once and reused, so the running total is kept across source() calls.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                private long mRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // -1 marks the end of the stream and is neither added nor reported.
                    if (read != -1) {
                        mRead += read;
                        mCallback.onLoading(contentLength(), mRead);
                    }
                    return read;
                }
            });
        }
        return mSource;
    }
}
