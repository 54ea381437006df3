/* Stand-in for the crash reporter's internal aX class: only the member that m_2 reads. */
package com.crashlytics.android.internal;

public final class aX {

    /** Prompt options that m_2 hands to Crashlytics.access$3900 along with the activity. */
    public aQ c;
}
