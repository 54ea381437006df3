/*
 * Hands out single-bit int flags one after another, with optional unique names. FlagsPair turns
 * the on and off tag lists of a parsed TagsValue into a mask and an expected value, then tests
 * observed flag bits against them.
 */
package com.garlavo.media.control.assist;

import java.util.HashMap;

public final class FlagsManager {

    public static final int CHANGES_ALL = -1;

    private int mCounter;

    private final HashMap<String, Integer> mDefinedFlags;

    public FlagsManager() {
        mDefinedFlags = new HashMap<>();
    }

    /**
     * Yields 1, 2, 4, 8, and so on, one bit further each call.
     */
    public int next() {
        int flag = mCounter;
        if (flag == 0) {
            flag = 1;
        } else {
            flag <<= 1;
        }
        mCounter = flag;
        return flag;
    }

    public int next(String name) {
        int flag = next();
        // A name that is already defined throws IllegalStateException.
        if (mDefinedFlags.put(name, flag) != null) {
            throw new IllegalStateException("Flag - " + name + " exists.");
        }
        return flag;
    }

    public int get(String name) {
        Integer flag = mDefinedFlags.get(name);
        // An unknown name gives 0, which adds no bits to a FlagsPair.
        return flag != null ? flag : 0;
    }

    public static class FlagsPair {

        public final boolean reverse;

        public final int mask;

        public final int flags;

        public FlagsPair(FlagsManager manager, TagsParser.TagsValue tagsValue) {
            int on = generateFlags(manager, tagsValue.on, true);
            int off = generateFlags(manager, tagsValue.off, false);
            int mask = on | off;
            // When no tag resolves, the mask is 0 and flags is -1. (0 & x) never equals -1, so
            // matches returns just reverse and changed is always false.
            if (mask == 0) {
                on = CHANGES_ALL;
            }
            reverse = tagsValue.reverse;
            this.mask = mask;
            this.flags = on;
        }

        private static int generateFlags(FlagsManager manager, String[] tags, boolean on) {
            int flags = 0;

            if (tags != null) {
                int flag;
                for (String tag : tags) {
                    if (!on) {
                        // Off tags carry one leading character, which is removed before the name
                        // is looked up.
                        tag = tag.substring(1);
                    }
                    flag = manager.get(tag);
                    flags |= flag;
                }
            }

            return flags;
        }

        public boolean matches(int observedFlags) {
            // For example, on {A=1} and off {B=2} give mask 3 and flags 1. Observed 1 matches,
            // observed 3 does not, and reverse inverts the result.
            return ((mask & observedFlags) == flags) != reverse;
        }

        public boolean changed(int changes) {
            return (mask & changes) != 0;
        }

    }

}
