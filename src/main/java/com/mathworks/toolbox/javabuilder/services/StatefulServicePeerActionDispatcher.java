package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;

import java.rmi.RemoteException;

/**
 * Runs actions on the peer of a resource named in a state manager context.
 *
 * @param <P> peer type
 */
public interface StatefulServicePeerActionDispatcher<P extends StatefulServicePeer> {

    /**
     * Looks up the resource <code>name</code> in the <code>scope</code> of
     * <code>context</code>, finds or creates its peer and runs the action on it.
     *
     * @param action the action to run
     * @param context the context holding the resource
     * @param scope the scope of the resource in <code>context</code>
     * @param name the name of the resource in <code>scope</code>
     * @return the result of the action
     * @throws ServiceDispatchTargetException if the action fails on the peer
     * @throws ServiceResourceMismatchException if no peer can be bound to the resource
     * @throws ServicePeerCreationError if the peer could not be created
     * @throws RemoteException if a remote peer cannot be reached
     * @throws StateManagerException if the resource cannot be found
     */
    <R> R dispatch(StatefulServicePeerAction<P, R> action, StateManagerContext context,
                   String scope, String name)
        throws ServiceDispatchTargetException, ServiceResourceMismatchException,
        ServicePeerCreationError, RemoteException, StateManagerException;
}
