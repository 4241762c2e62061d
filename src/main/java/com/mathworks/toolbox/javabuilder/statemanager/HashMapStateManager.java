package com.mathworks.toolbox.javabuilder.statemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements a StateManager as a HashMap with synchronized
 * operations.
 * 
 */
public class HashMapStateManager implements StateManager
{
    /**
     * All access goes through synchronized methods, so the plain HashMap is never touched by two
     * threads at once.
     */
    private Map<String, Object> fStorage = new HashMap<String, Object>();

    /**
     * Returns a boolean indicating if the object with the specified name is
     * contained in the HashMapStateManager.
     *
     * @param name Specifies the name of the object whose existence is to be
     *             queried
     *
     * @return A boolean indicating if the object is contained in the
     *         HashMapStateManager
     */
    public synchronized boolean contains(String name)
    {
        return fStorage.containsKey(name);
    }

    /**
     * Returns the named object from the HashMapStateManager.
     *
     * @param name Specifies the name of the object to be extracted
     *
     * @return Extracted object
     */
    public synchronized Object get(String name)
    {
        // Returns null both for a missing name and for a name stored with a null value; contains()
        // tells the two apart.
        return fStorage.get(name);
    }

    /**
     * Remove the object having the specified name.
     *
     * @param name Specifies the name associated with the object to be removed
     */
    public synchronized void remove(String name)
    {
        fStorage.remove(name);
    }

    /**
     * Put a named object into the HashMapStateManager.
     *
     * @param name    Specifies the name to associate with the object
     * @param object  Specifies the object to be stored
     */
    public synchronized void set(String name, Object object)
    {
        fStorage.put(name, object);
    }

    /**
     * Equality compares stored contents, so two managers holding equal entries are equal. Using
     * one as a hash key ties its hash to later changes in its contents.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HashMapStateManager that = (HashMapStateManager) o;

        return fStorage.equals(that.fStorage);
    }

    public int hashCode()
    {
        return fStorage.hashCode();
    }
}
