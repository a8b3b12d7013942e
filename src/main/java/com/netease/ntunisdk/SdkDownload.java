/*
 * Minimal SdkBase for the "download" channel. It turns on the no-pay and second-channel modes,
 * finishes init at once, and leaves login, logout, order, manager, user-info and extendFunc as
 * no-ops. The session and uid are read from the SESSION and UIN properties only while hasLogin()
 * is true.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

public class SdkDownload extends SdkBase {
	private static final String TAG = "SdkDownload";
	private static final String CHANNEL = "download";
	private static final String VER = "2.8.2";

	private Context mContext = null;

	public SdkDownload(Context ctx) {
		super(ctx);
		
		this.setPropInt("INNER_MODE_NO_PAY", 1);
		this.setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
	}	

	@Override
	public void init(OnFinishInitListener initListner) {
		UniSdkUtils.d(TAG, "init");
		// The listener is called synchronously, so init completes before this method returns.
		initListner.finishInit(2); 
	}

	@Override
	public void login() {

	}

    @Override
    public String getLoginSession() {

        // Without a login this returns the literal "not_login" instead of an empty string, unlike
        // getLoginUid.
        return this.hasLogin() ? this.getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {

        return this.hasLogin() ? this.getPropStr("UIN") : "";
    }

	
	@Override
	public void checkOrder(OrderInfo order) {

	}

	@Override
	public void logout() {

	}

	@Override
	public void openManager() {

	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public void upLoadUserInfo() {

	}
	
	@Override
	public void extendFunc(String msg) {
	}

	private boolean checkCtx() {
		// True only when myCtx is non-null and an Activity.
		return this.myCtx != null && this.myCtx instanceof Activity;
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	public String getUniSDKVersion() {
		// The same VER string serves as both the channel SDK version and the UniSDK version.
		return VER;
	}

}
