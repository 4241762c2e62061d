package com.mathworks.toolbox.javabuilder.statemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements a StateManagerContext as a HashMap with
 * synchronized operations.
 * 
 */
public class HashMapStateManagerContext implements StateManagerContext
{
    /**
     * Scope name to manager. Access goes through synchronized methods only.
     */
    private Map<String, StateManager> fContextScopes = new HashMap<String, StateManager>();

    /**
     * Set the State Manager at a specific scope for retrieval at a later
     * time.
     *
     * @param scope The scope of the state manager to be added
     * @param stateManager The StateManager object to store in this
     *                     context using <code>scope</code>.
     */
    public synchronized void setContextScope(String scope,
                                             StateManager stateManager)
    {
        // Replaces any manager already stored under this scope.
        fContextScopes.put(scope, stateManager);
    }

    /**
     * Retrieves a specified State Manager instance based on the scope provided
     *
     * @param scope The scope of the state manager to be returned
     *
     * @return The state manager instance associated with <code>scope</code> if it
     *          exists.
     *
     * @throws UndefinedScopeException if no scope exists in this context
     *          for <code>scope</code>.
     */
    public synchronized StateManager getContextScope(String scope)
            throws UndefinedScopeException
    {
        // A scope mapped to a null manager is treated as undefined, even though hasContextScope
        // reports it as present.
        StateManager stateManager = fContextScopes.get(scope);
        if (null == stateManager)
            throw new UndefinedScopeException(scope);
        return stateManager;
    }

    /**
     * Indicates whether this context contains a required scope
     *
     * @param scope The scope about which information is requested
     *
     * @return A boolean indicating whether a context has been set at
     *         scope level <code>scope</code>
     */
    public synchronized boolean hasContextScope(String scope)
    {
        return fContextScopes.containsKey(scope);
    }

    /**
     * Equality is based on the scope map, so its hash changes whenever a scope is set. That
     * matters if instances are used as map keys.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HashMapStateManagerContext that = (HashMapStateManagerContext) o;

        return fContextScopes.equals(that.fContextScopes);
    }

    public int hashCode()
    {
        return fContextScopes.hashCode();
    }
}
