/*
 * Connects Java wrapper classes to the native array layer reached through MWMCR.getNativeMCR().
 * Most static methods here reject a null NativeArray, turn 1-based indices into the native 0-based
 * ones, and put default values in place of a null class ID or complexity. Each then makes one
 * native call. Most of those calls sit between lock() and unlock() inside try/finally, so unlock()
 * runs even when the native call throws. Handles for newly created arrays are wrapped in
 * NativeArray, and ArrayPtr2MWArray picks the MWArray subclass that matches an array's class ID.
 * The one pure-Java routine, cells2Array with its recursive helper cell2Rows, rebuilds a nested
 * Java Object array from a flat column-major list of cells.
 */
package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.lang.reflect.Array;

/**
 * Utility class, containing static versions of MWArray manipulation utilities
 */
class MWUtil {
    /**
     * Prevent the instantiation of MWUtil
     */
    private MWUtil() {
    }

    /**
     * Convert a single-dimension structured array of MWArrays into a multi-dimension
     * structured array of Object.
     * Each MWArray instance in the original array will be mapped to an Object by invoking
     * its toArray() method.
     *
     * @param all_cells	 A single-dimension array of MWArray cell references
     * @param dims	 The dimensions of the cell array
     * @return a multi-dimension array of Objects
     */
    static Object[] cells2Array(MWArray[] all_cells, int[] dims) {
	// initial allocation of return object, also checks arguments
	if (all_cells == null)
	    return new Object[0];
	// A null dims gives an empty result, the same as a null cell list, so callers never see a
	// NullPointerException from either argument.
	if (dims == null)
	    return new Object[0];
	// When either array has no entries there is nothing to place, so this returns an empty
	// Object[] without trying to allocate a zero-rank array.
	if ((all_cells.length == 0) || (dims.length == 0))
	    return new Object[0];

	// dimscopy holds the current 1-based position in every dimension while cell2Rows walks the
	// structure. One array is shared by all recursion levels, one slot per level, and each level
	// changes only its own slot.
	int [] dimscopy = new int[dims.length];
	for (int i=0; i<dimscopy.length; i++) dimscopy[i]= 1;
	// retVal is declared but never read; retValAux below is the array that is filled and returned.
	Object retVal = null;
        Object[] retValAux;
	try { 
	    // Passing an int[] to Array.newInstance builds the whole nested structure at once. For
	    // example, dims {2,3} gives an Object[2][3] whose inner rows already exist, and cell2Rows
	    // depends on that when it casts each element to Object[]. The outer cast to Object[] holds
	    // for any rank because the component type is Object.
	    retValAux = (Object[])Array.newInstance(Object.class, dims);
	}
	catch (Exception e) {
	    // A negative dimension (NegativeArraySizeException) or more dimensions than the JVM allows
	    // (IllegalArgumentException) ends up here, and the caller gets an empty array instead of
	    // an exception.
	    return new Object[0];
	}

	// populate return data
	cell2Rows(all_cells, retValAux, dims, dimscopy, 0);
        
        // Only the first product-of-dims cells are read. A zero anywhere in dims empties the loop
        // at that level, so those sub-arrays stay exactly as Array.newInstance allocated them.
        return retValAux;
    }

