package com.mathworks.toolbox.javabuilder.statemanager.http;

import com.mathworks.toolbox.javabuilder.statemanager.StateManager;

import javax.servlet.http.HttpSession;

/**
 * This class implements a StateManager scoped to a single HTTP session. This
 * StateManager retrieves attributes from the HTTP session. If an
 * attribute is added, it will be added to the HTTP session.
 *
 *
 */
public class HttpSessionStateManager implements StateManager
{
    /**
     * Every operation is delegated to this session, so objects stored here share the session's
     * lifetime and are visible to anything else holding it.
     */
    private HttpSession fSession;

    /**
     * Constructs a StateManager for the specified HttpSession.
     *
     * @param session Specifies the HttpSession with which to associate
     *                this manager
     */
    public HttpSessionStateManager(HttpSession session)
    {
        fSession = session;
    }

    /**
     * Indicates whether an object with a particular name is present in the 
     * state manager.
     *
     * @param name Specifies the name of the object whose existence is to be
     *             queried
     *
     * @return A boolean indicating if the object associated with the specified
     *         name is present
     */
    public boolean contains(String name)
    {
        // Presence is tested as a non-null attribute value. A name is never reported as present
        // with a null value.
        return null != fSession.getAttribute(name);
    }

    /**
     * Get an object from the state manager.
     *
     * @param name Specifies the name of the object to be retrieved
     *
     * @return Stored object
     */
    public Object get(String name)
    {
        return fSession.getAttribute(name);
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
        fSession.removeAttribute(name);
    }

    /**
     * Puts a named object into the state manager.
     *
     * @param name    Specifies the name to associate with the object
     * @param object  Specifies the object to be stored
     */
    public void set(String name, Object object)
    {
        // The servlet API treats setting a null value as removing the attribute, which keeps
        // contains() consistent with get().
        fSession.setAttribute(name, object);
    }
}
