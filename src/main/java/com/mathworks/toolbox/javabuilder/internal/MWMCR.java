/*
 * Binds Java code to a native runtime and wraps each runtime instance in one Java object that is
 * shared and counted by use. The static initializer finds the runtime library directory on
 * java.library.path, loads the native library, and registers path macros. In standalone non-mcc
 * mode it also blocks native shutdown until a JVM hook sees the shutdown-lock count reach zero.
 * getCanonical keeps one MWMCR per native handle in sAllInstances and raises its use count;
 * dispose lowers the count and terminates the handle at zero. getNativeMCR picks a dispatcher by
 * mode and current thread. Three of the dispatchers are reflective proxies that lock a mutex, pump
 * the event queue or queue work for MATLAB before reaching sDefaultNativeMCR, which calls the
 * private natives.
 */
package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWCtfSource;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.remoting.debug.MCRRemoteClientMWMCR;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Subclasses built through the protected constructor start out terminated, so this class's own
 * invoke and dispose do nothing useful for them unless they override those methods.
 */
public class MWMCR implements Disposable {

	/*
	 * Shutdown-lock mechanism to prevent premature MCR shutdown
	 */

	// Call this from shutdown hook and exit method
	static void shutdown() {
		// Waits on the class monitor, the same monitor removeShutdownLock notifies, until no
		// shutdown lock is held.
		synchronized(MWMCR.class) {
			while(sShutdownLockCount > 0) {
                            // An interrupt is swallowed and the loop waits again, so an interrupt
                            // cannot let shutdown run past a held lock.
                            try { MWMCR.class.wait(); }
                            catch (InterruptedException ignore) {}
                        }
		}
		// Called after the monitor is released; this undoes the mclInhibitShutdown made in the
		// static initializer and lets the native side shut down.
		mclUninhibitShutdown();
	}

	/**
	 * Each call must be matched by one removeShutdownLock, or shutdown() waits forever and the JVM
	 * exit hangs in the shutdown hook.
	 */
	static void addShutdownLock() {
		synchronized(MWMCR.class) {
			++sShutdownLockCount;
		}
	}

	/**
	 * notifyAll() wakes every waiter, the exit method and the shutdown hook alike. Each re-checks
	 * the count, so it only proceeds once the count has dropped to zero.
	 */
	static void removeShutdownLock() {
		synchronized(MWMCR.class) {
			// The count is not clamped, so an unmatched remove takes it below zero, and the wait
			// loop in shutdown treats that the same as zero.
			--sShutdownLockCount;
			MWMCR.class.notifyAll();
		}
	}

	/**
	 * Read and written only while holding the MWMCR.class monitor, which is also the monitor used
	 * for wait and notifyAll.
	 */
	private static int sShutdownLockCount = 0;



	/**
	 * Defines a named path macro on the native side; the static initializer registers $MODULEDIR,
	 * $MCRROOT and the toolbox directories this way, once the native library is loaded.
	 */
	private static native void   mclAddCanonicalPathMacro(final String name, final String value);

	public static native String getenv(final String envVar);

    /**
     * Signature passed to invoke by runMain to evaluate one command-line string into a runtime
     * value.
     */
    private static final MWFunctionSignature EVAL = new MWFunctionSignature(1, true, "eval", 1, false);

    private static native boolean _mclFeval(NativePtr runtimeHandle, String constraint, int numLhs, ListIterator lhs, int numRhs, ListIterator rhs);

    private static native NativePtr _mclInitializeComponentInstance(NativePtr componentData, boolean extractCtfToCache,
        String extractLocation,
        InputStream stream,
        int size) throws MWException;
    private static native boolean _mclTerminateInstance(NativePtr instanceHandle);
    private static native NativePtr _mclCreateComponentData(byte[] ctfData, String componentName, String identifier, byte[] componentUuid,
               String[] javaHiddenSettings, String[] dependencies,
               String[] additionalComponentData, String[] options,
               String[] dependentJars,
               String path, String ctfrootString, String[] runtimeopts);
    private static native void _mclDestroyComponentData(NativePtr data);
    private static native void _mclWaitForFiguresToDie(NativePtr runtimeHandle);

    /**
     * Thin wrapper so that sDefaultNativeMCR can satisfy an interface method that declares
     * MWException. The native writes results through the lhs iterator, and the callers then read
     * them back from the list they passed in.
     */
    private static boolean mclFeval(NativePtr runtimeHandle, String constraint, int numLhs, ListIterator lhs, int numRhs, ListIterator rhs) throws MWException {
        return _mclFeval(runtimeHandle, constraint, numLhs, lhs, numRhs, rhs);
    }

    // Setting the look and feel is disabled on Linux and Solaris by default.

    // The look and feel is saved before a component is initialized and restored afterwards.
    private static LookAndFeel sSavedLookAndFeel = null;
    /**
     * Key/value pairs stored flat: even slots hold keys and odd slots hold the matching values.
     */
    private static Object sSavedDefaults[] = null;
    /**
     * Both flags are set only once per process, so only the first guarded component initialization
     * is saved and restored; later initializations skip both steps.
     */
    private static boolean sLookAndFeelSaved = false;
    private static boolean sLookAndFeelRestored = false;
    /**
     * Synchronized on the class, so concurrent initializations cannot interleave the snapshot with
     * a restore.
     */
    private static synchronized void saveLookAndFeel() {
	if (!sLookAndFeelSaved) {
	    try {
		sSavedLookAndFeel = UIManager.getLookAndFeel();
		// now save the defaults for all props
		UIDefaults uiDef = UIManager.getLookAndFeelDefaults();
		// Two slots per entry; a defaults table with 300 entries gives an array of 600.
		sSavedDefaults = new Object[uiDef.size() * 2];
		Enumeration keys = uiDef.keys();
		int index = 0;
		while (keys.hasMoreElements()) {
		    Object key = keys.nextElement();
		    Object value = uiDef.get(key);
		    sSavedDefaults[index++] = key;
		    sSavedDefaults[index++] = value;
		}
		// Set only after the whole copy succeeds; if UIManager cannot be loaded the flag stays
		// false and the next call tries again.
		sLookAndFeelSaved = true;
	    } catch (NoClassDefFoundError e) {
		// UIManager unavailable; nothing to save.
	    }
	}
    }

    /**
     * Restores the look and feel first, then writes every saved key back. This also undoes keys
     * whose values were changed, but it does not remove keys added since the snapshot.
     */
    private static synchronized void restoreLookAndFeel() {
	if (!sLookAndFeelRestored) {
	    try {
		try {
		    // An unsupported look and feel is ignored so that the saved defaults are still put
		    // back below.
		    UIManager.setLookAndFeel(sSavedLookAndFeel);
		} catch (UnsupportedLookAndFeelException e) {}

		// Steps by two through the flat array: slot i is the key and slot i+1 its value.
		for (int i = 0; i < sSavedDefaults.length; i+=2) {
		    UIManager.put(sSavedDefaults[i], sSavedDefaults[i+1]);
		}
		// Marked only after every pair is written, so a NoClassDefFoundError leaves restore
		// pending.
		sLookAndFeelRestored = true;
	    } catch (NoClassDefFoundError e) {
		// UIManager unavailable; nothing to restore.
	    }
	}
    }

    /**
     * Decision: the property "true" disables setting; "false" enables it everywhere; when the
     * property is absent or has any other value, setting is disabled only when os.name is Linux or
     * SunOS (case ignored). For example, no property on Linux gives true, and no property on
     * Windows gives false.
     */
    private static final boolean sDisableSetLookAndFeel = 
      // check if it is off explicitly
      "true".equals(System.getProperty("mathworks.DisableSetLookAndFeel")) ||
	// OR 
        // it is not set explicitly to false and we're on unix
	(!"false".equals(System.getProperty("mathworks.DisableSetLookAndFeel")) &&
	 ("Linux".equalsIgnoreCase(System.getProperty("os.name")) ||
	  "SunOS".equalsIgnoreCase(System.getProperty("os.name"))));
    
    /**
     * When look-and-feel setting is disabled, the Swing state is snapshotted before the native
     * call and restored in finally, so it is put back even if initialization throws MWException.
     */
    private static NativePtr mclInitializeComponentInstance(NativePtr componentData, 
						     boolean extractCtfToCache, 
						     String extractLocation,
						     InputStream stream,
						     int size) throws MWException {
        if (sDisableSetLookAndFeel) {
	    saveLookAndFeel();
        }
	try {
	    return _mclInitializeComponentInstance(componentData, extractCtfToCache, extractLocation, stream, size);
	} finally {
	    if (sDisableSetLookAndFeel) {
		restoreLookAndFeel();
	    }
	}
    }

