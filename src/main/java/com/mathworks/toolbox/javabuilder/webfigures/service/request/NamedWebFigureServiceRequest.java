package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

/**
 * Base class for requests that address a WebFigure by name within a scope. Equality and hash
 * depend only on those two strings, so requests of different subclasses with the same name and
 * scope compare equal.
 */
public abstract class NamedWebFigureServiceRequest<T extends WebFigureServiceResult> implements
    WebFigureServiceRequest<T> {

    private String fName;
    private String fScope;

    /**
     * Creates a new {@link NamedWebFigureServiceRequest} bearing the {@link java.lang.String}
     * <var>name</var> from the given <var>scope</var>
     * 
     * @param name
     *            the {@link java.lang.String} name of the requested WebFigure, must not be null
     * @param scope
     *            the {@link java.lang.String} scope of the requested WebFigure, must not be null
     * @throws IllegalArgumentException
     *             if any of the parameters are null
     */
    protected NamedWebFigureServiceRequest(final String name, final String scope) {
        // Check bounds.
        if (null == name) {
            throw new IllegalArgumentException("name is null");
        }
        if (null == scope) {
            throw new IllegalArgumentException("scope is null");
        }
        // Assign
        this.fName = name;
        this.fScope = scope;
    }

    /**
     * Creates an empty {@link NamedWebFigureServiceRequest}, the fields will be assigned null.
     * {@link NamedWebFigureServiceRequest} should be used with the set{Name,Scope} accessors.
     */
    protected NamedWebFigureServiceRequest() {
        // Both fields stay null until setName and setScope are called, and hashCode and equals
        // need both to be set first.
        this.fName = null;
        this.fScope = null;
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Requires both fields to be non-null.
        return fName.hashCode() ^ fScope.hashCode();
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof NamedWebFigureServiceRequest)) {
            return false;
        }
        final NamedWebFigureServiceRequest<?> request = (NamedWebFigureServiceRequest<?>) object;
        // Compares name and scope only, not the concrete class.
        return request.fName.equals(fName) && request.fScope.equals(fScope);
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "WebFigure service request for " + fScope + ":" + fName;
    }

    /**
     * @return the fName
     */
    public String getName() {
        return fName;
    }

    /**
     * @param name
     *            the fName to set
     */
    public void setName(final String name) {
        this.fName = name;
    }

    /**
     * @return the fScope
     */
    public String getScope() {
        return fScope;
    }

    /**
     * @param scope
     *            the fScope to set
     */
    public void setScope(final String scope) {
        this.fScope = scope;
    }
}
