package com.mathworks.toolbox.javabuilder.statemanager.http;

import com.mathworks.toolbox.javabuilder.statemanager.StateManager;

import javax.servlet.ServletContext;

/**
 * This class implements a StateManager as a proxy to an HTTP servlet
 * context.
 *
 *
 */
public class ServletContextStateManager implements StateManager
{
    /**
     * Objects stored here are attributes of the whole servlet context, so they are shared by every
     * session and request of the application.
     */
    private ServletContext fContext;


    /**
     * Root constructor that sets the Servlet context.
     *
     * @param context Specifies the servlet context with which to associate
     *                this context
     */
    public ServletContextStateManager(ServletContext context)
    {
        fContext = context;
    }

    /**
     * Indicates whether an object with a particular name is present in the
     * corresponding servlet context
     *
     * @param name Specifies the name of the object whose existence is to be
     *             queried
     * @return A boolean indicating if the object associated with the specified
     *         name is present
     */
    public boolean contains(String name)
    {
        // Same convention as the session manager: an attribute that exists but holds null counts
        // as absent.
        return null != fContext.getAttribute(name);
    }

    /**
    * Get an object from the servlet context.
    *
    * @param name Specifies the name of the object to be retrieved
    *
    * @return Stored object
    */
    public Object get(String name)
    {
        return fContext.getAttribute(name);
    }

    /**
     * Remove the object having the specified name. This method allows an
     * application to explicitly control the lifetime of an object
     * associated with this state manager's context.
     *
     * @param name Specifies the name associated with the object to be removed
     */
    public void remove(String name)
    {
        fContext.removeAttribute(name);
    }

    /**
     * Puts a named object into the state manager.
     *
     * @param name    Specifies the name to associate with the object
     * @param object  Specifies the object to be stored
     */
    public void set(String name, Object object)
    {
        // A null object removes the attribute, following the servlet context's own rule for
        // setAttribute.
        fContext.setAttribute(name, object);
    }
}
