package com.mathworks.toolbox.javabuilder.services;

/**
 * Thrown when a peer for a stateful resource could not be created, because
 * binding failed or was interrupted.
 */
public class ServicePeerCreationError extends ServiceException {

    /**
     * Constructs a <code>ServicePeerCreationError</code> caused by the failure
     * of the binding.
     *
     * @param cause the failure raised while the peer was created
     */
    public ServicePeerCreationError(Throwable cause) {
        // This is a checked exception under ServiceException, not a java.lang.Error.
        super(cause);
    }
}
