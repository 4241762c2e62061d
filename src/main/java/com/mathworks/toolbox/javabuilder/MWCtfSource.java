package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract class for allowing a client application to supply a method for supplying a 
 * single (possibly stripped) data item in a CTF archive (not necessarily specific to a 
 * given format). The data source is specified by an application-dependent String.
 * 
 * <p>Example: Retrieve the data item from a CTF archive using the application-dependent
 * String as part of an absolute path:</p> 
 * <pre>
 *  
 * // Imports
 *  import com.mathworks.toolbox.javabuilder.*;
 *  import java.io.*;
 *  
 *  MWCtfSource ctfsource = new MWCtfSource() {
 *      public InputStream open( String tag )
 *      throws IOException
 *      {
 *          String absolutePath = //... FileSystem.getRequiredFilePath( tag );
 *          if (null != absolutePath)
 *          {
 *              return new BufferedInputStream( new FileInputStream( absolutePath ));
 *          }
 *          return null;
 *      }
 *  };
 * </pre>
 *
 * @see MWCtfExtractLocation
 * @see MWComponentOptions
 */
abstract public class MWCtfSource {
  //-----------------------------------------------------------------------------------
  //                        Protected
  //-----------------------------------------------------------------------------------


  protected MWCtfSource() {}
    
  //-----------------------------------------------------------------------------------
  //                        Public 
  //-----------------------------------------------------------------------------------

  /**
   * A CTF source for which no CTF substitute is available.
   *
   * <p>Example: Retrieve the data item from a CTF archive in which there is no substitute: </p>
   * <pre>
   * MWCtfSource ctfsource = MWCtfSource.NONE;
   * </pre>
   *
   */
  static public final MWCtfSource NONE = new MWCtfSource() {
    // Returning null signals that no data is supplied for the path, matching the contract of open.
    public InputStream open( String path ) throws IOException 
    {
      // No substitute stream: the archive items are looked up
      // by the CTF's own mechanism
      return null;
    }
  };
  
  //-----------------------------------------------------------------------------------
  /**
   * Supplies a data item found using the an application-dependent string. 
   * This is the basic method for obtaining from some source an InputStream that
   * supplies the data at the address given by the string.
   *
   * There is no requirement that this method be thread safe.
   *
   * It is intended in the simplest case that the contents of a CTF archive (compressed or not) 
   * may be supplied from within this method.
   *
   * Returns null if no data is supplied for the given string.
   */
   
  public abstract InputStream open( String path ) throws IOException;
}