    /**
     * Outside standalone mode nothing is terminated and false is returned; the native handle is
     * left to its host.
     */
    private static boolean mclTerminateInstance(NativePtr instanceHandle) {
        // Only dismiss MCR in standalone mode.
        if (!mclIsStandaloneMode())
            return false;
        return _mclTerminateInstance(instanceHandle);
    }

    /**
     * Straight pass-through to the native; it exists so sDefaultNativeMCR can forward to a
     * non-native static.
     */
    private static NativePtr mclCreateComponentData(byte[] ctfData, String componentName, String identifier, byte[] componentUuid,
                                      String[] javaHiddenSettings, String[] dependencies,
                                      String[] additionalComponentData, final String[] options,
                                      String[] dependentJars, String mcrPath,
                                      String ctfRoot, String[] runtimeopts) {
                    return _mclCreateComponentData(ctfData, componentName, identifier, componentUuid, 
                                                   javaHiddenSettings, dependencies, 
                                                   additionalComponentData, options,
                                                   dependentJars, mcrPath,
                                                   ctfRoot, runtimeopts);
    }
    private static void mclDestroyComponentData(NativePtr data) {
        _mclDestroyComponentData(data);
    }

    private static void mclWaitForFiguresToDie(NativePtr runtimeHandle) {
        _mclWaitForFiguresToDie(runtimeHandle);
    }

    /**
     * Paired calls: the static initializer inhibits and shutdown() uninhibits once the lock count
     * is back to zero.
     */
    private static native void mclInhibitShutdown();
    private static native void mclUninhibitShutdown();

    /**
     * Native mutex taken by the sRunWithMCRMutexLocked proxy around every forwarded call, so
     * standalone calls made off the event thread are serialized.
     */
    private static native void lock();
    private static native void unlock();

    /**
     * Native array operations, each on an opaque NativePtr handle; they are private and reached
     * only through the sDefaultNativeMCR forwarding methods below.
     */
    private static native NativePtr mxDuplicateArray(NativePtr mxArray);
    private static native boolean mxIsIdentical(NativePtr mxArray1, NativePtr mxArray2);
    private static native int mxCompareArray(NativePtr mxArray1, NativePtr mxArray2);
    private static native int mxGetHashValue(NativePtr mxArray);
    private static native String mxArrayToString(NativePtr mxArray);
    private static native boolean mxIsSparse(NativePtr mxArray);
    private static native boolean mxIsComplex(NativePtr mxArray);
    private static native boolean mxIsEmpty(NativePtr mxArray);
    private static native void mxDestroyArray(NativePtr mxArray);
    private static native void mxDestroyArray(byte[] mxArrayBytes);
    private static native int mxGetClassID(NativePtr mxArray);
    private static native int mxGetNumberOfDimensions(NativePtr mxArray);
    private static native int[] mxGetDimensions(NativePtr mxArray);
    private static native int mxGetNumberOfElements(NativePtr mxArray);
    private static native int mxGetNumberOfNonZeros(NativePtr mxArray);
    private static native int mxGetAllocatedNonZeros(NativePtr mxArray);
    private static native int mxGetNumberOfFields(NativePtr mxArray);
    private static native int mxGetFieldNumber(NativePtr mxArray, String name);
    private static native String[] mxGetFieldNames(NativePtr mxArray);
    private static native NativePtr mxDeserialize(byte[] buffer);
    private static native byte[] mxSerialize(NativePtr mxArray);
    private static native NativePtr mxCreateSharedCopy(NativePtr mxArray);
    private static native NativePtr mxCreateEmptyArray(int classId);
    private static native int mxCalcSingleSubscript(NativePtr mxArray, int[] subscripts);
    private static native int mxCalcStructSingleSubscript(NativePtr mxArray, int[] subscripts);
    private static native int mxCalcStructSingleSubscript(NativePtr mxArray, String fieldName, int[] subscripts);
    private static native int mxCalcStructSingleSubscript(NativePtr mxArray, String fieldName, int field);
    private static native NativePtr mxObject2mxArray(Object j, Object dataImag, int rankID, int complexID);
    private static native NativePtr mxScalar2mxArray(double j, double dataImag, int rankID, int complexID);
    private static native NativePtr mxScalar2mxArray(float j, float dataImag, int rankID, int complexID);
    private static native NativePtr mxScalar2mxArray(long j, long dataImag, int rankID, int complexID);
    private static native NativePtr mxScalar2mxArray(int j, int dataImag, int rankID, int complexID);
    private static native NativePtr mxScalar2mxArray(short j, short dataImag, int rankID, int complexID);
    private static native NativePtr mxScalar2mxArray(byte j, byte dataImag, int rankID, int complexID);
    private static native NativePtr mxScalar2mxArray(char j, int rankID);
    private static native NativePtr mxScalar2mxArray(boolean j, boolean dataImag, int rankID, int complexID);
    private static native NativePtr mxCreateArray(int[] jDimensions, int jClassID, int jComplexity);
    private static native NativePtr mxCreateNumericArray(int[] dimensions, Object re, Object im, int classID, int complexity);
    private static native NativePtr mxCreateStructArray(int[] jDimensions, String[] jFieldNames);
    private static native NativePtr mxCreateSparseMatrix(int[] ir, int[] jc,
							   Object real, Object imaginary,
							   int m, int n, int nzmax,
							   int jClassID, int jComplexity);
    private static native NativePtr mxCreateSparseMatrix(Object real,
							   Object imaginary,
							   int jClassID, int jComplexity); // Typed native arrays
    /**
     * The typed conversions take a copy flag that is passed to native code unchanged; it is not
     * interpreted on the Java side.
     */
    private static native Object mxArray2ObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToBooleanArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToByteArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToCharArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToDoubleArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToFloatArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToIntArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToLongArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToShortArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToBooleanObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToByteObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToCharacterObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToDoubleObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToFloatObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToIntegerObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToLongObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToShortObjectArray(NativePtr ptr, boolean copy);
    private static native Object mxArrayToStringArray(NativePtr ptr, boolean copy);
    private static native Object mxGetData(NativePtr ptr, boolean real);
    private static native Object mxGetBooleanData(NativePtr ptr, boolean real);
    private static native Object mxGetByteData(NativePtr ptr, boolean real);
    private static native Object mxGetDoubleData(NativePtr ptr, boolean real);
    private static native Object mxGetFloatData(NativePtr ptr, boolean real);
    private static native Object mxGetIntData(NativePtr ptr, boolean real);
    private static native Object mxGetLongData(NativePtr ptr, boolean real);
    private static native Object mxGetShortData(NativePtr ptr, boolean real);
    private static native Object mxGetCharData(NativePtr ptr, boolean real);
    private static native Object mxGetStringData(NativePtr ptr, boolean real);
    private static native void mxSetData(NativePtr ptr, Object values, boolean real);
    private static native int[] mxGetIndexArray(NativePtr ptr, int sparseNumElements);

    private static native void mxSetAt(NativePtr ptr, int index, Object value, boolean real);
    private static native void mxSetAt(NativePtr ptr, int index, double value, boolean real);
    private static native void mxSetAt(NativePtr ptr, int index, float value, boolean real);
    private static native void mxSetAt(NativePtr ptr, int index, long value, boolean real);
    private static native void mxSetAt(NativePtr ptr, int index, int value, boolean real);
    private static native void mxSetAt(NativePtr ptr, int index, short value, boolean real);
    private static native void mxSetAt(NativePtr ptr, int index, byte value, boolean real);
    private static native void mxSetAt(NativePtr ptr, int index, char value);
    private static native void mxSetAt(NativePtr ptr, int index, boolean value);
    private static native void mxSetCell(NativePtr ptr, int index, Object cellAsObject);
    private static native Object mxGetObjectAt(NativePtr ptr, int index, boolean real);
    private static native double mxGetDoubleAt(NativePtr ptr, int index, boolean real);
    private static native float mxGetFloatAt(NativePtr ptr, int index, boolean real);
    private static native long mxGetLongAt(NativePtr ptr, int index, boolean real);
    private static native int mxGetIntAt(NativePtr ptr, int index, boolean real);
    private static native short mxGetShortAt(NativePtr ptr, int index, boolean real);
    private static native byte mxGetByteAt(NativePtr ptr, int index, boolean real);
    private static native char mxGetCharAt(NativePtr ptr, int index);
    private static native boolean mxGetBooleanAt(NativePtr ptr, int index);
    private static native Object mxGetCell(NativePtr ptr, int index);
    /**
     * Class and complexity IDs come from native code instead of Java constants, so Java callers
     * have to compare against these returned values.
     */
    private static native int mxGetUnknownClassID();
    private static native int mxGetCellClassID();
    private static native int mxGetStructClassID();
    private static native int mxGetLogicalClassID();
    private static native int mxGetCharClassID();
    private static native int mxGetDoubleClassID();
    private static native int mxGetSingleClassID();
    private static native int mxGetInt8ClassID();
    private static native int mxGetUint8ClassID();
    private static native int mxGetInt16ClassID();
    private static native int mxGetUint16ClassID();
    private static native int mxGetInt32ClassID();
    private static native int mxGetUint32ClassID();
    private static native int mxGetInt64ClassID();
    private static native int mxGetUint64ClassID();
    private static native int mxGetFunctionClassID();
    private static native int mxGetOpaqueClassID();
    private static native int mxGetObjectClassID();
    private static native int mxGetRealID();
    private static native int mxGetComplexID();
    private static native double mxGetEps();
    private static native double mxGetInf();
    private static native double mxGetNaN();
    private static native boolean mxIsFinite(double value);
    private static native boolean mxIsInf(double value);
    private static native boolean mxIsNaN(double value);
    private static native int mxGetElementSize(int classID);

