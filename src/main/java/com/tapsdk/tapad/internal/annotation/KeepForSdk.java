package com.tapsdk.tapad.internal.annotation;

import java.lang.annotation.Documented;

/**
 * Marks a type or member that is kept in the SDK's public surface.
 */
@Documented
public @interface KeepForSdk {
}
