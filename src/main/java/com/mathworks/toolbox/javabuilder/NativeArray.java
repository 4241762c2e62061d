package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An implementation class to wrap the MATLAB <code>mxArray</code>
 * 
 * <b>This class is an implementation class and is subject to change. Therefore
 * there is no guarantee that code using this class directly will port to any
 * future releases.</b>
 */
class NativeArray extends NativePtr implements Serializable
{
	private transient boolean fDisposed = false;

	/**
	 * Default constructor; construct an empty <code>NativeArray</code>
	 * instance.
	 */
	NativeArray()
	{
		super(NativePtr.NULL);
	}

	/**
	 * Convenience constructor that lets you set the native pointer directly.
	 * 
	 * @param ptr
	 *            native pointer to wrap
	 */
	NativeArray(NativePtr ptr)
	{
		super(ptr);
	}

	/*
	 * Generate a deep copy of this object, using the native libarray to
	 * generate the copy.
	 * 
	 * @return a new deep copy of this mwarray
	 */
	NativeArray deepCopy()
	{
		// An empty wrapper copies to another empty wrapper without calling the native library.
		if (NativePtr.NULL.equals(this)) {
			return new NativeArray(NativePtr.NULL);
		}
		return new NativeArray(MWMCR.getNativeMCR().mxDuplicateArray(this));
	}

	/*
	 * Generate a shallow copy of this object, using the native libarray to
	 * generate the copy.
	 * 
	 * @return a new shared copy of this mwarray
	 */
	NativeArray sharedCopy()
	{
		if (NativePtr.NULL.equals(this)) {
			return new NativeArray(NativePtr.NULL);
		}
		return new NativeArray(MWMCR.getNativeMCR().mxCreateSharedCopy(this));
	}

	/**
	 * Get the C <code>POINTER</code>(long) value of this object.
	 * 
	 * @return value of C <code>POINTER</code> to the native pointer wrapped by
	 *         the object.
	 */
	protected long get()
	{
		// Guards every native access after dispose, turning use-after-free into an
		// IllegalStateException.
		if (this.fDisposed) {
			throw new IllegalStateException("Attempt to use"
					+ " an MWArray that has been disposed");
		}
		return super.get();
	}

	/**
	 * Destroy the <code>NativeMWArray</code>, release all memory.
	 */
	void dispose()
	{
		NativePtr dispPtr = null;
		synchronized (this) {
			// The pointer is detached under the lock so that concurrent dispose calls, including
			// one from the finalizer, destroy it at most once; the native free runs outside the
			// lock.
			if (!this.fDisposed && !NativePtr.NULL.equals(this)) {
				dispPtr = new NativePtr(this);
				set(NativePtr.NULL);
			}
			// Set even for a null pointer so later get calls fail consistently.
			this.fDisposed = true;
		}
		if (null != dispPtr) {
			MWMCR.getNativeMCR().mxDestroyArray(dispPtr);
		}
	}

	/**
	 * The finalizer method for this object. Before being reclaimed, the object
	 * calls dispose.
	 */
	protected void finalize() throws Throwable
	{
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	byte[] serialize()
	{
		// An empty byte array stands for a null native pointer; deserialize and readObject map it
		// back to null.
		if (NativePtr.NULL.equals(this)) {
			return new byte[0];
		}
		return MWMCR.getNativeMCR().mxSerialize(this);
	}

	static NativeArray deserialize(final byte[] data)
	{
		if (0 == data.length) {
			return new NativeArray(NativePtr.NULL);
		}
		return new NativeArray(MWMCR.getNativeMCR().mxDeserialize(data));
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		try {
			byte[] serializedArray = serialize();
			// Always write a byte array so readObject can cast the next object without a null
			// check beyond the one it makes.
			if (null == serializedArray) {
				serializedArray = new byte[0];
			}
			out.writeObject(serializedArray);
		} catch (final Exception e) {
			// Any native serialization failure surfaces to the stream as an IOException subtype.
			throw new InvalidObjectException(e.getMessage());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		in.defaultReadObject();
		final byte[] serializedArray = (byte[]) in.readObject();
		if (null != serializedArray && 0 != serializedArray.length) {
			set(MWMCR.getNativeMCR().mxDeserialize(serializedArray));
		} else {
			set(NativePtr.NULL);
		}
	}

	public boolean equals(Object obj)
	{
		return super.equals(obj);
	}

	public int hashCode()
	{
		return super.hashCode();
	}

	public MWClassID classID()
	{
		return MWClassID.valueOf(MWMCR.getNativeMCR().mxGetClassID(this));
	}

	static final long serialVersionUID = -7339025305151942750L;
}
