/*
 * Declares one callback that receives an event code string and an optional Intent.
 */
package com.galratix.doa.login.parts;

import android.content.Intent;

public interface LoginEventListener {
	public void onEvent(String code, Intent intent);

}
