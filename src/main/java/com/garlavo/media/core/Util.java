/*
 * Static, stateless helpers used across the engine; the number and text converters return a
 * fallback (-1, false, an empty string or an empty array) where the input cannot be read.
 */
package com.garlavo.media.core;

import android.os.SystemClock;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers shared by the engine: parsing of the native "key=value;..." texts, conversions
 * and time.
 */
public class Util {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Util() {
    }

    /**
     * Returns -1 when the text is not a decimal integer, which callers use as "not set".
     */
    public static int String2int(String text) {
        try {
            // Surrounding spaces are trimmed; null text or an out-of-range number throws inside
            // and gives -1, the same as the text -1 itself.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static long String2long(String text) {
        try {
            // The same rules as String2int for 64-bit values: " 12 " gives 12, and null or words
            // give -1.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * "true" in any case, or a non-zero number, is true.
     */
    public static boolean String2bool(String text) {
        if (text == null) {
            return false;
        }
        text = text.trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        // Example: "2" is true, "0" false, and "-1" or any non-number false, since -1 reads as not
        // set.
        int value = String2int(text);
        return value != -1 && value != 0;
    }

    /**
     * Returns the value of the first pair whose key matches without regard to case, or "" when
     * there is none.
     */
    public static String findKeyValue(ArrayList<DataType.KeyValue> keyValues, String key) {
        if (keyValues != null && key != null) {
            for (DataType.KeyValue kv : keyValues) {
                if (kv.key != null && kv.isSameKey(key)) {
                    return kv.value != null ? kv.value : "";
                }
            }
        }
        return "";
    }

    /**
     * Splits "k1=v1;k2=v2" by the item regex, then each item at the first separator. An item
     * without the separator is kept as a key with an empty value; blank items are skipped.
     */
    public static ArrayList<DataType.KeyValue> splitKeyValues(String text, String itemRegex, String separator) {
        ArrayList<DataType.KeyValue> keyValues = new ArrayList<>();
        if (text == null || text.length() == 0) {
            return keyValues;
        }
        // Example with ";" and "=": "a=1; b ;c=x=y" gives a with 1, b with an empty value and c
        // with x=y; keys are trimmed, but values keep their spaces.
        for (String item : text.split(itemRegex)) {
            if (item.trim().length() == 0) {
                continue;
            }
            int index = item.indexOf(separator);
            if (index < 0) {
                keyValues.add(new DataType.KeyValue(item.trim(), ""));
            } else {
                keyValues.add(new DataType.KeyValue(item.substring(0, index).trim(),
                        item.substring(index + separator.length())));
            }
        }
        return keyValues;
    }

    /**
     * The native side passes a buffer and its used length; a length outside the buffer is cut to
     * it.
     */
    public static String charArray2String(char[] chars, int length) {
        if (chars == null || length <= 0) {
            return "";
        }
        return new String(chars, 0, Math.min(length, chars.length));
    }

    public static String byteArray2String(byte[] bytes, int length) {
        if (bytes == null || length <= 0) {
            return "";
        }
        // Decoded as UTF-8, with malformed sequences replaced rather than rejected.
        return new String(bytes, 0, Math.min(length, bytes.length), UTF_8);
    }

    /**
     * "0a1B" gives {0x0a, 0x1b}; an odd last digit or a non-hex pair ends the array there.
     */
    public static byte[] fromHexString(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.trim();
        // Only the ends are trimmed; an inner space is not a hex digit and ends the array there.
        int count = hex.length() / 2;
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                byte[] part = new byte[i];
                System.arraycopy(data, 0, part, 0, i);
                return part;
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    /**
     * Packs width * height RGBA bytes into ARGB ints, the layout Bitmap.createBitmap takes.
     */
    public static void convertRGBA2ARGB(int width, int height, byte[] rgba, int[] argb) {
        // Only as many pixels as both buffers hold are converted. Example: the bytes 11 22 33 ff
        // become 0xff112233.
        int count = Math.min(width * height, Math.min(rgba.length / 4, argb.length));
        for (int i = 0, j = 0; i < count; i++, j += 4) {
            int r = rgba[j] & 0xff;
            int g = rgba[j + 1] & 0xff;
            int b = rgba[j + 2] & 0xff;
            int a = rgba[j + 3] & 0xff;
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
    }

    public static long currentMilliseconds() {
        // Counts from boot, including deep sleep, so wall-clock changes do not move it.
        return SystemClock.elapsedRealtime();
    }

    public static void msleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so a looping caller can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isDoubleEqual(double a, double b) {
        // The tolerance is absolute: 1.0000001 equals 1.0, as would any two values closer than
        // 1e-6 at any magnitude.
        return Math.abs(a - b) < 1e-6;
    }

    /**
     * A 32-bit counter read into a long has wrapped when it falls back by more than half its range,
     * for example from 0x7fffffff to -0x80000000.
     */
    public static boolean IsInt32WrapAround(long current, long previous) {
        // A negative previous never counts, and a fall of at most 0x7fffffff is an ordinary
        // decrease.
        return previous >= 0 && current < previous && previous - current > 0x7fffffffL;
    }

    /**
     * Frames to milliseconds: 44100 frames at 44100 Hz give 1000.
     */
    public static long ConvertFrame2Time(long frames, int sampleRate) {
        // Integer division rounds down: 22049 frames at 44100 Hz give 499, and a rate of 0 or less
        // gives 0.
        return sampleRate > 0 ? frames * 1000L / sampleRate : 0;
    }

    public static boolean isHLSDataSource(String dataSource) {
        return pathOf(dataSource).endsWith(".m3u8");
    }

    public static boolean isDASHDataSource(String dataSource) {
        return pathOf(dataSource).endsWith(".mpd");
    }

    public static boolean isRTMPDataSource(String dataSource) {
        // Any scheme beginning with rtmp matches, rtmps and rtmpt included.
        return dataSource != null && dataSource.trim().toLowerCase(Locale.US).startsWith("rtmp");
    }

    /**
     * The lower-case URL without its query or fragment, so "a.m3u8?t=1" is seen as HLS.
     */
    private static String pathOf(String dataSource) {
        if (dataSource == null) {
            return "";
        }
        String path = dataSource.trim().toLowerCase(Locale.US);
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        // A '#' counts only when it comes before the query start.
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return path.substring(0, end);
    }
}
