package com.mathworks.toolbox.javabuilder.services;

import java.rmi.RemoteException;

/**
 * A peer bound to one stateful resource, on which a service runs the actions
 * of its requests. A peer may live in another process, so its methods may fail
 * with <code>RemoteException</code>.
 */
public interface StatefulServicePeer {

    /**
     * Releases what the peer holds for its resource. The peer must not be used
     * afterwards.
     *
     * @throws RemoteException if a remote peer cannot be reached
     */
    void dispose() throws RemoteException;
}
