package com.netease.androidcrashhandler.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File, digest and preference helpers of the crash handler parts.
 */
public class CUtil {

	private static final String TAG = "CUtil";
	private static final String PREFS_NAME = "crashhunter";

	/**
	 * Files of the folder, the most recently modified first; null when the folder cannot be
	 * listed.
	 */
	public static File[] orderFileByDate(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Newer files come first because f2 is compared before f1. Long.compare avoids the
				// overflow of subtracting the times.
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		return files;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null on failure.
	 */
	public static String str2MD5(String str) {
		try {
			// A null or unencodable string lands in the catch and gives null.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff stops bytes above 127 from printing as negative. %02x pads each byte, so
				// 16 bytes give 32 chars.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtils.e(TAG, "[str2MD5] Exception=" + e);
			return null;
		}
	}

	/**
	 * Creates the folder if needed and overwrites the file with the text.
	 */
	public static boolean str2File(String content, String dirPath, String fileName) {
		OutputStream out = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				// If the folder still does not exist, the open below throws and the method returns
				// false.
				dir.mkdirs();
			}
			// false means the file is truncated rather than appended to.
			out = new FileOutputStream(new File(dir, fileName), false);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			LogUtils.e(TAG, "[str2File] Exception=" + e);
			return false;
		} finally {
			try {
				// A close error is only logged; the result already chosen stands.
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "[str2File] Exception=" + e);
			}
		}
	}

	public static String file2Str(String dirPath, String fileName) {
		return file2Str(new File(dirPath, fileName).getAbsolutePath());
	}

	/**
	 * The whole file as UTF-8 text, read to its end (files under /proc report no length); null if
	 * it is missing or unreadable.
	 */
	public static String file2Str(String filePath) {
		File file = new File(filePath);
		// A missing file gives null without logging anything.
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.e(TAG, "[file2Str] Exception=" + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "[file2Str] Exception=" + e);
			}
		}
	}

	public static String getStringInfo(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key gives an empty string.
		return sp.getString(key, "");
	}

	public static void setStringInfo(Context context, String key, String value) {
		// apply updates the in-memory value at once and writes to disk later.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
