package com.mathworks.toolbox.javabuilder.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utilities.
 */
public class Streams {

    /**
     * Copies every byte that <var>in</var> yields, until its end, to <var>out</var>. Neither
     * stream is closed.
     */
    public static void copyAllAvailable(final InputStream in, final OutputStream out)
        throws IOException {
        // Blocks until in reaches its end. out is not flushed.
        in.transferTo(out);
    }
}
