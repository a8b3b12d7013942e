/*
 * Plain mutable holder for a numeric error code and a message.
 */
package com.linecorp.trident.android.binding;

public class Error
{
	private static final String TAG = Error.class.getSimpleName();

	private int m_code;
	private String m_message;

	public int getCode() {
		return m_code;
	}

	public void setCode(int code) {
		this.m_code = code;
	}

	public String getMessage() {
		return m_message;
	}

	public void setMessage(String message) {
		this.m_message = message;
	}

	@Override
	public String toString(){
		// Example: code -3842 with message "timeout" gives "Error Code = -3842;Message = timeout".
		return "Error Code = " + m_code + ";Message = " + m_message;
	}
}
