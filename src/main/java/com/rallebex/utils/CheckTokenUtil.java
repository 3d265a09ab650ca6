/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.rallebex.utils;

public class CheckTokenUtil {
}
