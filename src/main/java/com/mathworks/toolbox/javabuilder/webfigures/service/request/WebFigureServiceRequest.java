package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.services.StatefulServiceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigurePeer;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

/**
 * A request to the WebFigure service. Responses are cached by request, so two requests that ask
 * for the same thing must be equal and have the same hash code.
 *
 * @param <T> the kind of result
 */
public interface WebFigureServiceRequest<T extends WebFigureServiceResult> extends
    StatefulServiceRequest<T, WebFigurePeer> {
}
