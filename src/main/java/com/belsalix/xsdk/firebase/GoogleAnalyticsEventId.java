/*
 * The event id list that AnalyticsAdapter.getEventIdList returns; it names no events.
 */
package com.belsalix.xsdk.firebase;

public class GoogleAnalyticsEventId {
}
