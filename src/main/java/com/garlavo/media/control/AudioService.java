/*
 * Runs an Android service that is both started and bound, and owns one audio player. Callers reach
 * that player in two ways: directly through an in-process binder, or through a static PLAYER that
 * wraps it once a single global binding connects. With global true, startService starts the
 * service, creates a latch and binds CONNECTION; onServiceConnected then wraps PLAYER and releases
 * the latch, so getGlobalPlayer can block until that has happened. PLAYER also serves as the lock
 * for the global flag and the latch. Deprecated listeners turn player events into broadcasts for
 * AudioReceiver subclasses while that is enabled.
 */
package com.garlavo.media.control;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

/**
 * Each created instance builds its own player in onCreate and destroys it in onDestroy; the static
 * members coordinate one process-wide binding to whichever instance is running.
 */
@SuppressWarnings("WeakerAccess")
public class AudioService extends Service
{
    public static final String TAG = "AudioService";

    /**
     * True from the first global start until stopService; it is read and written only while the
     * PLAYER lock is held.
     */
    private static boolean sGlobalPlayerEnabled;
    /**
     * Shared player handed out by getGlobalPlayer, and also the monitor that guards the global
     * flag and the latch; it is made to wrap the service's player on connection.
     */
    private static final AudioControl PLAYER = new AudioControl();

    private final AudioBinder mBinder = new AudioBinder(this);
    /**
     * Instance player returned through the binder; it wraps a new audio instance from onCreate
     * until onDestroy destroys it.
     */
    private final AudioControl mPlayer = new AudioControl();

    /**
     * Written in onCreate and read by the broadcast listeners and by receiver registration,
     * possibly on other threads, hence volatile; while it is null those paths do nothing.
     */
    private static volatile Context sApplicationContext;

    /**
     * Non-null only between a first global start and the next connect or disconnect callback;
     * guarded by the PLAYER lock.
     */
    private static CountDownLatch sGlobalCountDownLatch;

