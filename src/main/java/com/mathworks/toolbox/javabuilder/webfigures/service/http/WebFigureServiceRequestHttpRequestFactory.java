package com.mathworks.toolbox.javabuilder.webfigures.service.http;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureGetPropertiesRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureInterfaceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureJavaScriptRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureRenderRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureResourceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * Maps an incoming HttpServletRequest to a WebFigure service request. newServiceRequest picks the
 * kind of request from the path info and delegates to one of the specific factory methods. Those
 * methods can also be called directly when the kind is already known. Every method takes a
 * non-null request and returns a non-null result. Any failure, including a missing parameter, is
 * reported as a ServiceException.
 */
public interface WebFigureServiceRequestHttpRequestFactory {

    /**
     * Computes a specific {@link WebFigureServiceRequest} implementation applicable to the given
     * {@link HttpServletRequest}. The resulting {@link WebFigureServiceRequest} uses
     * {@link HttpServletRequest#getPathInfo()} as an indicator for determining the type of
     * {@link WebFigureServiceRequest} to return. The test is:
     * <p>
     * <ul>
     * <li>Is the path <code>/render</code>?<br>
     * Yes: return {@link #newRenderRequest(HttpServletRequest)}</li>
     * <li>Is the path <code>/interface</code>?<br>
     * Yes: return {@link #newInterfaceRequest(HttpServletRequest)}</li>
     * <li>Is the path <code>/properties</code>?<br>
     * Yes: return {@link #newGetPropertiesRequest(HttpServletRequest)}</li>
     * <li>Does the path match the regular expression <code>^/javascript/.+$</code>?<br>
     * Yes: return {@link #newJavaScriptRequest(HttpServletRequest)}</li>
     * <li>If the request does not match any of the above, then return
     * {@link #newResourceRequest(HttpServletRequest)}</li>
     * </ul>
     * </p>
     * 
     * @param req
     *            the {@link HttpServletRequest}, must not be null
     * @return the applicable {@link WebFigureServiceRequest}, never null
     * @throws ServiceException
     *             if any failure occurs
     */
    public abstract WebFigureServiceRequest<?> newServiceRequest(final HttpServletRequest req)
        throws ServiceException;

    /**
     * Creates a new {@link WebFigureRenderRequest} from the HTTP-specific <var>req</var>.
     * 
     * @param req
     *            the {@link HttpServletRequest}, must not be null
     * @return a {@link WebFigureRenderRequest}, never null
     * @throws ServiceException
     *             if any failure occurs
     */
    public abstract WebFigureRenderRequest newRenderRequest(final HttpServletRequest req)
        throws ServiceException;

    /**
     * Creates a new {@link WebFigureGetPropertiesRequest} from the HTTP-specific <var>req</var>.
     * 
     * @param req
     *            the {@link HttpServletRequest}, must not be null
     * @return a {@link WebFigureGetPropertiesRequest}, never null
     * @throws ServiceException
     *             if any failure occurs
     */
    public abstract WebFigureGetPropertiesRequest newGetPropertiesRequest(
        final HttpServletRequest req) throws ServiceException;

    /**
     * Creates a new {@link WebFigureInterfaceRequest} from the HTTP-specific <var>req</var>.
     * 
     * @param req
     *            the {@link HttpServletRequest}, must not be null
     * @return a {@link WebFigureInterfaceRequest}, never null
     * @throws ServiceException
     *             if any failure occurs
     */
    public abstract WebFigureInterfaceRequest newInterfaceRequest(final HttpServletRequest req)
        throws ServiceException;

    /**
     * Creates a new {@link WebFigureResourceRequest} from the HTTP-specific <var>req</var>.
     * 
     * @param req
     *            the {@link HttpServletRequest}, must not be null
     * @return a {@link WebFigureResourceRequest}, never null
     * @throws ServiceException
     *             if any failure occurs
     */
    public abstract WebFigureResourceRequest newResourceRequest(final HttpServletRequest req)
        throws ServiceException;

    /**
     * Creates a new {@link WebFigureJavaScriptRequest} from the HTTP-specific <var>req</var>.
     * 
     * @param req
     *            the {@link HttpServletRequest}, must not be null
     * @return a {@link WebFigureJavaScriptRequest}, never null
     * @throws ServiceException
     *             if any failure occurs
     */
    public abstract WebFigureJavaScriptRequest newJavaScriptRequest(final HttpServletRequest req)
        throws ServiceException;

}
