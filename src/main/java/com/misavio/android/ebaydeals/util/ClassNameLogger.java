/*
 * Both methods read the simple class name of the instance, so a null argument throws
 * NullPointerException.
 */
package com.misavio.android.ebaydeals.util;

public final class ClassNameLogger {
	
	public static void logClassName(final Object instance) {
		instance.getClass().getSimpleName();
	}
	
	public static void logClassTag(final Object instance) {
		instance.getClass().getSimpleName();
	}
}
