package com.mathworks.toolbox.javabuilder.services;

/**
 * Base class of the failures of a stateful service: a request that cannot be
 * processed, a peer that cannot be created or bound, or an action that fails
 * on its peer.
 */
public class ServiceException extends Exception {

    /**
     * Constructs a <code>ServiceException</code> with the given message.
     *
     * @param message describes the failure
     */
    public ServiceException(String message) {
        // Used when there is no underlying exception to carry.
        super(message);
    }

    /**
     * Constructs a <code>ServiceException</code> caused by another failure.
     *
     * @param cause the failure that stopped the service
     */
    public ServiceException(Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
    }
}
