package com.mathworks.toolbox.javabuilder.internal;

import java.io.Serializable;

/**
 * The calling signature of a runtime function: its name, how many outputs and inputs it takes,
 * and whether the last of them is variable (varargout, varargin).
 */
public class MWFunctionSignature implements Serializable
{
	public final int numOutputs;
	public final boolean hasVarargout;
	public final String name;
	public final int numInputs;
	public final boolean hasVarargin;

	/**
	 * All fields are final, so a signature never changes after it is built.
	 */
	public MWFunctionSignature(int numOutputs, boolean hasVarargout, String name, int numInputs, boolean hasVarargin)
	{
		this.numOutputs = numOutputs;
		this.hasVarargout = hasVarargout;
		this.name = name;
		this.numInputs = numInputs;
		this.hasVarargin = hasVarargin;
	}

	static final long serialVersionUID = 3523318155212218913L;
}
