/*
 * Receives an outcome: a value on success, or a code and message on failure or skip.
 */
package com.netease.ntunisdk.oversea.cpt.base;

public interface Callback<T> {

  void onSuccess(T t);

  void onFailed(int code, String msg);

  void onSkip(int code, String msg);
}
