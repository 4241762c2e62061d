package com.mathworks.toolbox.javabuilder.webfigures.service.result;

import com.mathworks.toolbox.javabuilder.services.ServiceException;

/**
 * The result of a WebFigure service request. A writer tells the kinds of result apart by
 * visiting them.
 */
public interface WebFigureServiceResult {

    /**
     * Calls the <var>visitor</var> method that takes this result's own type.
     */
    void visit(WebFigureServiceResultVisitor visitor) throws ServiceException;
}