    /**
     * Returns the native handle of the runtime currently active in this process; getCurrent wraps
     * it in the canonical MWMCR.
     */
    private static native NativePtr mclGetActiveMCR();

    private static native boolean mclIsStandaloneMode();

    private static native boolean mclIsMcc();

    /**
     * Set by the static initializer according to mode, and by each handle-based constructor under
     * the class monitor.
     */
    private static boolean sMcrInitialized;

    /**
     * Goes through getNativeMCR so the query follows the threading rules of the current mode.
     * getCanonical raises the use count of an existing wrapper, so each result needs its own
     * dispose.
     */
    public static MWMCR getCurrent() {
	return getCanonical(getNativeMCR().mclGetActiveMCR());
    }

    /**
     * Starts at 1 for the first holder; getCanonical adds one for each later holder, and dispose
     * removes one.
     */
    private int fUseCount = 1;
    /**
     * Stays NULL for instances built with the protected constructor.
     */
    private NativePtr fRuntimeHandle = NativePtr.NULL;
    /**
     * Once true it stays true: invoke rejects calls and dispose stops counting down.
     */
    private boolean fInstanceTerminated = false;
    /**
     * True while an invoke on this instance is inside the native call; dispose refuses to run
     * while it is set.
     */
    private boolean fInsideInterpreter = false;

    /**
     * One wrapper per native handle, guarded by the class monitor through getCanonical and
     * dispose. An entry is removed when its count reaches zero, so a later lookup of the same
     * handle builds a fresh wrapper.
     */
    private static Map<NativePtr, MWMCR> sAllInstances = new HashMap<NativePtr, MWMCR>();

    /**
     * First call for a handle creates a wrapper with count 1; a second call returns the same
     * object with count 2, so two dispose calls are needed before the handle is terminated.
     * Holding the class lock while calling use keeps the same class-then-instance lock order as
     * dispose.
     */
    public static synchronized MWMCR getCanonical(NativePtr ptr) {
	MWMCR ret = sAllInstances.get(ptr);
	if(null == ret) {
	    ret = new MWMCR(ptr);
	    sAllInstances.put(ptr, ret);
	} else {
	    ret.use();
	}
	return ret;
    }

    /**
     * Marked terminated at once, with no handle and no map entry, so this class's invoke throws
     * for it and its dispose does nothing.
     */
    protected MWMCR() {
	fInstanceTerminated = true;
    }

    /**
     * Reached only through getCanonical, which registers the new wrapper in sAllInstances.
     */
    private MWMCR(NativePtr runtimeHandle) {
	fRuntimeHandle = runtimeHandle;
	synchronized(MWMCR.class) {
	    sMcrInitialized = true;
	}
    }

    /**
     * Synchronized on the instance, while dispose changes the same count under the class lock and
     * then the instance lock.
     */
    public synchronized MWMCR use() {
	++fUseCount;
	return this;
    }

    /**
     * Takes the class lock and then the instance lock, the same order as getCanonical then use, so
     * the two cannot deadlock. Native termination happens after both locks are released.
     */
    public void dispose() {
	boolean terminate = false;
	synchronized(MWMCR.class) {
	    synchronized(this) {
		// Checked before the count changes, so disposing from inside a running call throws even
		// when other holders would keep the instance alive.
		if(fInsideInterpreter)
		    throw new IllegalStateException("Attempt to terminate MCR while executing M code");
		// Decrements only while not yet terminated; extra dispose calls after termination change
		// nothing. For example, count 2 becomes 1 with no termination, and then 0, which
		// terminates the handle.
		if(!fInstanceTerminated && 0 == --fUseCount) {
		    fInstanceTerminated = true;
		    terminate = true;
		    // Removed under the class lock so getCanonical cannot hand out this wrapper after it
		    // has been chosen for termination.
		    sAllInstances.remove(fRuntimeHandle);
		}
	    }
	}
	if(terminate) {
	    // Dispatched through getNativeMCR for the current thread; in non-standalone mode
	    // mclTerminateInstance returns without terminating anything.
	    getNativeMCR().mclTerminateInstance(fRuntimeHandle);
	}
    }

    /**
     * The terminated check and the flag are set together under the instance lock, so a concurrent
     * dispose either sees the flag and throws, or terminates first so that this call throws.
     */
    public void invoke(List lhs, List rhs, MWFunctionSignature signature) throws MWException {
	synchronized(this) {
	    if(fInstanceTerminated)
		throw new IllegalStateException("Attempt to evaluate M function on terminated MCR");
	    fInsideInterpreter = true;
	}
	try {
	    // Runs outside the instance lock so the native call does not block use or dispose. The
	    // sizes tell the native how many outputs to write through the lhs iterator and how many
	    // inputs to read through the rhs iterator.
	    getNativeMCR().mclFeval(
		    fRuntimeHandle,
		    signature.name,
		    lhs.size(),
		    lhs.listIterator(),
		    rhs.size(),
		    rhs.listIterator()
	    );
	} finally {
	    // Cleared in finally so that a failing call still lets the instance be disposed later.
	    synchronized(this) {
		fInsideInterpreter = false;
	    }
	}
    }
    
    /**
     * Entry point for running a function from a command line: converts each string argument, calls
     * the function, prints its first output and disposes all outputs. Errors are printed, not
     * thrown.
     */
    public void runMain(MWFunctionSignature signature, String[] args) {
	// With no arguments the function is called with an empty, immutable input list.
	List rhs = Collections.EMPTY_LIST;

	// Arguments arrive as Java Strings, which are not MATLAB data
	// types, so each one is converted by evaluating it.
	if(args.length > 0) {
	    // rhs is a fixed-size view over rawRhs, so filling rawRhs below also fills the list passed
	    // to the final invoke.
	    Object[] rawRhs = new Object[args.length];
	    Arrays.asList(args);
	    rhs = Arrays.asList(rawRhs);
	    for(int i=0; i<args.length; i++) {
		try {
		    // Each argument gets its own one-slot output array; after invoke, slot 0 holds the
		    // evaluated value, so args {"3","x"} cause two eval calls and fill rawRhs[0] and
		    // rawRhs[1].
		    Object[] safeLhs = new Object[1];
		    Object[] safeRhs = {args[i]};
		    invoke(Arrays.asList(safeLhs), Arrays.asList(safeRhs), EVAL);
		    rawRhs[i] = safeLhs[0];
		}
		catch (MWException ex) {
		    // A failed conversion is printed and its slot left null, and the function is still
		    // called with the remaining arguments.
		    System.out.println(ex.toString());
		}
	    }
	}

	// One slot per declared output, so the native knows how many results to return; a signature
	// with zero outputs prints nothing.
	Object[] raw = new Object[signature.numOutputs];
	try {
	    // The outputs are MWArrays; print the first and dispose all.
	    invoke(Arrays.asList(raw), rhs, signature);
	    if((raw.length > 0) && (raw[0] != null))
		System.out.println("ans =\n\n" + raw[0].toString() + "\n");
	    // Every output is cast to MWArray and disposed, including ones that were not printed.
	    for(int i=0; i<raw.length; i++)
		((MWArray)raw[i]).dispose();
	}
	catch(Exception ex) {
	    // Catches any Exception, including failures in the print or dispose steps, and only prints
	    // it.
	    System.out.println("Exception caught: " + ex.toString());
	}
    }

