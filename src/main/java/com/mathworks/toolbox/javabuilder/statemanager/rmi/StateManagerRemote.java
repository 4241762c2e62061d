package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote form of a StateManager, exported by StateManagerContextRemoteImpl
 * and used through StateManagerRemoteProxy.
 * 
 * 
 */
public interface StateManagerRemote extends Remote
{
    /**
     * Every call may fail with RemoteException as well as with the manager's own
     * StateManagerException.
     */
    public boolean contains(String name) throws StateManagerException, RemoteException;

    /**
     * A returned object that is not Remote arrives as a copy, so changes to it stay with the
     * caller.
     */
    public Object get(String name) throws StateManagerException, RemoteException;

    /**
     * Stores the object under a name chosen by the state manager and returns
     * that name.
     */
    public String add(Object object) throws StateManagerException, RemoteException;

    public void remove(String name) throws StateManagerException, RemoteException;

    public void set(String name, Object object) throws StateManagerException, RemoteException;

    /**
     * Unexports this remote state manager; later calls to it fail.
     */
    public void dispose() throws RemoteException;
}
