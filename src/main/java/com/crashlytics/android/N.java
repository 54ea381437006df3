/*
 * Captures a v instance, a date, a thread and a throwable at construction so that call can later
 * hand all four to v.access$3800 and return null.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class N implements Callable {
	
	private v d;

	private Date a;

	private Thread b;

	private Throwable c;

	N(v handler, Date date, Thread thread, Throwable throwable) {
		this.d = handler;
		this.a = date;
		this.b = thread;
		this.c = throwable;
	}

	@Override
	public final Object call() throws Exception {
		v.access$3800(this.d, this.a, this.b, this.c);
		return null;
	}
}
