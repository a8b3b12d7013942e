package com.netease.unisdk.dctool;

/**
 * Stands in for the diagnostics tool's listener: called with the id the server gave the upload.
 */
public interface unisdkdctoolListener {
	void onUploadID(String id);
}
