package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/**
 * A MWLogicalArray is a matrix of boolean (true or false)
 * valued cells. Logical arrays can be dense, or sparse.
 *
 */
public class MWLogicalArray extends MWBuiltinArray {
  //-----------------------------------------------------------------------------------
  //                        Public 
  //-----------------------------------------------------------------------------------
  /**
   * Creates an empty logical array.
   */
   public MWLogicalArray() {
     super( MWUtil.CreateEmptyArray( MWClassID.LOGICAL ) );
   }

   /**
    * Creates a scalar MWLogicalArray with the given value.
    */
   public MWLogicalArray( boolean val ) {
     // Each scalar constructor passes a zero imaginary part of the matching type together with
     // REAL complexity.
     super( MWUtil.Scalar2mxArray( val, false, MWClassID.LOGICAL, MWComplexity.REAL ) );
   }
   
   /**
    * Creates a scalar MWLogicalArray with a value of true when the
    * argument is nonzero, and false otherwise.
    */
   public MWLogicalArray( double val ) {
     super( MWUtil.Scalar2mxArray( val, 0.0, MWClassID.LOGICAL, MWComplexity.REAL ) );
   }

   /**
    * Creates a scalar MWLogicalArray with a value of true when the
    * argument is nonzero, and false otherwise.
    */
   public MWLogicalArray( float val ) {
     super( MWUtil.Scalar2mxArray( val, 0.0f, MWClassID.LOGICAL, MWComplexity.REAL ) );
   }
   
   /**
    * Creates a scalar MWLogicalArray with a value of true when the
    * argument is nonzero, and false otherwise.
    */
   public MWLogicalArray( byte val ) {
     super( MWUtil.Scalar2mxArray( val, 0, MWClassID.LOGICAL, MWComplexity.REAL ) );
   }
   
   /**
    * Creates a scalar MWLogicalArray with a value of true when the
    * argument is nonzero, and false otherwise.
    */
   public MWLogicalArray( short val ) {
     super( MWUtil.Scalar2mxArray( val, 0, MWClassID.LOGICAL, MWComplexity.REAL ) );
   }
   
   /**
    * Creates a scalar MWLogicalArray with a value of true when the
    * argument is nonzero, and false otherwise.
    */
   public MWLogicalArray( int val ) {
     super( MWUtil.Scalar2mxArray( val, 0, MWClassID.LOGICAL, MWComplexity.REAL ) );
   }
   

   /**
    * Creates a scalar MWLogicalArray with a value of true when the
    * argument is nonzero, and false otherwise.
    */
   public MWLogicalArray( long val ) {
     super( MWUtil.Scalar2mxArray( val, 0L, MWClassID.LOGICAL, MWComplexity.REAL ) );
   }
   

   /**
    * Creates scalar MWLogicalArray with the single (or "flattened" to a single)
    * value supported by the object. This method may only be used when the object
    * is a scalar or when the object supports a "flattenable" compound value.
    *
    * It is a far more typical case that the object has dimensionality. In this
    * case you should use the array constructor with dimensionality.
    */
   public MWLogicalArray( Object val ) {
     // The null argument takes the place of imaginary data, keeping the array real.
     super( MWUtil.Object2mxArray( val, null, MWClassID.LOGICAL, MWComplexity.REAL ) );
   }
  
  //-----------------------------------------------------------------------------------
  // Creation (non-public)
  //-----------------------------------------------------------------------------------
   MWLogicalArray( NativeArray array ) {
     super( array );
   }
   
   MWLogicalArray( NativePtr array ) {
     super( array );
   }
   
  //-----------------------------------------------------------------------------------
  // Public
  //-----------------------------------------------------------------------------------
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  public Object sharedCopy() {
    // Unlike clone, this wraps a shared copy of the native array rather than a deep copy.
    return new MWLogicalArray( getNativeArray().sharedCopy() );
  }
  
  
  /**
   * Sets the element at the linear index = element.
   */
  public void set( int element, boolean value ) {
    MWUtil.setAt( getNativeArray(), element, value );
  }
  
  /**
   * Sets the element at the dimensional indicies.
   */
  public void set( int[] dimIndex, boolean value ) {
    MWUtil.setAt( getNativeArray(), dimIndex, value );
  }
  
  //-----------------------------------------------------------------------------------
  
