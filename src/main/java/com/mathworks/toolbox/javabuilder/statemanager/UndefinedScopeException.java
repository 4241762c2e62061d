package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * Thrown when a StateManagerContext has no state manager for a requested
 * scope.
 * 
 */
public class UndefinedScopeException extends StateManagerException
{
    /**
     * Constructs an UndefinedScopeException for the missing scope.
     *
     * @param scope The scope that is not defined
     */
    public UndefinedScopeException(String scope)
    {
        // A null scope gives a message with 'null' as the scope name.
        super("The scope '" + scope + "' is not defined");
    }

    /**
     * Constructs an UndefinedScopeException caused by the failure to reach
     * the scope.
     *
     * @param cause The failure raised while looking up the scope
     */
    public UndefinedScopeException(Throwable cause)
    {
        // The message is the cause's.
        super(cause);
    }
}
