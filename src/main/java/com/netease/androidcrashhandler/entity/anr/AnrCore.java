/*
 * Extracts this app's process section from the system ANR trace file in /data/anr and, when it
 * differs from the last recorded one, writes it to the upload directory as crashhunter.anr. start
 * runs the steps in order: getAnrFileFromAnrDir picks a file name, and start turns it into the
 * full path held in mSystemAnrFileName. getANRContent reads that path, needUpload compares an MD5
 * of the section with the tag from getAnrUploadTag and records the new one through
 * storageAnrUploadTag, and writeToLocalFile saves the text. init must run before start, because
 * both tag methods return early without a context.
 */
package com.netease.androidcrashhandler.entity.anr;

import android.content.Context;
import android.text.TextUtils;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Anr Core实现类
 */
public class AnrCore {

	private static final String TAG = "AnrCore";

	/**
	 * Platform line separator placed between the lines copied into the extracted section.
	 */
	final static String CRLF = System.getProperty("line.separator");

	private static AnrCore sAnrCore = null;

	private String mAnrFileDirPath = "/data/anr"; // anr文件目录
	private String mDefautAnrFileName = "traces.txt"; // anr默认文件名称
	private String mAnrFileName = "crashhunter.anr"; // anr最终文件名称
	/**
	 * Holds the bare name from getAnrFileFromAnrDir until start replaces it with the full path
	 * that getANRContent opens.
	 */
	private String mSystemAnrFileName = null; // anr系统文件名称

	private Context mContext = null;

	/**
	 * 私有化构造函数
	 */
	private AnrCore() {

	}

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static AnrCore getInstance() {
		if (sAnrCore == null) {
			sAnrCore = new AnrCore();
		}
		return sAnrCore;
	}

	/**
	 * 初始化，主要用来获取context
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// The context serves getAnrUploadTag and storageAnrUploadTag for the external files
		// directory and SharedPreferences.
		mContext = context;
	}

	/**
	 * 逻辑主流程
	 */
	public void start() {
		LogUtils.i("trace", TAG + " [start] start");

		// 第一步、获取ANR文件名称 --- 通过访问/data/anr/目录获取名称
		mSystemAnrFileName = getAnrFileFromAnrDir();
		if (TextUtils.isEmpty(mSystemAnrFileName)) {
			LogUtils.i("trace", TAG + " [start] mSystemAnrFileName error");
			return;
		}
		// For example a chosen name of "traces.txt" becomes "/data/anr/traces.txt".
		mSystemAnrFileName = new StringBuilder().append(mAnrFileDirPath)
				.append("/").append(mSystemAnrFileName).toString();
		LogUtils.i("trace", TAG + " [start] mSystemAnrFileName="
				+ mSystemAnrFileName);

		// 第二步、获取ANR文件内容，初步取出我们关心的部分
		String anrContent = getANRContent();
		if (TextUtils.isEmpty(anrContent)) {
			LogUtils.i("trace", TAG + " [start] anrContent error");
			return;
		}

		// 第三步、判断是上传，通过md5值的比较即可
		boolean needUpload = needUpload(anrContent);
		LogUtils.i("trace", TAG + " [start] needUpload=" + needUpload);

		if (needUpload) {
			// 写文件到上传目录下
			LogUtils.i("trace", TAG + " [start] call writeToLocalFile");
			writeToLocalFile(anrContent);
		}
	}

