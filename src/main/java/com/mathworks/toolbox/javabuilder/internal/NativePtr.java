package com.mathworks.toolbox.javabuilder.internal;

/**
 * A handle to an object that lives in the native runtime (an array, a runtime instance or
 * component data). Two handles are equal when they hold the same address, so a handle can key a
 * map. The runtime creates handles through the <code>long</code> constructor.
 */
public class NativePtr
{
	/** The handle that refers to nothing. */
	public static final NativePtr NULL = new NativePtr(0L);

	private long fPtr;

	protected NativePtr()
	{
		this(0L);
	}

	public NativePtr(long ptr)
	{
		fPtr = ptr;
	}

	public NativePtr(NativePtr ptr)
	{
		fPtr = ptr.get();
	}

	protected long get()
	{
		return fPtr;
	}

	protected void set(NativePtr ptr)
	{
		fPtr = ptr.get();
	}

	public boolean equals(Object obj)
	{
		// Only the address counts, not the class, so a disposed handle of any subclass equals
		// NULL.
		return obj instanceof NativePtr && ((NativePtr) obj).fPtr == fPtr;
	}

	public int hashCode()
	{
		// Folds the high and low 32 bits the way Long.hashCode does, which keeps it consistent
		// with equals.
		return (int) (fPtr ^ (fPtr >>> 32));
	}

	public String toString()
	{
		return "0x" + Long.toHexString(fPtr);
	}
}
