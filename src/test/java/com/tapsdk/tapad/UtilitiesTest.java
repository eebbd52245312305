/*
 * Pins how three concatenation helpers treat null, and how ErrorCodeEnum.fromCode handles known
 * and unknown codes.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.tapsdk.tapad.constants.ErrorCodeEnum;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void concatenationHandlesNullAsDocumented() {
        assertEquals("ab", StringConcat.concat("a", "b"));
        assertEquals("nullb", StringConcat.concat(null, "b"));
        assertEquals("anull", StringBuilderConcat.concat("a", null));
        // StringConcat writes a null as "null", and StringBuilderConcat accepts a null second
        // argument, but both StringBuilderConcat and StringConcatInt throw on a null first
        // argument.
        assertThrows(NullPointerException.class, () -> StringBuilderConcat.concat(null, "b"));
        assertEquals("a7", StringConcatInt.concatInt("a", 7));
        assertThrows(NullPointerException.class, () -> StringConcatInt.concatInt(null, 7));
    }

    @Test
    public void fromCodeFindsTheConstantOrUnknown() {
        assertEquals(ErrorCodeEnum.NETWORK_TIMEOUT, ErrorCodeEnum.fromCode(102002));
        // A code with no matching constant falls back to UNKNOWN_ERROR instead of null.
        assertEquals(ErrorCodeEnum.UNKNOWN_ERROR, ErrorCodeEnum.fromCode(999999));
    }
}
