/*
 * Checked exception that carries a request error code and message.
 */
package com.netease.ntunisdk.oversea.cpt.base;

public class ApiException extends Exception {

  private static final long serialVersionUID = -1225796193933530073L;
  private int mCode;
  private String mMsg;

  /**
   * The message is not passed to Exception, so getMessage returns null; read getMsg instead.
   */
  public ApiException(int code, String msg) {
    mCode = code;
    mMsg = msg;
  }

  public int getCode() {
    return mCode;
  }

  public String getMsg() {
    return mMsg;
  }
}