	/**
	 * 从/data/anr/目录获取ANR文件，数据结构如下：
	 * /data/anr/trace_02.txt,/data/anr/trace_03.txt,
	 * /data/anr/trace_04.txt, /data/anr/trace_01.txt 这种情况下怎么区分呢？
	 * 
	 * 方式：使用ANR文件修改时间来辨别
	 */
	public String getAnrFileFromAnrDir() {
		LogUtils.i("trace", TAG + " [getAnrFileFromAnrDir] start");

		// 默认返回的文件名称
		String result = mDefautAnrFileName;

		// 1.找到/data/anr/目录
		File dirFile = new File(mAnrFileDirPath);
		if (dirFile.exists()) {
			LogUtils.i("trace",
					TAG + " [getAnrFileFromAnrDir] anr dir exist");

			if (dirFile.isDirectory()) {
				LogUtils.i("trace",
						TAG + " [getAnrFileFromAnrDir] anr dir is directory");

				if (dirFile.exists() && dirFile.isDirectory()) {
					// Takes the first entry of the array from CUtil.orderFileByDate, so which file
					// is chosen depends on that method's ordering.
					File[] files = CUtil.orderFileByDate(mAnrFileDirPath);
					if (files != null && files.length > 0) {
						File file = files[0];
						result = file.getName();
					}
				}

				LogUtils.i("trace", TAG
						+ " [getAnrFileFromAnrDir] final file name = " + result);
			} else {
				LogUtils.i("trace", TAG
						+ " [getAnrFileFromAnrDir] anr dir is not directory");
			}
		} else {
			LogUtils.i("trace",
					TAG + " [getAnrFileFromAnrDir] anr dir not exist");
		}

		return result;
	}

	/**
	 * 通过读取ANR文件，找到以"-----"开头且下一行为本应用包名的进程段，并取出该段内容。
	 */
	public String getANRContent() {
		LogUtils.i("trace", TAG + " [getANRContent] start");

		String result = null;

		// Needs the package name from InitProxy and the path set by start; otherwise returns null
		// without opening anything.
		if (TextUtils.isEmpty(InitProxy.getInstance().mPacakageName)
				|| TextUtils.isEmpty(mSystemAnrFileName)) {
			return result;
		}

		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = new FileInputStream(new File(mSystemAnrFileName));
			reader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			String firstLine = null;
			boolean ANRMatch = false;

			// 一、读取第一行，最多尝试100次
			int pLine = 0;
			// Reads until a non-null line appears, giving up after 100 null reads; for an empty
			// file line stays null and the search below ends after one more read.
			do {
				line = reader.readLine();
				if (line != null || (++pLine == 100))
					break;
			} while (true);

			// 二、查找与本应用包名匹配的进程段
			do {
				if (line != null) {
					// A line with "-----" opens a process section, and the line right after it
					// must name this package for the section to match.
					if (line.contains("-----")) {
						firstLine = line;
						line = reader.readLine();
						// The dotted checks reject lines where the package is only part of a
						// longer name, such as "com.a.b.c" when the package is "com.a.b".
						if (line != null
								&& line.contains(InitProxy.getInstance().mPacakageName)
								&& !line.contains(InitProxy.getInstance().mPacakageName
										+ ".")
								&& !line.contains("."
										+ InitProxy.getInstance().mPacakageName)) {
							LogUtils.e(
									"trace",
									"line = "
											+ line
											+ ", bundleID="
											+ InitProxy.getInstance().mPacakageName);
							// A space-separated token must then equal the package exactly: "Cmd
							// line: com.a.b" matches, while "Cmd line: com.a.b:push" does not.
							String[] infos = line.split(" ");
							for (String info : infos) {
								if (info
										.equals(InitProxy.getInstance().mPacakageName)) {
									ANRMatch = true;
									break;
								}
							}
						}
					}
				}
				// On a match, firstLine holds the header and line holds the package line, which
				// the copy loop below starts from.
				if (ANRMatch == true) {
					break;
				}
				line = reader.readLine();
			} while (line != null);

			LogUtils.i("trace", TAG + " [getANRContent] ANRMatch="
					+ ANRMatch);

			if (ANRMatch == true) {
				StringBuilder fixedStr = new StringBuilder();
				// fixedStr gathers the first unbroken run of lines containing "at"; the first line
				// without it after that run sets isFixedStrFinished and stops the gathering.
				boolean hasReachedFixedStr = false;
				boolean isFixedStrFinished = false;

				StringBuilder sb = new StringBuilder();

				String[] infos = firstLine.split(" ");
				sb.append(firstLine);
				while (true) {
					sb.append(CRLF).append(line);

					if (hasReachedFixedStr && isFixedStrFinished) {
						// 开头部分内容已获取完毕
					} else {
						if (line.contains("at")) {
							hasReachedFixedStr = true;
							fixedStr.append(line);
						} else {
							if (hasReachedFixedStr) {
								isFixedStrFinished = true;
							}
						}
					}

					// Copying ends at end of file or at the next "-----" header, so only this
					// process's section is kept.
					line = reader.readLine();
					if (line == null)
						break;
					if (line.contains("-----"))
						break;
				}

				// The stopping line is appended too: the next section's header, or at end of file
				// the text "null", since StringBuilder appends a null String that way.
				sb.append(CRLF).append(line);

				result = sb.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("trace", TAG + " [getANRContent] Exception="
					+ e.toString());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.i("trace", TAG + " [getANRContent] Exception="
						+ e.toString());
			}
		}

