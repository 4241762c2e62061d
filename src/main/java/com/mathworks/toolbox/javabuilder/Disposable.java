package com.mathworks.toolbox.javabuilder;

/**
 * An object that holds resources outside the Java heap (native arrays, runtime instances,
 * exported remote objects) and releases them when <code>dispose</code> is called.
 */
public interface Disposable
{
	/**
	 * Release the resources this object holds. The object must not be used afterwards.
	 */
	void dispose();
}
