package com.appsflyer;

/**
 * Stands in for AppsFlyer's AFInAppEvents, which no served version of the SDK has: the constants
 * the app reads, taken from the SDK's AFInAppEventType and AFInAppEventParameterName.
 */
public class AFInAppEvents {
    public static final String PURCHASE = AFInAppEventType.PURCHASE;
    public static final String REVENUE = AFInAppEventParameterName.REVENUE;
    public static final String QUANTITY = AFInAppEventParameterName.QUANTITY;
    public static final String CURRENCY = AFInAppEventParameterName.CURRENCY;
    public static final String RECEIPT_ID = AFInAppEventParameterName.RECEIPT_ID;
    public static final String CONTENT = AFInAppEventParameterName.CONTENT;
    public static final String CONTENT_ID = AFInAppEventParameterName.CONTENT_ID;
    public static final String CONTENT_TYPE = AFInAppEventParameterName.CONTENT_TYPE;
}
