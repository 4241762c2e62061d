package com.mathworks.toolbox.javabuilder;

/**
 * A MWNumericArray is a dense or sparse matrix of one of the numeric classes:
 * double, single and the signed and unsigned integers, real or complex.
 *
 */
public class MWNumericArray extends MWBuiltinArray {
  //-----------------------------------------------------------------------------------
  //                        Public 
  //-----------------------------------------------------------------------------------
  /**
   * Creates a real scalar MWNumericArray of the given class with the given value.
   */
  public MWNumericArray( double val, MWClassID classid ) {
    // Imaginary part 0.0, so the array is always real.
    super( MWUtil.Scalar2mxArray( val, 0.0, classid, MWComplexity.REAL ) );
  }

  //-----------------------------------------------------------------------------------
  // Creation (non-public)
  //-----------------------------------------------------------------------------------
  MWNumericArray( NativeArray array ) {
    super( array );
  }

  //-----------------------------------------------------------------------------------
  // Public
  //-----------------------------------------------------------------------------------
  public Object sharedCopy() {
    return new MWNumericArray( getNativeArray().sharedCopy() );
  }

  /**
   * Returns the first element, in column major order, as an int.
   */
  public int getInt() {
    return MWUtil.getIntAt( getNativeArray(), 1, true );
  }

  //-----------------------------------------------------------------------------------
  // Non-Public
  //-----------------------------------------------------------------------------------
  protected void validate() {
    // The base checks run before the class check.
    super.validate();

    // Only the numeric classes may back a numeric array.
    MWClassID classid = getNativeArray().classID();
    if ( !classid.isNumeric() ) {
      // Disposed before throwing, because the failing constructor never hands the object to a
      // caller who could release the native array.
      dispose();

      throw new ArrayStoreException( "Cannot initialize numeric array with type: " + classid );
    }
  }

  //-----------------------------------------------------------------------------------
  // Creation Utilities
  //-----------------------------------------------------------------------------------
  /**
   * Creates a dense MWNumericArray of the given dimensions, class and complexity, with every
   * element zero.
   */
  public static MWNumericArray newInstance( int[] dims, MWClassID classid, MWComplexity complexity ) {
    // A dimension of 0 is allowed: {0, 3} gives an empty 0 x 3 array.
    return new MWNumericArray( MWUtil.CreateArray( dims, classid, complexity ) );
  }
}
