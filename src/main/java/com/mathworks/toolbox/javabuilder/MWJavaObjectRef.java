package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wrapper for a general Java object. MWJavaObjectRef is used by the MATLAB runtime to pass Java objects to MATLAB code as opaque objects.
 * Use this class to pass any objects that do not correspond to primitive Java types back to MATLAB with minimal changes by treating the parent object as array of one element.
 *
 */
public class MWJavaObjectRef extends MWArray {
  //-----------------------------------------------------------------------------------
  //                        Private
  //-----------------------------------------------------------------------------------
  private Object fObject = null;


  //-----------------------------------------------------------------------------------
  //                        Public 
  //-----------------------------------------------------------------------------------
  /**
   * Creates a reference to a valid Java object.
   */
  public MWJavaObjectRef( Object object )
  {
    // Null is accepted here, but toString and hashCode then throw NullPointerException.
    fObject = object;
  }
  
  //-----------------------------------------------------------------------------------
  /**
   * Standard.
   */
  public Object clone() throws CloneNotSupportedException 
  {
    return super.clone();
  }


  /**
   * Standard.
   */
  public Object sharedCopy() 
  {
    // The new wrapper refers to the same contained object; nothing is copied.
    return new MWJavaObjectRef( get() );
  }

  //-----------------------------------------------------------------------------------
  /**
   * Equals only when both contain the same Java object reference.
   *
   */
  public boolean equals( Object other ) 
  {
    if ( other instanceof MWJavaObjectRef ) {
      // Compares references, so two wrappers around equal but distinct objects are not equal.
      return get() == ((MWJavaObjectRef)other).get();
    }
    else {
      return false;
    }
  }

  //-----------------------------------------------------------------------------------
  /**
   * Hash code is not the same as the contained object.
   *
   */
  public int hashCode()
  {
    // Complemented so the wrapper's hash differs from that of the contained object, while staying
    // consistent with equals for the same reference.
    return ~( get().hashCode() );
  }

  //-----------------------------------------------------------------------------------

  public String toString()
  {
      return get().toString();
  }
  
  
  //-----------------------------------------------------------------------------------

  @Override
  public int numberOfElements() 
  {
    return 1; 
  }
  
  //-----------------------------------------------------------------------------------

  @Override
  public int numberOfNonZeros() 
  {
    return numberOfElements(); 
  }
  
  //-----------------------------------------------------------------------------------

  @Override
  public int maximumNonZeros() 
  {
    return 1; 
  }
  
  //-----------------------------------------------------------------------------------

  @Override
  public void dispose()
  {
    // Only drops the reference; the contained object itself is untouched.
    fObject = null;
  }
  
  //-----------------------------------------------------------------------------------
  /**
   * Retrieves the Java object referenced by this MWJavaObjectRef.
   */
  public Object get()
  {
    return fObject;
  }
    
  //-----------------------------------------------------------------------------------
  /**
   * Sets the object contained by this MWJavaObjectRef. Replaces any previous object.
   *
   * This method does not call equals() on the previous or the new object.
   */
  public void set( Object object )
  {
    // Clears the old reference first, so replacing an object is equivalent to dispose then assign.
    dispose();
    fObject = object;
  }

  //-----------------------------------------------------------------------------------
  /**
   * <code>MWJavaObjectRef</code> is a simple wrapper class for general Java objects. 
   * All such up-wrappings are opaque to MATLAB. This method will always return <code>OPAQUE</code> for this
   * type.
   */
  public MWClassID classID()
  {
    return MWClassID.OPAQUE;
  }
  
  //-----------------------------------------------------------------------------------
  /**
   * Returns the contained Java object as an array of the same. Same as the more 
   * generally safe version get() which is why we call get().
   */
  public Object[] toArray( )
  {
    return new Object[]{ get() };
  }

  //-----------------------------------------------------------------------------------
  // Custom serialization: only the contained object is written, and only
  // if it is Serializable.
  //-----------------------------------------------------------------------------------
  private void writeObject( ObjectOutputStream os ) throws IOException 
  {
    // A null contained object is not Serializable, so writing a wrapper around null also throws.
    if ( fObject instanceof Serializable ) {
      os.writeObject( get() );
    }
    else {
      throw new NotSerializableException();
    }
  }
  
  /**
   * The object written by writeObject is read back in the same single step.
   */
  private void readObject( ObjectInputStream is ) throws IOException, ClassNotFoundException
  {
    set( is.readObject() );
  }
  
  //-----------------------------------------------------------------------------------
  // Utilities
  //-----------------------------------------------------------------------------------
  