  /**
   * Get the boolean/logical element indexed linearly, column major order follows MATLAB.
   *
   *
   *
   */
  public boolean getBoolean( int element ) {
    return MWUtil.getBooleanAt( getNativeArray(), element );
  }
  

  /**
   * Get the boolean/logical element indexed by dimensionality.
   */
  public boolean getBoolean( int[] dimIndex ) {
    return MWUtil.getBooleanAt( getNativeArray(), dimIndex );
  }
  
  //-----------------------------------------------------------------------------------
  
  /**
   * Logical arrays are always of type <code>LOGICAL</code>.
   *
   *
   */
  public MWClassID classID() {
    return MWClassID.LOGICAL;
  }

  //-----------------------------------------------------------------------------------
  // Non-Public
  //-----------------------------------------------------------------------------------
  protected void validate() {
    super.validate();
    
    // The base validation runs first, and then any native array whose class is not LOGICAL is
    // rejected.
    MWClassID classid = getNativeArray().classID();
    if ( classid != MWClassID.LOGICAL ) {
      // The native array is released before throwing, so a failed construction does not hold on to
      // it.
      dispose();
      
      throw new ArrayStoreException( "Cannot initialize logical array with type: "
          + classid.toString() );
    }
  }
  
  //-----------------------------------------------------------------------------------
  // Creation Utilities
  //-----------------------------------------------------------------------------------
  /**
   * Creates dense (numeric and non-complex) MWLogicalArray instances. 
   */
  public static MWLogicalArray newInstance( int[] dims ) {
    return new MWLogicalArray( MWUtil.CreateArray( dims, MWClassID.LOGICAL, MWComplexity.REAL ) );
  }
  
  /**
   * Creates dense compact MWLogicalArray instances from a <code>Object</code> array.
   */
  public static MWLogicalArray newInstance( int[] dims, Object initValues ) {
    return new MWLogicalArray( MWUtil.CreateArray( dims, initValues, null, MWClassID.LOGICAL, MWComplexity.REAL ) );
  }
  
  /**
   * Creates sparse (numeric and non-complex) MWLogicalArray where maxNonZeros 
   * is the number of elements that have contents.
   */
  public static MWLogicalArray newSparse( int[] row, int[] column, Object values, int rowCount, int columnCount, int maxNonZeros ) {
    // Passing null for the imaginary values keeps the sparse matrix real.
    return new MWLogicalArray( MWUtil.CreateSparseMatrix( row, column, values, null, rowCount, columnCount, maxNonZeros, MWClassID.LOGICAL, MWComplexity.REAL ) );
  }
  
  /**
   * Creates sparse (numeric and non-complex) MWLogicalArray with the given dimensions
   * and no maxNonZeros specified.
   */
  public static MWLogicalArray newSparse( int[] row, int[] column, Object values, int rowCount, int columnCount ) {
    // A value of -1 marks maxNonZeros as not specified.
    return new MWLogicalArray( MWUtil.CreateSparseMatrix( row, column, values, null, rowCount, columnCount, -1, MWClassID.LOGICAL, MWComplexity.REAL ) );
  }
  
  /**
   * Creates sparse (numeric and non-complex) MWLogicalArray with no dimensions
   * and no maxNonZeros specified.
   */
  public static MWLogicalArray newSparse( int[] row, int[] column, Object values ) {
    // Row count, column count and maxNonZeros are all passed as -1, so none of them is specified.
    return new MWLogicalArray( MWUtil.CreateSparseMatrix( row, column, values, null, -1, -1, -1, MWClassID.LOGICAL, MWComplexity.REAL ) );
  }
  
  /**
   * Creates an empty sparse MWLogicalArray.
   */
  public static MWLogicalArray newSparse( int rows, int columns, int maxNonZeros ) {
    // Null indices and values yield a sparse array with no stored elements of the given size.
    return new MWLogicalArray( MWUtil.CreateSparseMatrix( null, null, null, null, rows, columns, maxNonZeros, MWClassID.LOGICAL, MWComplexity.REAL ) );
  }
  
  /**
   * Creates a sparse MWLogicalArray from the given values.
   */
  public static MWLogicalArray newSparse( Object values ) {
    return new MWLogicalArray( MWUtil.CreateSparseMatrix( values, null, MWClassID.LOGICAL, MWComplexity.REAL ) );
  }
}
