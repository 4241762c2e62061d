/*
 * Turns an incoming servlet request into one of five WebFigure service request objects. It chooses
 * the kind by the request's path info and fills the object from query or form parameters, the
 * request URL and the Accept-Encoding header. newServiceRequest is the dispatcher, and each
 * new*Request method builds one kind and can also be called on its own. Render requests are filled
 * through invokeSetterIfNonNull, which calls a public String setter by reflection only for
 * parameters that are present. An IllegalArgumentException thrown while building a request reaches
 * the caller as ServiceException only when it passes through newServiceRequest.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.http;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureGetPropertiesRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureInterfaceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureJavaScriptRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureRenderRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureResourceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no fields, so calls made through one instance share no state.
 */
public class WebFigureServiceRequestFormQueryHttpRequestFactory
    implements WebFigureServiceRequestHttpRequestFactory {

    /**
     * Creates a new {@link WebFigureServiceRequestFormQueryHttpRequestFactory}.
     */
    public WebFigureServiceRequestFormQueryHttpRequestFactory() {
        super();
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory#newServiceRequest(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public WebFigureServiceRequest<?> newServiceRequest(final HttpServletRequest req)
        throws ServiceException {
        // The named request constructors reject a null name or scope with
        // IllegalArgumentException, and this try turns that into ServiceException; for example, a
        // /properties call without a name parameter ends here.
        try {
            // Path info is the part of the URL after the servlet path and before the query string,
            // and it may be null; a null value fails every comparison below and falls through to
            // the resource branch.
            final String path = req.getPathInfo();
            final WebFigureServiceRequest<?> result;
            // The fixed paths are matched exactly, so '/render/' or '/Render' do not match and
            // become resource requests.
            if ("/render".equals(path)) {
                result = newRenderRequest(req);
            } else if ("/interface".equals(path)) {
                result = newInterfaceRequest(req);
            } else if ("/properties".equals(path)) {
                result = newGetPropertiesRequest(req);
            } else if (path != null && path.length() > 12 && "/javascript/".equals(path.substring(0, 12))) {
                result = newJavaScriptRequest(req);
            } else {
                // Any other path, including null, is treated as a static resource path.
                result = newResourceRequest(req);
            }
            return result;
        } catch (IllegalArgumentException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Invokes the setter specified by the {@link java.lang.String} <var>setterName</var> on
     * <var>obj</var> as long as the value is non-null.
     * 
     * @param obj
     * @param setterName
     * @param value
     */
    private static void invokeSetterIfNonNull(final Object obj, final String setterName,
        final String value) {
        // Invoke the setter if we have a proper value
        if (null != value) {
            final Method setter;
            final Class<?> cls = obj.getClass();
            try {
                // getMethod finds only public methods, inherited ones included, and needs exactly
                // one String parameter; a setter declared with an int parameter would not be
                // found.
                setter = cls.getMethod(setterName, String.class);
                setter.invoke(obj, value);
            } catch (final NoSuchMethodException e) {
                // All three reflection failures become AssertionError, which is an Error and so
                // escapes the IllegalArgumentException handler in newServiceRequest. An exception
                // thrown inside the setter itself arrives wrapped in InvocationTargetException and
                // is reported the same way.
                throw new AssertionError("invokeSetterIfNonNull failed because " + e.getMessage());
            } catch (final IllegalAccessException e) {
                throw new AssertionError("invokeSetterIfNonNull failed because " + e.getMessage());
            } catch (final InvocationTargetException e) {
                throw new AssertionError("invokeSetterIfNonNull failed because " + e.getMessage());
            }
        }
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory#newRenderRequest(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public WebFigureRenderRequest newRenderRequest(final HttpServletRequest req)
        throws ServiceException {
        // Create the result and set optional values
        final WebFigureRenderRequest result = new WebFigureRenderRequest();
        // A parameter missing from the request leaves that property as the new
        // WebFigureRenderRequest holds it; a parameter that is present but empty, such as
        // 'width=', is still passed on as an empty string.
        invokeSetterIfNonNull(result, "setScope", req.getParameter("scope"));
        invokeSetterIfNonNull(result, "setName", req.getParameter("name"));
        invokeSetterIfNonNull(result, "setRotation", req.getParameter("rotation"));
        invokeSetterIfNonNull(result, "setElevation", req.getParameter("elevation"));
        invokeSetterIfNonNull(result, "setWidth", req.getParameter("width"));
        invokeSetterIfNonNull(result, "setRotation", req.getParameter("rotation"));
        invokeSetterIfNonNull(result, "setElevation", req.getParameter("elevation"));
        invokeSetterIfNonNull(result, "setWidth", req.getParameter("width"));
        invokeSetterIfNonNull(result, "setHeight", req.getParameter("height"));
        invokeSetterIfNonNull(result, "setImageFormat", req.getParameter("imageFormat"));
        invokeSetterIfNonNull(result, "setCropLeft", req.getParameter("cropLeft"));
        invokeSetterIfNonNull(result, "setCropRight", req.getParameter("cropRight"));
        invokeSetterIfNonNull(result, "setCropTop", req.getParameter("cropTop"));
        invokeSetterIfNonNull(result, "setCropBottom", req.getParameter("cropBottom"));
        return result;
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory#newGetPropertiesRequest(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public WebFigureGetPropertiesRequest newGetPropertiesRequest(final HttpServletRequest req)
        throws ServiceException {
        // A missing name or scope parameter reaches the constructor as null and makes it throw
        // IllegalArgumentException.
        return new WebFigureGetPropertiesRequest(req.getParameter("name"), req
            .getParameter("scope"));
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory#newInterfaceRequest(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public WebFigureInterfaceRequest newInterfaceRequest(final HttpServletRequest req)
        throws ServiceException {
        // Both name and scope parameters are required here, just as for a properties request.
        return new WebFigureInterfaceRequest(req.getParameter("name"), req.getParameter("scope"));
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory#newResourceRequest(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public WebFigureResourceRequest newResourceRequest(final HttpServletRequest req)
        throws ServiceException {
        // Passes the raw path info, which may be null, as the resource path.
        return new WebFigureResourceRequest(req.getPathInfo());
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory#newJavaScriptRequest(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public WebFigureJavaScriptRequest newJavaScriptRequest(final HttpServletRequest req)
        throws ServiceException {
        // substring(11) drops '/javascript' but keeps the slash after it, so path
        // '/javascript/wf/core.js' yields '/wf/core.js', the form the request later appends to
        // '/js'. This relies on the prefix check in newServiceRequest; a direct call with a
        // shorter path throws StringIndexOutOfBoundsException. The Accept-Encoding header value is
        // null when the client did not send it.
        return new WebFigureJavaScriptRequest(req.getRequestURL().toString(), req.getPathInfo()
            .substring(11), req.getHeader("Accept-Encoding"));
    }
}
