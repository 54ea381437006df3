/* Stand-in for the JPush SDK's JPushInterface: the push service's entry point. It keeps the
 * service state the app changes (initialised, debug mode, stopped or resumed, the notification
 * builders by id) in memory, and defines the broadcast actions and extra keys that JpushReceiver
 * reads. It never connects to a push server. Like the service, it broadcasts to the app (action,
 * the app's package as category): the registration id and the connection on init, and what
 * pushNotification, openNotification and pushMessage hand it, which stand for the server's
 * pushes and the user's tap (none is delivered while push is stopped). */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final Object LOCK = new Object();
    private static Context sAppContext;
    private static boolean sDebugMode;
    private static boolean sInitialised;
    private static boolean sStopped;
    private static final Map<Integer, CustomPushNotificationBuilder> sBuilders =
            new HashMap<Integer, CustomPushNotificationBuilder>();
    /** The extras of the notifications shown, by notification id. */
    private static final Map<Integer, Bundle> sNotifications = new HashMap<Integer, Bundle>();
    private static int sLastNotificationId;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        synchronized (LOCK) {
            sDebugMode = debug;
        }
    }

    /**
     * Marks the service as initialised for this process; like the service on each start, it then
     * broadcasts the registration id and the connection.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        boolean first;
        synchronized (LOCK) {
            sAppContext = appContext(context);
            first = !sInitialised;
            sInitialised = true;
        }
        if (first) {
            debug("init, push " + (sStopped ? "stopped" : "running"));
        }
        Bundle registration = new Bundle();
        registration.putString(EXTRA_REGISTRATION_ID, getRegistrationID(context));
        broadcast(ACTION_REGISTRATION_ID, registration);
        Bundle connection = new Bundle();
        // Reported as connected on every init, even while push is stopped, while the JPush service
        // reports its real connection to the server.
        connection.putBoolean(EXTRA_CONNECTION_CHANGE, true);
        broadcast(ACTION_CONNECTION_CHANGE, connection);
    }

    /** The id the service registered this install under: the same for the app's package. */
    public static String getRegistrationID(Context context) {
        // Built from the package name only, so every device gets the same id, while JPush gives
        // each device its own id when it registers.
        return Integer.toHexString(context.getPackageName().hashCode()) + "0a1b2c3d4e5";
    }

    /**
     * A notification pushed to the app (title, alert text and the JSON extras): it is shown and
     * NOTIFICATION_RECEIVED is broadcast. Returns its notification id, or 0 when push is stopped
     * or not initialised.
     */
    public static int pushNotification(String title, String alert, String extras) {
        Bundle b = new Bundle();
        synchronized (LOCK) {
            if (!sInitialised || sStopped) {
                return 0;
            }
            b.putInt(EXTRA_NOTIFICATION_ID, ++sLastNotificationId);
            b.putString(EXTRA_NOTIFICATION_TITLE, title);
            b.putString(EXTRA_ALERT, alert);
            b.putString(EXTRA_EXTRA, extras);
            // Nothing reaches the status bar: the extras are only kept for openNotification, and
            // the builders from setPushNotificationBuilder are never read, while JPush shows each
            // notification, laid out by a builder that was set.
            sNotifications.put(sLastNotificationId, b);
        }
        broadcast(ACTION_NOTIFICATION_RECEIVED, b);
        return b.getInt(EXTRA_NOTIFICATION_ID);
    }

    /** The user taps the shown notification: NOTIFICATION_OPENED with its extras. */
    public static void openNotification(int notificationId) {
        Bundle b;
        synchronized (LOCK) {
            b = sNotifications.remove(notificationId);
        }
        if (b != null) {
            broadcast(ACTION_NOTIFICATION_OPENED, b);
        }
    }

    /** A custom message pushed to the app: MESSAGE_RECEIVED, nothing shown. */
    public static void pushMessage(String message, String extras) {
        synchronized (LOCK) {
            if (!sInitialised || sStopped) {
                return;
            }
        }
        Bundle b = new Bundle();
        b.putString(EXTRA_MESSAGE, message);
        b.putString(EXTRA_EXTRA, extras);
        broadcast(ACTION_MESSAGE_RECEIVED, b);
    }

    private static void broadcast(String action, Bundle extras) {
        Context app;
        synchronized (LOCK) {
            app = sAppContext;
        }
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtras(extras);
        app.sendBroadcast(intent);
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
