/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter: written for this project from its
 * callers, not the library's code. Only its class names the network extras of an ad request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
