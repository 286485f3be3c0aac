/*
 * Couples a piped input stream with its output end, so a page can be streamed from the fetch
 * thread to the WebView reader.
 */
package com.norveza.reader;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * The data stream of a reader response: WebView reads this side while the fetch thread writes the
 * page into getOutput(). The writer must close the output on every path, or reads end in an error.
 */
public final class ResponsePipe extends PipedInputStream {
    /**
     * With a 256 KiB buffer, a writer can get this far ahead before its writes block until the
     * reader drains the pipe.
     */
    private static final int BUFFER_SIZE = 256 * 1024;

    private final PipedOutputStream output;

    public ResponsePipe() {
        super(BUFFER_SIZE);
        try {
            output = new PipedOutputStream(this);
        } catch (IOException e) {
            // A fresh pipe is never connected yet.
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutput() {
        return output;
    }
}