		return result;
	}

	/**
	 * 通过ANR堆栈判断是否需要上传
	 * 
	 * @param anrContent
	 *            ANR堆栈内容
	 * @return 是否上传标志位
	 */
	public boolean needUpload(String anrContent) {
		LogUtils.i("trace", TAG + " [hasUpload] start");

		// 是否需要上传
		boolean result = false;

		if (TextUtils.isEmpty(anrContent)) {
			LogUtils.i("trace", TAG + " [hasUpload] prarm error");
			return result;
		}

		// 一、md5值处理
		String currentMd5 = CUtil.str2MD5(anrContent);
		String historyMd5 = getAnrUploadTag(InitProxy.getInstance().mPacakageName);

		LogUtils.i("trace", TAG + " [hasUpload] currentMd5=" + currentMd5
				+ ", historyMd5=" + historyMd5);

		// 二、获取最终结果
		if (!currentMd5.equals(historyMd5)) {
			result = true;
			storageAnrUploadTag(currentMd5,
					InitProxy.getInstance().mPacakageName);
		}

		LogUtils.i("trace", TAG + " [hasUpload] anr need upload="
				+ result);

		return result;
	}

	/**
	 * 写到上传目录下的文件中
	 * 
	 * @param anrContent
	 */
	public void writeToLocalFile(String anrContent) {
		LogUtils.i("trace", TAG + " [writeToLocalFile] start");

		// Every write targets the same file name, crashhunter.anr, in the directory held by
		// InitProxy.
		String upLoadFilePath = InitProxy.getInstance().sUploadFilePath;

		CUtil.str2File(anrContent, upLoadFilePath, mAnrFileName);
	}

	/**
	 * 获取ANR上传标志.
	 * 1、先读取外部存储中的compass文件，取出以包名为键的值
	 * 2、没有取到时，读取SharedPreferences中的anr_upload_tag
	 * 
	 * @param packageName
	 * 
	 * @return
	 */
	public String getAnrUploadTag(final String packageName) {
		// Returns an empty string when the context or package name is missing, skipping the
		// SharedPreferences fallback as well.
		String result = "";
		// 参数判空
		if (mContext == null || TextUtils.isEmpty(packageName)) {
			LogUtils.w("trace", TAG + " [getAnrUploadTag] param error");
			return result;
		}

		LogUtils.i("trace", TAG + " [getAnrUploadTag] packageName ="
				+ packageName);

		try {
			// getExternalFilesDir can return null when external storage is unavailable; the lookup
			// then falls through to SharedPreferences.
			File externalStorageDirectory = mContext.getExternalFilesDir(null);
			if (externalStorageDirectory != null
					&& externalStorageDirectory.exists()) {
				File mFile = new File(externalStorageDirectory.getAbsolutePath()
						+ "/crashhunter_/crashHunter_compass.txt");
				if (mFile != null && mFile.exists()) {
					LogUtils.i("trace",
							TAG + " [getAnrUploadTag] crashHunter_compass path ="
									+ mFile.getAbsolutePath());
					String info = CUtil.file2Str(externalStorageDirectory
							.getAbsolutePath() + "/crashhunter_", "crashHunter_compass.txt");
					LogUtils.i("trace", TAG + " [getAnrUploadTag] info ="
							+ info);
					// An empty or unparsable file leaves an empty object, so has() is false and
					// the fallback below runs.
					JSONObject info_json = new JSONObject();
					if (!TextUtils.isEmpty(info)) {
						try {
							info_json = new JSONObject(info);
						} catch (Exception e) {
							LogUtils.w("trace", TAG + " [getAnrUploadTag] Exception2 ="
									+ e);
						}
					}
					if (info_json.has(packageName))
						result = info_json.optString(packageName);
				} else {
					LogUtils.w("trace", TAG + " [getAnrUploadTag] 文件不存在");
				}
			}
		} catch (Exception e) {
			LogUtils.w("trace", TAG + " [getAnrUploadTag] Exception="
					+ e.toString());
		}
		// An empty result from the file, from a missing key or from an exception, is replaced by
		// the SharedPreferences value "anr_upload_tag", which holds one tag for all packages.
		if (TextUtils.isEmpty(result)) {
			LogUtils.i("trace", TAG
					+ " [getAnrUploadTag] sharedPreferences get anr_upload_tag");
			result = CUtil.getStringInfo(mContext, "anr_upload_tag");
		}
		LogUtils.i("trace", TAG
				+ " [getAnrUploadTag] anr_upload_tag result = " + result);

		return result;
	}

	/**
	 * 保存ANR上传标志到外部存储的compass文件及SharedPreferences.
	 * 
	 * @param tag
	 * @param packageName
	 */
	public void storageAnrUploadTag(final String tag, final String packageName) {
		// 参数判空
		if (mContext == null || TextUtils.isEmpty(tag)
				|| TextUtils.isEmpty(packageName)) {
			LogUtils.i("trace", TAG + " [storageAnrUploadTag] param error");
			return;
		}

		LogUtils.i("trace", TAG
				+ " [storageAnrUploadTag] tag =" + tag + ", packageName="
				+ packageName);

		// The file rewrite runs on a new thread while the SharedPreferences write below happens at
		// once, so this method may return before the file is updated.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File externalStorageDirectory = mContext
							.getExternalFilesDir(null);
					if (externalStorageDirectory == null
							|| !externalStorageDirectory.exists()) {
						return;
					}

					File mFile = new File(
							externalStorageDirectory.getAbsolutePath()
									+ "/crashhunter_/crashHunter_compass.txt");
					if (mFile != null && mFile.exists()) {
						mFile.delete();
					}

					if (mFile != null && !mFile.getParentFile().exists()) {
						mFile.getParentFile().mkdirs();
					}
					if (mFile != null && !mFile.exists()) {
						try {
							mFile.createNewFile();
						} catch (IOException e) {
							LogUtils.w("trace", TAG
									+ " [storageAnrUploadTag] IOException1 ="
									+ e);
						}
					}
					LogUtils.i(
							"trace",
							TAG + " [storageAnrUploadTag] mFile path ="
									+ mFile.getAbsolutePath());

					// 获取已存在的属性
					String jsonStr = CUtil.file2Str(externalStorageDirectory
							.getAbsolutePath() + "/crashhunter_",
							"crashHunter_compass.txt");
					LogUtils.i("trace", TAG
							+ " [storageAnrUploadTag] info =" + jsonStr);
					JSONObject info_json = new JSONObject();
					if (!TextUtils.isEmpty(jsonStr)) {
						try {
							info_json = new JSONObject(jsonStr);
						} catch (Exception e) {
							LogUtils.w("trace", TAG
									+ " [storageAnrUploadTag] Exception2 ="
									+ e);
						}
					}

					// The file was deleted and created empty above, so it holds only this
					// package's entry afterwards.
					info_json.put(packageName, tag);
					LogUtils.w("trace", TAG
							+ " [storageAnrUploadTag] info_json =" + info_json);

					// Writes the object as JSON text, for example {"com.a.b":"def"}, which
					// getAnrUploadTag later parses by package key.
					CUtil.str2File(info_json.toString(),
							externalStorageDirectory.getAbsolutePath()
									+ "/crashhunter_", "crashHunter_compass.txt");
				} catch (Exception e) {
					LogUtils.w("trace", TAG
							+ " [storageAnrUploadTag] Exception3="
							+ e.toString());
				}

			}
		}).start();
		// Runs whenever the parameter checks pass, even if the file thread later fails.
		CUtil.setStringInfo(mContext, "anr_upload_tag", tag);
	}

}
