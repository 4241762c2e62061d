package com.mathworks.toolbox.javabuilder.services;

/**
 * Thrown when a binder is asked to bind a resource of a type it does not serve.
 */
public class ServiceResourceMismatchException extends ServiceException {

    /**
     * Constructs a <code>ServiceResourceMismatchException</code> for the
     * rejected resource type.
     *
     * @param resourceType the type name of the resource that was rejected
     */
    public ServiceResourceMismatchException(String resourceType) {
        // A null resourceType shows up as 'null' in the message.
        super("No service peer can be bound to a resource of type '" + resourceType + "'");
    }
}
