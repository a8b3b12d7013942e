/*
 * Holds a single version string constant for this package.
 */
package com.netease.ntunisdk;

public class Version {

	public static final String value = "1.6.3.2";
}
