package com.mathworks.toolbox.javabuilder.webfigures.internal;

import com.mathworks.toolbox.javabuilder.statemanager.ImmutableStateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * WebFigureResources is an internal utility for retrieving web figure related resources.
 * By default this class can retrieve resources from within the javabuilder jar. If a directory
 * is indicated with the mathworks.webfigures.resourceDir system property then it will be used 
 * instead. If a resource is not found this class will throw an exception rather than returning 
 * with an error code.
 */
public class WebFigureResources {

    /**
     * Resource path inside the class path.
     */
    public static final String RESOURCE_BASE = WebFigure.class.getPackage().getName().replace('.','/') + "/resources";
    /**
     * Dotted form of RESOURCE_BASE, used as the context scope name that can override where
     * resources come from.
     */
    public static final String RESOURCE_CONTEXT_SCOPE = RESOURCE_BASE.replace('/','.');
    /**
     * True if resources are read from the local resource directory.
     */
    public static boolean USING_LOCAL_RESOURCE_DIR;

    /** The local resource directory from the system property, or null if none is set */
    public static final String LOCAL_RESOURCE_DIR = System.getProperty("mathworks.webfigures.resourceDir");

    /**
     * Chosen once in the static block from whether the resource directory property is set; it is
     * not re-read if the property changes later.
     */
    private static StateManager sWebFigureResourceStateManager;

    static {
        if(LOCAL_RESOURCE_DIR !=null) {
            USING_LOCAL_RESOURCE_DIR = true;
            // Keys are appended straight onto the directory string, so a key such as "/a.png"
            // needs either the leading slash or a directory value ending in a separator.
            sWebFigureResourceStateManager = new ImmutableStateManager() {
                private File getFileForKey(String key) {
                    return new File(LOCAL_RESOURCE_DIR + key);
                }
                @Override
                public boolean contains(String key) {
                    return getFileForKey(key).exists();
                }
                @Override
                public Object get(String key) {
                    try {
                        // The caller owns the returned stream and must close it.
                        return new BufferedInputStream(new FileInputStream(getFileForKey(key)));
                    } catch (FileNotFoundException e) {
                    }
                    // A file that vanishes between contains and get yields null rather than an
                    // exception.
                    return null;
                }
            };
        } else {
            USING_LOCAL_RESOURCE_DIR = false;
            sWebFigureResourceStateManager = new ImmutableStateManager() {
                @Override
                public boolean contains(String key) {
                    // RESOURCE_BASE has no leading slash because ClassLoader paths are absolute
                    // already; the key supplies the slash before the file name.
                    return getClass().getClassLoader().getResource(RESOURCE_BASE + key) != null;
                }
                @Override
                public Object get(String key) {
                    return getClass().getClassLoader().getResourceAsStream(RESOURCE_BASE + key);
                }
            };
        }
    }

    /**
     *  Returns an InputStream for a requested resource. Will throw an exception on an invalid resource request.
     * 
     * @param key Should begin with a / character. Resource files are stored in resources/ directory.
     * @param stateManagerContext  The context to be used when retreiving the resource.
     * @throws StateManagerException indicates the resource does not exist.
     */
    public static InputStream getResourceAsStream(String key, StateManagerContext stateManagerContext) throws StateManagerException {
        // A scope registered in the context under RESOURCE_CONTEXT_SCOPE takes precedence over the
        // static manager.
        StateManager manager = stateManagerContext.hasContextScope(RESOURCE_CONTEXT_SCOPE) ? stateManagerContext.getContextScope(RESOURCE_CONTEXT_SCOPE) : sWebFigureResourceStateManager;
        // Checked before get so a missing resource raises an exception instead of returning a null
        // stream.
        if(!manager.contains(key)) {
            throw new StateManagerException("Request for invalid resource: " + key + "\nLocal resource directory is: " + LOCAL_RESOURCE_DIR);
        }

        // A null result is still possible here if the resource disappears after the contains
        // check.
        return (InputStream)manager.get(key);
    }

}
