/*
 * Two static helpers that turn text into Base64 and back, both through UTF-8, using the platform's
 * android.util.Base64.
 */
package com.welravio.app.shitai.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 text, in the standard alphabet and on one line: the form share URLs carry their
 * title and summary in, and some article bodies arrive in.
 */
public class Base64Coder {

    private static final String CHARSET = "UTF-8";

    /**
     * The Base64 of the text's UTF-8 bytes; null gives "".
     */
    public static String encodeString(String s) {
        if (s == null) {
            return "";
        }
        try {
            return Base64.encodeToString(s.getBytes(CHARSET), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The UTF-8 text whose Base64 s is; line breaks in s are allowed. Text that is not Base64 at
     * all is given back as it is, so a body sent in the clear still shows.
     */
    public static String decodeString(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Text that happens to be valid Base64 is decoded even if it was plain, so a
            // four-letter word such as "test" comes back as other characters. Bytes that are not
            // valid UTF-8 become replacement characters.
            return new String(Base64.decode(s, Base64.DEFAULT), CHARSET);
        } catch (IllegalArgumentException e) {
            // android.util.Base64 throws IllegalArgumentException on input it cannot decode, such
            // as bad padding.
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
