/*
 * Defines the single operation that writes a WebFigureServiceResult into an HTTP response; each
 * implementation chooses the body format.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.http;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

import javax.servlet.http.HttpServletResponse;

public interface WebFigureServiceResultHttpResponseWriter {

    void write(final HttpServletResponse response, final WebFigureServiceResult result)
        throws ServiceException;

}
