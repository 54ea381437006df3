/* Stand-in for the crash reporter's internal aU interface: only the method that m_2 implements. */
package com.crashlytics.android.internal;

public interface aU {

    /** Answers for a crash report described by info; m_2 answers whether it may be sent. */
    Object a(aX info);
}
