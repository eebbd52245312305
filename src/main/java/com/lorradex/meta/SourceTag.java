/*
 * Annotation that carries an int array and is listed in Javadoc.
 */
package com.lorradex.meta;

import java.lang.annotation.Documented;

/**
 * Tags a type with numbers that locate it in its source.
 */
@Documented
public @interface SourceTag {
    int[] value();
}
