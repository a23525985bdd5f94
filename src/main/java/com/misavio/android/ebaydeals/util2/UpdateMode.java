/*
 * Selects whether LocationTracker stops after a qualifying fix or keeps reporting.
 */
package com.misavio.android.ebaydeals.util2;

public enum UpdateMode {
    SINGLE,
    REPEAT
}
