package standin.mcr;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The stand-in's reflective view of the project's classes, as one MWMCR class's loader sees them
 * (a web application has its own): handles (NativePtr), the typed arrays that wrap them, and
 * MWException. The stand-in has no compile dependency on the project.
 */
final class Bridge
{
	private static final String PKG = "com.mathworks.toolbox.javabuilder.";

	private static final ClassValue<Bridge> BRIDGES = new ClassValue<Bridge>() {
		protected Bridge computeValue(Class<?> owner)
		{
			return new Bridge(owner.getClassLoader());
		}
	};

	static Bridge of(Class<?> owner)
	{
		return BRIDGES.get(owner);
	}

	private final ClassLoader fLoader;
	private Constructor<?> fPtrNew;
	private Method fPtrGet;
	private Constructor<?> fNativeArrayNew;
	private Method fToTypedArray;
	private Method fGetNativeArray;
	private Method fObjectRefGet;

	private Bridge(ClassLoader loader)
	{
		fLoader = loader;
	}

	Class<?> type(String name)
	{
		try {
			return Class.forName(PKG + name, false, fLoader);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Looks the members up on first use, when the project's classes are all there. */
	private synchronized Bridge init()
	{
		if (fPtrNew != null)
			return this;
		try {
			link();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The stand-in cannot reach the project's classes", e);
		}
		return this;
	}

	private void link() throws ReflectiveOperationException
	{
		Class<?> ptr = type("internal.NativePtr");
		Class<?> nativeArray = type("NativeArray");
		fPtrGet = ptr.getDeclaredMethod("get");
		fNativeArrayNew = nativeArray.getDeclaredConstructor(ptr);
		fToTypedArray = type("MWUtil").getDeclaredMethod("ArrayPtr2MWArray", nativeArray);
		fGetNativeArray = type("MWBuiltinArray").getDeclaredMethod("getNativeArray");
		fObjectRefGet = type("MWJavaObjectRef").getMethod("get");
		for (java.lang.reflect.AccessibleObject a : new java.lang.reflect.AccessibleObject[] { fPtrGet,
				fNativeArrayNew, fToTypedArray, fGetNativeArray })
			a.setAccessible(true);
		fPtrNew = ptr.getConstructor(long.class);
	}

	private static Object invoke(Method m, Object target, Object... args)
	{
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw sneaky(e.getTargetException());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T
	{
		throw (T) t;
	}

	/** The handle value of a NativePtr (through its get(), so a disposed array throws). */
	long handle(Object ptr)
	{
		return ptr == null ? 0L : (Long) invoke(init().fPtrGet, ptr);
	}

	/** A new NativePtr holding the handle. */
	Object ptr(long handle)
	{
		try {
			return init().fPtrNew.newInstance(handle);
		} catch (InvocationTargetException e) {
			throw sneaky(e.getTargetException());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The stand-in cannot reach the project's classes", e);
		}
	}

	/** The project's typed array (MWNumericArray, MWCharArray, ...) that owns the handle. */
	Object wrap(long handle)
	{
		try {
			return invoke(init().fToTypedArray, null, fNativeArrayNew.newInstance(ptr(handle)));
		} catch (InvocationTargetException e) {
			throw sneaky(e.getTargetException());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The stand-in cannot reach the project's classes", e);
		}
	}

	/**
	 * The stored array behind one of the project's arrays (a copy is the caller's business): a
	 * builtin array's handle, a Java object reference as an opaque array, the shared empty array as
	 * []; null for any other value.
	 */
	MxArray resolve(Object value)
	{
		init();
		if (type("MWBuiltinArray").isInstance(value))
			return Natives.array(handle(invoke(fGetNativeArray, value)));
		if (type("MWJavaObjectRef").isInstance(value))
			return MxArray.opaque(invoke(fObjectRefGet, value));
		if (type("MWArray").isInstance(value))
			return MxArray.empty(MxArray.DOUBLE);
		return null;
	}

	/** The runtime's error as the caller sees it: an MWException with the message. */
	Throwable error(String message)
	{
		try {
			return (Throwable) type("MWException").getConstructor(String.class).newInstance(message);
		} catch (ReflectiveOperationException e) {
			return new IllegalStateException(message, e);
		}
	}
}
