package com.mathworks.toolbox.javabuilder.web.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Content encoding of an HTTP response body. Only gzip is offered; the constructor is private,
 * so the constant below is the only instance.
 */
public class ContentEncoding {

    public static final ContentEncoding GZIP = new ContentEncoding("gzip");

    /**
     * Picks the encoding for a request's Accept-Encoding header, for example "gzip, deflate".
     * Returns null, meaning the body is sent as it is, when the header is null or does not accept
     * gzip ("gzip;q=0" refuses it).
     */
    public static ContentEncoding fromAcceptEncoding(final String acceptEncoding) {
        if (null != acceptEncoding) {
            // Entries split on commas and parameters on semicolons; "deflate, gzip;q=0.5" yields
            // GZIP, and "gzip;q=0.0" yields null.
            for (final String entry : acceptEncoding.split(",")) {
                final String[] parts = entry.split(";");
                // The match is exact apart from case, so "*" and "x-gzip" do not select gzip.
                if ("gzip".equalsIgnoreCase(parts[0].trim())
                    && !(parts.length > 1 && parts[1].trim().matches("q=0(\\.0*)?"))) {
                    return GZIP;
                }
            }
        }
        return null;
    }

    /**
     * @return the value for the Content-Encoding header
     */
    public String getName() {
        return fName;
    }

    /**
     * @return <var>data</var> encoded in this encoding
     */
    public byte[] encode(final byte[] data) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        try {
            gzip.write(data);
        } finally {
            // Closing writes the gzip trailer, so toByteArray must come after close to get
            // complete data.
            gzip.close();
        }
        return bytes.toByteArray();
    }

    private ContentEncoding(final String name) {
        fName = name;
    }

    private final String fName;
}