    /**
     * Blocks through the current dispatcher until the native side reports that the figures of this
     * runtime are closed.
     */
    public void waitForFigures() {
    	getNativeMCR().mclWaitForFiguresToDie(fRuntimeHandle);
    }

    /**
     * Builds the input list for a call. Without varargin, or when the count differs from
     * numInputs, the Java arguments are passed as is. For a varargin function with numInputs 3 and
     * three arguments, the first two become a sublist and CombinedList receives that sublist
     * together with rhs[2].
     */
    public static List getRhsCompat(Object[] rhs, MWFunctionSignature mf){
	if(!mf.hasVarargin || (rhs.length != mf.numInputs)) return Arrays.asList(rhs);

	if (1 == mf.numInputs) {
	    // a varargin method with only one input argument should not cause the Java
	    // array to be unrolled
	    return Arrays.asList(rhs[0]);
	}

	// For varargin, all but the last input are interpreted normally;
	// the trailing argument is combined with them.
	List sublist = Arrays.asList(rhs);
	return new CombinedList(new SerializableSubList(sublist, 0, mf.numInputs - 1), rhs[mf.numInputs - 1]);
    }
	
    /**
     * Looks for the system property formed from the component's package name plus ".MCRRemoteURL";
     * for package p.q that is "p.q.MCRRemoteURL". A null result tells newInstance to create a
     * local runtime instead.
     */
    public static MWMCR newRemoteInstance(Class clazz) {
	String spec = System.getProperty(clazz.getPackage().getName() + ".MCRRemoteURL");

	// No remote MCR; create a local one
	if(null == spec) {
	    return null;
	}

	// The remote MCR may be specified with an rmi:-scheme URL;
	// strip the scheme.
	if(spec.startsWith("rmi:")) spec = spec.substring(4);

	try {
	    return new MCRRemoteClientMWMCR(spec);
	} 
	catch (MWException ex) {
	    // A remote connection that fails falls back silently to a local runtime.
	    return null;
	}
    }

    /**
     * Resolves the runtime for a new component in order: a supplied execution context, a mode and
     * version check, a remote instance, and then local native initialization with a resolved CTF
     * extract location and source stream.
     */
    public static MWMCR newInstance(NativeComponentData data, MWComponentOptions options, Class componentClass, String componentName, int[] mcrVersion) throws MWException {
	
	if(options.getExecutionContext() != null) {
	    MWMCR ctx = options.getExecutionContext();
	    // The context is cleared so the options object can be reused; the context is returned
	    // without a use-count increase.
	    options.setExecutionContext(null); // Lets MWComponentOptions object be reused
	    return ctx;
	} 
	if(!mclIsStandaloneMode())
	    throw new MWException("Component created using MATLAB Builder JA cannot be loaded in MATLAB");
	// Check that build version matches runtime version
	if(!Arrays.equals(mcrVersion, MWMCRVersion.getMCRVersionNums()))
	    throw new MWException("This component was created using a version of MATLAB Builder JA that is not compatible with the version of MCR that it is running against");

	// Remoting
	MWMCR ctx = MWMCR.newRemoteInstance(componentClass);
	if(null != ctx) return ctx;

	// Where to extract CTF?
	boolean extractCtfToCache = false;
	String extractLocation = null;

	InputStream stream = null;
	int size = -1;

	// Three cases: extract to the cache, extract next to the component (resolved below), or
	// extract to a location given by the caller.
	MWCtfExtractLocation extractState = options.getExtractLocation();
	if (extractState == MWCtfExtractLocation.EXTRACT_TO_CACHE) {
	    extractCtfToCache = true;
	} else if (extractState == MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR) {
	    // First, try the location of the component's class file.
	    String classFileName = componentClass.getName().replace('.','/') + ".class";
	    URL classFileURL = componentClass.getClassLoader().getResource(classFileName);
	    // Class loaded from a directory: the CTF goes into a sibling directory
	    // "<componentName>_mcr" next to the class file, for example /app/a/b/foo_mcr.
	    if (null != classFileURL && classFileURL.getProtocol().equals("file")) {
		File classFile = new File( URI.create(classFileURL.getFile()).getPath());
		File classDir = new File(classFile.getParent());
		File ctfDir = new File(classDir, componentName + "_mcr");
		extractLocation = ctfDir.getPath();
	    }
	    else if (null != classFileURL && classFileURL.getProtocol().equals("jar") &&
		     "file:".equals(classFileURL.getFile().substring(0, 5))) {
		// The "file:" prefix is cut off before parsing. Cutting at the last '!' then leaves the
		// jar path, so the CTF directory becomes /app/foo_mcr beside the jar.
		File classFile = new File( URI.create(classFileURL.getFile().substring(5)).getPath());
		int classIdx = classFile.getPath().lastIndexOf('!');
		if (0 <= classIdx) {
		    // /path/to/foo.jar!/class
		    classFile = new File(classFile.getPath().substring(0,classIdx));	
		}
		File classDir = new File(classFile.getParent());
		File ctfDir = new File(classDir, componentName + "_mcr");
		extractLocation = ctfDir.getPath();
	    } else {
		// Any other URL, or no resource at all: search the class path, collecting each CTF path
		// tried so the error can list them.
		Vector<String> checkedPaths = new Vector<String>();
                    
		// Handle component on the classpath
		extractLocation = findComponentParentDirOnClassPath(componentName, componentClass.getPackage().getName(), checkedPaths);
	    
		if (null == extractLocation) {
		    StringBuilder message = new StringBuilder();
		    for (String path : checkedPaths) {
			message.append(" " + path);
		    }
		    throw new MWException("CTF extract location specified as 'MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR' via MWComponentOptions, but the component directory could not be found (looked for CTF in the following locations: " + message + ")");
		}
	    }
	} else {
	    // User decided on one, so pass it through to JNI.
	    extractLocation = extractState.getExtractLocation();
	}
            
	// check CTF source
	MWCtfSource ctfSource = options.getCtfSource();
	    
	// A null source is an error, unlike a source whose open returns null, which is allowed and
	// passed on as a null stream.
	if (null == ctfSource) {
	    throw new MWException("No source for CTF data specified (use " +
				  "MWCtfSource.NONE to specify 'do not extract')");
	} else {
	    // Open the source
	    InputStream s = null;
	    try{
		s = ctfSource.open(componentName);
	    } catch (IOException e) {
		throw new MWException("Could not open the MWCtfSource: " + e.getMessage());
	    }
                
	    stream = s;
	    if (s != null) {
		try {
		    // The size passed to native code is what available() reports at this moment; with no
		    // stream, size stays -1.
		    size = s.available();
		} catch (IOException e) {
		    throw new MWException("Could not determine size of CTF from stream: " + e.getMessage());
		}
	    }
	}

	// A null stream is passed with size -1.
	return getCanonical(getNativeMCR().mclInitializeComponentInstance(data, extractCtfToCache, extractLocation, stream, size));
    }

    /**
     * Turns any reflective failure into an AssertionError that carries the full stack trace; it
     * always throws.
     */
    private static void nativeIsMatlabThreadAssertHelper(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    throw new AssertionError("Could not invoke com.mathworks.jmi.NativeMatlab.nativeIsMatlabThread: " + t.toString() + " Stack Trace: \n" + sw.toString());
    }

    /**
     * Looks the method up reflectively on each call, so this class can load without that class
     * being present; any lookup or call failure becomes an AssertionError.
     */
    private static boolean nativeIsMatlabThread() {
    Class NativeMatlab;
    Method isMatlabThread;
    try {
      NativeMatlab = Class.forName("com.mathworks.jmi.NativeMatlab");
      isMatlabThread = NativeMatlab.getMethod("nativeIsMatlabThread");
      return (Boolean)isMatlabThread.invoke(null);
    }
    catch (ClassNotFoundException cnfe) {
      nativeIsMatlabThreadAssertHelper(cnfe);
    }
    catch (NoSuchMethodException nsme) {
      nativeIsMatlabThreadAssertHelper(nsme);
    }
    catch (InvocationTargetException ite) {
      nativeIsMatlabThreadAssertHelper(ite);
    }
    catch (IllegalAccessException iae) {
      nativeIsMatlabThreadAssertHelper(iae);
    }
        
    // Reached only if the helper returns, which it does not, since it always throws.
    return false;
    }


    /**
     * Hands the runnable to the host's idle queue through reflection; any reflective failure
     * propagates to the proxy that called it.
     */
    private static void whenMatlabIdle(Runnable runnable) throws ClassNotFoundException,NoSuchMethodException,
      IllegalAccessException,InvocationTargetException {
    Class Matlab;
    Method whenMatlabIdle;
        
      Matlab = Class.forName("com.mathworks.jmi.Matlab");
      whenMatlabIdle  = Matlab.getMethod("whenMatlabIdle", new Class[] {Runnable.class});
      whenMatlabIdle.invoke(null, new Object[]{runnable});

    }

