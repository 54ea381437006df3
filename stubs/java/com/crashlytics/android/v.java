/* Stand-in for the crash reporter's v class (crash handler): only the member that N calls. */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class v {

    /** One crash as N hands it over. */
    static final class Crash {
        final Date date;
        final Thread thread;
        final Throwable throwable;

        Crash(Date date, Thread thread, Throwable throwable) {
            this.date = date;
            this.thread = thread;
            this.throwable = throwable;
        }
    }

    private final List<Crash> crashes = new ArrayList<Crash>();

    /** Records the crash on handler. */
    static void access$3800(v handler, Date date, Thread thread, Throwable throwable) {
        synchronized (handler.crashes) {
            handler.crashes.add(new Crash(date, thread, throwable));
        }
    }

    /** Returns the crashes recorded so far, oldest first. */
    List<Crash> crashes() {
        synchronized (crashes) {
            return Collections.unmodifiableList(new ArrayList<Crash>(crashes));
        }
    }
}
