// Stand-in for Google Play Billing: a past purchase; the billing stand-in has none to report.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
