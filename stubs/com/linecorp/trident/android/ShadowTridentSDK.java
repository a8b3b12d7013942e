// Stands in for libtrident_java (not to be had): the native methods of TridentSDK, kept in TridentHost.
package com.linecorp.trident.android;

import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.Error;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.ServiceType;
import com.linecorp.trident.android.binding.TridentBaseConfig;
import com.linecorp.trident.android.binding.TridentLanguage;
import com.linecorp.trident.android.binding.TridentSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.EnumSet;
import java.util.Set;
import java.util.Vector;

@Implements(TridentSDK.class)
public class ShadowTridentSDK {
    @Implementation
    protected static String nativeSDKVersion() {
        return TridentHost.VERSION;
    }

    @Implementation
    protected long nativeGetTridentSDK() {
        return TridentHost.SDK;
    }

    @Implementation
    protected long nativeGetAuthManager() {
        return TridentHost.AUTH;
    }

    @Implementation
    protected long nativeGetServiceManager() {
        return TridentHost.SERVICES;
    }

    @Implementation
    protected void nativeTridentSDKInit(long nativeObj, Vector<TridentBaseConfig> configList, CallBackListener2 callback) {
        Error error = TridentHost.initialize(configList);
        callback.onCallback(error == null, error);
    }

    @Implementation
    protected boolean nativeIsInitialized(long nativeObj) {
        return TridentHost.initialized;
    }

    @Implementation
    protected void nativeSetUILanguage(long nativeObj, String language) {
        TridentHost.language = language;
    }

    @Implementation
    protected void nativeSetUILanguage(long nativeObj, int language) {
        for (TridentLanguage l : TridentLanguage.values()) {
            if (l.getValue() == language) {
                TridentHost.language = l.toString();
            }
        }
    }

    @Implementation
    protected String nativeGetUILanguageByCode(long nativeObj) {
        return TridentHost.language;
    }

    @Implementation
    protected TridentLanguage nativeGetUILanguage(long nativeObj) {
        for (TridentLanguage l : TridentLanguage.values()) {
            if (l != TridentLanguage.TridentUserDefinedLanguage && l.toString().equals(TridentHost.language)) {
                return l;
            }
        }
        return TridentLanguage.TridentUserDefinedLanguage;
    }

    @Implementation
    protected String nativeGetAppId(long nativeObj) {
        return TridentHost.appId;
    }

    @Implementation
    protected int nativeGetPhase(long nativeObj) {
        return (TridentHost.phase == null ? Phase.ReleasePhase : TridentHost.phase).getValue();
    }

    @Implementation
    protected String nativeGetUUID(long nativeObj) {
        return TridentHost.uuid;
    }

    @Implementation
    protected Set<Phase> nativeGetAllowedPhases(long nativeObj) {
        return TridentHost.phase == null ? EnumSet.noneOf(Phase.class) : EnumSet.of(TridentHost.phase);
    }

    @Implementation
    protected Set<ServiceType> nativeGetAllowedServices(long nativeObj) {
        return EnumSet.of(ServiceType.ServiceAuth, ServiceType.ServiceGraph);
    }
}
