package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote form of a StateManagerContext, implemented by
 * StateManagerContextRemoteImpl and used through StateManagerContextProxy.
 * 
 * 
 */
public interface StateManagerContextRemote extends Remote
{
    /**
     * An UndefinedScopeException thrown by the host reaches the caller through RMI.
     */
    public StateManagerRemote getContextScope(String scope)
            throws UndefinedScopeException, RemoteException;

    public boolean hasContextScope(String scope) throws RemoteException;
}
