/*
 * Holds decoder-selection settings as public mutable fields (a preferred decoder code, minimum and
 * maximum SDK levels for hardware decoding, and a software bandwidth threshold) and converts them
 * to and from a comma-separated "key:value" text. fromString splits the text, skips malformed
 * segments and sends each recognised key to a parse method that keeps the current value when the
 * text cannot be read, so a partial string changes only the keys it names. clone and clean copy
 * through from, and equals compares the same four fields, so a new field has to be added to all
 * three.
 */
package com.garlavo.media.control;

public class MediaStrategy implements Cloneable {

    /**
     * 0 is auto or unspecified, 1 native hardware, 2 GarlaVo hardware, 3 GarlaVo software; see
     * parseDecoder.
     */
    public int preferredDecoder = 0;
    /**
     * These initial values are also what clean restores, since the template it copies from is a
     * default instance.
     */
    public int minHardwareDecoderSDK = 14;
    public int maxHardwareDecoderSDK = 999;
    public int softwareBandwidthThreshold = -1;

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaStrategy) {
            MediaStrategy other = (MediaStrategy) o;
            return preferredDecoder == other.preferredDecoder
                    && minHardwareDecoderSDK == other.minHardwareDecoderSDK
                    && maxHardwareDecoderSDK == other.maxHardwareDecoderSDK
                    && softwareBandwidthThreshold == other.softwareBandwidthThreshold;
        }
        return false;
    }

    @Override
    public MediaStrategy clone() {
        // Copies through from instead of calling super.clone, so no CloneNotSupportedException can
        // arise.
        MediaStrategy mediaStrategy = new MediaStrategy();
        mediaStrategy.from(this);
        return mediaStrategy;
    }

    private final static MediaStrategy ORIGINAL_STRATEGY = new MediaStrategy();
    public void clean() {
        from(ORIGINAL_STRATEGY);
    }

    public void from(MediaStrategy strategy) {
        preferredDecoder = strategy.preferredDecoder;
        minHardwareDecoderSDK = strategy.minHardwareDecoderSDK;
        maxHardwareDecoderSDK = strategy.maxHardwareDecoderSDK;
        softwareBandwidthThreshold = strategy.softwareBandwidthThreshold;
    }

    // decoder:auto,sdk:14,maxSDK:999,softBandwidth:-1
    public void fromString(String strategy) {
        // Null or blank input leaves every field unchanged.
        if (strategy == null || (strategy = strategy.trim()).length() == 0) {
            return;
        }

        // For example "decoder:hard, sdk:21,maxSDK:x" sets preferredDecoder to 1 and
        // minHardwareDecoderSDK to 21, but leaves maxHardwareDecoderSDK unchanged because "x"
        // fails to parse.
        for (String segment : strategy.split(",")) {
            // decoder:auto
            if (segment == null || (segment = segment.trim()).length() == 0) {
                continue;
            }

            // Splits at the first colon, so "a:b:c" gives key "a" and value "b:c"; segments with
            // no colon, or with a colon as the last character, are skipped.
            int index = segment.indexOf(':');
            if (index == -1 || index == segment.length() - 1) {
                // invalid
                continue;
            }

            String key = segment.substring(0, index);
            key = key != null ? key.trim() : null;
            if (key == null || key.length() == 0) {
                continue;
            }

            String value = segment.substring(index + 1);
            if (value == null || (value = value.trim()).length() == 0) {
                // invalid
                continue;
            }

            // Keys are matched case-insensitively and unknown keys are silently ignored; when a
            // key repeats, the later segment wins. "sdk"/"minSDK" and "softBandwidth"/"bitrateCap"
            // are aliases.
            if ("decoder".equalsIgnoreCase(key)) {
                parseDecoder(value);
            } else if ("sdk".equalsIgnoreCase(key) || "minSDK".equalsIgnoreCase(key)) {
                parseMinHardwareDecoderSDK(value);
            } else if ("maxSDK".equalsIgnoreCase(key)) {
                parseMaxHardwareDecoderSDK(value);
            } else if ("softBandwidth".equalsIgnoreCase(key) || "bitrateCap".equalsIgnoreCase(key)) {
                parseSoftwareBandwidthThreshold(value);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toString(buffer);
        return buffer.toString();
    }

    public void toString(StringBuffer buffer) {
        // fromString can read this text back, because it trims keys and values. The only exception
        // is clamped numbers: a minSDK of -5 prints as 0.
        buffer.append("decoder: ").append(generateDecoder(preferredDecoder))
                .append(", minSDK: ").append(generateSDK(minHardwareDecoderSDK))
                .append(", maxSDK: ").append(generateSDK(maxHardwareDecoderSDK))
                .append(", softBandwidth: ").append(generateBandwidthThreshold(softwareBandwidthThreshold));
    }

    // decoder:auto
    public void parseDecoder(String decoder) {
        preferredDecoder = parseDecoder(decoder, preferredDecoder);
    }

    private static int parseDecoder(String decoder, int defaultValue) {
        // Each code has two accepted names, compared case-insensitively; any other string,
        // including null, returns defaultValue, so the current setting is kept.
        if ("native_hardware".equalsIgnoreCase(decoder)) {
            defaultValue = 1;
        } else if ("hard".equalsIgnoreCase(decoder)) {
            defaultValue = 1;
        } else if ("garlavo_hardware".equalsIgnoreCase(decoder)) {
            defaultValue = 2;
        } else if ("nlhard".equalsIgnoreCase(decoder)) {
            defaultValue = 2;
        } else if ("garlavo_software".equalsIgnoreCase(decoder)) {
            defaultValue = 3;
        } else if ("nlsoft".equalsIgnoreCase(decoder)) {
            defaultValue = 3;
        } else if ("unspecified".equalsIgnoreCase(decoder)) {
            defaultValue = 0;
        } else if ("auto".equalsIgnoreCase(decoder)) {
            defaultValue = 0;
        }
        return defaultValue;
    }

    private static String generateDecoder(int decoder) {
        // Any code outside 1 to 3 prints as "unspecified", which parseDecoder maps back to 0.
        switch (decoder) {
            case 1:
                return "native_hardware";
            case 2:
                return "garlavo_hardware";
            case 3:
                return "garlavo_software";
            default:
                return "unspecified";
        }
    }

    // sdk:14
    public void parseMinHardwareDecoderSDK(String sdk) {
        minHardwareDecoderSDK = parseSDK(sdk, minHardwareDecoderSDK);
    }

    // maxSDK:999
    public void parseMaxHardwareDecoderSDK(String sdk) {
        maxHardwareDecoderSDK = parseSDK(sdk, maxHardwareDecoderSDK);
    }

    private static int parseSDK(String sdk, int defaultValue) {
        try {
            // Non-numeric or out-of-int-range text keeps the previous value; any int is accepted,
            // including negatives or a minimum above the maximum.
            defaultValue = Integer.parseInt(sdk);
        } catch (NumberFormatException ignored) {
        }
        return defaultValue;
    }

    private static int generateSDK(int sdk) {
        // Clamps only the printed text; the field keeps its negative value.
        return Math.max(sdk, 0);
    }

    // softBandwidth:-1
    public void parseSoftwareBandwidthThreshold(String softBandwidth) {
        softwareBandwidthThreshold = parseBandwidthThreshold(softBandwidth, softwareBandwidthThreshold);
    }

    private static int parseBandwidthThreshold(String softBandwidth, int defaultValue) {
        try {
            // Same parsing rule as parseSDK: unreadable text keeps the previous threshold.
            defaultValue = Integer.parseInt(softBandwidth);
        } catch (NumberFormatException ignored) {
        }
        return defaultValue;
    }

    private static int generateBandwidthThreshold(int softBandwidth) {
        // Values below -1 print as -1, for display only.
        return Math.max(softBandwidth, -1);
    }
}
