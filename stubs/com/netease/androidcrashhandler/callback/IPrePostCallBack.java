package com.netease.androidcrashhandler.callback;

/**
 * Stands in for the crash kit's pre-upload callback: the kit calls it just before it uploads its
 * files.
 */
public interface IPrePostCallBack {
	void prePostHandle();
}
