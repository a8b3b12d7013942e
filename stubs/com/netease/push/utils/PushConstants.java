package com.netease.push.utils;

/**
 * Stands in for the push SDK's constants: a month day as its bit in a month-repeat mask.
 */
public class PushConstants {
	/**
	 * Day 1 is the lowest bit.
	 */
	public static int MONTH_DAY(int day) {
		return 1 << (day - 1);
	}
}
