package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * The StateManagerContext shared by the whole application. Applications set
 * state managers at their own scopes here, and components that are given no
 * context of their own (such as the web figure tag for scopes other than page,
 * session and application) look them up here.
 * 
 */
public class DefaultStateManagerContext extends HashMapStateManagerContext
{
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final DefaultStateManagerContext sInstance = new DefaultStateManagerContext();

    private DefaultStateManagerContext()
    {
    }

    /**
     * Returns the one DefaultStateManagerContext of this application.
     *
     * @return The shared context
     */
    public static DefaultStateManagerContext getInstance()
    {
        return sInstance;
    }
}
