package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * Thrown when a named object is not present in a state manager.
 * 
 */
public class ObjectNotFoundException extends StateManagerException
{
    /**
     * Constructs an ObjectNotFoundException with the given message.
     *
     * @param message Names the object that was not found
     */
    public ObjectNotFoundException(String message)
    {
        // A StateManagerException, so callers that catch that also catch this.
        super(message);
    }
}
