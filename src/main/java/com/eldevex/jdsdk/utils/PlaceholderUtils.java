/*
 * Declares an empty public class with no fields or methods.
 */
package com.eldevex.jdsdk.utils;

public class PlaceholderUtils {
}
