/*
 * Checks that d.a over the bytes of "abcde" from offset 2 with length 2 equals d.a("cd").
 */
package com.crashlytics.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The crash reporter's byte string, d. */
public class ByteStringTest {

    @Test
    public void aSliceHoldsTheBytesFromItsStart() {
        assertEquals(d.a("cd"), d.a("abcde".getBytes(), 2, 2));
    }
}
