/*
 * Holds the outcome of one OlgId fetch. Each constructor fills only the fields for one kind of
 * outcome and leaves the others at their field defaults, so getters on an unrelated field return
 * 0, 200 or null. The getters return the stored values as they are, and toString builds a JSON
 * string from the fields that belong to the error kind.
 */
package com.galratix.android.sdk.olgid;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

class DmmOlgIdResultImpl implements DmmOlgIdResult {

	private ErrorKind mErrorKind = ErrorKind.Success;
	private int mErrorCode = 0;
	private String mOlgId = null;
	/**
	 * Results built without a callback response still report 200 here.
	 */
	private int mCallbackStatusCode = 200;
	/**
	 * Kept by the success constructor and replaced by every other constructor; toString reports it
	 * only when the result is not a success.
	 */
	private DmmGetOlgIdProgress mProgress = DmmGetOlgIdProgress.CheckingProfileRegistered;
	private Object mCallbackBody;
	private Throwable mCause;

	/**
	 * Built from a callback response. The progress is always forced to CheckingValidity, whatever
	 * stage the caller was in.
	 */
	public DmmOlgIdResultImpl(ErrorKind errorKind, int apiErrorCode,  int callbackStatusCode, Object callbackBody) {
		mErrorKind = errorKind;
		mErrorCode = apiErrorCode;
		mCallbackStatusCode = callbackStatusCode;
		mCallbackBody = callbackBody;
		mProgress = DmmGetOlgIdProgress.CheckingValidity;
	}

	public DmmOlgIdResultImpl(ErrorKind errorKind, int apiErrorCode, DmmGetOlgIdProgress progress) {
		mErrorKind = errorKind;
		mErrorCode = apiErrorCode;
		mProgress = progress;
	}

	public DmmOlgIdResultImpl(ErrorKind errorKind, int apiErrorCode, Throwable cause, DmmGetOlgIdProgress progress) {
		mErrorKind = errorKind;
		mErrorCode = apiErrorCode;
		mCause = cause;
		mProgress = progress;
	}

	/**
	 * The error code stays 0, and the callback status stays at its default of 200.
	 */
	public DmmOlgIdResultImpl(ErrorKind errorKind, Throwable cause, DmmGetOlgIdProgress progress) {
		this.mErrorKind = errorKind;
		this.mCause = cause;
		this.mProgress = progress;
	}

	/**
	 * The error kind stays Success and the error code stays 0, so isSuccess() is true for every
	 * result built this way.
	 */
	public DmmOlgIdResultImpl(String olgId, int callbackStatusCode, Object callbackBody) {
		this.mOlgId = olgId;
		this.mCallbackStatusCode = callbackStatusCode;
		this.mCallbackBody = callbackBody;
	}

	/* (非 Javadoc)
	 * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#isSuccess()
	 */
	@Override
	public boolean isSuccess() {
		return (mErrorKind == ErrorKind.Success);
	}

	/* (非 Javadoc)
	 * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getOlgId()
	 */
	@Override
	public String getOlgId() {
		return mOlgId;
	}

	/* (非 Javadoc)
	 * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getErrorKind()
	 */
	@Override
	public ErrorKind getErrorKind() {
		return this.mErrorKind;
	}

	/* (非 Javadoc)
	 * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getErrorCode()
	 */
	@Override
	public int getErrorCode() {
		return this.mErrorCode;
	}

	@Override
	public int getCallbackStatusCode() {
		return mCallbackStatusCode;
	}

	@Override
	public Object getCallbackResponseBody() {
		return mCallbackBody;
	}

	/* (非 Javadoc)
	 * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getCause()
	 */
	@Override
	public Throwable getCause() {
		return this.mCause;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String ret = null;
		try {
			JSONObject json = new JSONObject();
			json.put("result", mErrorKind.name());

			JSONObject detail = new JSONObject();
			// A successful result never carries a progress entry.
			if (!isSuccess()) {
				json.put("progress", mProgress.name());
			}

			// For example, CheckUserError with code 2001 gives result "CheckUserError", its
			// progress, and detail.error_code 2001.
			switch (mErrorKind) {
				case Success:
					// With org.json, putting a null value removes the key, so a null OlgId or body
					// leaves that entry out.
					detail.put("olgid", mOlgId);
					// 失敗も成功も bodyは取ってみる
				case OlgIdValidityError: {
					JSONObject callback = new JSONObject();
					callback.put("http_status", mCallbackStatusCode);
					callback.put("body", mCallbackBody);
					detail.put("callback", callback);
				}
					break;

				case CheckUserError:
					detail.put("error_code", mErrorCode);
					break;

				case HttpStatusError:
					// For this kind the error code holds the HTTP status. The case then falls into
					// the stack-trace handling below.
					detail.put("http_status", mErrorCode);
					// no break

				case NetworkError:
				case Unknown:
					if (mCause != null) {
						StringWriter stringWriter = new StringWriter();
						PrintWriter print = new PrintWriter(stringWriter);
						mCause.printStackTrace(print);
						print.flush();
						stringWriter.flush();
						detail.put("cause", stringWriter.toString());
					}
					break;

				default:
					// RequireLogin, AccessTokenExpired and NotPublishedIntSession reach this
					// branch, so their JSON has no "detail" key.
					detail = null;
					break;
			}
			if (detail != null) {
				json.put("detail", detail);
			}
			ret = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null if building the JSON threw.
		return ret;
	}
}
