package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureGetPropertiesResult;

/**
 * Requests the azimuth, background color, elevation, height and width of a named
 * {@link WebFigure} stored in a given scope.
 */
public class WebFigureGetPropertiesRequest extends
    NamedWebFigureServiceRequest<WebFigureGetPropertiesResult> {

    /**
     * @param name
     *            the {@link java.lang.String} name of the requested WebFigure, must not be null
     * @param scope
     *            the {@link java.lang.String} scope of the requested WebFigure, must not be null
     * @throws IllegalArgumentException
     *             if any of the parameters are null
     */
    public WebFigureGetPropertiesRequest(final String name, final String scope) {
        super(name, scope);
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest#process
     * (com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext,
     * com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher)
     */
    @Override
    public WebFigureGetPropertiesResult process(final StateManagerContext context,
        final StatefulServicePeerActionDispatcher dispatcher)
        throws ServiceException {
        // Extract the context scope and extract the WebFigure with
        // the given
        // name.
        final WebFigure wf;
        try {
            // The scope is resolved through the state manager context, and the figure is then
            // looked up by name in it. The stored entry is cast to WebFigure.
            wf = (WebFigure) context.getContextScope(getScope()).get(getName());
            // A missing figure is reported as a ServiceException that names both the name and the
            // scope.
            if (null == wf) {
                throw new ServiceException("getProperties: WebFigure not found (fName: " + getName()
                    + ", fScope: " + getScope() + ")");
            }
            // Create result.
            final WebFigureGetPropertiesResult result = new WebFigureGetPropertiesResult();
            // Only these five properties are returned. The JSON writer emits them as
            // backgroundColor, width, height, azimuth and elevation.
            result.setAzimuth(wf.getAzimuth());
            result.setBackgroundColor(wf.getBackgroundColor());
            result.setElevation(wf.getElevation());
            result.setHeight(wf.getHeight());
            result.setWidth(wf.getWidth());
            return result;
        } catch (final StateManagerException e) {
            // State manager failures are wrapped, so callers handle a single exception type.
            throw new ServiceException(e);
        }
    }
}
