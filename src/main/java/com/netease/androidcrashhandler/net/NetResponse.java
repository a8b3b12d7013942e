package com.netease.androidcrashhandler.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The status code of a finished request and its body as text (empty when no body was read).
 */
public class NetResponse {
	private int mCode;
	private NetRequest mRequest;
	/**
	 * Stays empty when the constructor without a stream is used.
	 */
	private String mContent = "";

	public NetResponse(int code, NetRequest request) {
		this.mCode = code;
		this.mRequest = request;
	}

	/**
	 * Reads the body to its end and closes the stream.
	 */
	public NetResponse(int code, NetRequest request, InputStream is) throws IOException {
		this(code, request);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at the end. A read of 0 also ends the loop.
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			mContent = out.toString("UTF-8");
		} finally {
			// The stream is closed even when reading or decoding throws.
			is.close();
		}
	}

	public int getmCode() {
		return mCode;
	}

	public String getmContent() {
		return mContent;
	}
}
