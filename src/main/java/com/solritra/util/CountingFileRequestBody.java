/*
 * Streams a file as an OkHttp request body and reports the running byte count to the listener
 * after each chunk is written.
 */
package com.solritra.util;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file upload body that tells its listener how many bytes have been written so far.
 */
public class CountingFileRequestBody extends RequestBody {

    /**
     * At most this many bytes per read, so the listener fires about every 2 KiB; e.g. a 5,000-byte
     * file read in full steps reports 2048, 4096, then 5000.
     */
    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (Source source = Okio.source(file)) {
            // The count restarts from 0 whenever the body is written again.
            long total = 0;
            long read;
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                // Flushing before the callback makes each reported total count bytes pushed past
                // the sink's buffer, not merely copied into it.
                sink.flush();
                listener.transferred(total);
            }
        }
    }

    public interface ProgressListener {
        void transferred(long transferredContentLength);
    }
}
