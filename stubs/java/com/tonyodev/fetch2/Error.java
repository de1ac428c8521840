/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

/**
 * Why an enqueue was refused. The stand-in accepts every request, so it never reports one.
 */
public enum Error {
    UNKNOWN
}
