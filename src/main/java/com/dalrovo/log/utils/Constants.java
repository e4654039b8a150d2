/*
 * Holds one global, mutable debug flag, set by LogCollector.setDebugMode.
 */
package com.dalrovo.log.utils;

public class Constants {
	
	public static boolean DEBUG = false;
}
