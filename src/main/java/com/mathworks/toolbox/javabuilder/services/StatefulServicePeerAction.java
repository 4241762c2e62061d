package com.mathworks.toolbox.javabuilder.services;

/**
 * An action that a dispatcher runs on the peer of a resource.
 *
 * @param <P> peer type
 * @param <R> result type
 */
public interface StatefulServicePeerAction<P extends StatefulServicePeer, R> {

    /**
     * Runs this action on the peer.
     *
     * @param peer the peer bound to the requested resource
     * @return the result of the action
     * @throws Exception any failure of the action; dispatchers report it as
     *         {@link ServiceDispatchTargetException}
     */
    R execute(P peer) throws Exception;
}
