package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;

/**
 * Resumes a login that the base held back.
 */
public class LoginCallbackHelper {

    /**
     * The user agreed to the protocol shown during login: the held login result goes on to the base.
     */
    public static void continueLogin(SdkBase inst, int loginDoneCode) {
        // The code goes to the base unchanged; loginDone decides what it means.
        inst.loginDone(loginDoneCode);
    }

    /**
     * The detection run at login has finished: its code ends the login checks.
     */
    public static void onAiDetectLoginDone(SdkBase inst, int loginDoneCode) {
        // Ends the login through jfCheckRealNameDone rather than loginDone, with the same code.
        inst.jfCheckRealNameDone(loginDoneCode);
    }
}
