/*
 * Show and dismiss hooks for a progress indicator.
 */
package com.netease.ntunisdk.oversea.cpt.base;

public interface Progress {
	
	void show();
	void dismiss();
	
}
