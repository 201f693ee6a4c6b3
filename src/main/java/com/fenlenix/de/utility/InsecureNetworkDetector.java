/*
 * Declares a public class with no fields or methods.
 */
package com.fenlenix.de.utility;

public class InsecureNetworkDetector
{
}
