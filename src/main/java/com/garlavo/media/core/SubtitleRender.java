/*
 * Contract for receiving video size changes, resets and raw subtitle samples.
 */
package com.garlavo.media.core;

public interface SubtitleRender {
    void videoSizeChanged(int width, int height);

    void reset();

    void postSample(int subType, int x, int y, int width, int height, byte[] subData, int subDataLen);
}
