/*
 * Declares an empty class with no fields, methods or state.
 */
package com.xiaomi.billingclient.util;

public class ReportLock {

}
