package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * Optional settings for creating an MWComponent instance (See MWComponent for creation examples). 
 * Can be used to set CTF source, extract location, and execution context.
 *
 * Example: create an option object and set your custom CTF source object 
 *          (inner class CustomCTFSource7 implements MWCtfSource) and CTF
 *          extract location
 *
 *          MWComponentOptions options = new MWComponentOptions( 
 *            new CustomCTFSource7(),
 *            MWCtfExtractLocation.EXTRACT_TO_CACHE 
 *          );
 *
 *
 */
public class MWComponentOptions {
  //-----------------------------------------------------------------------------------
  //                        Private
  //-----------------------------------------------------------------------------------
  
  private MWCtfExtractLocation extractLocation = MWCtfExtractLocation.EXTRACT_TO_CACHE;
  /**
   * Null means no custom CTF source was set.
   */
  private MWCtfSource          ctfSource       = null;
  /**
   * Null means no execution context was set; the copy constructor relies on this check.
   */
  private MWMCR                executionContext  = null;
 
  //-----------------------------------------------------------------------------------
  /**
   * Sets an unnamed or "generic" option, returns true if and only if the object parameter
   * is recognized as a valid option type.
   */
  private boolean setUnnamedOption( Object o ) {
    // Order of the instanceof tests decides which setter receives an object; an object that
    // matched more than one type would only ever reach the first branch.
    if ( o instanceof MWCtfExtractLocation ) {
      setExtractLocation( (MWCtfExtractLocation)o );
    } else if ( o instanceof MWCtfSource ) {
      setCtfSource( (MWCtfSource)o );
    } else {
      // Anything that is not one of the three option types, including null, is reported as
      // unrecognized by returning false.
      if ( o instanceof MWMCR ) {
        setExecutionContext( (MWMCR)o );
      }
      else return false;
    }
    // Reached only when one of the three setters ran.
    return true;
  }

  //-----------------------------------------------------------------------------------
  // Public Methods 
  //-----------------------------------------------------------------------------------

  /**
   * Creates an options object and sets default values to the following:
   *
   * CTF Source = null - no custom CTF source
   * Extract    = MWCtfExtractLocation.EXTRACT_TO_CACHE - default, extract to cache
   * 
   */
  public MWComponentOptions() {}
  
  //-----------------------------------------------------------------------------------
  /**
   * Creates an options object with one or more custom settings. Constructor gets an
   * array of objects.
   *
   * A custom CTF source can be set by passing in a MWCtfSource instance.
   *
   * A custom extract location can be set by passing in a MWCtfExtractLocation
   * instance.
   *
   * An execution context can be set by passing in a MWMCR instance.
   *
   *  Default settings are the following:
   *
   * CTF Source = null - no custom CTF source
   * Extract    = MWCtfExtractLocation.EXTRACT_TO_CACHE - default, extract to cache
   *
   * Note: If setting your own CTF source, but not setting a new extract location, then
   *       the CTF source will automatically extract to cache
   *
   * Objects of any other type are ignored.
   *
   */
  public MWComponentOptions( Object... options ) {

    // The return value is ignored, so unrecognized entries are silently skipped; when the same
    // option type appears twice, the later entry wins.
    for ( Object o : options) {
      setUnnamedOption(o);
    }
  }
  
  //-----------------------------------------------------------------------------------
  /**
   * Copy constructor.
   */
  public MWComponentOptions( MWComponentOptions other ) {
    // The CTF source and extract location are copied as references, so both option objects share
    // the same instances.
    setCtfSource( other.getCtfSource() );
    setExtractLocation( other.getExtractLocation() );
    // A null context stays null; otherwise the copy holds the result of use() on the other context
    // instead of the same reference directly.
    if ( other.getExecutionContext() != null ) {
      setExecutionContext( other.getExecutionContext().use() );
    }
  }
  
  //-----------------------------------------------------------------------------------
  /**
   * Returns the custom MWCtfSource of this MWComponentOptions, or 
   * null if no source was set.
   */
  public MWCtfSource getCtfSource() {
    return ctfSource;
  }
  
  //-----------------------------------------------------------------------------------
  /**
   * Returns the extract location of this MWComponentOptions.
   *
   */
  public MWCtfExtractLocation getExtractLocation() {
    return extractLocation;
  }
  
  //-----------------------------------------------------------------------------------
  /**
   * Sets a custom extract location.
   */
  public void setExtractLocation( MWCtfExtractLocation extractLocation ) {
    this.extractLocation = extractLocation;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Sets a custom ctf source. 
   */
  public void setCtfSource( MWCtfSource ctfSource ) {
    this.ctfSource = ctfSource;
  }

  //-----------------------------------------------------------------------------------
  /** 
   * Returns the MWMCR that will be used as the functional context for users
   * of this option.
   *
   * The value returned could be null.
   */
  public MWMCR getExecutionContext() {
    return executionContext;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Sets a custom MWMCR to provide the functional context for both
   * this MWComponentOptions and all Components that use this MWComponentOptions.
   *
   * A reference to this MWMCR is held by this MWComponentOptions.
   *
   * Pass in a null value to clear this setting.
   */
  public void setExecutionContext( MWMCR executionContext ) {
    this.executionContext = executionContext;
  }
}
