/* Stand-in for the JPush SDK's JPushInterface: the push service's entry point. It keeps the
 * service state the app changes (initialised, debug mode, stopped or resumed, the notification
 * builders by id) in memory, and defines the broadcast actions and extra keys that JpushReceiver
 * reads. It never connects to a push server, so no broadcast is sent by it. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    // Broadcast actions, as listed for JpushReceiver in AndroidManifest.xml.
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

    // Extra keys: EXTRA_NOTIFICATION_ID holds an int and EXTRA_CONNECTION_CHANGE a boolean, the
    // others hold strings.
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final Object LOCK = new Object();
    private static Context sAppContext;
    private static boolean sDebugMode;
    private static boolean sInitialised;
    private static boolean sStopped;
    private static final Map<Integer, CustomPushNotificationBuilder> sBuilders =
            new HashMap<Integer, CustomPushNotificationBuilder>();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        synchronized (LOCK) {
            sDebugMode = debug;
        }
    }

    /**
     * Marks the service as initialised for this process. A second call changes nothing.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        synchronized (LOCK) {
            sAppContext = appContext(context);
            if (sInitialised) {
                return;
            }
            sInitialised = true;
        }
        debug("init, push " + (sStopped ? "stopped" : "running"));
    }

    /**
     * Keeps the builder under the given id; a later call with the same id replaces it.
     */
    public static void setPushNotificationBuilder(Integer notificationBuilderId,
            CustomPushNotificationBuilder builder) {
        if (notificationBuilderId == null || builder == null) {
            throw new IllegalArgumentException("builder id and builder are required");
        }
        synchronized (LOCK) {
            sBuilders.put(notificationBuilderId, builder);
        }
        debug("notification builder set for id " + notificationBuilderId);
    }

    public static void stopPush(Context context) {
        synchronized (LOCK) {
            if (context != null && sAppContext == null) {
                sAppContext = appContext(context);
            }
            sStopped = true;
        }
        debug("push stopped");
    }

    public static void resumePush(Context context) {
        synchronized (LOCK) {
            if (context != null && sAppContext == null) {
                sAppContext = appContext(context);
            }
            sStopped = false;
        }
        debug("push resumed");
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static void debug(String message) {
        boolean debug;
        boolean initialised;
        synchronized (LOCK) {
            debug = sDebugMode;
            initialised = sInitialised;
        }
        if (debug) {
            Log.d(TAG, message + (initialised ? "" : " (not initialised)"));
        }
    }
}