    /**
     * Dispatch table. Inside MATLAB: the event thread gets the pumping proxy that forwards to the
     * MATLAB-thread proxy, the MATLAB thread calls natives directly, and other threads queue for
     * idle time. Standalone: the event thread gets the pumping proxy that forwards to the locking
     * proxy, and other threads get the locking proxy.
     */
    public static NativeMCR getNativeMCR() {
	if (!mclIsStandaloneMode()) {
	    try {
		// When AWT cannot be used, the event-thread check is skipped and the thread is treated as
		// an ordinary thread.
		if (SwingUtilities.isEventDispatchThread())
		    return sDelegateToMatlabThreadWhilePumpingEventsNativeMCR;
	    } catch (InternalError e) {
		// AWT unavailable
	    } catch (NoClassDefFoundError e) {
		// AWT unavailable
	    }
	    // The MATLAB thread calls directly, because queuing to the idle queue from that same
	    // thread and then blocking on the result would wait on itself.
	    if (nativeIsMatlabThread())
		return sDefaultNativeMCR;
	    return sDelegateToMatlabThreadNativeMCR;
	}
	try {
	    if (SwingUtilities.isEventDispatchThread())
		return sRunWhilePumpingEventsNativeMCR;
	} catch (InternalError e) {
	    // AWT unavailable
	} catch (NoClassDefFoundError e) {
	    // AWT unavailable
	}
	return sRunWithMCRMutexLocked;
    }

    /**
     * In standalone mode the check is by name only: any thread whose name contains both "MATLAB"
     * and "Runtime", anywhere, counts.
     */
    public static boolean isMatlabThread() {
	if (mclIsStandaloneMode()) {
	    String name = Thread.currentThread().getName();
	    return name.contains("MATLAB") && name.contains("Runtime");
	}
	return nativeIsMatlabThread();
    }

