package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;

/**
 * A service that processes requests on stateful resources through peers bound
 * to them.
 *
 * @param <Q> base type of the results
 * @param <P> peer type
 */
public interface StatefulService<Q, P extends StatefulServicePeer> {

    /**
     * Processes a request against the resources of the given context.
     *
     * @param request the request to process
     * @param context the context holding the resources the request names
     * @return the result of the request
     * @throws ServiceException if the request cannot be processed
     */
    <T extends Q> T processRequest(StatefulServiceRequest<T, P> request, StateManagerContext context)
        throws ServiceException;
}
