/*
 * Holds a CDN name and its loaded byte count as final fields set once in the constructor.
 */
package com.garlavo.media.control;

public class MultiCDNBytes {
    public final String cdnName;
    public final long bytesLoaded;

    public MultiCDNBytes(String cdnName, long bytesLoaded) {
        this.cdnName = cdnName;
        this.bytesLoaded = bytesLoaded;
    }
}