    // Used in standalone mode off the event dispatch thread; holds the MCR lock during each call
    private static final NativeMCR sRunWithMCRMutexLocked =
	(NativeMCR) Proxy.newProxyInstance(
	    MWMCR.class.getClassLoader(),
	    new Class[]{NativeMCR.class},
	    new InvocationHandler() {
		// Takes the native mutex for the whole call and releases it in finally, even on failure.
		// sDefaultNativeMCR is read when a call is made, not when the proxy is built, so its later
		// declaration is already set. The target's own exception is unwrapped so callers see it
		// directly.
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		    lock();
		    try {
			return method.invoke(sDefaultNativeMCR, args);
		    } catch (InvocationTargetException e) {
			throw e.getTargetException();
		    } finally {
			unlock();
		    }
		}
	    }
	);

    // Used on the event dispatch thread when running inside MATLAB
    private static final NativeMCR
            sDelegateToMatlabThreadWhilePumpingEventsNativeMCR = (NativeMCR)Proxy.newProxyInstance(
            MWMCR.class.getClassLoader(),
            new Class[]{NativeMCR.class},
            new InvocationHandler() {
                // Runs the call through MCRThreadUtilities.runWhilePumpingEventQueue, and the
                // forwarded call goes to the MATLAB-thread proxy, which queues the work for idle
                // time.
                public Object invoke(Object o, final Method method, final Object[] objects)
                        throws Throwable {
                    return MCRThreadUtilities.runWhilePumpingEventQueue(new Callable<Object>() {
                        public Object call() throws Exception {
                            try {
                                return method.invoke(sDelegateToMatlabThreadNativeMCR, objects);
                            } catch (InvocationTargetException e) {
                                Throwable target = e.getTargetException();
                                // Checked exceptions and runtime exceptions are unwrapped. An
                                // Error stays wrapped in the InvocationTargetException, because
                                // Callable.call can only throw Exception.
                                if(target instanceof Exception)
                                    throw (Exception) target;
                                throw e;
                            }
                        }
                    });
                }
            });

    // Used on the event dispatch thread in standalone mode
    private static final NativeMCR
	    sRunWhilePumpingEventsNativeMCR = (NativeMCR)Proxy.newProxyInstance(
	    MWMCR.class.getClassLoader(),
	    new Class[]{NativeMCR.class},
	    new InvocationHandler() {
		// Standalone counterpart of the proxy above; its target is the locking proxy, so calls
		// from the event thread still take the native mutex.
		public Object invoke(Object o, final Method method, final Object[] objects)
			throws Throwable {
		    return MCRThreadUtilities.runWhilePumpingEventQueue(new Callable<Object>() {
			public Object call() throws Exception {
			    try {
				return method.invoke(sRunWithMCRMutexLocked, objects);
			    } catch (InvocationTargetException e) {
				Throwable target = e.getTargetException();
				if(target instanceof Exception)
				    throw (Exception) target;
				throw e;
			    }	
			}
		    });
		}
	    });

    // Used inside MATLAB off the MATLAB thread; runs the call when MATLAB is idle
    private static final NativeMCR
	    sDelegateToMatlabThreadNativeMCR = (NativeMCR)Proxy.newProxyInstance(
    	    MWMCR.class.getClassLoader(),
	    new Class[]{NativeMCR.class},
	    new InvocationHandler() {
		public Object invoke(Object o, final Method method, final Object[] objects)
			throws Throwable {
			// Wraps the forwarded call in a FutureTask so its result or exception can be collected
			// after the idle queue runs it.
			FutureTask task = new FutureTask(new Callable<Object>() {
				public Object call() throws Exception {
					try {
						return method.invoke(sDefaultNativeMCR, objects);
					} catch (InvocationTargetException e) {
						Throwable target = e.getTargetException();
						if(target instanceof Exception)
							throw (Exception) target;
						throw e;
					}						
				};
			});
			whenMatlabIdle(task);
			try {
				// Blocks the calling thread until the queued task has run; the task's exception is
				// rethrown as the cause of the ExecutionException.
				return task.get();
			} catch (ExecutionException e) {
				throw e.getCause();
			}
		}
	});

    // Calls the native methods directly
    private static final NativeMCR
            sDefaultNativeMCR = new NativeMCR() {

            @Override
            public boolean mclFeval(NativePtr runtimeHandle, String constraint, int numLhs, ListIterator lhs, int numRhs, ListIterator rhs) throws MWException {
                return MWMCR.mclFeval(runtimeHandle, constraint, numLhs, lhs, numRhs, rhs);
            }

            @Override
            public NativePtr mclInitializeComponentInstance(NativePtr componentData, boolean extractCtfToCache, String extractLocation, InputStream in, int availBytes) throws MWException {
                // Goes through the static wrapper, so the look-and-feel save and restore also
                // apply here.
                return MWMCR.mclInitializeComponentInstance(componentData, extractCtfToCache, extractLocation, in, availBytes);
            }

            @Override
            public boolean mclTerminateInstance(NativePtr instanceHandle) {
                // Goes through the wrapper that returns false outside standalone mode.
                return MWMCR.mclTerminateInstance(instanceHandle);
            }

            @Override
            public NativePtr mclCreateComponentData(byte[] ctfData, String componentName, String identifier, byte[] componentUuid, String[] javaHiddenSettings, String[] dependencies, String[] additionalComponentData, String[] options, String[] dependentJars, String mcrPath, String ctfRoot, String[] runtimeopts) throws MWException {
                return MWMCR.mclCreateComponentData(ctfData, componentName, identifier, componentUuid, javaHiddenSettings, dependencies, additionalComponentData, options, dependentJars, mcrPath, ctfRoot, runtimeopts);
            }

            @Override
            public void mclDestroyComponentData(NativePtr data) {
                MWMCR.mclDestroyComponentData(data);
            }

            @Override
            public void mclWaitForFiguresToDie(NativePtr runtimeHandle) {
                MWMCR.mclWaitForFiguresToDie(runtimeHandle);
            }

            @Override
            public void mclInhibitShutdown() {
                MWMCR.mclInhibitShutdown();
            }

            @Override
            public void mclUninhibitShutdown() {
                MWMCR.mclUninhibitShutdown();
            }

            @Override
            public void lock() {
                MWMCR.lock();
            }

            @Override
            public void unlock() {
                MWMCR.unlock();
            }

            @Override
            public NativePtr mxDuplicateArray(NativePtr mxArray) {
                return MWMCR.mxDuplicateArray(mxArray);
            }

            @Override
            public boolean mxIsIdentical(NativePtr mxArray1, NativePtr mxArray2) {
                return MWMCR.mxIsIdentical(mxArray1, mxArray2);
            }

            @Override
            public int mxCompareArray(NativePtr mxArray1, NativePtr mxArray2) {
                return MWMCR.mxCompareArray(mxArray1, mxArray2);
            }

            @Override
            public int mxGetHashValue(NativePtr mxArray) {
                return MWMCR.mxGetHashValue(mxArray);
            }

            @Override
            public String mxArrayToString(NativePtr mxArray) {
                return MWMCR.mxArrayToString(mxArray);
            }

            @Override
            public boolean mxIsSparse(NativePtr mxArray) {
                return MWMCR.mxIsSparse(mxArray);
            }

            @Override
            public boolean mxIsComplex(NativePtr mxArray) {
                return MWMCR.mxIsComplex(mxArray);
            }

            @Override
            public boolean mxIsEmpty(NativePtr mxArray) {
                return MWMCR.mxIsEmpty(mxArray);
            }

            @Override
            public void mxDestroyArray(NativePtr mxArray) {
                MWMCR.mxDestroyArray(mxArray);
            }

            @Override
            public void mxDestroyArray(byte[] mxArrayBytes) {
                MWMCR.mxDestroyArray(mxArrayBytes);
            }

            @Override
            public int mxGetClassID(NativePtr mxArray) {
                return MWMCR.mxGetClassID(mxArray);
            }

            @Override
            public int mxGetNumberOfDimensions(NativePtr mxArray) {
                return MWMCR.mxGetNumberOfDimensions(mxArray);
            }

            @Override
            public int[] mxGetDimensions(NativePtr mxArray) {
                return MWMCR.mxGetDimensions(mxArray);
            }

            @Override
            public int mxGetNumberOfElements(NativePtr mxArray) {
                return MWMCR.mxGetNumberOfElements(mxArray);
            }

            @Override
            public int mxGetNumberOfNonZeros(NativePtr mxArray) {
                return MWMCR.mxGetNumberOfNonZeros(mxArray);
            }

            @Override
            public int mxGetAllocatedNonZeros(NativePtr mxArray) {
                return MWMCR.mxGetAllocatedNonZeros(mxArray);
            }

            @Override
            public int mxGetNumberOfFields(NativePtr mxArray) {
                return MWMCR.mxGetNumberOfFields(mxArray);
            }

            @Override
            public int mxGetFieldNumber(NativePtr mxArray, String name) {
                return MWMCR.mxGetFieldNumber(mxArray, name);
            }

            @Override
            public String[] mxGetFieldNames(NativePtr mxArray) {
                return MWMCR.mxGetFieldNames(mxArray);
            }

            @Override
            public NativePtr mxDeserialize(byte[] buffer) {
                return MWMCR.mxDeserialize(buffer);
            }

            @Override
            public byte[] mxSerialize(NativePtr mxArray) {
                return MWMCR.mxSerialize(mxArray);
            }

            @Override
            public NativePtr mxCreateSharedCopy(NativePtr mxArray) {
                return MWMCR.mxCreateSharedCopy(mxArray);
            }

            @Override
            public NativePtr mxCreateEmptyArray(int classId) {
                return MWMCR.mxCreateEmptyArray(classId);
            }

            @Override
            public int mxCalcSingleSubscript(NativePtr mxArray, int[] subscripts) {
                return MWMCR.mxCalcSingleSubscript(mxArray, subscripts);
            }

            @Override
            public int mxCalcStructSingleSubscript(NativePtr mxArray, int[] subscripts) {
                return MWMCR.mxCalcStructSingleSubscript(mxArray, subscripts);
            }

            @Override
            public int mxCalcStructSingleSubscript(NativePtr mxArray, String fieldName, int[] subscripts) {
                return MWMCR.mxCalcStructSingleSubscript(mxArray, fieldName, subscripts);
            }

            @Override
            public int mxCalcStructSingleSubscript(NativePtr mxArray, String fieldName, int field) {
                return MWMCR.mxCalcStructSingleSubscript(mxArray, fieldName, field);
            }

            @Override
            public NativePtr mxObject2mxArray(Object j, Object dataImag, int rankID, int complexID) {
                return MWMCR.mxObject2mxArray(j, dataImag, rankID, complexID);
            }

            @Override
            public NativePtr mxScalar2mxArray(double j, double dataImag, int rankID, int complexID) {
                return MWMCR.mxScalar2mxArray(j, dataImag, rankID, complexID);
            }

            @Override
            public NativePtr mxScalar2mxArray(float j, float dataImag, int rankID, int complexID) {
                return MWMCR.mxScalar2mxArray(j, dataImag, rankID, complexID);
            }

            @Override
            public NativePtr mxScalar2mxArray(long j, long dataImag, int rankID, int complexID) {
                return MWMCR.mxScalar2mxArray(j, dataImag, rankID, complexID);
            }

            @Override
            public NativePtr mxScalar2mxArray(int j, int dataImag, int rankID, int complexID) {
                return MWMCR.mxScalar2mxArray(j, dataImag, rankID, complexID);
            }

            @Override
            public NativePtr mxScalar2mxArray(short j, short dataImag, int rankID, int complexID) {
                return MWMCR.mxScalar2mxArray(j, dataImag, rankID, complexID);
            }

            @Override
            public NativePtr mxScalar2mxArray(byte j, byte dataImag, int rankID, int complexID) {
                return MWMCR.mxScalar2mxArray(j, dataImag, rankID, complexID);
            }

            @Override
            public NativePtr mxScalar2mxArray(char j, int rankID) {
                return MWMCR.mxScalar2mxArray(j, rankID);
            }

            @Override
            public NativePtr mxScalar2mxArray(boolean j, boolean dataImag, int rankID, int complexID) {
                return MWMCR.mxScalar2mxArray(j, dataImag, rankID, complexID);
            }

            @Override
            public NativePtr mxCreateArray(int[] jDimensions, int jClassID, int jComplexity) {
                return MWMCR.mxCreateArray(jDimensions, jClassID, jComplexity);
            }

            @Override
            public NativePtr mxCreateNumericArray(int[] dimensions, Object re, Object im, int classID, int complexity) {
                return MWMCR.mxCreateNumericArray(dimensions, re, im, classID, complexity);
            }

            @Override
            public NativePtr mxCreateStructArray(int[] jDimensions, String[] jFieldNames) {
                return MWMCR.mxCreateStructArray(jDimensions, jFieldNames);
            }

            @Override
            public NativePtr mxCreateSparseMatrix(int[] ir, int[] jc, Object real, Object imaginary, int m, int n, int nzmax, int jClassID, int jComplexity) {
                return MWMCR.mxCreateSparseMatrix(ir, jc, real, imaginary, m, n, nzmax, jClassID, jComplexity);
            }

            @Override
            public NativePtr mxCreateSparseMatrix(Object real, Object imaginary, int jClassID, int jComplexity) {
                return MWMCR.mxCreateSparseMatrix(real, imaginary, jClassID, jComplexity);
            }

            @Override
            public Object mxArray2ObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArray2ObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToBooleanArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToBooleanArray(ptr, copy);
            }

            @Override
            public Object mxArrayToByteArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToByteArray(ptr, copy);
            }

            @Override
            public Object mxArrayToCharArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToCharArray(ptr, copy);
            }

            @Override
            public Object mxArrayToDoubleArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToDoubleArray(ptr, copy);
            }

            @Override
            public Object mxArrayToFloatArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToFloatArray(ptr, copy);
            }

            @Override
            public Object mxArrayToIntArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToIntArray(ptr, copy);
            }

            @Override
            public Object mxArrayToLongArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToLongArray(ptr, copy);
            }

            @Override
            public Object mxArrayToShortArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToShortArray(ptr, copy);
            }

            @Override
            public Object mxArrayToBooleanObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToBooleanObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToByteObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToByteObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToCharacterObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToCharacterObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToDoubleObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToDoubleObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToFloatObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToFloatObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToIntegerObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToIntegerObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToLongObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToLongObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToShortObjectArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToShortObjectArray(ptr, copy);
            }

            @Override
            public Object mxArrayToStringArray(NativePtr ptr, boolean copy) {
                return MWMCR.mxArrayToStringArray(ptr, copy);
            }

            @Override
            public Object mxGetData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetData(ptr, real);
            }

            @Override
            public Object mxGetBooleanData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetBooleanData(ptr, real);
            }

            @Override
            public Object mxGetByteData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetByteData(ptr, real);
            }

            @Override
            public Object mxGetDoubleData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetDoubleData(ptr, real);
            }

            @Override
            public Object mxGetFloatData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetFloatData(ptr, real);
            }

            @Override
            public Object mxGetIntData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetIntData(ptr, real);
            }

            @Override
            public Object mxGetLongData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetLongData(ptr, real);
            }

            @Override
            public Object mxGetShortData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetShortData(ptr, real);
            }

            @Override
            public Object mxGetCharData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetCharData(ptr, real);
            }

            @Override
            public Object mxGetStringData(NativePtr ptr, boolean real) {
                return MWMCR.mxGetStringData(ptr, real);
            }

            @Override
            public void mxSetData(NativePtr ptr, Object values, boolean real) {
                MWMCR.mxSetData(ptr, values, real);
            }

            @Override
            public int[] mxGetIndexArray(NativePtr ptr, int sparseNumElements) {
                return MWMCR.mxGetIndexArray(ptr, sparseNumElements);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, Object value, boolean real) {
                MWMCR.mxSetAt(ptr, index, value, real);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, double value, boolean real) {
                MWMCR.mxSetAt(ptr, index, value, real);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, float value, boolean real) {
                MWMCR.mxSetAt(ptr, index, value, real);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, long value, boolean real) {
                MWMCR.mxSetAt(ptr, index, value, real);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, int value, boolean real) {
                MWMCR.mxSetAt(ptr, index, value, real);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, short value, boolean real) {
                MWMCR.mxSetAt(ptr, index, value, real);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, byte value, boolean real) {
                MWMCR.mxSetAt(ptr, index, value, real);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, char value) {
                MWMCR.mxSetAt(ptr, index, value);
            }

            @Override
            public void mxSetAt(NativePtr ptr, int index, boolean value) {
                MWMCR.mxSetAt(ptr, index, value);
            }

            @Override
            public void mxSetCell(NativePtr ptr, int index, Object cellAsObject) {
                MWMCR.mxSetCell(ptr, index, cellAsObject);
            }

            @Override
            public Object mxGetObjectAt(NativePtr ptr, int index, boolean real) {
                return MWMCR.mxGetObjectAt(ptr, index, real);
            }

            @Override
            public double mxGetDoubleAt(NativePtr ptr, int index, boolean real) {
                return MWMCR.mxGetDoubleAt(ptr, index, real);
            }

            @Override
            public float mxGetFloatAt(NativePtr ptr, int index, boolean real) {
                return MWMCR.mxGetFloatAt(ptr, index, real);
            }


            @Override
            public long mxGetLongAt(NativePtr ptr, int index, boolean real) {
                return MWMCR.mxGetLongAt(ptr, index, real);
            }

            @Override
            public int mxGetIntAt(NativePtr ptr, int index, boolean real) {
                return MWMCR.mxGetIntAt(ptr, index, real);
            }

            @Override
            public short mxGetShortAt(NativePtr ptr, int index, boolean real) {
                return MWMCR.mxGetShortAt(ptr, index, real);
            }

            @Override
            public byte mxGetByteAt(NativePtr ptr, int index, boolean real) {
                return MWMCR.mxGetByteAt(ptr, index, real);
            }

            @Override
            public char mxGetCharAt(NativePtr ptr, int index) {
                return MWMCR.mxGetCharAt(ptr, index);
            }

            @Override
            public boolean mxGetBooleanAt(NativePtr ptr, int index) {
                return MWMCR.mxGetBooleanAt(ptr, index);
            }

            @Override
            public Object mxGetCell(NativePtr ptr, int index) {
                return MWMCR.mxGetCell(ptr, index);
            }

            @Override
            public int mxGetUnknownClassID() {
                return MWMCR.mxGetUnknownClassID();
            }

            @Override
            public int mxGetCellClassID() {
                return MWMCR.mxGetCellClassID();
            }

            @Override
            public int mxGetStructClassID() {
                return MWMCR.mxGetStructClassID();
            }

            @Override
            public int mxGetLogicalClassID() {
                return MWMCR.mxGetLogicalClassID();
            }

            @Override
            public int mxGetCharClassID() {
                return MWMCR.mxGetCharClassID();
            }

            @Override
            public int mxGetDoubleClassID() {
                return MWMCR.mxGetDoubleClassID();
            }

            @Override
            public int mxGetSingleClassID() {
                return MWMCR.mxGetSingleClassID();
            }

            @Override
            public int mxGetInt8ClassID() {
                return MWMCR.mxGetInt8ClassID();
            }

            @Override
            public int mxGetUint8ClassID() {
                return MWMCR.mxGetUint8ClassID();
            }

            @Override
            public int mxGetInt16ClassID() {
                return MWMCR.mxGetInt16ClassID();
            }

            @Override
            public int mxGetUint16ClassID() {
                return MWMCR.mxGetUint16ClassID();
            }

            @Override
            public int mxGetInt32ClassID() {
                return MWMCR.mxGetInt32ClassID();
            }

            @Override
            public int mxGetUint32ClassID() {
                return MWMCR.mxGetUint32ClassID();
            }

            @Override
            public int mxGetInt64ClassID() {
                return MWMCR.mxGetInt64ClassID();
            }

            @Override
            public int mxGetUint64ClassID() {
                return MWMCR.mxGetUint64ClassID();
            }

            @Override
            public int mxGetFunctionClassID() {
                return MWMCR.mxGetFunctionClassID();
            }

            @Override
            public int mxGetOpaqueClassID() {
                return MWMCR.mxGetOpaqueClassID();
            }

            @Override
            public int mxGetObjectClassID() {
                return MWMCR.mxGetObjectClassID();
            }

            @Override
            public int mxGetRealID() {
                return MWMCR.mxGetRealID();
            }

            @Override
            public int mxGetComplexID() {
                return MWMCR.mxGetComplexID();
            }

            @Override
            public double mxGetEps() {
                return MWMCR.mxGetEps();
            }

            @Override
            public double mxGetInf() {
                return MWMCR.mxGetInf();
            }

            @Override
            public double mxGetNaN() {
                return MWMCR.mxGetNaN();
            }

            @Override
            public boolean mxIsFinite(double value) {
                return MWMCR.mxIsFinite(value);
            }

            @Override
            public boolean mxIsInf(double value) {
                return MWMCR.mxIsInf(value);
            }

            @Override
            public boolean mxIsNaN(double value) {
                return MWMCR.mxIsNaN(value);
            }

            @Override
            public int mxGetElementSize(int classID) {
                return MWMCR.mxGetElementSize(classID);
            }

            @Override
            public NativePtr mclGetActiveMCR() {
                // Used by getCurrent to find the active native handle.
                return MWMCR.mclGetActiveMCR();
            }
        };

    static {
        // Runs once when the class initializes: finds the runtime directory, loads native code,
        // registers path macros and sets the shutdown behaviour for the mode.
        try {
            // Locate the runtime and load the native library
            String sep = System.getProperty("file.separator");
            String runtimeLibDir = getMLorMCRRuntimeLibDir();

            // The root is cut before whichever of "<sep>runtime<sep>" or "<sep>bin<sep>" occurs
            // later. With "/" as separator, "/opt/rt/runtime/x" gives root "/opt/rt", and
            // "/opt/ml/bin/x" gives "/opt/ml". If neither occurs, both are -1, substring throws,
            // and the catch below prints it.
            int runDirLocation = runtimeLibDir.lastIndexOf(sep + "runtime" + sep);
            int binDirLocation = runtimeLibDir.lastIndexOf(sep + "bin" + sep);
            String mcrDir = runtimeLibDir.substring(0, (runDirLocation > binDirLocation) ? runDirLocation : binDirLocation);
            String arch = PlatformInfo.getArch();

            String binDir = mcrDir + sep + "bin" + sep + arch;
            String nativeMCLpath = binDir + sep + getNativeMCLName();

            // True when the runtime marker comes later than the bin marker; this picks the toolbox
            // layout and the Windows bootstrap load below.
            boolean MATLAB_MCR_MODE = runDirLocation > binDirLocation;
            // The two layouts differ only in where the toolbox tree lives: directly under root, or
            // under toolbox/compiler/mcr.
            String toolboxMatlabDir = (MATLAB_MCR_MODE) ? mcrDir + sep + "toolbox" + sep + "matlab" : mcrDir + sep + "toolbox" + sep + "compiler" + sep + "mcr" + sep + "matlab";
            String toolboxDeployDir = (MATLAB_MCR_MODE) ? mcrDir + sep + "toolbox" + sep + "compiler" : mcrDir + sep + "toolbox" + sep + "compiler" + sep + "mcr" + sep + "compiler";
            String toolboxPrefix = (MATLAB_MCR_MODE) ? mcrDir + sep + "toolbox" : mcrDir + sep + "toolbox" + sep + "compiler" + sep + "mcr";                    

            if (PlatformInfo.isWindows() && (MATLAB_MCR_MODE)) {
                // Loaded before the native library in this mode on Windows.
                System.load(binDir + sep + "BuilderJABootstrap.dll");
            }

            // Must come before any native call, including the macro registrations that follow;
            // otherwise those calls throw UnsatisfiedLinkError.
            System.load(nativeMCLpath);
            mclAddCanonicalPathMacro("$MODULEDIR", binDir);
            mclAddCanonicalPathMacro("$RUNTIMELIBDIR", runtimeLibDir);
            mclAddCanonicalPathMacro("$MCRROOT", mcrDir);
            mclAddCanonicalPathMacro("$TOOLBOXMATLABDIR", toolboxMatlabDir);
            mclAddCanonicalPathMacro("$TOOLBOXDEPLOYDIR", toolboxDeployDir);
            mclAddCanonicalPathMacro("$TOOLBOXPREFIX", toolboxPrefix);

            if(mclIsStandaloneMode()) {
                System.setProperty("mathworks.jgoodies.enable", "false");

                // In mcc mode the runtime counts as initialized and no shutdown inhibit or hook is
                // set up.
                if(mclIsMcc()) {
                    sMcrInitialized = true;
                } else {
                    // Inhibits native shutdown until the hook runs shutdown(), which waits for the
                    // shutdown-lock count to reach zero and then uninhibits.
                    mclInhibitShutdown();
                    Runtime.getRuntime().addShutdownHook(new Thread() {
                        public void run() {
                            shutdown();
                        }
                    });
                    sMcrInitialized = false;
                }

            } else {
                // Use MATLAB-provided MCR
                sMcrInitialized = true;
            }
        } catch (Exception ex) {
            // Initialization failures are reported but not rethrown
            ex.printStackTrace();
        }
    }

    /**
     * Same search without recording the paths checked.
     */
    public static String findComponentParentDirOnClassPath(String componentName, String packageName) {
        return findComponentParentDirOnClassPath(componentName, packageName, null);
    }

    /**
     * Scans the class path for the directory holding "<componentName>.ctf". A jar entry ending in
     * the component's jar name uses the jar's directory, provided the jar exists. Any other entry
     * must contain the package directory; the CTF is looked for first at the entry root, then
     * inside that package directory. The first match wins, and null is returned if none is found.
     */
    public static String findComponentParentDirOnClassPath(String componentName, String packageName, List<String> checkedPaths) {
	String classpath = System.getProperty("java.class.path");
	String jarName = componentName + ".jar";
	String ctfName = componentName + ".ctf";
	String relativePackagePathName = packageName.replace('.', File.separatorChar);
	    // search for the component's identifier in the CLASSPATH
	String componentParentDir = null;
	// i_ marks the start of the current entry and i the next separator, or -1 for the last entry.
	for (int i_ = 0; i_ < classpath.length(); ) {
	    int i = classpath.indexOf(File.pathSeparator, i_);
	    // i equal to i_ means an empty entry, such as a leading separator or two separators in a
	    // row, which is skipped.
	    if (i != i_) {
		// empty entries are ignored
		String pathEntry = (i < 0) ? classpath.substring(i_) : classpath.substring(i_, i);
                    
		// was this entry found a jar file?
		int entryIndex = pathEntry.lastIndexOf(jarName);
		// The jar name must end the entry. For component foo, "/lib/foo.jar" leaves "/lib/" and
		// checks /lib/foo.jar and then /lib/foo.ctf.
		if (entryIndex >= 0 && (entryIndex + jarName.length() == pathEntry.length())) {
		    // yes, then get the parent dir
		    pathEntry = pathEntry.substring(0, entryIndex);
	    
		    File f = new File(pathEntry, jarName);
		    if (f.exists()) {
			f = new File(pathEntry, ctfName);
			if (null != checkedPaths)
			    checkedPaths.add(f.getPath());
			if (f.exists()) {
			    // found the component
			    componentParentDir = pathEntry;
			    break;
			}
		    }
		}
		else {
		    // not the component's jar: look for the component's package directory
		    File packageDir = new File(pathEntry, relativePackagePathName);
		    // For entry "/cls" and package a.b, /cls/a/b must exist; then /cls/foo.ctf is tried,
		    // and after it /cls/a/b/foo.ctf.
		    if (packageDir.exists()) {
			File f = new File(pathEntry, ctfName);
			if (null != checkedPaths)
			    checkedPaths.add(f.getPath());
			if (f.exists()) {
			    componentParentDir = pathEntry;
			    break;
			}
			// Now check the package directory.
			f = new File(packageDir, ctfName);
			if (null != checkedPaths)
			    checkedPaths.add(f.getPath());
			if (f.exists()) {
			    componentParentDir = packageDir.getPath();
			    break;
			}
		    }
		}
		// The last entry has no following separator, so the scan stops here instead of moving past
		// it.
		if (i < 0)
		    break;
	    }
	    // Moves past the separator to the start of the next entry.
	    i_ = i + 1;
	}
	// A jar match leaves a trailing separator, as in "/lib/", which is trimmed to "/lib".
	if (componentParentDir != null &&
	    (componentParentDir.charAt(componentParentDir.length() - 1)
	     == File.separatorChar))
	    {
		// remove trailing File.separatorChar
		componentParentDir = componentParentDir.substring(0, componentParentDir.length() - 1);
	    }

	return componentParentDir;
    }


    /*
     * getMLorMCRRuntimeLibDir returns the first directory on the Java library path
     * that contains the mclmcrrt runtime library, and throws an Exception if
     * none does.
     */
    public static String getMLorMCRRuntimeLibDir() throws Exception {
	// Splits the library path on the platform path separator and keeps the first entry holding the
	// runtime library file; the order of entries decides which copy wins.
	String strLibPathName = System.getProperty("java.library.path");
	String[] strLibPathAr = strLibPathName.split(File.pathSeparator);
	
	// find the directory that the mclmcrrt library is in
	String strLibPath = "";
	// Name is built from the platform and the runtime version, so a library built for another
	// version is not found.
	String strLibFile = getMCLMCRRTname();

	for (int i = 0; i < strLibPathAr.length; i++){
	    File exist = new File(strLibPathAr[i] + System.getProperty("file.separator") + strLibFile);
	    if (exist.exists()){
		strLibPath = strLibPathAr[i];
		break;
	    }
	}

	//if it not there, raise Exception
	if (strLibPath.length() == 0)
	    throw new Exception("Failed to find the runtime libraries, required by MATLAB Builder JA, on system path\n");

	return strLibPath;
    }

    /**
     * Chooses the file name by substring of the upper-cased os.name, checked in the order WIN,
     * LINUX or SUN, then MAC. For major 9 and minor 3 it gives "mclmcrrt93.dll",
     * "libmwmclmcrrt.so.9.3" or "libmwmclmcrrt.9.3.dylib". An unmatched platform gives an empty
     * string.
     */
    public static String getMCLMCRRTname(){
	String strLibFile = "";
	String str = System.getProperty("os.name").toUpperCase();
	int[] mcrVersionNums = MWMCRVersion.getMCRVersionNums();
	int majorVersionNum = mcrVersionNums[0];
	int minorVersionNum = mcrVersionNums[1];
	if (str.indexOf("WIN") != -1){
	    strLibFile = "mclmcrrt" + majorVersionNum + minorVersionNum + ".dll";
	}else if ((str.indexOf("LINUX") != -1) || (str.indexOf("SUN") != -1)){
	    strLibFile = "libmwmclmcrrt.so." + majorVersionNum + "." + minorVersionNum;
	}else if (str.indexOf("MAC") != -1){
	    strLibFile = "libmwmclmcrrt." + majorVersionNum + "." + minorVersionNum + ".dylib";
	}
	return strLibFile;
    }

    /**
     * Same platform checks in the same order as getMCLMCRRTname, without a version; an unmatched
     * platform gives an empty string.
     */
    public static String getNativeMCLName(){
	String strLibFile = "";
	String str = System.getProperty("os.name").toUpperCase();
	if (str.indexOf("WIN") != -1){
	    strLibFile = "nativemcl.dll";
	}else if ((str.indexOf("LINUX") != -1) || (str.indexOf("SUN") != -1)){
	    strLibFile = "libnativemcl.so";
	}else if (str.indexOf("MAC") != -1){
	    strLibFile = "libnativemcl.jnilib";
	}
	return strLibFile;
    }
}
