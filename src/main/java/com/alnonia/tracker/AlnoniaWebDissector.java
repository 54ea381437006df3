/*
 * Collects an app's usage beacons through one shared instance. setup ties it to an Application
 * once and registers the lifecycle and crash hooks. From then on, the hooks and the public track
 * methods read the shared page, visit and page view fields to label each beacon. Every beacon is a
 * list of key/value pairs begun by baseParams and extended by its kind. The list is encoded into a
 * query string and handed to beaconSender together with that list's gstime value. Failures inside
 * the track methods never reach the caller: they become an "err" beacon, and a failure of that
 * becomes a log line.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker's hub: sets the SDK up on an Application, keeps the current page and visit, and
 * sends page views, heartbeats, events, orders, clicks and exceptions to the collectors of BeaconSender.
 *
 * Every beacon starts with the base params of buildBaseParams, whose sixth entry is the send
 * time in milliseconds.
 */
public final class AlnoniaWebDissector {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final AlnoniaWebDissector INSTANCE = new AlnoniaWebDissector();

    Application application;
    Context context;
    String clientId;
    String appVersion;
    private String downloadOrigin;

    /**
     * The activity, page and page view of the screen now in front; beacons that are not given a
     * page of their own fall back on these.
     */
    Activity activity;
    String pageName;
    String pageViewId;
    /** A visit starts again when the app comes back after this long in the background. */
    long sessionTimeout = 30 * 60 * 1000L;
    long lastPauseTime;
    private String sessionId;
    /** The deep link URL of the visit's first page; cleared when that page is left. */
    private String originalUrl;
    /** The _alnoniaTag of the intent that started the visit. */
    private String sessionTag;
    /** The click area of the current page, measured at its first click. */
    private String mouseClickRegion;

    /** Schemes whose deep link URL stands for the page URL. */
    List<String> trackedSchemes = new ArrayList<String>();
    boolean codelessEnabled = true;
    CodelessOverlay codelessManager;
    GestureDetector gestureDetector;
    View clickView;
    long lastTouchTime;

    /**
     * One sender for every beacon; trackOrder also asks it for the longest URL it accepts, to
     * decide how to split an order.
     */
    BeaconSender beaconSender = new BeaconSender();

    /**
     * Private so that INSTANCE is the only tracker in the process.
     */
    private AlnoniaWebDissector() {
    }

    public static AlnoniaWebDissector getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the tracker up once per Application: the client id (string resource
     * "alnonia_client_id"), the codeless rules, ActivityTracker for page views and heartbeats, and
     * CrashHandler for uncaught exceptions.
     */
    public void setup(Application application) {
        // A null Application is ignored and repeating the same one returns at once, so the track
        // methods can call setup on every use. A different Application is set up afresh and gets
        // its own ActivityTracker.
        if (application == null || this.application == application) {
            return;
        }
        this.application = application;
        context = application.getApplicationContext();
        // Any failure to read the package info leaves an empty version rather than null.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = "";
        }
        // getIdentifier returns 0 when the app defines no such string resource, and the client id
        // is then null.
        int id = context.getResources().getIdentifier("alnonia_client_id", "string", context.getPackageName());
        clientId = id == 0 ? null : context.getString(id);
        downloadOrigin = DeviceInfo.getDownloadOrigin(context);

