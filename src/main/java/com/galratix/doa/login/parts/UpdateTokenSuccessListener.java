/*
 * Declares paired success and failure callbacks that each receive an ApiResult.
 */
package com.galratix.doa.login.parts;

import com.galratix.doa.connect.entity.ApiResult;

public interface UpdateTokenSuccessListener {

	public void onSuccess(ApiResult entity);
	public void onFailed(ApiResult entity);

}
