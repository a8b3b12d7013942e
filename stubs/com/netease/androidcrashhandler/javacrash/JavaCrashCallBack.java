package com.netease.androidcrashhandler.javacrash;

/**
 * Stands in for the crash kit's Java crash callback: the kit calls it with the uncaught throwable.
 */
public interface JavaCrashCallBack {
	void crashCallBack(Throwable throwable);
}