    @Override
    public void onCreate()
    {
        // Stored before anything else, so the static broadcast paths have a context as soon as any
        // instance exists.
        sApplicationContext = getApplicationContext();
        super.onCreate();
        if (MediaLog.isLoggingEnabled())
            MediaLog.d(TAG, "Audio Service: onCreate().");
        // Clients that bind receive this player through AudioBinder; the platform always runs
        // onCreate before onBind, so it is wrapped before the first bind is answered.
        mPlayer.wrap(MediaPlayerManager.newAudioInstance(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MediaLog.isLoggingEnabled())
            MediaLog.d(TAG, "Audio Service: onStartCommand(...).");
        // Keeps the platform's default restart behaviour; the intent is not read here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // The player is destroyed before the superclass teardown, and any reference obtained
        // earlier from the binder points at this destroyed object afterwards.
        mPlayer.destroy();
        if (MediaLog.isLoggingEnabled())
            MediaLog.d(TAG, "Audio Service: onDestroy().");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        if (MediaLog.isLoggingEnabled())
            MediaLog.d(TAG, "Audio Service: onBind(...).");
        // Every client gets the same binder, which hands out this instance's player.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (MediaLog.isLoggingEnabled())
            MediaLog.d(TAG, "Audio Service: onUnbind(...).");
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    /**
     * Binder for callers in the same process; the static getters cast the given IBinder, so
     * passing any other binder type throws ClassCastException.
     */
    public static class AudioBinder extends Binder {
        private final AudioService mService;

        private AudioBinder(AudioService service) {
            mService = service;
        }

        public static AudioService getService(IBinder binder)
        {
            return ((AudioBinder) binder).getService();
        }

        public AudioService getService()
        {
            return mService;
        }

        public static AudioControl getPlayer(IBinder binder)
        {
            return ((AudioBinder) binder).getPlayer();
        }

        public AudioControl getPlayer()
        {
            return mService != null ? mService.getPlayer() : null;
        }
    }

    /**
     * Always requests a start. With global true and no global binding yet, it also binds
     * CONNECTION so that PLAYER gets wrapped. The application context is used so the binding is
     * not tied to the caller's component, and a null context does nothing.
     */
    public static void startService(Context context, boolean global)
    {
        if (context != null) {
            context = context.getApplicationContext();
            Intent intent = generateIntent(context);
            context.startService(intent);
            synchronized (PLAYER) {
                if (global && !sGlobalPlayerEnabled) {
                    sGlobalPlayerEnabled = true;
                    // A latch and bind are made only for the first global start; later calls keep
                    // the existing binding and any pending latch.
                    sGlobalCountDownLatch = new CountDownLatch(1);
                    context.bindService(intent, CONNECTION, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Unbinds the global connection only if one was made, then stops the service; the platform
     * destroys the service once it is stopped and no auto-create bindings remain.
     */
    public static void stopService(Context context)
    {
        if (context != null) {
            context = context.getApplicationContext();
            synchronized (PLAYER) {
                if (sGlobalPlayerEnabled) {
                    sGlobalPlayerEnabled = false;
                    context.unbindService(CONNECTION);
                }
            }
            context.stopService(generateIntent(context));
        }
    }

    /**
     * Binds a caller-supplied connection with BIND_AUTO_CREATE, creating the service if needed;
     * the bind uses the application context, so the same conn must later go through unbindService
     * below.
     */
    public static void bindService(Context context, ServiceConnection conn) {
        if (context != null) {
            context = context.getApplicationContext();
            context.bindService(generateIntent(context), conn, BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds on the application context to match bindService; a null context is ignored.
     */
    public static void unbindService(Context context, ServiceConnection conn) {
        if (context != null)
            context.getApplicationContext().unbindService(conn);
    }

    /**
     * Blocks the calling thread until the global service connects or disconnects. The wait holds
     * no lock, since the connection callbacks need the PLAYER lock to count down; calling it on
     * the main thread while a bind is pending still never returns, because the callbacks are
     * delivered on that thread.
     */
    public static AudioControl getGlobalPlayer()
    {
        CountDownLatch countDownLatch;
        synchronized (PLAYER) {
            countDownLatch = sGlobalCountDownLatch;
        }
        // A null latch means no global start is pending or the connection callback has already
        // run, so PLAYER is returned at once.
        if (countDownLatch != null) {
            try {
                // An interrupt ends the wait early, and PLAYER is returned whether or not the
                // service has connected yet.
                countDownLatch.await();
            } catch (InterruptedException e) {
                // <-- ignore
            }
        }
        return PLAYER;
    }

    @Deprecated
    public static void setAudioReceiverEnabled(boolean enabled) {
        // Turns the broadcasts from the three listeners below on or off.
        AudioReceiver.setEnabled(enabled);
    }

    @Deprecated
    private static final MediaControl.OnPreparedListener ON_PREPARED_LISTENER = new MediaControl.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (AudioReceiver.sEnabled) {
                Context context = sApplicationContext;
                if (context != null) {
                    Intent intent = new Intent(AudioReceiver.ACTION);
                    intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_PREPARED);
                    context.sendBroadcast(intent);
                }
            }
        }
    };

    @Deprecated
    private static final MediaControl.OnErrorListener ON_ERROR_LISTENER = new MediaControl.OnErrorListener() {
        @Override
        public void onError(CharSequence errorMessage) {
            if (AudioReceiver.sEnabled) {
                Context context = sApplicationContext;
                if (context != null) {
                    Intent intent = new Intent(AudioReceiver.ACTION);
                    intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_ERROR);
                    intent.putExtra(AudioReceiver.EXTRA_ERROR, errorMessage);
                    context.sendBroadcast(intent);
                }
            }
        }
    };

    @Deprecated
    private static final MediaControl.OnCompletionListener ON_COMPLETION_LISTENER = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (AudioReceiver.sEnabled) {
                Context context = sApplicationContext;
                if (context != null) {
                    Intent intent = new Intent(AudioReceiver.ACTION);
                    intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_COMPLETED);
                    context.sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * Single connection for the global binding; both callbacks run under the PLAYER lock, so they
     * cannot interleave with startService, stopService or the latch read.
     */
    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioControl player = AudioBinder.getPlayer(service);
            synchronized (PLAYER) {
                PLAYER.wrap(player);
                player.addOnPreparedListener(ON_PREPARED_LISTENER);
                player.addOnErrorListener(ON_ERROR_LISTENER);
                player.addOnCompletionListener(ON_COMPLETION_LISTENER);
                // Counting down last means a thread released from getGlobalPlayer finds PLAYER
                // already wrapped and the listeners attached.
                countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (PLAYER) {
                // Listeners are removed from PLAYER here, while onServiceConnected added them to
                // the player taken from the binder.
                AudioControl player = PLAYER;
                if (player != null) {
                    player.removeOnPreparedListener(ON_PREPARED_LISTENER);
                    player.removeOnErrorListener(ON_ERROR_LISTENER);
                    player.removeOnCompletionListener(ON_COMPLETION_LISTENER);
                    player.destroy();
                }
                // Counted down on disconnect as well, so waiters are released either way.
                countDown();
            }
        }

        // Called only with the PLAYER lock held. Clearing the latch lets later getGlobalPlayer
        // calls skip the wait, and lets the next first global start create a fresh latch.
        private void countDown() {
            CountDownLatch countDownLatch = sGlobalCountDownLatch;
            if (countDownLatch != null) {
                countDownLatch.countDown();
                sGlobalCountDownLatch = null;
            }
        }
    };

    /**
     * Registers for ACTION on the application context; until a service instance has been created
     * the context is null and nothing is registered.
     */
    @Deprecated
    public static void registerAudioReceiver(AudioReceiver receiver) {
        Context context = sApplicationContext;
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter(AudioReceiver.ACTION);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    @Deprecated
    public static void unregisterAudioReceiver(AudioReceiver receiver) {
        // A null receiver or a missing context is ignored.
        if (receiver != null) {
            Context context = sApplicationContext;
            if (context != null)
                context.unregisterReceiver(receiver);
        }
    }

    /**
     * Explicit intent naming this class, used alike for start, stop and bind.
     */
    private static Intent generateIntent(Context context)
    {
        return new Intent(context, AudioService.class);
    }

    /**
     * Per-instance player, distinct from the static PLAYER, which only wraps it after a global
     * connection.
     */
    public AudioControl getPlayer()
    {
        return mPlayer;
    }

    @Deprecated
    public static abstract class AudioReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.garlavo.media.control.AudioService.AudioReceiver.ACTION";

        public static final String EXTRA_STATUS = "status";
        public static final String EXTRA_ERROR = "error";

        public static final int STATUS_NONE = 0;
        public static final int STATUS_PREPARED = 1;
        public static final int STATUS_ERROR = 2;
        public static final int STATUS_COMPLETED = 3;

        /**
         * Volatile, so a change made through setEnabled is seen by the listeners on any thread.
         */
        static volatile boolean sEnabled;

        static void setEnabled(boolean enabled) {
            sEnabled = enabled;
        }

        protected abstract void onBuffer(boolean playWhenReady);

        protected abstract void onPrepared();

        protected abstract void onError(CharSequence errorMessage);

        protected abstract void onCompleted();

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing status yields STATUS_NONE, which, like any unknown value, matches no case
            // and is ignored.
            int status = intent.getIntExtra(EXTRA_STATUS, STATUS_NONE);
            switch (status) {
                case STATUS_PREPARED:
                    onPrepared();
                    break;
                case STATUS_ERROR:
                    // The message is null if the broadcast carried no EXTRA_ERROR.
                    onError(intent.getCharSequenceExtra(EXTRA_ERROR));
                    break;
                case STATUS_COMPLETED:
                    onCompleted();
                    break;
            }
        }
    }

}
