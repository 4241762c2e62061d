package com.mathworks.toolbox.javabuilder;

/**
 * Thrown when the runtime reports an error, or when a component or runtime cannot be created.
 */
public class MWException extends Exception
{
	public MWException()
	{
		super();
	}

	/**
	 * The message is kept, but no cause is attached.
	 */
	public MWException(String msg)
	{
		super(msg);
	}

	static final long serialVersionUID = 4097193540711584431L;
}
