package com.mathworks.toolbox.javabuilder.webfigures.service.result;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.web.util.ContentEncoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A response body of a given content type: a page, a script, a resource file or a rendered
 * image. Results may be cached and written many times, so the data is only changed by
 * {@link #applyContentEncoding(ContentEncoding)}, before the result is handed out.
 */
public class WebFigureBinaryResourceResult implements WebFigureServiceResult {

    /**
     * Not final, because applyContentEncoding replaces it with the encoded bytes.
     */
    private byte[] fData;
    private final String fContentType;
    /**
     * Null while the data is not encoded.
     */
    private String fContentEncoding = null;

    public WebFigureBinaryResourceResult(final byte[] data, final String contentType) {
        fData = data;
        fContentType = contentType;
    }

    public String getContentType() {
        return fContentType;
    }

    /**
     * @return the number of bytes that {@link #writeData(OutputStream)} writes
     */
    public int getContentLength() {
        // After encoding, this is the encoded length, so it matches what writeData sends.
        return fData.length;
    }

    /**
     * @return the Content-Encoding header value, or null if the data is not encoded
     */
    public String getContentEncoding() {
        return fContentEncoding;
    }

    /**
     * Encodes the data with <var>encoding</var>; null leaves it as it is.
     */
    public void applyContentEncoding(final ContentEncoding encoding) throws IOException {
        if (null != encoding) {
            // The data is replaced before the name is set. If encode throws, the data is unchanged
            // and the encoding stays null, so the header still matches the bytes.
            fData = encoding.encode(fData);
            fContentEncoding = encoding.getName();
        }
    }

    /**
     * Writes the (encoded) data to <var>os</var>, which stays open.
     */
    public void writeData(final OutputStream os) throws IOException {
        os.write(fData);
    }

    @Override
    public void visit(final WebFigureServiceResultVisitor visitor) throws ServiceException {
        visitor.visit(this);
    }
}
