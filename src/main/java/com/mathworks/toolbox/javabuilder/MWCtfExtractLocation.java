package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Specifies the location to which file components should be extracted from a CTF archive.  This location should be 
 * writeable as the Component will write to its extract location during startup.
 * <p> 
 * MCR (MATLAB Component Runtime) components extract file components from a CTF archive as needed
 * by your client application. These auxiliary files are extracted to the directory specified by
 * the extract location.
 * If no MWComponentOptions are specified, then the
 * MCR chooses an extract location by default. (Default location is 
 * MWCtfExtractLocation.EXTRACT_TO_CACHE.)
 * <p>
 * A single instance of this class exists for the following default 
 * locations:
 * <ul>
 * <li><code>EXTRACT_TO_CACHE</code>
 * <li><code>EXTRACT_TO_COMPONENT_DIR</code>
 * </ul>
 * <p>
 * New instances for specific paths may be created as desired using the various
 * constructors. 
 * 
 * <p>Example: Set the Component's extract location to a name relative to the current working directory:</p>
 * <pre>
 * MWCtfExtractLocation location =
 *     new MWCtfExtractLocation( "./my-component" );
 * </pre>
 *
 * <p>Example: Set the Component's extract location to a File relative to the Component's class file:</p>
 * <pre>
 * MWCtfExtractLocation location =
 *     new MWCtfExtractLocation( new File( this.getClass().getClassLoader().getResource(".").toURI() ) );
 * </pre>
 * 
 * <p>Example: Set the Component's extract location to the component cache:</p>
 * <pre>
 * MWCtfExtractLocation location =
 *    MWCtfExtractLocation.EXTRACT_TO_CACHE;
 * </pre>
 *
 *
 * @see MWCtfSource
 * @see MWComponentOptions
 */
public class MWCtfExtractLocation implements Serializable {
  //-----------------------------------------------------------------------------------
  //                        Private
  //-----------------------------------------------------------------------------------
  
  /** 
   * A "null" <code>File</code> that signals we should treat this as the like-named location
   * immutable constant <code>EXTRACT_TO_CACHE</code> or <code>EXTRACT_TO_COMPONENT_DIR</code>.
   */
  final private static File NULL_DIRECTORY = new File( "" );

  /**
   * The location where the Component should extract file components from the archive.
   */
  private File   directory = NULL_DIRECTORY;
  
  /**
   * Stringized form of this "group." Used by <code>toString()</code> when no directory
   * is set, and by <code>equals()</code> and <code>hashCode()</code>.
   */
  private String name = "";
 
  //-----------------------------------------------------------------------------------
  // Creation (private, use public instances or convienience constructors)
  //-----------------------------------------------------------------------------------

  /**
   * Generates an Extract location group with the given directory and group name.
   */
  private MWCtfExtractLocation( File directory, String name ) 
  {
    // Only the two named constants are built through this constructor, both pairing NULL_DIRECTORY
    // with a distinct name.
    this.directory = directory;
    this.name = name;
  }
  
  //-----------------------------------------------------------------------------------
  // Public Creation Methods
  //-----------------------------------------------------------------------------------
  /**
   * Creates an extract location from the given directory.
   */
  public MWCtfExtractLocation( File directory )
  {
    // Public instances keep an empty name, so equality and hashing depend on the directory alone.
    this.directory = directory;
  }
  
  //-----------------------------------------------------------------------------------
  /**
   * Creates an extract location from the given directory pathname string.
   */
  public MWCtfExtractLocation( String directory )
  {
    // The string is wrapped as given, so a relative path stays relative to the working directory.
    this.directory = new File( directory );
  }

  //-----------------------------------------------------------------------------------
  // Public
  //-----------------------------------------------------------------------------------
  
  /**
   * Returns the name of this extract location group.
   */
  public String toString()
  {
    // Either we have a absolute path or one the "group" instances
    return (NULL_DIRECTORY != directory ) ? directory.toString() : name;
  }

  /**
   * Standard.
   */
  public int hashCode()
  {
    // Combines both fields, consistent with equals comparing both directory and name.
    return directory.hashCode() ^ name.hashCode();
  }

  //-----------------------------------------------------------------------------------
  /**
   * Standard.
   */
  public boolean equals( Object other )
  {
    // The two named constants share NULL_DIRECTORY and differ only by name, so the name comparison
    // is what tells them apart.
    return other instanceof MWCtfExtractLocation
        && directory.equals( ((MWCtfExtractLocation)other).directory )
        && name.equals( ((MWCtfExtractLocation)other).name );
  }

  //-----------------------------------------------------------------------------------
  
  /**
   * Convert from Java serialized form back to native form.
   */
  protected Object readResolve() throws ObjectStreamException 
  {
    // converts an invalid object read from an input stream to a valid
    // instance of this class

    // see if we have the singleton instances
    if ( this.equals( EXTRACT_TO_CACHE ) ) return EXTRACT_TO_CACHE;   
    // After deserialization the directory field is a new File object rather than NULL_DIRECTORY,
    // so identity is restored here by value equality, letting toString's reference check keep
    // working for the constants.
    if ( this.equals( EXTRACT_TO_COMPONENT_DIR ) ) return EXTRACT_TO_COMPONENT_DIR;
    
    // Any other location stays its own instance.
    return this;
  }
  
  public String getExtractLocation() {
    // For the two named constants this returns the path of the empty File, not the group name.
    return directory.getPath();
  }

  //-----------------------------------------------------------------------------------
  //                         Current Non-Deferred Values
  //-----------------------------------------------------------------------------------

  /**
   * Extract file components to the MCR component cache.
   *
   * This is the default extract location for this MCR.
   */
  static public final MWCtfExtractLocation EXTRACT_TO_CACHE 
    = new MWCtfExtractLocation( NULL_DIRECTORY, "MCR Component Cache" );
    
  /**
   * Extract file components to the Component's directory.
   */
  static public final MWCtfExtractLocation EXTRACT_TO_COMPONENT_DIR 
    = new MWCtfExtractLocation( NULL_DIRECTORY, "<Component Directory>" );
}
