package com.mathworks.toolbox.javabuilder.statemanager;

import java.util.UUID;

/**
 * A store of named objects at one scope, such as an HTTP session or a
 * servlet context.
 * 
 */
public interface StateManager
{
    /**
     * Indicates whether an object with the specified name is present.
     *
     * @param name Specifies the name of the object whose existence is to be
     *             queried
     *
     * @return A boolean indicating if the object is present
     *
     * @throws StateManagerException if the state manager cannot be queried
     */
    boolean contains(String name) throws StateManagerException;

    /**
     * Get the named object.
     *
     * @param name Specifies the name of the object to be retrieved
     *
     * @return Stored object, or null if there is none
     *
     * @throws StateManagerException if the state manager cannot be queried
     */
    Object get(String name) throws StateManagerException;

    /**
     * Remove the object having the specified name.
     *
     * @param name Specifies the name associated with the object to be removed
     *
     * @throws StateManagerException if the state manager cannot be changed
     * @throws UnsupportedOperationException if the state manager does not
     *         allow objects to be removed
     */
    void remove(String name) throws StateManagerException, UnsupportedOperationException;

    /**
     * Put a named object into the state manager.
     *
     * @param name    Specifies the name to associate with the object
     * @param object  Specifies the object to be stored
     *
     * @throws StateManagerException if the state manager cannot be changed
     * @throws UnsupportedOperationException if the state manager does not
     *         allow additions
     */
    void set(String name, Object object) throws StateManagerException, UnsupportedOperationException;

    /**
     * Put an object into the state manager under a new unique name, which is
     * chosen by the state manager and returned.
     *
     * @param object  Specifies the object to be stored
     *
     * @return The name under which the object was stored
     *
     * @throws StateManagerException if the state manager cannot be changed
     * @throws UnsupportedOperationException if the state manager does not
     *         allow additions
     */
    default String add(Object object) throws StateManagerException, UnsupportedOperationException
    {
        // A random UUID string of 36 characters with hyphens makes clashes unlikely; nothing
        // checks for one, so set would overwrite.
        String name = UUID.randomUUID().toString();
        set(name, object);
        // Managers that refuse additions throw from set, so add fails the same way without an
        // override.
        return name;
    }
}
