/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox.annotation.apihint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks members meant for generated code and the library itself, not for app code.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
