/*
 * A contract for a caption renderer: reset clears it, postSample queues caption text with a decode
 * timestamp, and updatePosition advances it to a playback position in milliseconds.
 */
package com.garlavo.media.core;

public interface ClosedCaptionRender {

    void reset();

    void postSample(long dts, String ccTexts);

    void updatePosition(long positionMs);

}
