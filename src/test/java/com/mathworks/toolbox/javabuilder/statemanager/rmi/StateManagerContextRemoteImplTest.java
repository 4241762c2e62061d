package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManager;
import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

public class StateManagerContextRemoteImplTest
{
    @Test
    public void proxiesReachTheLocalManagerUntilDisposed() throws Exception
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port;
        try (ServerSocket free = new ServerSocket(0, 0, loopback)) {
            port = free.getLocalPort();
        }
        Registry registry = LocateRegistry.createRegistry(port, null, p -> new ServerSocket(p, 0, loopback));
        HashMapStateManager local = new HashMapStateManager();
        HashMapStateManagerContext context = new HashMapStateManagerContext();
        context.setContextScope("s", local);
        StateManagerContextRemoteImpl exported = new StateManagerContextRemoteImpl(context);
        try {
            Registry client = LocateRegistry.getRegistry(loopback.getHostAddress(), port);
            client.bind("context", exported);
            StateManagerContext remote = new StateManagerContextProxy((StateManagerContextRemote) client.lookup("context"));
            StateManager manager = remote.getContextScope("s");
            manager.set("a", "x");
            assertEquals("x", local.get("a"));
            assertTrue(manager.contains("a"));
            assertEquals("x", manager.get("a"));
            String name = manager.add("y");
            assertEquals("y", local.get(name));
            manager.remove("a");
            assertFalse(local.contains("a"));
            assertThrows(UndefinedScopeException.class, () -> remote.getContextScope("t"));
            exported.dispose();
            assertThrows(StateManagerException.class, () -> manager.get(name));
            assertThrows(StateManagerException.class, () -> remote.getContextScope("s"));
        } finally {
            exported.dispose();
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
