/*
 * Declares the contract for an advertisement source tied to media playback: the player reports
 * media open, prepared and release, and the source reports prepared, start and stop through one
 * registered callback.
 */
package com.garlavo.media.control;

public interface MediaAdvertisement {
    long DURATION_LIVE = -1;

    void registerCallback(Callback callback);
    void pauseAdvertisement();
    void resumeAdvertisement();
    void unregisterCallback();

    int getCurrentIndex();
    long getCurrentPosition();
    int getCount();
    long getDuration(int index);

    void onMediaOpen(MediaRequest request);
    void onMediaPrepared(MediaRequest request, long duration);
    void onMediaRelease();

    public interface Callback {
        void onAdvertisementPrepared(MediaAdvertisement advertisement);
        void onAdvertisementStart(MediaAdvertisement advertisement);
        void onAdvertisementStop(MediaAdvertisement advertisement);
    }
}
