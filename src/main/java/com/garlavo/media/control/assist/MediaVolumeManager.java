/*
 * Singleton wrapper around AudioManager that reads and sets the music stream volume, either in
 * steps or as a fraction of the maximum, and clamps each request to the stream's range.
 * createInstance must run before getInstance, which otherwise throws; later createInstance calls
 * keep the first instance.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

public final class MediaVolumeManager
{
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    private static MediaVolumeManager sInstance;

    public static void createInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new MediaVolumeManager(context);
        }
    }

    public static MediaVolumeManager getInstance()
    {
        MediaVolumeManager instance = sInstance;
        if (instance == null)
        {
            throw new IllegalStateException("Please create an instance first.");
        }
        return instance;
    }

    private final AudioManager mAudioManager;

    private MediaVolumeManager(Context context)
    {
        // Only the application context is used to fetch the service, and no context is stored.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getVolume()
    {
        return mAudioManager.getStreamVolume(STREAM_TYPE);
    }

    public int getMaxVolume()
    {
        return mAudioManager.getStreamMaxVolume(STREAM_TYPE);
    }

    public float getVolumePercent()
    {
        return getVolume() / (float) getMaxVolume();
    }

    public void setVolume(int volume, boolean showUI)
    {
        volume = Math.max(Math.min(volume, getMaxVolume()), 0);
        mAudioManager.setStreamVolume(STREAM_TYPE, volume, generateFlags(showUI));
    }

    public void setVolumePercent(float percent, boolean showUI)
    {
        percent = Math.max(Math.min(percent, 1), 0);
        // Low percentages are rounded up to the next volume step.
        float offset = percent < 0.1 ? 0.85f : 0f;
        // E.g. with 15 steps, 0.05 gives 0.75 + 0.85 = 1.6, so step 1, while 0 stays 0 and 0.5
        // truncates 7.5 to 7.
        setVolume((int) (getMaxVolume() * percent + offset), showUI);
    }

    public void addVolume(int offset, boolean showUI)
    {
        setVolume(getVolume() + offset, showUI);
    }

    public void addVolumePercent(float percent, boolean showUI)
    {
        // Because of truncation a small increase may not reach the next step; e.g. 7 of 15 plus
        // 0.05 gives 7.75, which is still 7.
        setVolumePercent(getVolumePercent() + percent, showUI);
    }

    public void showUI()
    {
        // Setting the current level again with the show flag only brings up the system volume
        // panel.
        setVolume(getVolume(), true);
    }

    private static int generateFlags(boolean showUI)
    {
        return showUI ? AudioManager.FLAG_SHOW_UI : 0;
    }

}
