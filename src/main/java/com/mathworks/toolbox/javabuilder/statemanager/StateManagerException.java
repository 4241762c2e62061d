package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * Thrown when a state manager or context cannot perform an operation: a scope
 * or object that does not exist, or a manager that cannot be reached.
 * 
 */
public class StateManagerException extends Exception
{
    /**
     * Constructs a StateManagerException with the given message.
     *
     * @param message Describes the failure
     */
    public StateManagerException(String message)
    {
        // Used when nothing underneath failed, such as a missing scope or object.
        super(message);
    }

    /**
     * Constructs a StateManagerException caused by another failure.
     *
     * @param cause The failure that stopped the operation
     */
    public StateManagerException(Throwable cause)
    {
        // getMessage then returns cause.toString().
        super(cause);
    }
}
