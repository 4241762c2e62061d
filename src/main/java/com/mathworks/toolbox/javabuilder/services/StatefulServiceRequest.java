package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;

/**
 * A request to a stateful service. The request finds the resources it needs
 * in the context and runs its actions on their peers through the dispatcher.
 *
 * @param <T> result type
 * @param <P> peer type
 */
public interface StatefulServiceRequest<T, P extends StatefulServicePeer> {

    /**
     * Processes this request.
     *
     * @param context the context holding the resources of the request
     * @param dispatcher runs actions on the peers of those resources
     * @return the result of the request
     * @throws ServiceException if the request cannot be processed
     */
    T process(StateManagerContext context, StatefulServicePeerActionDispatcher<P> dispatcher)
        throws ServiceException;
}