        // The config manager is given the Application and client id first, so they are in place
        // when fetchConfig runs.
        ConfigManager2 config = ConfigManager2.Singleton.instance;
        config.application = application;
        config.clientId = clientId;
        config.fetchConfig();

        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        new CrashHandler();
    }

    String getPageName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    String getActivityUrl(Activity activity) {
        if (originalUrl != null) {
            return originalUrl;
        }
        if (activity == null) {
            return null;
        }
        return "app://" + activity.getPackageName() + "/" + activity.getClass().getName();
    }

    /** Starts a new visit; url and tag are those of the deep link or intent that opened it. */
    void startPageView(String url, String tag) {
        // The new session id goes into gssid of every later beacon; the page view id is not
        // touched here.
        sessionId = DeviceInfo.timestampId();
        originalUrl = url;
        sessionTag = tag;
    }

    /**
     * The page is the one passed in, not the pageName field. A null url or tag falls back on the
     * current activity's URL or the visit's tag, and the caller's isNew becomes gsnew.
     */
    void sendPageView(String pageName, String pvid, String url, String tag, boolean isNew) {
        ArrayList<Pair<String, String>> params = baseParams("pv", pageName);
        params.add(new Pair<String, String>("pvid", pvid));
        params.add(new Pair<String, String>("gsurl", url != null ? url : getActivityUrl(activity)));
        params.add(new Pair<String, String>("gstag", tag != null ? tag : sessionTag));
        params.add(new Pair<String, String>("gsnew", isNew ? "1" : "0"));
        params.add(new Pair<String, String>("gsscr", DeviceInfo.getScreenSize(context)));
        send(params, "");
    }

    void clearMouseClickRegion() {
        mouseClickRegion = null;
    }

    void clearOriginalUrl() {
        originalUrl = null;
    }

    /**
     * The base params for the page now in front, used by the beacons (clicks, error reports) that
     * carry no page of their own.
     */
    ArrayList<Pair<String, String>> buildBaseParams(String type) {
        return baseParams(type, pageName);
    }

    /**
     * The order is fixed: gstime must stay at index 5 (gstype 0, gsclient 1, gsvid 2, gssid 3,
     * gspage 4), because send and trackOrder read the send time back from that index. gsvid is the
     * MD5 of the device id rather than the id itself.
     */
    private ArrayList<Pair<String, String>> baseParams(String type, String page) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("gstype", type));
        params.add(new Pair<String, String>("gsclient", clientId));
        params.add(new Pair<String, String>("gsvid", DeviceInfo.md5(DeviceInfo.getDeviceId2(context))));
        params.add(new Pair<String, String>("gssid", sessionId));
        params.add(new Pair<String, String>("gspage", page));
        params.add(new Pair<String, String>("gstime", String.valueOf(System.currentTimeMillis())));
        params.add(new Pair<String, String>("gsver", appVersion));
        params.add(new Pair<String, String>("gsos", DeviceInfo.getPlatform() + " " + DeviceInfo.getVersion()));
        params.add(new Pair<String, String>("gsmodel", DeviceInfo.getManufacturer() + " " + DeviceInfo.getModel()));
        params.add(new Pair<String, String>("gslang", DeviceInfo.getLocale()));
        params.add(new Pair<String, String>("gsnet", DeviceInfo.getNetworkType(context)));
        params.add(new Pair<String, String>("gsorigin", downloadOrigin));
        return params;
    }

    /** Sends the params (and any raw "&k=v" tail) with the base params' send time. */
    private void send(ArrayList<Pair<String, String>> params, String tail) {
        // The tail is appended as it is, so it must already be encoded and begin with "&".
        // Long.valueOf of gstime hands beaconSender the same millisecond value the query carries.
        String query = ConfigManager2.UrlRule.encodeParams(params) + tail;
        beaconSender.send(query, Long.valueOf(params.get(5).second));
    }

    public void trackEvent(Activity activity, String category, String action, String label, int value,
                           ArrayList<Pair<String, String>> customVariables) {
        try {
            // Tracking can come before the app calls setup: the activity's Application is set up
            // here, and setup's guard makes the repeat calls return at once.
            if (activity != null) {
                setup(activity.getApplication());
            }
            // Without an activity, the event is filed under the current pageName field.
            sendEvent(activity, activity != null ? getPageName(activity) : pageName,
                    category, action, label, value, customVariables);
        } catch (Exception e) {
            // Any failure, including a null argument that makes the code throw, becomes an "err"
            // beacon instead of reaching the app.
            sendErrorReport("trackEvent", e);
        }
    }

    public void trackEvent(Fragment fragment, String category, String action, String label, int value,
                           ArrayList<Pair<String, String>> customVariables) {
        try {
            // A null fragment throws here and ends as an error report. A fragment with no activity
            // is still sent, under its own class name.
            Activity activity = fragment.getActivity();
            if (activity != null) {
                setup(activity.getApplication());
            }
            sendEvent(activity, fragment.getClass().getSimpleName(), category, action, label, value, customVariables);
        } catch (Exception e) {
            sendErrorReport("trackEvent", e);
        }
    }

    private void sendEvent(Activity activity, String page, String category, String action, String label, int value,
                           ArrayList<Pair<String, String>> customVariables) {
        ArrayList<Pair<String, String>> params = baseParams("ev", page);
        params.add(new Pair<String, String>("gsevcat", category));
        params.add(new Pair<String, String>("gsevact", action));
        params.add(new Pair<String, String>("gsevlbl", label));
        params.add(new Pair<String, String>("gsevval", String.valueOf(value)));
        // With no activity given, the current activity is used; the visit's deep link URL, when
        // kept, wins over both.
        params.add(new Pair<String, String>("gsurl", getActivityUrl(activity != null ? activity : this.activity)));
        params.add(new Pair<String, String>("pvid", pageViewId));
        // Custom variables keep their order: "key:value" items joined by ";", each part encoded.
        StringBuilder tail = new StringBuilder();
        // For [("color","red"),("size","x l")] the tail is "&gscv=color:red;size:x%20l".
        // Uri.encode also turns ":" and ";" inside a key or value into %3A and %3B, so the
        // separators stay unambiguous. A null or empty list adds nothing.
        if (customVariables != null && customVariables.size() > 0) {
            tail.append("&gscv=");
            int index = 0;
            for (Pair<String, String> kv : customVariables) {
                if (index++ > 0) {
                    tail.append(";");
                }
                tail.append(Uri.encode(kv.first == null ? "" : kv.first)).append(":")
                        .append(Uri.encode(kv.second == null ? "" : kv.second));
            }
        }
        send(params, tail.toString());
    }

    /** Sends the order with its products, in one beacon or, when too long for a URL, one per product. */
    public void trackOrder(Activity activity, AlnoniaOrder order) {
        try {
            if (activity != null) {
                setup(activity.getApplication());
            }
            // All queries of one order share these params, including a single gstime, which is
            // read once and sent with every query.
            ArrayList<Pair<String, String>> params = baseParams("order", activity != null ? getPageName(activity) : pageName);
            params.add(new Pair<String, String>("pvid", pageViewId));
            String content = ConfigManager2.UrlRule.encodeParams(params);
            // buildOrderUrls gets the encoded base content and the sender's URL length limit, and
            // each string it yields is sent as a complete query.
            for (String query : ConfigManager2.UrlRule.buildOrderUrls(order, content, beaconSender.maxUrlLength())) {
                beaconSender.send(query, Long.valueOf(params.get(5).second));
            }
        } catch (Exception e) {
            sendErrorReport("trackOrder", e);
        }
    }

    /** Reports an exception of the app, e.g. an uncaught one from CrashHandler. */
    void sendException(Activity activity, Exception e, int level) {
        try {
            ArrayList<Pair<String, String>> params = baseParams("ex", activity != null ? getPageName(activity) : pageName);
            // The level is passed through unchanged.
            params.add(new Pair<String, String>("gsexlv", String.valueOf(level)));
            params.add(new Pair<String, String>("gsexcls", e.getClass().getName()));
            params.add(new Pair<String, String>("gsexmsg", e.getMessage()));
            params.add(new Pair<String, String>("pvid", pageViewId));
            StackTraceElement[] trace = e.getStackTrace();
            StringBuilder stack = new StringBuilder();
            // Only the top five frames are sent, one per line: a trace of twelve frames sends
            // frames 0 to 4.
            for (int i = 0; i < trace.length && i < 5; i++) {
                stack.append(i > 0 ? "\n" : "").append(trace[i]);
            }
            params.add(new Pair<String, String>("gsexst", stack.toString()));
            send(params, "");
        } catch (Exception ex) {
            // A failure here is only logged under tag ALNONIA; no further beacon is tried.
            Log.e("ALNONIA", "sendException", ex);
        }
    }

    /** Reports a failure of the tracker itself; where names the step that failed. */
    void sendErrorReport(String where, Exception e) {
        try {
            // The page is always the pageName field, whichever call failed.
            ArrayList<Pair<String, String>> params = buildBaseParams("err");
            params.add(new Pair<String, String>("gserrsrc", where));
            // String.valueOf gives the exception's class and message, e.g.
            // "java.lang.NullPointerException: msg", or "null" for a null exception.
            params.add(new Pair<String, String>("gserr", String.valueOf(e)));
            send(params, "");
        } catch (Exception ex) {
            // If even the report fails, the original exception, not the one from sending, is
            // logged with where as the message.
            Log.e("ALNONIA", where, e);
        }
    }

    /** A single tap or long press on the page, at screen coordinates within its click region. */
    void handleMouseClick(MotionEvent e, Activity activity, String kind) {
        try {
            // Measured once per page: the first click stores the window's size, e.g. "1080*2340",
            // and later clicks reuse it until clearMouseClickRegion runs.
            if (mouseClickRegion == null) {
                View decor = activity.getWindow().getDecorView();
                mouseClickRegion = decor.getWidth() + "*" + decor.getHeight();
            }
            ArrayList<Pair<String, String>> params = buildBaseParams("mc");
            params.add(new Pair<String, String>("gsmctype", kind));
            // Raw coordinates are relative to the whole screen, not the view, and the cast drops
            // the fraction, so 412.8 becomes 412.
            params.add(new Pair<String, String>("gsmcx", String.valueOf((int) e.getRawX())));
            params.add(new Pair<String, String>("gsmcy", String.valueOf((int) e.getRawY())));
            params.add(new Pair<String, String>("gsmcreg", mouseClickRegion));
            params.add(new Pair<String, String>("gsmcurl", getActivityUrl(activity)));
            params.add(new Pair<String, String>("pvid", pageViewId));
            send(params, "");
        } catch (Exception ex) {
            sendErrorReport("mouseClick", ex);
        }
    }
}
