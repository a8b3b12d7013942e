/*
 * Lazily created singleton that lists available services through a native handle and hands out
 * service objects by loading their classes reflectively. getInstance builds the manager from the
 * TridentSDK singleton's native service-manager handle. getService maps a ServiceType to a fixed
 * class name, calls that class's static getInstance and returns the result as an IService. A
 * service whose class cannot be loaded or invoked comes back as null rather than throwing.
 */
package com.linecorp.trident.android.binding;

import java.lang.reflect.Method;
import java.util.Vector;

public class ServiceManager {
    private final static String TAG = ServiceManager.class.getSimpleName();

    private static ServiceManager mInstance = null;
    /**
     * Static, so every instance shares it, and it is overwritten each time the constructor runs.
     */
    private static long mNativeHandler;

    private ServiceManager() {
        // Requires TridentSDK.getInstance() to return non-null, otherwise this throws
        // NullPointerException.
        mNativeHandler = TridentSDK.getInstance().nativeGetServiceManager();
    }

    public static ServiceManager getInstance() {
        synchronized (sInstanceLock) {
            if (mInstance == null) {
                mInstance = new ServiceManager();
            }
            // A zero handle discards the instance and returns null, so the next call constructs
            // again instead of caching an object with no native counterpart.
            if (mNativeHandler == 0) {
                mInstance = null;
            }
            return mInstance;
        }
    }

    public Vector<ServiceType> availableServices() {
        return nativeAvailableServices(mNativeHandler);
    }

    public IService getService(ServiceType intendedType) {
        String clazzName = null;

        // Switching on a null intendedType throws NullPointerException. ServiceLAN maps to
        // NOTICE_CLASS_NAME, while ServiceTypeUnknown, ServiceAuth and ServiceOpenChat have no
        // case and return null.
        switch (intendedType) {
            case ServiceGraph:
                clazzName = GRAPH_CLASS_NAME;
                break;
            case ServiceNelo:
                clazzName = NELO_CLASS_NAME;
                break;
            case ServicePush:
                clazzName = PUSH_CLASS_NAME;
                break;
            case ServiceLAN:
                clazzName = NOTICE_CLASS_NAME;
                break;
            case ServiceBilling:
                clazzName = BILLING_CLASS_NAME;
                break;
            case ServicePromotion:
                clazzName = PROMOTION_CLASS_NAME;
                break;
            case ServiceTermView:
                clazzName = TERMVIEW_CLASS_NAME;
                break;
            case ServiceSocial:
                clazzName = SOCIAL_CLASS_NAME;
                break;
            case ServiceMarketingAd:
                clazzName = MARKETINGAD_CLASS_NAME;
                break;
            case ServiceAnalytics:
                clazzName = ANALYTICS_CLASS_NAME;
                break;
            default:
                return null;
        }

        IService service = null;
        try {
            Class c = Class.forName(clazzName);
            Method m = c.getDeclaredMethod("getInstance");

            // setAccessible allows a non-public getInstance to be called. Invoking with a null
            // receiver works only for a static method. Any failure, including ClassCastException
            // when the result does not implement IService, lands in the catch.
            if (!m.isAccessible())
                m.setAccessible(true);
            service = (IService) m.invoke(null);
        } catch (Exception e) {
            // the service module is not available; null is returned
        }

        return service;
    }

    native
    Vector<ServiceType> nativeAvailableServices(long nativeObj);

    private static final String GRAPH_CLASS_NAME = "com.linecorp.trident.android.graph.binding.GraphService";
    private static final String NELO_CLASS_NAME = "com.linecorp.trident.android.nelo.binding.NeloService";
    private static final String PUSH_CLASS_NAME = "com.linecorp.trident.android.push.binding.PushService";
    private static final String NOTICE_CLASS_NAME = "com.linecorp.trident.android.ingamenotice.binding.NoticeService";
    private static final String BILLING_CLASS_NAME = "com.linecorp.trident.android.billing.binding.BillingService";
    private static final String PROMOTION_CLASS_NAME = "com.linecorp.trident.android.promotion.binding.PromotionService";
    private static final String TERMVIEW_CLASS_NAME = "com.linecorp.trident.android.termview.binding.TermViewService";
    private static final String SOCIAL_CLASS_NAME = "com.linecorp.trident.android.social.binding.SocialService";
    private static final String MARKETINGAD_CLASS_NAME = "com.linecorp.trident.android.marketingad.binding.MarketingAdService";
    private static final String ANALYTICS_CLASS_NAME = "com.linecorp.trident.android.analytics.binding.AnalyticsService";
    private static final Object sInstanceLock = new Object();
}
