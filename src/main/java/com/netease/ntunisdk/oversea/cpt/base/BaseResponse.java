/*
 * A Response with its own code, message and text body; setBody returns this, so it can chain after
 * the constructor.
 */
package com.netease.ntunisdk.oversea.cpt.base;

public class BaseResponse extends Response {

  public int code;
  public String msg;
  public String body;

  public BaseResponse(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  public BaseResponse setBody(String body) {
    this.body = body;
    return this;
  }

}
