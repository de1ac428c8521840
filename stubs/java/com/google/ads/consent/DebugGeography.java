/*
 * Stand-in for the Google consent SDK: written for this project from its callers,
 * not the library's code. There is no consent server; the status is kept on the device.
 */
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
