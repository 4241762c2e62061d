package com.mathworks.toolbox.javabuilder.webfigures.service.result;

import com.mathworks.toolbox.javabuilder.services.ServiceException;

/**
 * One method for each kind of {@link WebFigureServiceResult}.
 */
public interface WebFigureServiceResultVisitor {

    /**
     * A new kind of result needs a method here, and every visitor must then implement it.
     */
    void visit(WebFigureBinaryResourceResult result) throws ServiceException;

    void visit(WebFigureGetPropertiesResult result) throws ServiceException;
}
