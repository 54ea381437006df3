/*
 * Implements aU.a by returning Boolean true when internal.v reports no current activity, that
 * activity is finishing, or Crashlytics.j() is false; otherwise it returns what
 * Crashlytics.access$3900 gives for the activity and info.c.
 */
package com.crashlytics.android;

import android.app.Activity;

import com.crashlytics.android.internal.aU;
import com.crashlytics.android.internal.aX;

final class m_2 implements aU {
	
	private Crashlytics a;

	m_2(Crashlytics crashlytics) {
		this.a = crashlytics;
	}

	@Override
	public final Object a(aX info) {
		
		Object result;
		Activity activity = com.crashlytics.android.internal.v.a().e();
		if (activity == null || activity.isFinishing()
				|| !this.a.j()) {
			result = Boolean.valueOf(true);
		} else {
			result = Crashlytics.access$3900(this.a, activity, info.c);
		}
		return result;
	}
}
