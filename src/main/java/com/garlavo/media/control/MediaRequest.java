/*
 * Describes one playback request as a mutable, serializable value: a source string, a source-type
 * code, an optional start position, encryption settings, an advertisement flag, a content type and
 * a lazily created map of extra parameters. Setters other than setMediaEncryption return the same
 * instance, so calls can be chained. The deprecated m3u8 accessors hold no state of their own and
 * only read or write the content type. toString renders the source, type, content type and
 * parameters as "key: 'value'" lines for logging; the seek position, encryption and ad flag are
 * not printed.
 */
package com.garlavo.media.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MediaRequest implements Serializable {

    private static final long serialVersionUID = 3890759293564429196L;

    /**
     * Source-type codes; the setters accept any int, and toString prints any value other than 1 or
     * 2 as unknown.
     */
    public static final int DATA_SOURCE_TYPE_UNKNOWN = 0;
    public static final int DATA_SOURCE_TYPE_ARCHIVE = 1;
    public static final int DATA_SOURCE_TYPE_LIVE = 2;


    public static final String CONTENT_TYPE_M3U8 = "application/x-mpegURL";


    public static final String CONTENT_TYPE_MP4 = "video/mp4";

    private int mDataSourceType;
    private String mDataSource;
    /**
     * Boxed so that null can stand for "no start position given".
     */
    private Long mSeekWhenPrepared;
    private MediaEncryption mMediaEncryption;
    private boolean mAdvertisementEnabled;
    private String mContentType;
    /**
     * Stays null until putParam or getParams first needs it, so every reader must handle the null
     * case.
     */
    private HashMap<String, Object> mParameters;

    public MediaRequest() {
        this(null);
    }

    public MediaRequest(String dataSource) {
        this(dataSource, DATA_SOURCE_TYPE_UNKNOWN);
    }

    public MediaRequest(String dataSource, int dataSourceType) {
        mDataSource = dataSource;
        mDataSourceType = dataSourceType;
        // Ads start enabled for every constructor, because the two shorter constructors chain into
        // this one.
        mAdvertisementEnabled = true;
    }

    public MediaRequest setDataSource(String dataSource) {
        mDataSource = dataSource;
        return this;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public MediaRequest setDataSourceType(int dataSourceType) {
        mDataSourceType = dataSourceType;
        return this;
    }

    public int getDataSourceType() {
        return mDataSourceType;
    }

    public void setMediaEncryption(MediaEncryption mediaEncryption) {
        mMediaEncryption = mediaEncryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mMediaEncryption;
    }


    public MediaRequest setSeekWhenPrepared(Long seekWhenPrepared) {
        mSeekWhenPrepared = seekWhenPrepared;
        return this;
    }

    public Long getSeekWhenPrepared() {
        return mSeekWhenPrepared;
    }


    public MediaRequest setAdvertisementEnabled(boolean advertisementEnabled) {
        mAdvertisementEnabled = advertisementEnabled;
        return this;
    }

    public boolean isAdvertisementEnabled() {
        return mAdvertisementEnabled;
    }


    public MediaRequest setContentType(String contentType) {
        // Trims the value and turns a blank result into null, so the stored type is never an empty
        // string; for example "  video/mp4 " is stored as "video/mp4" and "   " is stored as null.
        if (contentType != null && (contentType = contentType.trim()).length() == 0) {
            contentType = null;
        }
        mContentType = contentType;
        return this;
    }

    public String getContentType() {
        return mContentType;
    }

    @Deprecated
    public MediaRequest setM3u8DataSource(Boolean m3u8DataSource) {
        // True sets the HLS type; false or null clears the type only when it is currently M3U8, so
        // an MP4 type set earlier survives setM3u8DataSource(false).
        if (Boolean.TRUE.equals(m3u8DataSource)) {
            return setContentType(CONTENT_TYPE_M3U8);
        }
        return isM3u8DataSource() ? setContentType(null) : this;
    }

    @Deprecated
    public boolean isM3u8DataSource() {
        // Case-sensitive match against the trimmed value stored by setContentType.
        return CONTENT_TYPE_M3U8.equals(mContentType);
    }

    public MediaRequest putParam(String key, Object param) {
        // The map is created on first use; putting an existing key replaces its previous value.
        getParams().put(key, param);
        return this;
    }

    public Object getParam(String key) {
        return mParameters != null ? mParameters.get(key) : null;
    }

    public Map<String, Object> getParams() {
        // Returns the live map rather than a copy, so changes made by the caller show up in
        // getParam and toString.
        HashMap<String, Object> parameters = mParameters;
        if (parameters == null) {
            parameters = mParameters = new HashMap<>();
        }
        return parameters;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toString(buffer, null);
        return buffer.toString();
    }

    public void toString(StringBuffer buffer, String indent) {
        // A null indent means no prefix; otherwise each of the four output lines starts with it.
        if (indent != null) {
            buffer.append(indent);
        }

        buffer.append("uri: '").append(mDataSource).append("'\n");

        if (indent != null) {
            buffer.append(indent);
        }
        buffer.append("type: '");
        switch (mDataSourceType) {
            case DATA_SOURCE_TYPE_ARCHIVE:
                // Code 1 is printed as "normal".
                buffer.append("normal");
                break;
            case DATA_SOURCE_TYPE_LIVE:
                buffer.append("live");
                break;
            default:
                buffer.append("unknown");
                break;
        }
        buffer.append("'\n");

        if (indent != null) {
            buffer.append(indent);
        }
        buffer.append("content type: '").append(mContentType != null ? mContentType : "unspecified").append("'\n");

        if (indent != null) {
            buffer.append(indent);
        }
        buffer.append("parameters: {");
        Map<String, Object> parameters = mParameters;
        // A missing or empty map prints as "parameters: {}".
        if (parameters != null && !parameters.isEmpty()) {
            // Each entry starts on a new line indented twice; with indent "  " and one entry a=1
            // this yields "  parameters: {\n    a: 1}". Entries follow HashMap iteration order,
            // and no newline follows the closing brace.
            String prefix = "\n";
            if (indent != null) {
                prefix += indent + indent;
            }
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                buffer.append(prefix).append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        buffer.append("}");
    }
}
