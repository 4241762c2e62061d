/*
 * Exercises the RMI path for state managers. A local HashMapStateManagerContext is wrapped in
 * StateManagerContextRemoteImpl and bound in a loopback registry. The client looks it up and wraps
 * the stub in StateManagerContextProxy, so it uses the plain StateManagerContext interface. Calls
 * through the proxy must reach the local manager until dispose, after which they fail with
 * StateManagerException. A second test calls getContextScope from eight threads at once and
 * expects one shared remote object per scope.
 */
package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class StateManagerContextRemoteImplTest
{
    @Test
    public void proxiesReachTheLocalManagerUntilDisposed() throws Exception
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port;
        // Binding a throwaway socket to port 0 makes the system pick a free port; the socket is
        // closed again before the registry takes that port.
        try (ServerSocket free = new ServerSocket(0, 0, loopback)) {
            port = free.getLocalPort();
        }
        // The socket factory binds the registry's listener to the loopback address only, not to
        // every interface.
        Registry registry = LocateRegistry.createRegistry(port, null, p -> new ServerSocket(p, 0, loopback));
        HashMapStateManager local = new HashMapStateManager();
        HashMapStateManagerContext context = new HashMapStateManagerContext();
        context.setContextScope("s", local);
        StateManagerContextRemoteImpl exported = new StateManagerContextRemoteImpl(context);
        try {
            Registry client = LocateRegistry.getRegistry(loopback.getHostAddress(), port);
            client.bind("context", exported);
            // The lookup yields the remote stub; wrapping it turns remote scopes into StateManager
            // objects on the client side.
            StateManagerContext remote = new StateManagerContextProxy((StateManagerContextRemote) client.lookup("context"));
            StateManager manager = remote.getContextScope("s");
            manager.set("a", "x");
            // A set through the proxy shows up directly in the local map on the server side.
            assertEquals("x", local.get("a"));
            assertTrue(manager.contains("a"));
            assertEquals("x", manager.get("a"));
            // add across RMI returns the generated name, and the local map holds "y" under it.
            String name = manager.add("y");
            assertEquals("y", local.get(name));
            manager.remove("a");
            assertFalse(local.contains("a"));
            // The undefined-scope failure reaches the client as UndefinedScopeException itself
            // rather than as a generic remote error.
            assertThrows(UndefinedScopeException.class, () -> remote.getContextScope("t"));
            exported.dispose();
            // After dispose, both a manager obtained earlier and a fresh scope lookup throw
            // StateManagerException.
            assertThrows(StateManagerException.class, () -> manager.get(name));
            assertThrows(StateManagerException.class, () -> remote.getContextScope("s"));
        } finally {
            // On the passing path dispose has already run, so the test relies on a repeated
            // dispose not throwing.
            exported.dispose();
            // Unexporting with force set to true closes the registry even if calls are still in
            // progress, which releases the port.
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    public void concurrentFirstCallsShareOneProxy() throws Exception
    {
        // No registry here: the exported object is called directly, so only its own
        // scope-to-remote caching is exercised.
        HashMapStateManagerContext context = new HashMapStateManagerContext();
        context.setContextScope("s", new HashMapStateManager());
        StateManagerContextRemoteImpl exported = new StateManagerContextRemoteImpl(context);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            List<Callable<StateManagerRemote>> calls = new ArrayList<Callable<StateManagerRemote>>();
            // The barrier holds all eight tasks until every one arrives, so their first
            // getContextScope calls race each other.
            CyclicBarrier start = new CyclicBarrier(8);
            for (int i = 0; i < 8; i++) {
                calls.add(() -> { start.await(); return exported.getContextScope("s"); });
            }
            for (Future<StateManagerRemote> proxy : pool.invokeAll(calls)) {
                // Each raced result is compared by identity with a later call's result, so this
                // passes only if every racing call and the later one got the same object.
                assertSame(exported.getContextScope("s"), proxy.get());
            }
        } finally {
            pool.shutdown();
            exported.dispose();
        }
    }
}
