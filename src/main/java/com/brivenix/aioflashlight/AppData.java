/*
 * Declares an empty public interface with no methods or constants.
 */
package com.brivenix.aioflashlight;

public interface AppData {
}
