package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * A set of state managers, each known by the name of its scope.
 * 
 */
public interface StateManagerContext
{
    /**
     * Retrieves the State Manager of the scope provided
     *
     * @param scope The scope of the state manager to be returned
     *
     * @return The state manager associated with <code>scope</code>
     *
     * @throws UndefinedScopeException if no scope exists in this context
     *          for <code>scope</code>.
     */
    StateManager getContextScope(String scope) throws UndefinedScopeException;

    /**
     * Indicates whether this context contains a scope
     *
     * @param scope The scope about which information is requested
     *
     * @return A boolean indicating whether this context has a state manager
     *         at scope <code>scope</code>
     */
    boolean hasContextScope(String scope);
}
