package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * This class implements a StateManager that does not support modification
 * of the contained attributes outside of application implementation. Any
 * attempts to remove or modify attributes of an ImmutableStateManager will
 * fail with UnsupportedOperationException. The intent of this fail-fast
 * behavior is to allow implementors to provide read-only access to already
 * existing fields preventing understood, but accidental, modification by
 * client code.
 * 
 */
public abstract class ImmutableStateManager implements StateManager
{
    /**
     * Remove the object having the specified name.
     *
     * @param name Specifies the name associated with the object to be removed
     *
     * @throws UnsupportedOperationException if StateManager does not allow
     *         objects to be removed.
     */
    public void remove(String name) throws UnsupportedOperationException
    {
        // Both mutators always throw. Subclasses supply only the read methods, and read-only
        // access relies on them not overriding these.
        throw new UnsupportedOperationException();
    }

    /**
     * Put a named object into the state manager.
     *
     * @param name    Specifies the name to associate with the object
     * @param object  Specifies the object to be stored
     *
     * @throws UnsupportedOperationException if StateManager does not allow
     *         additions after construction
     */
    public void set(String name, Object object) throws UnsupportedOperationException
    {
        // The throws clause only documents the behavior, since the exception is unchecked.
        throw new UnsupportedOperationException();
    }
}