    /**
     * Fills the nesting level of retValAux that belongs to dimension pos, and recurses until the
     * last dimension, where the slots hold converted cells. Java nesting follows subscript order
     * (result[i1-1][i2-1]…), while all_cells is read column-major, so the first dimension varies
     * fastest in the flat list. all_cells must hold at least the product of dims entries, or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private static void cell2Rows(MWArray[] all_cells, Object[] retValAux, int[] dims, 
				  int[] dimscopy, int pos) {
	// At the last dimension retValAux is an innermost Object[], so its elements are written
	// directly instead of being recursed into.
	if (pos == (dims.length-1)) {
	    // Inner-most cell manipulation
	    for (dimscopy[pos]=1; dimscopy[pos]<=dims[pos]; ++dimscopy[pos]) {
		// Column-major linear index of the current 1-based position
		int index = 0;
		// index is the sum over k of (dimscopy[k]-1) times the product of dims[0..k-1]. For dims
		// {2,3} and position (2,3), k=0 adds 1*1 and k=1 adds 2*2, which gives 5, the sixth and
		// last cell. The whole position is recomputed for every element, not updated step by step.
		for (int k = 0; k < dims.length; k++) {
		    int multiplier = 1;
		    for (int j = 0; j < k; j++)
			multiplier *= dims[j];
		    index += (dimscopy[k]-1) * multiplier;
		}
                // A null cell stays null in the result. Any other cell is replaced by whatever its
                // own toArray() returns, so result[1][2] for dims {2,3} is all_cells[5].toArray().
                retValAux[dimscopy[pos]-1] = (all_cells[index] == null) ? 
		  null : all_cells[index].toArray();
	    }
	    // Sets this level's slot back to 1 instead of leaving it at dims[pos]+1, so the shared
	    // dimscopy holds valid positions again when control goes back to the caller's loop.
	    dimscopy[pos]=1;
	    return;
	}

	// Recurse into each sub-array of the next dimension
        int index=0;
	// The two counters advance together. dimscopy[pos] runs from 1 to dims[pos] for the index
	// formula, and index runs from 0 to dims[pos]-1 for Java array access.
	for (dimscopy[pos]=1; dimscopy[pos]<=dims[pos]; dimscopy[pos]++, index++) {
	    // The cast succeeds because every level above the last was allocated as Object[] by
	    // Array.newInstance. The recursive call fills the sub-array for the current position in
	    // this dimension.
	    cell2Rows(all_cells, (Object[])retValAux[index], dims, dimscopy, pos+1);
	}
    }


    /*
     * Calculates the equivalent 1-based single subscript for the
     * array element referenced by a 1-based structured Descriptor.
     *
     * @param a			A valid reference to a mxArray.
     * @param subscripts	Is a pointer to an n-D structured Descriptor with 1-based values,
     *				where n is the number of dimensions in the array.
     * @return an integer representing a 1-based single subscript for the array element for
     *	       a mxArray.
     */
    static int CalcSingleSubscript(NativeArray a, /*@non_null*/ int[] subscripts) {
	// A null array is reported as IndexOutOfBoundsException, not NullPointerException. Most
	// indexing wrappers below follow the same rule.
	if (a == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	// CalcSingleSubscript() is supposed to be 1-based, while our mxCalcSingleSubscript()
	// is 0-based
	lock();
	// try/finally makes sure unlock() runs even if the native call throws. The same pattern is
	// used by every locked wrapper in this class.
	try {
	    // Adding 1 turns the native 0-based linear index into the 1-based result that callers of
	    // this method expect. For example, a native 4 becomes 5. The int[] setAt/getXxxAt forms
	    // below call the native calculation directly and skip this +1.
	    return MWMCR.getNativeMCR().mxCalcSingleSubscript(a, subscripts)+1;
	}
	finally {
	    unlock();
	}
    }

    /*
     * Calculate the subscript.
     *
     * @param a
     * @param subscripts			An n-D structured Descriptor.
     * @return the subscript.
     */
    static int CalcStructSingleSubscript(NativeArray a, /*@non_null*/ int[] subscripts) {
	// Same null rule as CalcSingleSubscript: a missing array is treated as an index error.
	if (a == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	
	// CalcStructSingleSubscript() is supposed to be 1-based, while our 
	// mxCalcStructSingleSubscript() is 0-based
	lock();
	try {
	    // The native struct subscript is 0-based, so 1 is added here; a native result of 0 is
	    // returned as 1.
	    return MWMCR.getNativeMCR().mxCalcStructSingleSubscript(a, subscripts)+1;
	}
	finally {
	    unlock();
	}
    }

    /**
     * This overload also takes a field name, which goes to the native call untouched together with
     * the subscripts; only the result is shifted to 1-based.
     */
    static int CalcStructSingleSubscript(NativeArray a, /*@non_null*/ String fieldname, /*@non_null*/ int[] subscripts) {
	if (a == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	
	// CalcStructSingleSubscript() is supposed to be 1-based, while our 
	// mxCalcStructSingleSubscript() is 0-based
	lock();
	try {
	    // The +1 is applied to the native result only; fieldname and subscripts are passed on
	    // exactly as received.
	    return MWMCR.getNativeMCR().mxCalcStructSingleSubscript(a, fieldname, subscripts)+1;
	}
	finally {
	    unlock();
	}
    }

    /**
     * Takes a single int index in place of a subscript array. index is forwarded with no base
     * change, unlike the single-index accessors below that subtract 1 first; only the returned
     * value is shifted by +1.
     */
    static int CalcStructSingleSubscript(NativeArray a, /*@non_null*/ String fieldname, int index) {
	if (a == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	
	// CalcStructSingleSubscript() is supposed to be 1-based, while our 
	// mxCalcStructSingleSubscript() is 0-based
	lock();
	try {
	    // The native call receives index as given, so whatever base the native side expects
	    // applies to callers of this overload.
	    return MWMCR.getNativeMCR().mxCalcStructSingleSubscript(a, fieldname, index)+1;
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxCreateEmptyArray native method
     */
    static NativeArray CreateEmptyArray(MWClassID classid) {
	// A null classid falls back to MWClassID.UNKNOWN's value, so the native call always gets an
	// integer class code.
	lock();
	try {
	    // The raw native result is wrapped in a new NativeArray on every call; no instance is
	    // cached or reused.
	    return new NativeArray(MWMCR.getNativeMCR().mxCreateEmptyArray(classid==null ? MWClassID.UNKNOWN.getValue():classid.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxObject2mxArray native method
     */
    static NativeArray Object2mxArray(/*@non_null*/ Object jarray, Object info, MWClassID classid,
				      MWComplexity complexity) {
	// The same defaults apply to every creator below that takes these parameters: a null classid
	// becomes UNKNOWN and a null complexity becomes REAL.
	lock();
	try {
	    // jarray and info are passed through as plain Objects; all conversion from the Java data
	    // into a native array is done by mxObject2mxArray.
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxObject2mxArray(jarray, info, classid == null ? 
						    MWClassID.UNKNOWN.getValue():classid.getValue(), 
						    complexity == null ? MWComplexity.REAL.getValue() :
						    complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxScalar2mxArray native method for numeric 
     * arrays
     */
    static NativeArray Scalar2mxArray(double re, double im, MWClassID classid,
				      MWComplexity complexity) {
	// Overload resolution on re and im chooses which native mxScalar2mxArray is called. A call
	// with two int arguments reaches the int form below, not this double form.
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxScalar2mxArray(re, im, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(), 
						    complexity == null ? MWComplexity.REAL.getValue() : 
						    complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /**
     * Float parts stay float all the way into the native call instead of being widened to double.
     */
    static NativeArray Scalar2mxArray(float re, float im, MWClassID classid,
				      MWComplexity complexity) {
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxScalar2mxArray(re, im, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(), 
						    complexity == null ? MWComplexity.REAL.getValue() : 
						    complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * The long form keeps 64-bit values intact on their way to the native layer.
     */
    static NativeArray Scalar2mxArray(long re, long im, MWClassID classid,
				      MWComplexity complexity) {
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxScalar2mxArray(re, im, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(), 
						    complexity == null ? MWComplexity.REAL.getValue() : 
						    complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /**
     * int parts are forwarded as int; classid and complexity get the defaults described above.
     */
    static NativeArray Scalar2mxArray(int re, int im, MWClassID classid,
				      MWComplexity complexity) {
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxScalar2mxArray(re, im, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(),
						    complexity == null ? MWComplexity.REAL.getValue() : 
						    complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /**
     * short parts are forwarded as short, so a caller holding shorts does not need to widen them
     * first.
     */
    static NativeArray Scalar2mxArray(short re, short im, MWClassID classid,
				      MWComplexity complexity) {
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxScalar2mxArray(re, im, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(), 
						    complexity == null ? MWComplexity.REAL.getValue() : 
						    complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /**
     * byte parts are forwarded as byte with the same classid and complexity defaults.
     */
    static NativeArray Scalar2mxArray(byte re, byte im, MWClassID classid,
				      MWComplexity complexity) {
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxScalar2mxArray(re, im, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(), 
						    complexity == null ? MWComplexity.REAL.getValue() : 
						    complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxScalar2mxArray native method for character 
     * arrays
     */
    static NativeArray Scalar2mxArray(char re, MWClassID classid) {
	// A character value has no imaginary part and no complexity argument, so only classid is
	// defaulted here.
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxScalar2mxArray(re, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxScalar2mxArray native method for Boolean
     * arrays
     */
    static NativeArray Scalar2mxArray(boolean re, boolean im, MWClassID classid,
				      MWComplexity complexity) {
	// Even the boolean form takes an imaginary part and a complexity, and both are forwarded
	// unchanged.
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxScalar2mxArray(re, im, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(), 
						    complexity == null ? MWComplexity.REAL.getValue() : 
						    complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxCreateArray native method
     */
    static NativeArray CreateArray(/*@non_null*/ int[] dims, MWClassID classid, 
				   MWComplexity complexity) {
	// dims is forwarded as given, with no Java-side check for negative sizes or an empty array.
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().mxCreateArray(dims, classid == null ? MWClassID.UNKNOWN.getValue():classid.getValue(), 
						   complexity == null ? MWComplexity.REAL.getValue():complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxCreateArray native method
     */
    static NativeArray CreateArray(int m, int n, MWClassID classid,
				   MWComplexity complexity) {
	// Builds a 2-D dims array and delegates to the int[] form. For example, m=3 and n=4 become
	// dims {3, 4}.
	int[] dims = new int[2];
	dims[0] = m;
	dims[1] = n;
	// The delegate calls lock() again while this frame has already called it. Any body given to
	// lock() must therefore be reentrant, or this path would block on itself.
	lock();
	try {
	    return CreateArray(dims, classid, complexity);
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxCreateNumericArray native method
     */
    static NativeArray CreateArray(/*@non_null*/ int[] dims, Object buffer,  
				   Object ibuffer, MWClassID classid, MWComplexity complexity) {
	// buffer and ibuffer are passed through untouched as Objects; no Java-side check of their type
	// or length against dims is made.
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().
				   mxCreateNumericArray(dims, buffer, ibuffer, classid == null ? MWClassID.UNKNOWN.getValue():classid.getValue(), 
							complexity == null ? MWComplexity.REAL.getValue():complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxCreateStructArray native method
     */
    static NativeArray CreateStructArray(/*@non_null*/ int[] dims, /*@non_null*/ String[] fields) {
	// fields gives the field names for every element of the new struct array; names and dims go to
	// the native call unchanged.
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().mxCreateStructArray(dims, fields));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxCreateStructArray native method
     */
    static NativeArray CreateStructArray(int m, int n, /*@non_null*/ String[] fields) {
	// Builds dims {m, n} and delegates to the int[] form. Like CreateArray(m, n, …), this nests a
	// second lock() inside the first.
	int[] dims = new int[2];
	dims[0] = m;
	dims[1] = n;
	lock();
	try {
	    return CreateStructArray(dims, fields); 
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxCreateSparseMatrix native method
     */
    static NativeArray CreateSparseMatrix(/*@non_null*/ int[] ir, /*@non_null*/ int[] jc, Object pr, Object pi,
					  int m, int n, int nzmax, MWClassID classid,
					  MWComplexity complexity) {
	// ir, jc, pr, pi, m, n and nzmax reach the native call unchanged; only classid and complexity
	// are given defaults.
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().mxCreateSparseMatrix(ir, jc, pr, pi, m, n, nzmax, 
						  classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(), 
						  complexity == null ? MWComplexity.REAL.getValue(): complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxCreateSparseMatrix native method
     */
    static NativeArray CreateSparseMatrix(Object pr, Object pi, MWClassID classid,
        MWComplexity complexity) {
	// This shorter sparse form passes only the value data and lets the native side decide the
	// layout.
	lock();
	try {
	    return new NativeArray(MWMCR.getNativeMCR().mxCreateSparseMatrix(pr, pi, classid == null ? MWClassID.UNKNOWN.getValue(): classid.getValue(), 
						  complexity == null ? MWComplexity.REAL.getValue(): complexity.getValue()));
	}
	finally {
	    unlock();
	}
    }

    /*
     * Interface to the mxArray2ObjectArray native method
     */
    static Object[] getArray(NativeArray pmwarray, boolean passObject) {
	// Unlike ArrayPtr2MWArray, a null handle here is an error rather than an empty result.
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // The native result is cast to Object[]. A result of any other type raises
	    // ClassCastException inside the try, so unlock() still runs.
	    return (Object[])MWMCR.getNativeMCR().mxArray2ObjectArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    }



    /**
     * The typed converters that follow return the native result as a plain Object, so callers must
     * cast it to the Java array type they expect.
     */
    static Object getBooleanArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // passObject is forwarded unchanged; its meaning is decided by the native converter.
	    return MWMCR.getNativeMCR().mxArrayToBooleanArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 

    static Object getByteArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // Same pattern as getBooleanArray, using the byte converter.
	    return MWMCR.getNativeMCR().mxArrayToByteArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 

    static Object getCharArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // Char variant: the same null check, and the native result is returned uncast.
	    return MWMCR.getNativeMCR().mxArrayToCharArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 
    
    static Object getDoubleArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // Double variant; like the others, the result is not cast on the Java side.
	    return MWMCR.getNativeMCR().mxArrayToDoubleArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 

    static Object getFloatArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // Float variant of the same pattern.
	    return MWMCR.getNativeMCR().mxArrayToFloatArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 

    static Object getIntArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // int variant of the same pattern.
	    return MWMCR.getNativeMCR().mxArrayToIntArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 

    static Object getLongArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // long variant of the same pattern.
	    return MWMCR.getNativeMCR().mxArrayToLongArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 

    static Object getShortArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // short variant of the same pattern.
	    return MWMCR.getNativeMCR().mxArrayToShortArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 

    static Object getStringArray(NativeArray pmwarray, boolean passObject) {
	if (null == pmwarray)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");

	lock();
	try {
	    // String variant: the result comes back as an Object and is not cast here.
	    return MWMCR.getNativeMCR().mxArrayToStringArray(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    } 


    /*
     * Given a mxArray pointer, return the corresponding MWArray
     */
    static MWArray ArrayPtr2MWArray(NativeArray pmwarray) {
	// A null handle maps to the shared MWArray.EMPTY_ARRAY instead of throwing, so the caller
	// always gets an MWArray back.
	if (pmwarray == null)
	    return MWArray.EMPTY_ARRAY;

	// classID() is read without lock(). isNumeric() is tested first, so any numeric class ID
	// becomes MWNumericArray. LOGICAL, CHAR, CELL and STRUCT then each map to their own class, and
	// any other ID falls through to MWBuiltinArray.
	MWClassID classid = pmwarray.classID();
	if (classid.isNumeric())
	    return new MWNumericArray(pmwarray);
	else if (classid == MWClassID.LOGICAL)
	    return new MWLogicalArray(pmwarray);
	else if (classid == MWClassID.CHAR)
	    return new MWCharArray(pmwarray);
	else if (classid == MWClassID.CELL)
	    return new MWCellArray(pmwarray);
	else if (classid == MWClassID.STRUCT)
	    return new MWStructArray(pmwarray);
	else
	    return new MWBuiltinArray(pmwarray);
    }

    /**
     * Returns the array's data through the native layer as an untyped Object; passObject goes
     * through unchanged.
     */
    static Object getData(NativeArray pmwarray, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetData(pmwarray, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * Despite its name, the ignored flag is still forwarded to the native call unchanged; whether
     * it has any effect is decided there.
     */
    static Object getBooleanData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetBooleanData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }

    static Object getByteData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // Byte data getter; the same null rule and lock bracket as getData.
	    return MWMCR.getNativeMCR().mxGetByteData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }

    static Object getCharData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // Char data getter; the flag is forwarded exactly as in the boolean variant.
	    return MWMCR.getNativeMCR().mxGetCharData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }

    static Object getDoubleData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // Double data getter; the result goes back uncast.
	    return MWMCR.getNativeMCR().mxGetDoubleData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }

    static Object getFloatData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // Float data getter following the same pattern.
	    return MWMCR.getNativeMCR().mxGetFloatData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }

    static Object getIntData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // int data getter following the same pattern.
	    return MWMCR.getNativeMCR().mxGetIntData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }

    static Object getLongData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // long data getter following the same pattern.
	    return MWMCR.getNativeMCR().mxGetLongData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }

    static Object getShortData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // short data getter following the same pattern.
	    return MWMCR.getNativeMCR().mxGetShortData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }

    static Object getStringData(NativeArray pmwarray, boolean ignored) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    // String data getter following the same pattern.
	    return MWMCR.getNativeMCR().mxGetStringData(pmwarray, ignored);
	}
	finally {
	    unlock();
	}
    }


    /**
     * Replaces the array's data through the native layer; a null handle is an index error, and
     * data and passObject are not checked here.
     */
    static void setData(NativeArray mxarray,Object data, boolean passObject) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetData(mxarray, data, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * A null handle gives an empty int[] instead of an exception. There is no index < 1 check
     * here, so an index of 0 reaches the native call as -1.
     */
    static int[]getIndexArray(NativeArray pmwarray, int index) {
	if (pmwarray == null)
	    return new int[0];
	// index is 1-based, while mxGetIndexArray() is 0-based
	lock();
	try {
	    // Subtracting 1 turns the caller's 1-based index into the native 0-based one: index 1 asks
	    // for native element 0.
	    return MWMCR.getNativeMCR().mxGetIndexArray(pmwarray, index-1);
	}
	finally {
	    unlock();
	}
    }

    /**
     * The single index is 1-based and must be at least 1, which is checked here. The upper bound
     * is left to the native call. For example, index 1 writes native element 0.
     */
    static void setAt(NativeArray pmwarray, int index, Object data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * mxCalcSingleSubscript turns the subscripts into a 0-based linear index that goes straight to
     * mxSetAt with no +1 or -1. The subscripts must follow the 1-based convention that
     * CalcSingleSubscript expects, and there is no Java-side lower-bound check. Both native calls
     * sit inside one lock()/unlock() span.
     */
    static void setAt(NativeArray pmwarray, int[] index, Object data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data,
		    passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * double value written at a 1-based linear index; the same checks and -1 shift as the Object
     * form.
     */
    static void setAt(NativeArray pmwarray, int index, double data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * double value at a subscript position; the index is computed natively and passed on as
     * 0-based.
     */
    static void setAt(NativeArray pmwarray, int[] index, double data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data,
		    passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * float value at a 1-based linear index, checked to be at least 1.
     */
    static void setAt(NativeArray pmwarray, int index, float data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * float value at a subscript position, using the same two-call pattern inside one lock span.
     */
    static void setAt(NativeArray pmwarray, int[] index, float data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data,
		    passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * long value at a 1-based linear index; index 0 or lower is rejected before any native call.
     */
    static void setAt(NativeArray pmwarray, int index, long data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * long value at a subscript position.
     */
    static void setAt(NativeArray pmwarray, int[] index, long data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data,
		    passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * int value at a 1-based linear index.
     */
    static void setAt(NativeArray pmwarray, int index, int data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * int value at a subscript position.
     */
    static void setAt(NativeArray pmwarray, int[] index, int data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data,
		    passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * short value at a 1-based linear index.
     */
    static void setAt(NativeArray pmwarray, int index, short data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * short value at a subscript position.
     */
    static void setAt(NativeArray pmwarray, int[] index, short data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data,
                passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * byte value at a 1-based linear index.
     */
    static void setAt(NativeArray pmwarray, int index, byte data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * byte value at a subscript position.
     */
    static void setAt(NativeArray pmwarray, int[] index, byte data, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data,
					passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * The char form takes no passObject flag, so the native mxSetAt chosen has only array, index
     * and value.
     */
    static void setAt(NativeArray pmwarray, int index, char data) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data);
	}
	finally {
	    unlock();
	}
    }

    /**
     * char value at a subscript position; the computed 0-based index is used as is.
     */
    static void setAt(NativeArray pmwarray, int[] index, char data) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data);
	}
	finally {
	    unlock();
	}
    }

    /**
     * The boolean form, like the char form, has no passObject flag.
     */
    static void setAt(NativeArray pmwarray, int index, boolean data) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxSetAt() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, index-1, data);
	}
	finally {
	    unlock();
	}
    }

    /**
     * boolean value at a subscript position.
     */
    static void setAt(NativeArray pmwarray, int[] index, boolean data) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetAt(pmwarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(pmwarray, index), data);
	}
	finally {
	    unlock();
	}
    }

    /**
     * Stores data into one cell of a cell array. The index is 1-based, must be at least 1, and is
     * shifted to 0-based for mxSetCell.
     */
    static void SetCell(NativeArray mxarray, int index, Object data) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while mxSetCell() is 0-based
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetCell(mxarray, index-1, data);
	}
	finally {
	    unlock();
	}
    }

    /**
     * The subscripts go through mxCalcSingleSubscript, and its 0-based result is passed to
     * mxSetCell unchanged.
     */
    static void SetCell(NativeArray mxarray, int[] index, Object data) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    MWMCR.getNativeMCR().mxSetCell(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index), data);
	}
	finally {
	    unlock();
	}
    }

    /**
     * Reads one element as an Object. Index 1 maps to native element 0, and index 0 or lower
     * throws before the native call.
     */
    static Object getObjectAt(NativeArray pmwarray, int index, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxGetObjectAt() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetObjectAt(pmwarray, index-1, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * The linear index is computed natively from the subscripts and used without adjustment.
     */
    static Object getObjectAt(NativeArray mxarray, int[] index, boolean passObject) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetObjectAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index),
		    passObject);
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * Reads one element as a double; the same 1-based rule and -1 shift as getObjectAt.
     */
    static double getDoubleAt(NativeArray pmwarray, int index, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while mxGetDoubleAt() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetDoubleAt(pmwarray, index-1, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * double read at a subscript position.
     */
    static double getDoubleAt(NativeArray mxarray, int[] index, boolean passObject) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetDoubleAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index),
		    passObject);
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * Reads one element as a float; index must be at least 1.
     */
    static float getFloatAt(NativeArray pmwarray, int index, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxGetFloatAt() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetFloatAt(pmwarray, index-1, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * float read at a subscript position.
     */
    static float getFloatAt(NativeArray mxarray, int[] index, boolean passObject) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetFloatAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index),
		    passObject);
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * Reads one element as a long; index must be at least 1.
     */
    static long getLongAt(NativeArray pmwarray, int index, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while MWMCR.getNativeMCR().mxGetLongAt() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetLongAt(pmwarray, index-1, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * long read at a subscript position.
     */
    static long getLongAt(NativeArray mxarray, int[] index, boolean passObject) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetLongAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index),
		    passObject);
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * Reads one element as an int; index must be at least 1.
     */
    static int getIntAt(NativeArray pmwarray, int index, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while mxGetIntAt() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetIntAt(pmwarray, index-1, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * int read at a subscript position.
     */
    static int getIntAt(NativeArray mxarray, int[] index, boolean passObject) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetIntAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index), 
		    passObject);
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * Reads one element as a short; index must be at least 1.
     */
    static short getShortAt(NativeArray pmwarray, int index, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while mxGetShortAt() is 0-based
	lock();
	try {        
	    return MWMCR.getNativeMCR().mxGetShortAt(pmwarray, index-1, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * short read at a subscript position.
     */
    static short getShortAt(NativeArray mxarray, int[] index, boolean passObject) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetShortAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index),
		    passObject);
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * Reads one element as a byte; index must be at least 1.
     */
    static byte getByteAt(NativeArray pmwarray, int index, boolean passObject) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while mxGetByteAt() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetByteAt(pmwarray, index-1, passObject);
	}
	finally {
	    unlock();
	}
    }

    /**
     * Unlike the other subscript readers, this overload makes both native calls without
     * lock()/unlock(), so a body later given to lock() would not cover it.
     */
    static byte getByteAt(NativeArray mxarray, int [] index, boolean passObject) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	return MWMCR.getNativeMCR().mxGetByteAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index),
		    passObject);
    }
    
    /**
     * Reads one element as a boolean. There is no passObject flag, matching the boolean setAt
     * forms.
     */
    static boolean getBooleanAt(NativeArray pmwarray, int index) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while mxGetBooleanAt() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetBooleanAt(pmwarray, index-1);
	}
	finally {
	    unlock();
	}
    }

    /**
     * boolean read at a subscript position.
     */
    static boolean getBooleanAt(NativeArray mxarray, int[] index) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetBooleanAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index));
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * Reads one element as a char; index 1 maps to native element 0.
     */
    static char getCharAt(NativeArray pmwarray, int index) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while mxGetCharAt() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetCharAt(pmwarray, index-1);
	}
	finally {
	    unlock();
	}
    }

    /**
     * char read at a subscript position.
     */
    static char getCharAt(NativeArray mxarray, int[] index) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetCharAt(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index));
	}
	finally {
	    unlock();
	}
    }
    
    /**
     * Returns the content of one cell as an Object. The index is 1-based and must be at least 1.
     */
    static Object GetCell(NativeArray pmwarray, int index) {
	if (pmwarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	if (index < 1)
	    throw new IndexOutOfBoundsException("Array index too small");
	// index is 1-based, while mxGetCell() is 0-based
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetCell(pmwarray, index-1);
	}
	finally {
	    unlock();
	}
    }

    /**
     * Cell read at a subscript position, using the natively computed 0-based index.
     */
    static Object GetCell(NativeArray mxarray, int[] index) {
	if (mxarray == null)
	    throw new IndexOutOfBoundsException("Attempt to index into an empty array");
	lock();
	try {
	    return MWMCR.getNativeMCR().mxGetCell(mxarray, MWMCR.getNativeMCR().mxCalcSingleSubscript(mxarray, index));
	}
	finally {
	    unlock();
	}
    }
    
    
    /*
     * Interface to the mxGetUnknownClassID() native method
     */
    static int GetUnknownClassID() {
	// The class ID getters return the native layer's integer codes directly and, unlike the array
	// accessors, do not call lock()/unlock().
	return MWMCR.getNativeMCR().mxGetUnknownClassID();
    }

    /*
     * Interface to the mxGetCellClassID() native method
     */
    static int GetCellClassID() {
	// Returns the native code for the cell class, with no lock bracket.
	return MWMCR.getNativeMCR().mxGetCellClassID();
    }

    /*
     * Interface to the mxGetStructClassID() native method
     */
    static int GetStructClassID() {
	// Returns the native code for the struct class, with no lock bracket.
	return MWMCR.getNativeMCR().mxGetStructClassID();
    }

    /*
     * Interface to the mxGetLogicalClassID() native method
     */
    static int GetLogicalClassID() {
	return MWMCR.getNativeMCR().mxGetLogicalClassID();
    }

    /*
     * Interface to the mxGetCharClassID() native method
     */
    static int GetCharClassID() {
	return MWMCR.getNativeMCR().mxGetCharClassID();
    }

    /*
     * Interface to the mxGetDoubleClassID() native method
     */
    static int GetDoubleClassID() {
	// Returns the native code for the double class.
	return MWMCR.getNativeMCR().mxGetDoubleClassID();
    }

    /*
     * Interface to the mxGetSingleClassID() native method
     */
    static int GetSingleClassID() {
	return MWMCR.getNativeMCR().mxGetSingleClassID();
    }

    /*
     * Interface to the mxGetInt8ClassID() native method
     */
    static int GetInt8ClassID() {
	return MWMCR.getNativeMCR().mxGetInt8ClassID();
    }

    /*
     * Interface to the mxGetUint8ClassID() native method
     */
    static int GetUint8ClassID() {
	return MWMCR.getNativeMCR().mxGetUint8ClassID();
    }

    /*
     * Interface to the mxGetInt16ClassID() native method
     */
    static int GetInt16ClassID() {
	return MWMCR.getNativeMCR().mxGetInt16ClassID();
    }

    /*
     * Interface to the mxGetUint16ClassID() native method
     */
    static int GetUint16ClassID() {
	return MWMCR.getNativeMCR().mxGetUint16ClassID();
    }

    /*
     * Interface to the mxGetInt32ClassID() native method
     */
    static int GetInt32ClassID() {
	return MWMCR.getNativeMCR().mxGetInt32ClassID();
    }

    /*
     * Interface to the mxGetUint32ClassID() native method
     */
    static int GetUint32ClassID() {
	return MWMCR.getNativeMCR().mxGetUint32ClassID();
    }

    /*
     * Interface to the mxGetInt64ClassID() native method
     */
    static int GetInt64ClassID() {
	return MWMCR.getNativeMCR().mxGetInt64ClassID();
    }

    /*
     * Interface to the mxGetUint64ClassID() native method
     */
    static int GetUint64ClassID() {
	return MWMCR.getNativeMCR().mxGetUint64ClassID();
    }

    /*
     * Interface to the mxGetFunctionClassID() native method
     */
    static int GetFunctionClassID() {
	// Returns the native code for the function class.
	return MWMCR.getNativeMCR().mxGetFunctionClassID();
    }

    /*
     * Interface to the mxGetOpaqueClassID() native method
     */
    static int GetOpaqueClassID() {
	return MWMCR.getNativeMCR().mxGetOpaqueClassID();
    }

    /*
     * Interface to the mxGetObjectClassID() native method
     */
    static int GetObjectClassID() {
	// Returns the native code for the object class.
	return MWMCR.getNativeMCR().mxGetObjectClassID();
    }

    /*
     * Interface to the mxGetRealID() native method
     */
    static int GetRealID() { return MWMCR.getNativeMCR().mxGetRealID(); }

    /*
     * Interface to the mxGetComplexID() native method
     */
    static int GetComplexID() { return MWMCR.getNativeMCR().mxGetComplexID(); }

    /*
     * Return machine-specific epsilon value
     */
    static double getEps() {
	// The numeric constants and tests below, unlike the class ID getters, do use the lock bracket.
	lock();
	try {
	    // The value comes from the native layer, not from Java's own Math.ulp or Double constants.
	    return MWMCR.getNativeMCR().mxGetEps();
	}
	finally {
	    unlock();
	}
    }

    /*
     * Return machine-specific infinity value
     */
    static double getInf() {
	lock();
	try {
	    // Infinity as reported by the native layer.
	    return MWMCR.getNativeMCR().mxGetInf();
	}
	finally {
	    unlock();
	}
    }

    /*
     * Return machine-specific NaN value
     */
    static double getNaN() {
	lock();
	try {
	    // NaN as reported by the native layer.
	    return MWMCR.getNativeMCR().mxGetNaN();
	}
	finally {
	    unlock();
	}
    }

    /*
     * Returns TRUE if the value supplied is finite
     */
    static boolean isFinite(double value) {
	lock();
	try {
	    // The finiteness test is done natively instead of with Double.isFinite.
	    return MWMCR.getNativeMCR().mxIsFinite(value);
	}
	finally {
	    unlock();
	}
    }

    /*
     * Returns TRUE if the value supplied represents positive or negative infinity
     */
    static boolean isInf(double value) {
	lock();
	try {
	    // Infinity test done natively for either sign.
	    return MWMCR.getNativeMCR().mxIsInf(value);
	}
	finally {
	    unlock();
	}
    }

    /*
     * Returns TRUE if the value supplied represents NaN
     */
    static boolean isNaN(double value) {
	lock();
	try {
	    // NaN test done natively instead of with Double.isNaN.
	    return MWMCR.getNativeMCR().mxIsNaN(value);
	}
	finally {
	    unlock();
	}
    }

    /*
     * Return the element size for the specified class ID
     */
    static int getElementSize(int classID) {
	// The classID here is a raw int, such as those returned by the getters above, and the call is
	// made without the lock bracket.
	return MWMCR.getNativeMCR().mxGetElementSize(classID);
    }

    /**
     * Both lock() and unlock() have empty bodies, so the bracketing around native calls currently
     * excludes no other thread. Any body added here applies to every locked wrapper at once and
     * must allow the nested calls made by CreateArray(m, n, …) and CreateStructArray(m, n, …).
     */
    static void lock() {
    }

    /**
     * Paired with lock() through the finally blocks above, so it runs once for each lock() call
     * even when the native call throws.
     */
    static void unlock() {
    }
}
