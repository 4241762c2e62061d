/*
 * Checks two state-manager behaviours. First, a hash-map context hands back the manager registered
 * under a scope name, and it throws UndefinedScopeException for a name never registered. Second,
 * an ImmutableStateManager subclass that supplies only contains and get rejects every write with
 * UnsupportedOperationException.
 */
package com.mathworks.toolbox.javabuilder.statemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StateManagerTest
{
    @Test
    public void contextHoldsManagersByScope() throws Exception
    {
        HashMapStateManagerContext context = new HashMapStateManagerContext();
        HashMapStateManager manager = new HashMapStateManager();
        context.setContextScope("s", manager);
        String name = context.getContextScope("s").add("x");
        assertEquals("x", manager.get(name));
        // add stores the value under a name it generates and returns that name, so adding "x" a
        // second time must give a different name than the first.
        assertNotEquals(name, manager.add("x"));
        manager.remove(name);
        assertFalse(manager.contains(name));
        // "t" was never set on this context, so lookup throws instead of returning null.
        assertThrows(UndefinedScopeException.class, () -> context.getContextScope("t"));
    }

    @Test
    public void immutableManagerRefusesChanges()
    {
        // The anonymous subclass defines only the two reads; set, add and remove are inherited
        // unchanged from ImmutableStateManager.
        StateManager manager = new ImmutableStateManager()
        {
            public boolean contains(String name) { return true; }
            public Object get(String name) { return name; }
        };
        assertThrows(UnsupportedOperationException.class, () -> manager.set("a", 1));
        assertThrows(UnsupportedOperationException.class, () -> manager.add(1));
        assertThrows(UnsupportedOperationException.class, () -> manager.remove("a"));
    }
}
