/*
 * Watches every activity of the app to drive page tracking, and keeps its shared state in the
 * AlnoniaWebDissector singleton. On create, it wraps the window's callback so that touches reach
 * whichever gesture detector is current. On resume, it records the activity and page name, applies
 * settings from an "alnonia" deep link, and decides whether a new page view starts. It then sends
 * the page view and installs a fresh gesture detector for that activity. On pause, it hides the
 * overlay, stores the pause time that the next resume compares with the session timeout, and sends
 * a heartbeat carrying the current page view id.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.json.JSONException;

final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Set to true on the first resume and never reset; nothing in this class reads it.
     */
    private boolean hasResumed;

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // The window's touches go to the gesture detector of the resumed page, then on to the window's callback.
        final Window.Callback callback = activity.getWindow().getCallback();
        // The proxy only watches: every call, dispatchTouchEvent included, still reaches the
        // original callback, and the detector sees the event just before it does.
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class[]{Window.Callback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        GestureDetector detector = AlnoniaWebDissector.getInstance().gestureDetector;
                        // Only dispatchTouchEvent is known here to carry a MotionEvent in args[0],
                        // so all other callback methods pass straight through.
                        if (detector != null && method.getName().equals("dispatchTouchEvent")) {
                            detector.onTouchEvent((MotionEvent) args[0]);
                        }
                        try {
                            return method.invoke(callback, args);
                        } catch (InvocationTargetException e) {
                            // Rethrowing the cause lets callers see the original callback's
                            // exception, not the reflection wrapper, as if no proxy were present.
                            throw e.getCause();
                        }
                    }
                }));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Stays true unless the resume has no tag, no tracked scheme and falls within the session
        // timeout.
        boolean isNewPageView = true;
        String url = null;
        if (AlnoniaWebDissector.getInstance().codelessManager != null) {
            CodelessOverlay codelessManager = AlnoniaWebDissector.getInstance().codelessManager;
            try {
                // Shows the overlay again; onActivityPaused hides it.
                codelessManager.container.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        AlnoniaCodeless.activity = activity;

        if (!hasResumed) {
            hasResumed = true;
        }

        AlnoniaWebDissector instance = AlnoniaWebDissector.getInstance();
        try {
            instance.activity = activity;
            // The page name is stored before sendPageView, which reads it from the instance.
            instance.pageName = instance.getPageName(activity);
            Intent intent = activity.getIntent();

            // A deep link with the "alnonia" scheme carries the settings of a codeless session.
            if (intent.getDataString() != null && intent.getDataString().startsWith("alnonia")
                    && instance.codelessEnabled) {
                ConfigManager2 config = ConfigManager2.Singleton.instance;
                Uri uri = Uri.parse(intent.getDataString());
                for (String name : uri.getQueryParameterNames()) {
                    try {
                        // Every query parameter is copied into the shared config; a parameter
                        // whose put fails is skipped silently.
                        config.params.put(name, uri.getQueryParameter(name));
                    } catch (JSONException e) {
                    }
                }
                try {
                    // A gs_token starts the token fetch and sets the config URL, taking gs_cfgurl
                    // when present and the built-in URL otherwise; gs_host and gs_protocol are
                    // applied whether or not a token came.
                    if (!config.params.isNull("gs_token")) {
                        new SessionTokenFetcher(config).start();
                        if (!config.params.isNull("gs_cfgurl")) {
                            config.setConfigUrl(config.params.getString("gs_cfgurl"));
                        } else {
                            config.setConfigUrl("http://config.tracker.example");
                        }
                    }
                    if (!config.params.isNull("gs_host")) {
                        config.host = config.params.getString("gs_host");
                    }
                    if (!config.params.isNull("gs_protocol")) {
                        config.protocol = config.params.getString("gs_protocol");
                    }
                } catch (Exception e) {
                }
                // The old overlay is detached from the window manager before it is replaced, so at
                // most one overlay stays attached.
                if (instance.codelessManager != null) {
                    CodelessOverlay oldManager = instance.codelessManager;
                    try {
                        oldManager.windowManager.removeView(oldManager.container);
                    } catch (Exception e) {
                    }
                    instance.codelessManager = null;
                }
                instance.codelessManager = new CodelessOverlay();
            }

            String tag = intent.getStringExtra("_alnoniaTag");
            // A tag takes precedence over scheme and timeout; removing it from the intent stops a
            // later resume of the same activity from reporting it again.
            if (tag != null) {
                instance.startPageView(null, tag);
                intent.removeExtra("_alnoniaTag");
            } else {
                String scheme = intent.getScheme();
                boolean isTrackedScheme = false;
                // A null or empty scheme never counts as tracked.
                if (scheme != null && !scheme.equals("")) {
                    for (int index = 0; index < instance.trackedSchemes.size(); index++) {
                        if (scheme.equals(instance.trackedSchemes.get(index))) {
                            isTrackedScheme = true;
                            break;
                        }
                    }
                }
                if (isTrackedScheme) {
                    url = intent.getDataString();
                    instance.startPageView(url, null);
                } else if (System.currentTimeMillis() - instance.lastPauseTime >= instance.sessionTimeout) {
                    instance.startPageView(null, null);
                } else {
                    isNewPageView = false;
                }
            }
            // A new pageViewId is made on every resume, even for a continuation; the next
            // heartbeat in onActivityPaused sends this id.
            instance.pageViewId = DeviceInfo.timestampId();
            instance.sendPageView(instance.pageName, instance.pageViewId, url, tag, isNewPageView);
        } catch (Exception e) {
            instance.sendErrorReport("spvActivity", e);
        }

        // All window proxies read this one field, so touches on any window are routed to the
        // TouchListener of the most recently resumed activity.
        AlnoniaWebDissector.getInstance().gestureDetector = new GestureDetector(activity, new TouchListener(activity));
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (AlnoniaWebDissector.getInstance().codelessManager != null) {
            CodelessOverlay codelessManager = AlnoniaWebDissector.getInstance().codelessManager;
            try {
                codelessManager.container.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        // Sends a heartbeat for the page being left.
        AlnoniaWebDissector instance = AlnoniaWebDissector.getInstance();
        try {
            instance.clearMouseClickRegion();
            instance.clearOriginalUrl();
            ArrayList params = instance.buildBaseParams("hb");
            // Written here and read by the next onActivityResumed to measure the gap against
            // sessionTimeout.
            instance.lastPauseTime = System.currentTimeMillis();
            // pvid is appended after the base params, so index 5 read below comes from
            // buildBaseParams; if that entry is not a Pair holding a numeric String, the cast or
            // Long.valueOf throws and an error report is sent in place of the heartbeat.
            params.add(new Pair("pvid", instance.pageViewId));
            String query = ConfigManager2.UrlRule.encodeParams(params);
            // the sixth parameter is passed on as the send time
            instance.beaconSender.send(query, Long.valueOf((String) ((Pair) params.get(5)).second));
        } catch (Exception e) {
            instance.sendErrorReport("hbActivity", e);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
