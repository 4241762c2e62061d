package com.mathworks.toolbox.javabuilder.internal;

/**
 * The version of the runtime that this bridge is built against. A component built for another
 * version is refused, and the runtime library's file name carries these numbers.
 */
public class MWMCRVersion
{
	private static final int MAJOR = 7;
	private static final int MINOR = 17;

	/**
	 * @return a new array {major, minor}
	 */
	public static int[] getMCRVersionNums()
	{
		// A new array on every call, so a caller may change it without touching the constants.
		return new int[] { MAJOR, MINOR };
	}
}
