package com.mathworks.toolbox.javabuilder;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Java type-safe enumeration mirroring MATLAB's array types.
 * 
 * @see MWArray
 */
public class MWClassID implements Serializable {
  //-----------------------------------------------------------------------------------
  //                        Instances
  //-----------------------------------------------------------------------------------

  /** Unknown class. */
  public static final MWClassID UNKNOWN = new MWClassID("unknown", MWUtil.GetUnknownClassID());
  /** Heterogenous cell array. */
  public static final MWClassID CELL    = new MWClassID("cell",    MWUtil.GetCellClassID());
  /** Structure array. */
  public static final MWClassID STRUCT  = new MWClassID("struct",  MWUtil.GetStructClassID());
  /** Logical array. */
  public static final MWClassID LOGICAL = new MWClassID("logical", MWUtil.GetLogicalClassID());
  /** MATLAB character array. */
  public static final MWClassID CHAR    = new MWClassID("char",    MWUtil.GetCharClassID());

  /** Double-precision floating-point matrix. */
  public static final MWClassID DOUBLE  = new MWClassID("double",  MWUtil.GetDoubleClassID());
  /** Single-precision floating-point matrix. */
  public static final MWClassID SINGLE  = new MWClassID("single",  MWUtil.GetSingleClassID());

  /** Eight-bit signed integer matrix. */
  public static final MWClassID INT8    = new MWClassID("int8",    MWUtil.GetInt8ClassID());
  /** Eight-bit unsigned integer matrix. */
  public static final MWClassID UINT8   = new MWClassID("uint8",   MWUtil.GetUint8ClassID());
  /** Sixteen-bit signed integer matrix. */
  public static final MWClassID INT16   = new MWClassID("int16",   MWUtil.GetInt16ClassID());
  /** Sixteen-bit unsigned integer matrix. */
  public static final MWClassID UINT16  = new MWClassID("uint16",  MWUtil.GetUint16ClassID());
  /** Thirty-two-bit signed integer matrix. */
  public static final MWClassID INT32   = new MWClassID("int32",   MWUtil.GetInt32ClassID());
  /** Thirty-two-bit unsigned integer matrix. */
  public static final MWClassID UINT32  = new MWClassID("uint32",  MWUtil.GetUint32ClassID());
  /** Sixty-four-bit signed integer matrix. */
  public static final MWClassID INT64   = new MWClassID("int64",   MWUtil.GetInt64ClassID());
  /** Sixty-four-bit unsigned integer matrix. */
  public static final MWClassID UINT64  = new MWClassID("uint64",  MWUtil.GetUint64ClassID());

  /** MATLAB function handle type. */
  public static final MWClassID FUNCTION = new MWClassID("function",  MWUtil.GetFunctionClassID());
  /** Opaque Java object-reference type. */
  public static final MWClassID OPAQUE = new MWClassID("opaque",  MWUtil.GetOpaqueClassID());
  /** Opaque Java object type (type returned from MATLAB functions written purely in MATLAB). */
  public static final MWClassID OBJECT = new MWClassID("object",  MWUtil.GetObjectClassID());

  //-----------------------------------------------------------------------------------
  //                        Implementation
  //-----------------------------------------------------------------------------------
  private static int nextOrdinal = 0;

  /**
   * readResolve indexes this array by ordinal, so its order must match the declaration order of
   * the constants above; inserting a new constant anywhere but the end, or reordering either list,
   * maps serialized streams onto the wrong instance.
   */
  private static final MWClassID[] VALUES = { 
      UNKNOWN, CELL, STRUCT, LOGICAL, 
      CHAR, 
      DOUBLE, SINGLE,
      INT8, UINT8, INT16, UINT16, INT32, UINT32, INT64, UINT64,
      FUNCTION, OPAQUE, OBJECT
  };

  private final transient String name;
  /**
   * Only the ordinal is serialized, since the other fields are transient; it is assigned from a
   * static counter in constructor order, so UNKNOWN gets 0, CELL gets 1 and so on up to OBJECT at
   * 17.
   */
  private final          int    ordinal = nextOrdinal++;
  private final transient int    value;
  private final transient int    size;

  /**
   * Generates a new <code>MWClassID</code> with the given name and value.
   */
  protected MWClassID( String name, int value ) {
    // The element size is derived from the native class value, so value must be assigned before
    // the size lookup that depends on it.
    this.value = value;
    this.name  = name;
    this.size  = MWUtil.getElementSize( value );
  }

  //-----------------------------------------------------------------------------------
  /**
   * Identical to the <code>name</code> property of this MATLAB class.
   * Final.
   */
  final public String toString() {
    return name;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Equals only if identical.
   * Final.
   */
  final public boolean equals( Object other ) {
    // Identity equality is enough because readResolve guarantees one instance per ordinal, even
    // after deserialization.
    return super.equals( other );
  }

  //-----------------------------------------------------------------------------------
  /**
   * Hash code similar to base function.
   * Final.
   */
  final public int hashCode() {
    return super.hashCode();
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns the numberic value of this ClassID;
   * Non Public.
   */
  final int getValue() {
    return value;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns the size of a single element of this class.
   * Final.
   */
  final public int getSize() {
    return size;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns true if and only if this is one of the numeric class IDs: double, single
   * and all of the integer types, both signed and unsigned.
   */
  public boolean isNumeric() {
    return this == DOUBLE
        || this == SINGLE
        || this == INT8
        || this == UINT8
        || this == INT16
        || this == UINT16
        || this == INT32
        || this == UINT32
        || this == INT64
        || this == UINT64;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Convert from Java serialized form back to native form.
   */
  protected Object readResolve() throws ObjectStreamException {
    // converts an object read from an input stream to a valid
    // instance of this class
    return VALUES[ ordinal ];
  }

  //-----------------------------------------------------------------------------------
  
  /**
   * Convert from a native class ID value to valid MWClassID.
   */
  static MWClassID valueOf( int value ) {
    for ( int i = 0; i < VALUES.length; ++ i ) {
      // A linear scan over eighteen entries; the first match wins, so duplicate native values
      // would always resolve to the earlier constant.
      if ( value == VALUES[i].value ) {
        return VALUES[i];
      }
    }
    // Values with no matching constant fall back to UNKNOWN rather than failing.
    return UNKNOWN;
  }

  //-----------------------------------------------------------------------------------
  // Serialization
  //-----------------------------------------------------------------------------------
  static final long serialVersionUID = 6123481875017500581L;
}
