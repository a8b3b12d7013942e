/*
 * Enumerates service kinds, each carrying an int equal to its declaration order from 0 to 12, so
 * getValue() always equals ordinal(). toString returns readable names through a switch on that
 * int.
 */
package com.linecorp.trident.android.binding;

public enum ServiceType {
    ServiceTypeUnknown(0),
    ServiceAuth(1),
    ServiceLAN(2),
    ServiceBilling(3),
    ServiceGraph(4),
    ServicePush(5),
    ServiceNelo(6),
    ServiceTermView(7),
    ServiceSocial(8),
    ServiceMarketingAd(9),
    ServiceAnalytics(10),
    ServicePromotion(11),
    ServiceOpenChat(12),
    ;

    @Override
    public String toString() {
        // Case labels must be compile-time constants, so the int values are repeated as private
        // static finals below; the enum's own field cannot serve as a label.
        switch (this.value) {
            case ServiceAuthValue:
                return "ServiceAuth";
            case ServiceLANValue:
                return "ServiceLAN";
            case ServiceBillingValue:
                return "ServiceBilling";
            case ServiceGraphValue:
                return "ServiceGraph";
            case ServicePushValue:
                return "ServicePush";
            case ServiceNeloValue:
                return "ServiceNelo";
            case ServiceTermViewValue:
                return "ServiceTermView";
            case ServiceSocialValue:
                return "ServiceSocial";
            case ServiceMarketingAdValue:
                return "ServiceMarketingAd";
            case ServiceAnalyticsValue:
                return "ServiceAnalytics";
            case ServicePromotionValue:
                return "ServicePromotion";
            case ServiceOpenChatValue:
                return "ServiceOpenChat";
            // ServiceTypeUnknown and any unmatched value share this branch. It returns a string
            // that differs from the constant's name(), so comparing toString() with name() fails
            // for this constant only.
            case ServiceTypeUnknownValue:
            default:
                return "ServiceTypeUnknowValue";
        }
    }

    private final int value;

    ServiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * These must stay equal to the constructor arguments above; a mismatch would send a constant
     * to the wrong toString branch or to default.
     */
    private static final int ServiceTypeUnknownValue = 0;
    private static final int ServiceAuthValue = 1;
    private static final int ServiceLANValue = 2;
    private static final int ServiceBillingValue = 3;
    private static final int ServiceGraphValue = 4;
    private static final int ServicePushValue = 5;
    private static final int ServiceNeloValue = 6;
    private static final int ServiceTermViewValue = 7;
    private static final int ServiceSocialValue = 8;
    private static final int ServiceMarketingAdValue = 9;
    private static final int ServiceAnalyticsValue = 10;
    private static final int ServicePromotionValue = 11;
    private static final int ServiceOpenChatValue = 12;
}