  /**
   * In Java, <code>MWJavaObjectRef</code> is mostly used to opaquely pass
   * complex structures to and from MATLAB. However, sometimes we want 
   * these objects freed of any MATLAB references and given in their pristine Java 
   * form. Call this method to assure that each object in the array is not an instance
   * of MWJavaObjectRef.
   */
  static public Object unwrapJavaObjectRefs( Object a )
  {
    if ( null == a ) {
      return null;
    }
    
    if ( a instanceof Object[] ) {
      // An Object[] is unwrapped in place element by element, and the same array is returned.
      return unwrapJavaObjectRefs( (Object[])a );
    }
    
    if ( a instanceof MWJavaObjectRef ) {
      MWJavaObjectRef ref = (MWJavaObjectRef)a;
      a = ref.get();
      // The wrapper is emptied after its contents are taken, so it cannot be used to reach the
      // object afterwards.
      ref.dispose();
    }

    return a;
  }


  
  //-----------------------------------------------------------------------------------  
  /**
   * In Java, <code>MWJavaObjectRef</code> is mostly used to opaquely pass
   * complex structures to and from MATLAB. However, sometimes we want 
   * these objects freed of any MATLAB references and given in their pristine Java 
   * form. Call this method to assure that each object in the array is not an instance
   * of MWJavaObjectRef.
   */
  static public Object[] unwrapJavaObjectRefs( Object[] a )
  {
    if ( null == a ) {
      return null;
    }
    
    for ( int i = 0; i < a.length; ++ i ) {
      // Non-MWArray elements are left unchanged; other MWArray kinds pass through the
      // single-object overload, which returns them as they are.
      if ( a[i] instanceof MWArray ) {
        // Note: this handles any MWArray, not only MWJavaObjectRef instances
        a[i] = unwrapJavaObjectRefs( a[i] );
      }      
    }
    
    return a;
  }
  
 
  //-----------------------------------------------------------------------------------
  // Dimension storage model
  //-----------------------------------------------------------------------------------
  /**
   * MWJavaObjectRef is treated as though its an array of one element.
   *
   */
  public int numberOfDimensions() 
  {
    return 2;
  }

  /**
   * MWJavaObjectRef is treated as though its an array of one element.
   *
   */
  public int[] getDimensions() 
  {
    return new int[]{ 1, 1 };
  }


  /**
   * MWJavaObjectRef is never empty.
   *
   */
  public boolean isEmpty() 
  {
    return false;
  }

  
  /**
   * MWJavaObjectRef is never sparse.
   *
   */
  public boolean isSparse() 
  {
    return false;
  }

  /**
   * If and only if both objects are MWJavaObjectRefs and both objects are 
   * Comparable, then this method will make the comparison. Otherwise this method 
   * will just check equals() and return zero for true and -1 otherwise.
   *
   */
  public int compareTo( Object other ) 
  {
    if (    other instanceof MWJavaObjectRef 
         && get() instanceof Comparable 
         && ((MWJavaObjectRef)other).get() instanceof Comparable )
    {
      // The raw compareTo may throw ClassCastException when the two contained objects are of
      // incompatible types.
      return ((Comparable)get()).compareTo( (Comparable)((MWJavaObjectRef)other).get() );
    }
    
    // This fallback never returns a positive value, so it is not a symmetric ordering.
    return equals( other ) ? 0 : -1;
  }

  
  /**
   * Get this object as a match to the MATLAB getAt() convention.
   *
   */
  public Object get( int linearIndex ) 
  {
    return get();
  }

  /**
   * Get this object as a match to the MATLAB getAt() convention.
   *
   */
  public Object get( int[] dimIndex ) 
  {
    return get();
  }

  /**
   * Set the object as a match to the MATLAB setAt() convention.
   *
   */
  public void set( int linearIndex, Object value ) 
  {
    set( value );
  }
  
  /**
   * Set the object as a match to the MATLAB setAt() convention.
   *
   */
  public void set( int[] dimIndex, Object value ) 
  {
    set( value );
  }

  
  /**
   * This method is unsupported.
   * Unsupported operation.
   */
  public Object getData() 
  {
    throw new UnsupportedOperationException( "getData not supported for OPAQUE array types" );
  }


  /**
   * This method is unsupported.
   * Unsupported operation.
   */
  public void setData( Object data ) 
  {
    throw new UnsupportedOperationException( "setData not supported for OPAQUE array types" );
  }

  
  /**
   * Row index always returns { 1 } for a MWJavaObjectRef
   *
   */
  public int[] rowIndex() 
  {
    return new int[]{ 1 };
  }
  
  
  /**
   * Column index always returns { 1 } for a MWJavaObjectRef
   *
   */
  public int[] columnIndex() 
  {
    return new int[]{ 1 };
  }
}
