package com.netease.androidcrashhandler.other;

/**
 * Stands in for the crash kit's associated file: a named text that the kit writes into a folder and
 * uploads with the crash files.
 */
public class NTAssociatedFile {
	private final String mFileName;
	private final String mContent;
	private final String mDir;

	public NTAssociatedFile(String fileName, String content, String dir) {
		mFileName = fileName;
		mContent = content;
		mDir = dir;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getContent() {
		return mContent;
	}

	public String getDir() {
		return mDir;
	}
}
