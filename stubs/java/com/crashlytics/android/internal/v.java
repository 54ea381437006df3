/* Stand-in for the crash reporter's internal v class (current-activity holder): only the members that m_2 calls, plus the setter that tells it the activity. */
package com.crashlytics.android.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class v {

    private static final v INSTANCE = new v();

    private volatile WeakReference<Activity> current = new WeakReference<Activity>(null);

    private v() {
    }

    public static v a() {
        return INSTANCE;
    }

    /** Remembers the activity now in front; pass null when none is. */
    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    /** Returns the activity last set, or null if none was set or it has been collected. */
    public Activity e() {
        return current.get();
    }
}
