package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/**
 * MWFunctionHandle is wrapper class for a MATLAB function handle.
 * <p>
 * <p> The following code example shows how to wrap a MATLAB function handle in an 
 * object of class MWFunctionHandle at the level of Java:
 * <PRE>
 *   MWComponent builtins = <i>... get an instance of built-ins component ...</i>;
 *   Object[] handle = builtins.apply( "power", 1, "^2" );
 *   Object[] result = square.apply( 1, handle[0], 2 );
 * </PRE> 
 * <p>
 */

public class MWFunctionHandle extends MWBuiltinArray {

  /**
   * Caches the expression string lazily; it is never reset, so it stays fixed after the first
   * toString call.
   */
  private String fExpr;
  
   MWFunctionHandle( NativeArray nativeArray ) 
  {
    super( nativeArray );
  }
  
   MWFunctionHandle( NativePtr array ) 
  {
    super( array );
  }

  public Object clone() throws CloneNotSupportedException 
  {
    // Both clone and sharedCopy produce independent deep copies of the native array.
    return new MWFunctionHandle( getNativeArray().deepCopy() );
  }
  

  /**
   * Returns a new function handle over a deep copy of the native array.
   *
   */
  public Object sharedCopy() 
  {
    return new MWFunctionHandle( getNativeArray().deepCopy() );
  }

  //-----------------------------------------------------------------------------------
  /**
   * Equals only when both have the same expression.
   *
   */
  public boolean equals( Object other ) 
  {
    // Equality and hashCode both derive from the cached expression string, which keeps them
    // consistent with each other.
    return other != null 
        && other instanceof MWFunctionHandle
        && toString().equals( other.toString() );
  }

  //-----------------------------------------------------------------------------------
  /**
   * Hash code derives from expression.
   *
   */
  public int hashCode()
  {
    return toString().hashCode();
  }


  public String toString()
  {
    if ( fExpr == null ) {
      // Computed only on first use; later calls return the same string.
      fExpr = super.toString();
    }
    
    return fExpr;
  }
  

  /**
   * Number of elements for a function handle is always one.
   *
   */
  public int numberOfElements() 
  {
    return 1;
  }

  /**
   * Number of non-zeros when a function handle is either a constant, interpreted or
   * otherwise is always numberOfElements().
   *
   */
  public int numberOfNonZeros()
  {
    return numberOfElements();
  }

  /**
   * Maximum non-zeroes is the same as the number of elements.
   *
   */
  public int maximumNonZeros() 
  {
    // Matches numberOfElements, since a handle is always a single element.
    return 1;
  }
  
  /**
   * Does nothing for a function handle.
   *
   */
  public void dispose() 
  {
  }

  /**
   * Class ID for a function handle.
   * 
   */
  public MWClassID classID() 
  {
    return MWClassID.FUNCTION;
  }

  
  /**
   * Function handles have no corresponding data array representation in the Java domain.
   *
   * Unsupported operation.
   */
  public Object[] toArray() 
  {
    throw new UnsupportedOperationException( "MATLAB function handles can not be converted to Java data arrays" );
  }

  public int numberOfDimensions() 
  {
    return 2;
  }

  /**
   * Dimensions of a function handle are always 1 by 1.
   *
   */
  public int[] getDimensions() 
  {
    return new int[]{ 1, 1 };
  }


  /**
   * Function handles are never empty.
   *
   */
  public boolean isEmpty() 
  {
    return false;
  }


  /**
   * Function handles are never sparse.
   *
   */
  public boolean isSparse() 
  {
    return false;
  }

  /**
   * Comparison of function handles is derived from their string expressions.
   *
   */
  public int compareTo( Object other ) 
  {
    // A null other throws NullPointerException; any other type is compared through its own
    // toString.
    return toString().compareTo( other.toString() );
  }

  /**
   * We return a null value.
   *
   */
  public Object get( int linearIndex ) 
  {
    return null;
  }

  /**
   * We return a null value.
   *
   */
  public Object get( int[] dimensionIndices ) 
  {
    return null;
  }

  /**
   * Set ignored.
   *
   */
  public void set( int linearIndex, Object value ) {}

  /**
   * Set ignored.
   *
   */
  public void set( int[] dimensionIndices, Object value ) {}

  /**
   * This method is unsupported.
   * Unsupported operation.
   */
  public Object getData() 
  {
    throw new UnsupportedOperationException( "getData not supported for FUNCTION array types" );
  }


  /**
   * This method is unsupported.
   * Unsupported operation.
   */
  public void setData( Object data ) 
  {
    throw new UnsupportedOperationException( "setData not supported for FUNCTION array types" );
  }

  /**
   * Row index always returns { 1 } for a function array.
   *
   */
  public int[] rowIndex() 
  {
    return new int[]{ 1 };
  }

  
  /**
   * Column index always returns { 1 } for a function array.
   *
   */
  public int[] columnIndex() 
  {
    return new int[]{ 1 };
  }
}
