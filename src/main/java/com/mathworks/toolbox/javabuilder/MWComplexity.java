package com.mathworks.toolbox.javabuilder;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Java type-safe enumeration of the complexity of a numeric array: real or complex.
 *
 * @see MWClassID
 */
public class MWComplexity implements Serializable {
  /** Real values only. */
  public static final MWComplexity REAL    = new MWComplexity("real",    MWUtil.GetRealID());
  /** Real and imaginary values. */
  public static final MWComplexity COMPLEX = new MWComplexity("complex", MWUtil.GetComplexID());

  /**
   * REAL and COMPLEX are created above, before this initializer runs, and take ordinals 0 and 1
   * from the default zero. The reset here affects no instance.
   */
  private static int nextOrdinal = 0;

  /** readResolve indexes this array by ordinal, in declaration order. */
  private static final MWComplexity[] VALUES = { REAL, COMPLEX };

  private final transient String name;
  /**
   * This is the only non-transient field, so the serialized form holds just the ordinal.
   */
  private final          int    ordinal = nextOrdinal++;
  private final transient int    value;

  private MWComplexity( String name, int value ) {
    this.name  = name;
    this.value = value;
  }

  final public String toString() {
    return name;
  }

  /**
   * Returns the native value of this complexity.
   * Non Public.
   */
  final int getValue() {
    return value;
  }

  /**
   * Convert from Java serialized form back to the single instance.
   */
  protected Object readResolve() throws ObjectStreamException {
    return VALUES[ ordinal ];
  }

  /**
   * Convert from a native complexity value to a valid MWComplexity.
   */
  static MWComplexity valueOf( int value ) {
    // Every value other than COMPLEX's native value maps to REAL.
    return value == COMPLEX.value ? COMPLEX : REAL;
  }

  static final long serialVersionUID = -2216187432957812283L;
}
