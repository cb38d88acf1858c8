/*
 * Declares one no-argument method whose Object result callers must cast.
 */
package com.welvevia.util;

public interface DeepClone {
	public Object deepClone();
}
