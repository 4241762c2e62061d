package com.mathworks.toolbox.javabuilder.statemanager.http;

import com.mathworks.toolbox.javabuilder.statemanager.DefaultStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class implements a StateManagerContext over one HTTP request. Its
 * "request", "session" and "application" scopes hold the attributes of the
 * request, of its session and of its servlet context; every other scope is
 * looked up in the DefaultStateManagerContext.
 *
 *
 */
public class HttpServletRequestStateManagerContext implements StateManagerContext
{
    /**
     * Compared case-sensitively; these three names are never passed to the default context.
     */
    public static final String REQUEST_SCOPE = "request";
    public static final String SESSION_SCOPE = "session";
    public static final String APPLICATION_SCOPE = "application";

    private HttpServletRequest fRequest;

    /**
     * Constructs the context of the specified request.
     *
     * @param request Specifies the request whose scopes this context holds
     */
    public HttpServletRequestStateManagerContext(HttpServletRequest request)
    {
        fRequest = request;
    }

    /**
     * Retrieves the State Manager of the scope provided
     *
     * @param scope The scope of the state manager to be returned
     *
     * @return The state manager associated with <code>scope</code>
     *
     * @throws UndefinedScopeException if the scope is "session" and the
     *          request has no session, or if the scope is none of the three
     *          and is not defined in the DefaultStateManagerContext.
     */
    public StateManager getContextScope(String scope) throws UndefinedScopeException
    {
        // A new wrapper on each call; the attributes stay in the request itself, so all wrappers
        // share them.
        if (REQUEST_SCOPE.equals(scope))
            return new RequestStateManager(fRequest);
        if (APPLICATION_SCOPE.equals(scope))
            return new ServletContextStateManager(fRequest.getServletContext());
        if (SESSION_SCOPE.equals(scope)) {
            // An existing session only: looking up state must not start one.
            HttpSession session = fRequest.getSession(false);
            if (null == session)
                throw new UndefinedScopeException(scope);
            return new HttpSessionStateManager(session);
        }
        // Every other scope, null included, falls through to the shared context, which throws for
        // undefined ones.
        return DefaultStateManagerContext.getInstance().getContextScope(scope);
    }

    /**
     * Indicates whether this context contains a scope
     *
     * @param scope The scope about which information is requested
     *
     * @return A boolean indicating whether getContextScope finds a state
     *         manager at scope <code>scope</code>
     */
    public boolean hasContextScope(String scope)
    {
        // Must agree with getContextScope: request and application always exist, and session only
        // once it has been started.
        if (REQUEST_SCOPE.equals(scope) || APPLICATION_SCOPE.equals(scope))
            return true;
        if (SESSION_SCOPE.equals(scope))
            return null != fRequest.getSession(false);
        return DefaultStateManagerContext.getInstance().hasContextScope(scope);
    }

    /**
     * StateManager over the attributes of one request.
     */
    private static class RequestStateManager implements StateManager
    {
        private HttpServletRequest fRequest;

        RequestStateManager(HttpServletRequest request)
        {
            fRequest = request;
        }

        public boolean contains(String name)
        {
            // The servlet API stores no null attributes, so a null attribute means the name is
            // absent.
            return null != fRequest.getAttribute(name);
        }

        public Object get(String name)
        {
            return fRequest.getAttribute(name);
        }

        public void remove(String name)
        {
            fRequest.removeAttribute(name);
        }

        public void set(String name, Object object)
        {
            // The servlet API treats setting null as removing the attribute.
            fRequest.setAttribute(name, object);
        }
    }
}
