/* The native library of the runtime stand-in: deliberately empty. MWMCR only loads it; the
   stand-in agent gives MWMCR's native methods their bodies in Java. */
