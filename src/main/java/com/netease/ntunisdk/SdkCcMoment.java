/*
 * Adapts a secondary, payment-free channel to the SdkBase interface by handing extension calls,
 * activity results and exit to a UniCcMomentImpl that init creates. The account, order and manager
 * methods do nothing, and the login getters return null. Each delegating method checks for null
 * first, so calls made before init are dropped without error.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.ccmomentsdk.UniCcMomentImpl;

public class SdkCcMoment extends SdkBase  {

    private static final String TAG = "SdkCcMoment";
    private static final String VER = "2.0.4.7";
    private static final String CHANNEL = "cc_moment";
    private UniCcMomentImpl uniCcMoment = null;


    public SdkCcMoment(Context context) {
        super(context);
        // Both flags are set in the constructor, so they hold from creation, before init runs.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        return "" + getSDKVersion();
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }


    @Override
    public void openManager() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void extendFunc(final String jsonStr) {
        // A null delegate means init has not run yet, and the request is ignored.
        if (null != uniCcMoment) {
            uniCcMoment.extendFunc(jsonStr);
        }
    }

    @Override
    public void extendFunc(final String jsonStr, final Object... obj) {
        if (null != uniCcMoment) {
            uniCcMoment.extendFunc(jsonStr, obj);
        }
    }

    @Override
    public void init(OnFinishInitListener onfinishinitlistener) {
        // The stored context is cast to Activity; any other context type throws ClassCastException
        // here, and finishInit is never reached.
        this.uniCcMoment = new UniCcMomentImpl(SdkCcMoment.this, (Activity) myCtx);

        // Reports 0 at once, after the delegate exists; a null listener is allowed.
        if (onfinishinitlistener != null) {
            onfinishinitlistener.finishInit(0);
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs before the delegate sees the result.
        super.sdkOnActivityResult(requestCode, resultCode, data);

        if (null != uniCcMoment) {
            uniCcMoment.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void exit() {
        if (null != uniCcMoment) {
            uniCcMoment.exit();
        }
        // The delegate exits first and the base exit runs last, the reverse of the order in
        // sdkOnActivityResult.
        super.exit();
    }
}
