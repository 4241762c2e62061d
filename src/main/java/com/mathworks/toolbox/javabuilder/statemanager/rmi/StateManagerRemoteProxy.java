/*
 * Adapts a StateManagerRemote to the StateManager interface, which StateManagerContextProxy uses
 * to wrap each scope it fetches. Each method makes one remote call and converts a RemoteException
 * into a StateManagerException that keeps it as the cause, so callers handle one checked exception
 * type.
 */
package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;

import java.rmi.RemoteException;

/**
 * This is a proxy for a StateManager that is implemented through
 * a StateManagerRemote object and RMI. All requests to this proxied 
 * object are simply forwarded to the remote object.
 * 
 * 
 */
public class StateManagerRemoteProxy implements StateManager
{
    /**
     * The remote stub that every call goes through; it is set only by the constructor.
     */
    private StateManagerRemote iRemoteStateManager;

    public StateManagerRemoteProxy(StateManagerRemote remoteStateManager)
    {
        iRemoteStateManager = remoteStateManager;
    }

    public boolean contains(String name) throws StateManagerException
    {
        try {
            return iRemoteStateManager.contains(name);
        } catch (RemoteException e) {
            // A transport failure surfaces here as an exception rather than as false, unlike
            // StateManagerContextProxy.hasContextScope, which returns false on RemoteException.
            throw new StateManagerException(e);
        }
    }

    public Object get(String name) throws StateManagerException
    {
        try {
            return iRemoteStateManager.get(name);
        } catch (RemoteException e) {
            throw new StateManagerException(e);
        }
    }

    /**
     * Only RemoteException is converted here; an unchecked exception such as
     * UnsupportedOperationException is not caught.
     */
    public String add(Object object) throws
            StateManagerException, UnsupportedOperationException
    {
        try {
            return iRemoteStateManager.add(object);
        } catch (RemoteException e) {
            throw new StateManagerException(e);
        }
    }

    public void remove(String name) throws
            StateManagerException, UnsupportedOperationException
    {
        try {
            iRemoteStateManager.remove(name);
        } catch (RemoteException e) {
            throw new StateManagerException(e);
        }
    }

    public void set(String name, Object object) throws
            StateManagerException, UnsupportedOperationException
    {
        try {
            iRemoteStateManager.set(name, object);
        } catch (RemoteException e) {
            throw new StateManagerException(e);
        }
    }
}
