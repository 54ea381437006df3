/*
 * Reads an XML resource of <tag> elements and flattens each tag into a name=value; string stored
 * under the tag's id. Each tag carries a resource id and holds <item name value> children; an
 * optional view tags label is also read. <include> elements pull in another XML resource, which is
 * parsed into the same tables through the same state fields. load caches results per resource id
 * in a static table: softly, so the garbage collector may drop them, or hard, so they stay; a
 * parse failure yields null. Parsing is a small state machine driven by the pull parser's events,
 * and the temporary fields are used only during construction.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.xmlpull.v1.XmlPullParserException;

public class TagsConfiguration {

    /**
     * CACHE_MODE_NONE, or any value other than SOFT and HARD, keeps a newly parsed configuration
     * out of the cache.
     */
    public static final int CACHE_MODE_NONE = 0;
    public static final int CACHE_MODE_SOFT = 1;
    public static final int CACHE_MODE_HARD = 2;

    /**
     * Keyed by XML resource id and shared by every load call.
     */
    private static final SparseArray<ConfigurationCache> REFERENCES = new SparseArray<ConfigurationCache>();

    /**
     * Maps each tag's id attribute resource to its flattened items, for example color=red;size=2;.
     */
    private final SparseArray<String> mTags = new SparseArray<String>();

    private String mViewTagsLabel;


    /**
     * Parse-only state: the id of the open tag, the position of the state machine and the items
     * collected so far for that tag.
     */
    private int mTempId = -1;
    private int mTempState = STATE_IDLE;
    private StringBuilder mTempBuilder = new StringBuilder();

    /**
     * Clearing mTempBuilder in finally frees the buffer whether parse succeeds or throws.
     */
    private TagsConfiguration(Context ctx, int id) throws IllegalStateException {
        try {
            parse(ctx, id);
        } finally {
            mTempBuilder = null;
        }
    }

    public static TagsConfiguration load(Context ctx, int id, int mode) {
        // A cached entry whose soft referent was collected is removed, and the resource is parsed
        // again below.
        final ConfigurationCache c = REFERENCES.get(id);
        TagsConfiguration t;
        if (c != null) {
            t = c.getConfiguration();
            if (t != null) {
                // A cache hit requested with CACHE_MODE_HARD promotes a soft entry to a hard one.
                // A hit with any other mode returns the cached object unchanged and never demotes
                // a hard entry.
                if (mode == CACHE_MODE_HARD) {
                    c.setHardCache(t);
                }
                return t;
            } else {
                REFERENCES.remove(id);
            }
        }
        try {
            t = new TagsConfiguration(ctx, id);
            switch (mode) {
                case CACHE_MODE_SOFT:
                case CACHE_MODE_HARD: {
                    final ConfigurationCache r = new ConfigurationCache(t);
                    if (mode == CACHE_MODE_HARD) {
                        r.setHardCache(t);
                    }
                    REFERENCES.put(id, r);
                    break;
                }
            }
            return t;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the internal table, so changes made by a caller alter the cached configuration that
     * later load calls return.
     */
    public SparseArray<String> getTags() {
        return mTags;
    }

    public String getViewTagsLabel() {
        return mViewTagsLabel;
    }

    private void parse(Context context, int id) throws IllegalStateException {
        final XmlResourceParser parser = context.getResources().getXml(id);
        if (parser == null) {
            return;
        }
        try {
            int event = parser.getEventType();
            // Every event, START_DOCUMENT included, goes to the event handler before the parser
            // advances.
            while (event != XmlResourceParser.END_DOCUMENT) {
                parse(context, parser, event);
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Wrapped so that the constructor and load handle a single unchecked type; the parser
            // is still closed by finally.
            throw new IllegalStateException(e);
        } finally {
            parser.close();
        }
    }

    private void parse(Context context, XmlResourceParser parser, int event) {
        switch (event) {
            case XmlResourceParser.START_DOCUMENT:
                // IDLE becomes READY only for the outermost document. An included document's
                // START_DOCUMENT arrives in READY and leaves the state alone.
                switch (mTempState) {
                    case STATE_IDLE:
                        mTempState = STATE_READY;
                        break;
                }
                break;
            case XmlResourceParser.START_TAG:
                switch (mTempState) {
                    case STATE_READY: {
                        final String name = parser.getName();
                        if ("tag".equals(name)) {
                            // A tag without a usable id stays in READY. Items are only read in
                            // STATE_TAG, so that tag's items are skipped.
                            final int id = parser.getIdAttributeResourceValue(-1);
                            if (id != -1) {
                                mTempId = id;
                                mTempState = STATE_TAG;
                                mTempBuilder.setLength(0);
                            }
                        } else if ("view-tags-label".equals(name)) {
                            // Only the first attribute named value is read, and a blank one is
                            // ignored. A later non-blank label anywhere, included files too,
                            // replaces an earlier one.
                            final int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                final String attr = parser.getAttributeName(i);
                                if ("value".equals(attr)) {
                                    String value = parser.getAttributeValue(i);
                                    if (value != null) {
                                        value = value.trim();
                                        if (value.length() != 0) {
                                            mViewTagsLabel = value;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if ("include".equals(name)) {
                            // Includes are honoured only outside a tag. The nested parse writes
                            // into the same mTags and label, so a later tag with the same id
                            // replaces an earlier one.
                            final int id = parser.getIdAttributeResourceValue(-1);
                            if (id != -1) {
                                parse(context, id);
                            }
                        }
                        break;
                    }
                    case STATE_TAG: {
                        final String name = parser.getName();
                        // Other elements inside a tag are ignored, and so are their end tags.
                        if ("item".equals(name)) {
                            parseItem(parser);
                        }
                        break;
                    }
                }
                break;
            case XmlResourceParser.END_TAG:
                switch (mTempState) {
                    case STATE_TAG: {
                        final String name = parser.getName();
                        if ("tag".equals(name)) {
                            final StringBuilder b = mTempBuilder;
                            // A tag with no valid items is not stored, which leaves any earlier
                            // entry for that id in place.
                            if (b.length() > 0) {
                                mTags.put(mTempId, b.toString());
                            }
                            cleanup();
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Reads the name and value attributes, the last occurrence of each winning, and appends the
     * pair only if both are non-blank after trimming. For example, name=" color " and value="red"
     * append color=red;.
     */
    private void parseItem(XmlResourceParser parser) {
        final int count = parser.getAttributeCount();
        String name = null;
        String value = null;
        for (int i = 0; i < count; i++) {
            final String attr = parser.getAttributeName(i);
            if ("name".equals(attr)) {
                name = parser.getAttributeValue(i);
            } else if ("value".equals(attr)) {
                value = parser.getAttributeValue(i);
            }
        }
        if (name == null) {
            return;
        }
        name = name.trim();
        if (name.length() == 0) {
            return;
        }
        if (value == null) {
            return;
        }
        value = value.trim();
        if (value.length() == 0) {
            return;
        }
        final StringBuilder b = mTempBuilder;
        b.append(name);
        b.append('=');
        b.append(value);
        b.append(';');
    }

    /**
     * Returns to READY so the next tag or include in the document can be handled.
     */
    private void cleanup() {
        mTempId = -1;
        mTempState = STATE_READY;
        mTempBuilder.setLength(0);
    }

    /**
     * IDLE before the document starts, READY between tags and TAG while inside a tag element.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_TAG = 2;

    /**
     * The soft reference keeps the configuration until memory is needed; setting mConfiguration
     * adds a strong hold that keeps it alive for good.
     */
    private static class ConfigurationCache extends SoftReference<TagsConfiguration> {

        TagsConfiguration mConfiguration;

        public ConfigurationCache(TagsConfiguration referent) {
            super(referent);
        }

        /**
         * Prefers the hard copy and falls back to the soft referent, which is null once collected.
         */
        TagsConfiguration getConfiguration() {
            return mConfiguration != null ? mConfiguration : get();
        }

        void setHardCache(TagsConfiguration c) {
            mConfiguration = c;
        }

    }

}
