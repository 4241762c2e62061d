/*
 * Writes WebFigure service results to a servlet response by visiting the result. A binary resource
 * is streamed as raw bytes with its content type, length and optional encoding. A properties
 * result becomes a JSONP script that calls jsoncallback. The visitor is an anonymous class created
 * on each call that captures the response, so the writer itself holds no state.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.http;

import org.json.JSONException;
import org.json.JSONObject;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureGetPropertiesResult;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResultVisitor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class WebFigureServiceResultJSONHttpResponseWriter implements
    WebFigureServiceResultHttpResponseWriter {

    /**
     * Constructs a new {@link WebFigureServiceResultJSONHttpResponseWriter}.
     */
    public WebFigureServiceResultJSONHttpResponseWriter() {
        super();
    }

    /**
     * @param response
     * @param result
     * @throws ServiceException
     */
    @Override
    public void write(final HttpServletResponse response, final WebFigureServiceResult result)
        throws ServiceException {

        // result.visit dispatches to the visit overload that matches the result's runtime type;
        // the anonymous visitor captures response, which is why the parameter is final.
        result.visit(new WebFigureServiceResultVisitor() {
            /*
             * @see
             * com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResultVisitor
             * #visit
             * (com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult
             * )
             */
            public void visit(final WebFigureBinaryResourceResult result)
                throws ServiceException {
                // Content type, length and Content-Encoding are set before getOutputStream and
                // writeData, because headers can no longer change once the body is committed.
                response.setContentType(result.getContentType());
                response.setContentLength(result.getContentLength());
                if (result.getContentEncoding() != null) {
                    response.setHeader("Content-Encoding", result.getContentEncoding());
                }
                try {
                    final OutputStream os = response.getOutputStream();
                    try {
                        result.writeData(os);
                    } finally {
                        // The stream is closed even when writeData fails, which ends the response
                        // body; an IOException from either call is wrapped as ServiceException.
                        os.close();
                    }
                } catch (final IOException e) {
                    throw new ServiceException(e);
                }
            }

            /*
             * @see
             * com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResultVisitor
             * #visit
             * (com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureGetPropertiesResult
             * )
             */
            @Override
            public void visit(final WebFigureGetPropertiesResult result) throws ServiceException {
                try {
                    // Get the background color as a hex value
                    final int[] bgc = result.getBackgroundColor();
                    // Each component is printed as at least two lowercase hex digits, so {255,
                    // 128, 0} gives '#ff8000'; components outside 0 to 255 would give more digits.
                    // The WebFigure index constants set the array order, and Locale.US keeps the
                    // output independent of the default locale.
                    final String bgcStr = String.format(Locale.US, "#%02x%02x%02x", bgc[WebFigure.RED],
                        bgc[WebFigure.GREEN], bgc[WebFigure.BLUE]);
                    // Create the JSON object from the get properties result
                    final JSONObject json = new JSONObject();
                    json.put("backgroundColor", bgcStr);
                    json.put("width", result.getWidth());
                    json.put("height", result.getHeight());
                    json.put("azimuth", result.getAzimuth());
                    json.put("elevation", result.getElevation());
                    // Produce a JSONP response
                    response.setContentType("application/javascript");
                    final PrintWriter writer = response.getWriter();
                    // The callback name is fixed, so the script calls a function named
                    // jsoncallback in the receiving page, e.g. jsoncallback({"width":...});.
                    writer.write("jsoncallback(" + json.toString() + ");\n");
                } catch (final JSONException e) {
                    throw new ServiceException(e);
                } catch (final IOException e) {
                    throw new ServiceException(e);
                }
            }
        });
    }
}
