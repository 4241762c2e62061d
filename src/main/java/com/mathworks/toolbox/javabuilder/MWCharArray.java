package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/**
 * <p>The inheritance hierarchy is as follows:</p>
 *
 * <ul>
 *     <li>The super type for MWCharArray is {@link MWBuiltinArray}.</li>
 * </ul>
 *
 * <p>A {@link MWCharArray} provides:</p>
 *
 * <ul>
 *     <li>Array implementation for storage of MATLAB Character data.</li>
 *     <li>Storage of and access to MATLAB character arrays.</li>
 * </ul>
 *
 * <p>Most users interaction with MWCharArray will consist of calls to the
 * {@link #getChar(int)}, {@link #set(int, char)}, or the other <code>
 * get</code> and <code>set</code> methods.</p>
 *
 */
public class MWCharArray extends MWBuiltinArray {

    /**
     * Constructs an empty 0x0 array.
     */
    public MWCharArray() {
        super(MWUtil.CreateEmptyArray(MWClassID.CHAR));
    }

    /**
     * Constructs a scalar character array and sets its value.
     * @param c The value.
     */
    public MWCharArray(char c) {
        // Gives a 1x1 CHAR array.
        super(MWUtil.Scalar2mxArray(c, MWClassID.CHAR));
    }

    /**
     * Constructs a new character array.
     *
     * @param data The data to store in the array.
     */
    public MWCharArray(Object data) {
        // The data is converted with class CHAR and no explicit dimensions.
        super(MWUtil.Object2mxArray(data, null, MWClassID.CHAR, 
                       MWComplexity.REAL));
    }

    MWCharArray(NativeArray array) {
        super(array);
    }

    MWCharArray(NativePtr ptr) {
        super(ptr);
    }

    /**
     * Clones this array.
     *
     * <p>The cloned array will contain complete copies of the data from the 
     * original array. The cloned array must then be explicitly disposed.
     * See the {@link Disposable} documentation for more information
     * about disposable types.</p>
     * 
     * <p>In general, you should enclose uses of <code>clone()</code>
     * within a try/finally construct to ensure the underlying
     * <code>MATLAB</code> array is promptly disposed.  For example:</p>
     *
     * <blockquote><pre>
     * MWCharArray cloned = null;
     * try {
     *	   cloned = (MWCharArray)original.clone();
     * }
     * finally {
     *	   MWArray.disposeArray(cloned);
     * }
     * </pre></blockquote>
     * 
     * @return  A clone of this array.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns a shared copy of this array.
     * 
     * <p>The copied array will share the data with the original,
     * and should therefore not be used after the original has been
     * disposed.  See the {@link Disposable} documentation for more
     * information about disposable types.</p>
     * 
     * <p>In general, you should enclose uses of <code>sharedCopy()</code>
     * within a try/finally construct to ensure the underlying
     * <code>MATLAB</code> array is promptly disposed.  For example:</p>
     *
     * <blockquote><pre>
     * MWCharArray copy = null;
     * try {
     *	   copy = (MWCharArray)original.sharedCopy();
     * }
     * finally {
     *	   MWArray.disposeArray(copy);
     * }
     * </pre></blockquote>
     * 
     * @return  A reference copy of this array.
     */
    public Object sharedCopy() {
        return new MWCharArray(getNativeArray().sharedCopy());
    }

    /**
     * Sets the char value of this array.
     *
     * @param index  The field index.
     * @param c  The character value.
     */
    public void set(int index, char c) {
        // Index is linear, as in the base class set(int, Object).
        MWUtil.setAt(getNativeArray(), index, c);
    }

    /**
     * Sets
     * the char value of this array.
     *
     * @param indices  The field indices.
     * @param c  The character value.
     */
    public void set(int[] indices, char c) {
        MWUtil.setAt(getNativeArray(), indices, c);
    }

    /**
     * Returns the char value of this array.
     *
     * @param index  The field index.
     * @return       The <code>char</code> value of the array at the index.
     */
    public char getChar(int index) {
        // Reads a single element and returns it as a char.
        return MWUtil.getCharAt(getNativeArray(), index);
    }

    /**
     * Returns the char value of this array.
     *
     * @param indices  The field indices.
     * @return         The <code>char</code> value of the array at the index.
     */
    public char getChar(int[] indices) {
        return MWUtil.getCharAt(getNativeArray(), indices);
    }

    /**
     * Returns the class of this array.
     * 
     * @return  MWClassID.CHAR
     */
    public MWClassID classID() {
        return MWClassID.CHAR;
    }

   /**
    * Validates the state of the array.  If the array fails validation,
    * an <code>ArrayStoreException</code> is thrown.  This method is
    * implicitly called immediately after construction of a {@link
    * MWCharArray}.
    *
    * @throws ArrayStoreException If the array fails validation.
    */
   protected void validate() {
       super.validate();
       // Rejects native arrays of any other class, so a CHAR wrapper always has CHAR data.
       MWClassID classid = getNativeArray().classID();
       if (classid != MWClassID.CHAR) {
           // Frees the native data before throwing, because the half-built object is never
           // returned.
           dispose();
           throw new ArrayStoreException("Cannot initialize char array with type: " + classid.toString());
       }
   }

    /**
     * Constructs an empty new MWCharArray of the supplied dimensions.
     *
     * @param dims  The dimension sizes array.
     */
    public static MWCharArray newInstance(int[] dims) {
        // Elements start empty; only the dimensions are set.
        return new MWCharArray(MWUtil.CreateArray(dims, MWClassID.CHAR, MWComplexity.REAL));
    }

   /**
    * Constructs a new character array.
    *
    * @param dims The dimensions array must describe the rank of each dimension.
    * @param data The data this array contains.
    */
    public static MWCharArray newInstance(int[] dims, Object data) {
        return new MWCharArray(MWUtil.CreateArray(dims, data, null, MWClassID.CHAR, 
                       MWComplexity.REAL));
    }
}
