/*
 * Combines StatefulService, typed to WebFigureServiceResult results and WebFigurePeer peers, with
 * Disposable, and adds no members.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.services.StatefulService;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

public interface WebFigureService extends Disposable, StatefulService<WebFigureServiceResult,WebFigurePeer> 
{
}
