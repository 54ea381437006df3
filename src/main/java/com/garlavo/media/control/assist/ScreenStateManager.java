/*
 * Reports whether the screen is on and usable, combining PowerManager's screen state with the
 * keyguard's input restriction. createInstance must build the singleton before getInstance is
 * called. ScreenStateReceiver calls getInstance when it handles SCREEN_ON, so the manager must
 * also exist before that broadcast arrives. Receivers are registered on the application context
 * with a filter for user-present, screen-on and screen-off broadcasts, and they turn those
 * broadcasts into a single boolean callback.
 */
package com.garlavo.media.control.assist;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

final public class ScreenStateManager {

    private static ScreenStateManager sInstance;

    private final Context mApplicationContext;
    private final PowerManager mPowerManager;
    private final KeyguardManager mKeyguardManager;

    /**
     * System services are fetched once from the application context. isScreenOn treats a null
     * PowerManager as screen off, and checkScreenOnStrictly treats a null KeyguardManager as no
     * keyguard.
     */
    private ScreenStateManager(Context context) {
        mApplicationContext = context.getApplicationContext();
        mPowerManager = (PowerManager) mApplicationContext.getSystemService(Context.POWER_SERVICE);
        mKeyguardManager = (KeyguardManager) mApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenStateManager(context);
        }
    }

    public static ScreenStateManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    public void registerScreenStateReceiver(ScreenStateReceiver receiver) {
        final IntentFilter filter = ScreenStateReceiver.generateIntentFilter();
        mApplicationContext.registerReceiver(receiver, filter);
    }

    /**
     * Pass the receiver given to registerScreenStateReceiver, because both registration and
     * unregistration go through the application context.
     */
    public void unregisterScreenStateReceiver(ScreenStateReceiver receiver) {
        mApplicationContext.unregisterReceiver(receiver);
    }

    /**
     * A null PowerManager counts as screen off. With strictly set, the result is true only
     * when the keyguard is also not restricting input.
     */
    public boolean isScreenOn(boolean strictly) {
        boolean screenOn = mPowerManager != null && mPowerManager.isScreenOn();
        if (strictly) {
            screenOn = screenOn && checkScreenOnStrictly();
        }
        return screenOn;
    }

    /**
     * Package-private so ScreenStateReceiver can reuse it; a missing KeyguardManager counts as
     * unlocked.
     */
    boolean checkScreenOnStrictly() {
        return mKeyguardManager == null || !mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public abstract static class ScreenStateReceiver extends BroadcastReceiver {

        public static IntentFilter generateIntentFilter() {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            return filter;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onScreenStateChanged(true);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // A screen turned on behind a restricting keyguard is not reported here; the true
                // callback then comes with ACTION_USER_PRESENT. When the keyguard does not
                // restrict input, true can arrive for both broadcasts in turn, so implementations
                // should tolerate repeats.
                if (ScreenStateManager.getInstance().checkScreenOnStrictly()) {
                    onScreenStateChanged(true);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenStateChanged(false);
            }
        }

        public abstract void onScreenStateChanged(boolean screenOn);

    }

}
