/*
 * Holds one app-wide screen brightness as a fraction from 0 to 1. It applies that value either to
 * the system brightness setting or to the current Activity window, and can save the user's last
 * value in SharedPreferences so it is restored on the next creation. createInstance builds the
 * singleton, or on later calls re-runs initialize with the new Context, which reapplies a saved
 * value; getInstance returns null until then. Writes pass through parseBrightness, which keeps the
 * applied level at 0.1 or more while the stored fraction stays as the caller set it.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class MediaBrightnessManager
{
    private static final String KEY_KEEP_CHANGE_BRIGHTNESS = "com.garlavo.media.control.assist.media_brightness_manager.key";

    private static MediaBrightnessManager sMediaBrightnessManager;

    private static float BRIGHTNESS_PROTECT_PERCENT = 0.1f;

    public static void createInstance(Context context, boolean keepChangeBrightness)
    {
        createInstance(context, false, keepChangeBrightness);
    }

    private static void createInstance(Context context, boolean supportSystemBrightness, boolean keepChangeBrightness)
    {
        // The public entry passes false for system brightness and the constructor is given true
        // for protection, so as shown the window path with the 0.1 floor is the one in use.
        if (sMediaBrightnessManager == null)
        {
            sMediaBrightnessManager = new MediaBrightnessManager(context, supportSystemBrightness, keepChangeBrightness, true);
        }
        else
        {
            sMediaBrightnessManager.initialize(context);
        }
    }

    public static MediaBrightnessManager getInstance()
    {
        return sMediaBrightnessManager;
    }

    private SharedPreferences mSharedPreferences;

    private boolean mSupportSystemBrightness;

    private boolean mKeepUserChangeBrightness;

    private float mCurrentBrightness;

    private boolean mProtectBrightness;

    private MediaBrightnessManager(Context context, boolean supportSystemBrightness, boolean keepChangeBrightness, boolean protectBrightness)
    {
        mProtectBrightness = protectBrightness;
        mSupportSystemBrightness = supportSystemBrightness;
        mKeepUserChangeBrightness = keepChangeBrightness;
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        initialize(context);
    }

    private void initialize(Context context)
    {
        // -1 marks that no value is known yet; a saved fraction is used only when keeping user
        // changes is on.
        mCurrentBrightness = -1f;
        float localBrightness = mSharedPreferences.getFloat(KEY_KEEP_CHANGE_BRIGHTNESS, -1f);
        if (localBrightness >= 0 && mKeepUserChangeBrightness)
        {
            mCurrentBrightness = localBrightness;
        }
        if (mSupportSystemBrightness)
        {
            if (mCurrentBrightness != -1)
            {
                setSystemBrightness(context, mCurrentBrightness);
            }
            else
            {
                int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                // The setting is on a 0 to 255 scale with 255 as the default, so a reading of 128
                // becomes about 0.502.
                mCurrentBrightness = brightness / 255f;
            }
        }
        else
        {
            if (mCurrentBrightness != -1)
            {
                // This goes through setBrightness, so the context must be an Activity here, and
                // the value is written back to preferences.
                setBrightness(context, mCurrentBrightness);
            }
            else
            {
                mCurrentBrightness = getSystemBrightness(context);
            }
        }
    }

    public float getBrightnessPercent()
    {
        return mCurrentBrightness;
    }

    public void setBrightness(Context context, float percent)
    {
        mCurrentBrightness = percent;
        // Out-of-range input is clamped, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        mCurrentBrightness = Math.min(Math.max(percent, 0f), 1f);
        if (mSupportSystemBrightness)
        {
            setSystemBrightness(context, mCurrentBrightness);
        }
        else
        {
            // Without system brightness the context must be an Activity, since it is cast here.
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.screenBrightness = parseBrightness(mCurrentBrightness);
            window.setAttributes(wl);
        }
        if (mKeepUserChangeBrightness)
        {
            putBrightnessToSharedPreferences(mSharedPreferences, mCurrentBrightness);
        }
    }

    private static float getSystemBrightness(Context context)
    {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
    }

    private void setSystemBrightness(Context context, float percent)
    {
        // With the floor on, 0.05 is raised to 0.1 and written as (int)(0.1 * 255) = 25.
        int brightness = (int) (parseBrightness(percent) * 255);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    private void putBrightnessToSharedPreferences(SharedPreferences sp, float percent)
    {
        sp.edit().putFloat(KEY_KEEP_CHANGE_BRIGHTNESS, percent).apply();
    }

    private float parseBrightness(float brightness)
    {
        // Only the applied level is raised; mCurrentBrightness and the saved preference keep the
        // unraised value.
        return mProtectBrightness ? Math.max(brightness, BRIGHTNESS_PROTECT_PERCENT) : brightness;
    }
}
