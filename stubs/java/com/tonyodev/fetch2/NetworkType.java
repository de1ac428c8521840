/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

/**
 * Which networks a download may use. The stand-in uses whatever the JVM has.
 */
public enum NetworkType {
    ALL
}
