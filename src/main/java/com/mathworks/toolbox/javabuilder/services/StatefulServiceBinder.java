package com.mathworks.toolbox.javabuilder.services;

/**
 * Creates the peers of a stateful service for its resources.
 *
 * @param <R> resource type
 * @param <P> peer type
 */
public interface StatefulServiceBinder<R extends StatefulResource, P extends StatefulServicePeer> {

    /**
     * Creates a new peer bound to the given resource.
     *
     * @param resource the resource to bind
     * @return a peer serving <code>resource</code>
     * @throws ServiceResourceMismatchException if this binder does not serve the resource's type
     * @throws ServicePeerCreationError if the peer could not be created
     */
    P bindResource(R resource) throws ServiceResourceMismatchException, ServicePeerCreationError;

    /**
     * Releases what this binder holds. Called once every peer it created has
     * been disposed.
     */
    void dispose();
}
