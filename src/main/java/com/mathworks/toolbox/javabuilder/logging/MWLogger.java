package com.mathworks.toolbox.javabuilder.logging;

import java.util.logging.Logger;

/**
 * The source of the loggers that the library writes to. Loggers are named by package, so
 * logging of one part can be configured through java.util.logging by that name.
 */
public class MWLogger {

    /**
     * @return the java.util.logging logger of that name
     */
    public static Logger getLogger(final String name) {
        // Asking twice for one name yields the logger already registered under it, with its
        // configuration.
        return Logger.getLogger(name);
    }
}
