package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.rmi.RemoteException;

/**
 * This is a proxy for a StateManagerContext that is implemented through
 * a StateManagerContextRemote object and RMI. All requests to this proxied 
 * object are simply forwarded to the remote object.
 * 
 * 
 */
public class StateManagerContextProxy implements StateManagerContext
{
    private StateManagerContextRemote iRemoteStateManagerContext;

    public StateManagerContextProxy(StateManagerContextRemote
            remoteStateManagerContext)
    {
        iRemoteStateManagerContext = remoteStateManagerContext;
    }

    public StateManager getContextScope(String scope)
            throws UndefinedScopeException
    {
        try {
            // Each call wraps the remote manager in a new local proxy; the proxies are not cached
            // here.
            return new StateManagerRemoteProxy(
                    iRemoteStateManagerContext.getContextScope(scope));
        } catch (RemoteException e) {
            // A transport failure is reported the same way as a scope that does not exist, so
            // callers cannot tell the two apart.
            throw new UndefinedScopeException(e);
        }
    }

    public boolean hasContextScope(String scope)
    {
        try {
            return iRemoteStateManagerContext.hasContextScope(scope);
        } catch (RemoteException e) {
            // A communication error is reported as an absent scope and is not raised.
            return false;
        }
    }
}
