/* Stand-in for the crash reporter's internal aQ class (prompt options): only the members that p calls. */
package com.crashlytics.android.internal;

public final class aQ {

    /** Whether the crash-report prompt shows its negative ("don't send") button. */
    public boolean d;

    /** Whether the crash-report prompt shows its positive ("always send") button. */
    public boolean f;
}
