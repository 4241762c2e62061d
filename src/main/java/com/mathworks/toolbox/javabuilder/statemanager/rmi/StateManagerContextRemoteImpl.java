package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import com.mathworks.toolbox.javabuilder.remoting.RemoteProxy;
import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an imlementation of a StateManagerContextRemote object
 * encapsulating an instance of StateManagerContext.
 * 
 * 
 */
public class StateManagerContextRemoteImpl implements StateManagerContextRemote
{
    private StateManagerContext iLocalStateManagerContext;
    /**
     * Keyed by local manager, which relies on its equals and hashCode. Two distinct managers with
     * equal contents would share one remote proxy.
     */
    private Map<StateManager, StateManagerRemote> iStateManagerMap =
            new HashMap<StateManager, StateManagerRemote>();

    public StateManagerContextRemoteImpl(StateManagerContext
            localStateManagerContext) throws RemoteException
    {
        iLocalStateManagerContext = localStateManagerContext;
        // Exported on an anonymous port as soon as it is built. dispose() must be called to
        // unexport it and release the proxies.
        UnicastRemoteObject.exportObject(this, 0);
    }

    /**
     * This method will always return an instance of
     * StateManagerRemote. A remote proxy is created once for each
     * local state manager and reused on later calls.
     */
    public synchronized StateManagerRemote getContextScope(String scope)
            throws UndefinedScopeException, RemoteException
    {
        StateManager localStateManager;
        StateManagerRemote remoteStateManager;
        localStateManager = iLocalStateManagerContext.getContextScope(scope);
        // The proxy is looked up and created under the lock, so concurrent first calls for one
        // scope share one proxy.
        remoteStateManager = iStateManagerMap.get(localStateManager);
        if (null == remoteStateManager) {
            remoteStateManager = RemoteProxy.newProxyFor(
                    localStateManager, StateManagerRemote.class, false);
            iStateManagerMap.put(localStateManager, remoteStateManager);
        }
        return remoteStateManager;
    }

    public boolean hasContextScope(String scope) throws RemoteException
    {
        return iLocalStateManagerContext.hasContextScope(scope);
    }

    public synchronized void dispose()
    {
        try {
            // Forced unexport ends calls still in progress rather than waiting for them.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
            // it just wasn't there anyway
        }

        // The proxy map is not cleared, so a later getContextScope call returns a proxy that has
        // already been disposed.
        for (StateManagerRemote smProxy : iStateManagerMap.values()) {
            try {
                smProxy.dispose();
            } catch (RemoteException ignored) {
            }
        }
    }
}
