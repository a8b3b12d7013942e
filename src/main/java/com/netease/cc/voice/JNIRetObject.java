package com.netease.cc.voice;

/**
 * What a CCMini call answers: the native side fills result; empty when it gave nothing.
 */
public class JNIRetObject {
	/**
	 * Starts as the empty string, so a call the native side leaves unanswered reads as empty, not
	 * null.
	 */
	public String result = "";
}
