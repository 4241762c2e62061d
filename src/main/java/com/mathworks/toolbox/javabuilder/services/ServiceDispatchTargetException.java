package com.mathworks.toolbox.javabuilder.services;

/**
 * Thrown when an action dispatched to a service peer fails on that peer. The
 * failure of the action is the cause.
 */
public class ServiceDispatchTargetException extends ServiceException {

    /**
     * Constructs a <code>ServiceDispatchTargetException</code> wrapping the
     * failure of the action.
     *
     * @param cause what the action threw
     */
    public ServiceDispatchTargetException(Throwable cause) {
        // The action's own exception becomes the cause, so getCause() reaches it.
        super(cause);
    }
}
