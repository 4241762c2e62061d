package com.mathworks.toolbox.javabuilder.services;

import java.util.UUID;

/**
 * A resource that a stateful service serves through a peer bound to it. The
 * type name tells a binder whether it can serve the resource.
 */
public interface StatefulResource {

    /**
     * @return the name of this resource's type, checked by binders before binding
     */
    String getResourceType();

    /**
     * @return the identifier of this resource
     */
    UUID getUUID();
}
