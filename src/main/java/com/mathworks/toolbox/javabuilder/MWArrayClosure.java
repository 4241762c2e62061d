/*
 * Declares a package-private class with no fields, methods or explicitly declared constructors.
 */
package com.mathworks.toolbox.javabuilder;

class MWArrayClosure
{
}
