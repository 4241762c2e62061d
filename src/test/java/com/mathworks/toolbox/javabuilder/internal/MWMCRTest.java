/*
 * Tests the runtime facade: invoking functions by name through a signature, spreading varargin
 * arguments, resolving the runtime library folder macro, and waking every thread blocked in
 * shutdown once the last shutdown lock is removed.
 */
package com.mathworks.toolbox.javabuilder.internal;

import static org.junit.Assert.*;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.webfigures.service.ServiceMCRFactory;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class MWMCRTest {
    @Test
    public void componentRuntimeInvokesFunctionsByName() throws MWException {
        MWMCR mcr = ServiceMCRFactory.newInstance();
        Object[] out = new Object[1];
        try {
            // The signature names eval; out receives an MWArray whose toArray gives the 2x2
            // matrix, and an unknown function name must raise MWException.
            mcr.invoke(Arrays.asList(out), Arrays.asList("[1 2;3 4]"), new MWFunctionSignature(1, false, "eval", 1, false));
            assertArrayEquals(new double[][] {{1, 2}, {3, 4}}, (double[][]) ((MWArray) out[0]).toArray());
            List<Object> rhs = Arrays.asList((Object) 1.0);
            MWFunctionSignature unknown = new MWFunctionSignature(1, false, "noSuchFunction", 1, false);
            assertThrows(MWException.class, () -> mcr.invoke(Arrays.asList(new Object[1]), rhs, unknown));
        } finally {
            MWArray.disposeArray(out);
            mcr.dispose();
        }
    }

    @Test
    public void rhsCompatSpreadsVarargin() {
        Object[] rest = {2, 3};
        // With varargin set, a trailing argument array is spread, so {1, {2,3}} becomes 1, 2, 3;
        // for g, whose only argument is the array, the list holds that array as one element.
        assertEquals(Arrays.asList(1, 2, 3), MWMCR.getRhsCompat(new Object[] {1, rest}, new MWFunctionSignature(1, false, "f", 2, true)));
        assertEquals(Arrays.asList((Object) rest), MWMCR.getRhsCompat(new Object[] {rest}, new MWFunctionSignature(1, false, "g", 1, true)));
    }

    @Test
    public void runtimeLibDirMacroNamesTheFoundRuntimeFolder() throws Exception {
        assertEquals(MWMCR.getMLorMCRRuntimeLibDir(), MWMCR.getenv("$RUNTIMELIBDIR"));
    }

    @Test
    public void removingTheLastShutdownLockReleasesEveryWaiter() throws Exception {
        MWMCR.addShutdownLock();
        // The exit method and the shutdown hook
        Thread[] waiters = {new Thread(MWMCR::shutdown), new Thread(MWMCR::shutdown)};
        for (Thread t : waiters) {
            t.setDaemon(true);
            t.start();
        }
        for (Thread t : waiters)
            while (t.getState() != Thread.State.WAITING)
                Thread.sleep(1);
        MWMCR.removeShutdownLock();
        try {
            for (Thread t : waiters) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
        } finally {
            // Each shutdown released the runtime once; hold it again for the tests after this one
            MWMCR.getNativeMCR().mclInhibitShutdown();
            MWMCR.getNativeMCR().mclInhibitShutdown();
        }
    }
}
