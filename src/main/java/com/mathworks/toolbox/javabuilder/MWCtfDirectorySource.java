package com.mathworks.toolbox.javabuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A CTF source that reads a component's archive, <code>&lt;component&gt;.ctf</code>, from a
 * directory.
 *
 * <p>Example:</p>
 * <pre>
 * MWCtfSource ctfsource = new MWCtfDirectorySource( "/opt/components" );
 * </pre>
 *
 * @see MWCtfSource
 * @see MWComponentOptions
 */
public class MWCtfDirectorySource extends MWCtfSource {
  private final File directory;

  public MWCtfDirectorySource( String directory ) {
    // The path is not checked here. A missing directory fails only in open.
    this.directory = new File( directory );
  }

  /**
   * Opens <code>&lt;directory&gt;/&lt;componentName&gt;.ctf</code>.
   *
   * @throws IOException when that file cannot be read
   */
  public InputStream open( String componentName ) throws IOException {
    // The caller owns the returned stream and must close it.
    return new BufferedInputStream( new FileInputStream( new File( directory, componentName + ".ctf" ) ) );
  }
}
