/*
 * Reads view tags and splits tag strings of the form key=value;key=value; into callbacks.
 * getViewTag takes a view's CharSequence tag and, when a label is given, unwraps the value from
 * label(value). parse walks each item and reports a plain value as a string and a bracketed value
 * as a TagsValue of on and off entries. It stops at the first malformed item after reporting it
 * through onParseFailed. The scratch objects are static and shared by every call, so concurrent
 * calls share them, and callbacks must not keep the TagsValue they receive.
 */
package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

final public class TagsParser {

    /**
     * Index where the array contents start inside the value: after [ or after ^[.
     */
    private static final int ARRAY_START = 1;
    private static final int ARRAY_START_REVERSED = 2;

    /**
     * Refilled for every array item, so a TagsValue passed to onDetected is overwritten by the
     * next array item.
     */
    private static final TagsValue TEMP_TAGS_VALUE = new TagsValue();
    private static final ArrayList<String> TEMP_ON = new ArrayList<String>();
    private static final ArrayList<String> TEMP_OFF = new ArrayList<String>();

    private TagsParser() {
    }

    public static String getViewTag(View source) {
        return getViewTag(source, null);
    }

    public static String getViewTag(View source, String configLabel) {
        final Object object = source.getTag();
        if (object instanceof CharSequence) {
            String tag = object.toString();
            tag = tag.trim();
            // A blank tag gives null, as does a tag that is not a CharSequence.
            if (tag.length() == 0) {
                return null;
            }
            return wipeLabel(tag, configLabel);
        } else {
            return null;
        }
    }

    public static void parse(View view, String sequence, Callback callback) {
        if (sequence == null) {
            return;
        }
        sequence = sequence.trim();
        if (sequence.length() == 0) {
            return;
        }

        final TagsValue v = TEMP_TAGS_VALUE;
        final ArrayList<String> on = TEMP_ON;
        final ArrayList<String> off = TEMP_OFF;

        // Empty items from stray semicolons, as in a=1;;b=2, are skipped.
        final String[] items = sequence.split(";");
        final int N = items.length;
        for (int i = 0; i < N; i++) {
            String item = items[i];
            item = item.trim();
            if (item.length() == 0) {
                continue;
            }

            // An item with no = or more than one, such as a= or a=b=c, ends the whole parse; items
            // before it have already been reported.
            String[] temp = item.split("=");
            if (temp.length != 2) {
                callback.onParseFailed("token", item, sequence);
                return;
            }
            String key = temp[0].trim();
            String value = temp[1].trim();
            if (key.length() == 0 || value.length() == 0) {
                callback.onParseFailed("token", item, sequence);
                return;
            }

            // A leading ^ before [ marks the array as reversed. A value that is just ^ is reported
            // as a plain string.
            int seed = ARRAY_START;
            char c = value.charAt(0);
            if (c == '^' && value.length() > 1) {
                c = value.charAt(1);
                seed = ARRAY_START_REVERSED;
            }
            if (c == '[') {
                // For example, b=[x,^y] has contents x,^y, so on holds x and off holds ^y with its
                // caret kept. c=^[p] gives reverse true, on p and off null.
                if (value.charAt(value.length() - 1) != ']') {
                    callback.onParseFailed("array", value, sequence);
                    return;
                }
                // split drops trailing empty strings, so [a,] is accepted while [,a] and [] fail
                // on the empty element.
                temp = value.substring(seed, value.length() - 1).split(",");
                on.clear();
                off.clear();
                final int M = temp.length;
                for (int j = 0; j < M; j++) {
                    String t = temp[j];
                    t = t.trim();
                    final int len = t.length();
                    if (len == 0) {
                        callback.onParseFailed("array", value, sequence);
                        return;
                    }
                    c = t.charAt(0);
                    if (c == '^') {
                        // A lone ^ element has nothing after the caret and fails the array.
                        if (len > 1) {
                            off.add(t);
                        } else {
                            callback.onParseFailed("array", value, sequence);
                            return;
                        }
                    } else {
                        on.add(t);
                    }
                }
                v.reverse = seed == ARRAY_START_REVERSED;
                v.on = toArray(on);
                v.off = toArray(off);
                callback.onDetected(view, key, v);
            } else {
                callback.onDetected(view, key, value);
            }
        }
    }

    /**
     * Returns the text inside the parentheses of label(value) and allows spaces between the label
     * and the opening parenthesis. For example, tag "lbl (x)" with label "lbl" gives x, while
     * "lbl()" gives null, and so does a tag that does not start with the label. A null or blank
     * label returns the tag unchanged.
     */
    private static String wipeLabel(String tag, String label) {
        if (label == null) {
            return tag;
        }
        label = label.trim();
        final int len = label.length();
        if (len == 0) {
            return tag;
        }

        final int ext = tag.length() - 1; // Index of the closing ')'.
        // At least three characters must follow the label: the opening parenthesis, one value
        // character and the closing parenthesis.
        if (ext - len < 2) {
            return null;
        }
        if (tag.charAt(ext) != ')') {
            return null;
        }
        if (!tag.startsWith(label)) {
            return null;
        }
        char c;
        for (int i = len; i < ext; i++) { // We tolerate some whitespace between label and value.
            c = tag.charAt(i);
            if (c == ' ') {
                continue;
            }
            if (c == '(' && ext > i) {
                tag = tag.substring(i + 1, ext); // We do not include tag's ')'.
                tag = tag.trim();
                return tag.length() != 0 ? tag : null;
            } else { // Something is wrong between label and tag. e.g.: label#tag().
                break;
            }
        }
        return null;
    }

    /**
     * An empty list becomes null rather than an empty array, so on or off is null when no entry of
     * that kind was given.
     */
    private static String[] toArray(ArrayList<String> list) {
        final String[] array;
        final int N = list.size();
        if (N == 0) {
            array = null;
        } else {
            array = new String[N];
            for (int i = 0; i < N; i++) {
                array[i] = list.get(i);
            }
        }
        return array;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static final class TagsValue {

        // True when the array was written with a leading ^.
        public boolean reverse;

        public String[] on;
        public String[] off;

        TagsValue() {
        }

    }

    public static interface Callback {

        static final String FAILED_FORMAT = "Failed to parse %s '%s' in tag '%s'";

        void onDetected(View view, String key, String value);

        void onDetected(View view, String key, TagsValue value);

        /**
         * token names the kind of failure ("token" or "array"), item is the offending text and
         * whole is the trimmed sequence, matching the three slots of FAILED_FORMAT.
         */
        void onParseFailed(String token, String item, String whole);
    }

}
