package com.xiaomi.billingclient.callback;

/**
 * Empty marker interface with no members.
 */
public interface Marker {
}
