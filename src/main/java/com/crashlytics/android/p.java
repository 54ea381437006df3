/*
 * Builds and shows a dialog on the stored activity that cannot be cancelled: a scrolling,
 * auto-linked TextView holding X.b(), title X.a(), and a neutral button X.c() handled by q. A
 * negative button X.e() with r is added only when options.d is set, and a positive button X.d()
 * with s only when options.f is set. Padding values pass through Crashlytics.access$2800 together
 * with the screen density.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.internal.aQ;

final class p implements Runnable {
	
	final Crashlytics b;
	
	private X d;

	private Activity c;

	final u_2 a;

	private aQ e;

	p(Crashlytics crashlytics, Activity activity, u_2 reporter, X strings, aQ options) {
		this.b = crashlytics;
		this.c = activity;
		this.a = reporter;
		this.d = strings;
		this.e = options;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this.c);
		q listener = new q(this);
		
		float density = this.c.getResources().getDisplayMetrics().density;
		int textPadding = Crashlytics.access$2800(this.b, density, 5);
		
		TextView messageView = new TextView(this.c);
		// 15 is Linkify.ALL: web addresses, email addresses, phone numbers and map addresses all
		// become links.
		messageView.setAutoLinkMask(15);
		messageView.setText(this.d.b());
		messageView.setTextAppearance(this.c, android.R.style.TextAppearance_Medium);
		messageView.setPadding(textPadding, textPadding, textPadding, textPadding);
		messageView.setFocusable(false);
		
		ScrollView itemView = new ScrollView(this.c);
		// Left, top, right and bottom padding of 14, 2, 10 and 12 are each scaled the same way as
		// the text padding.
		itemView.setPadding(Crashlytics.access$2800(this.b, density, 14), Crashlytics.access$2800(this.b, density, 2),
				Crashlytics.access$2800(this.b, density, 10), Crashlytics.access$2800(this.b, density, 12));
		itemView.addView(messageView);
		AlertDialog.Builder dialog2 = builder2.setView(itemView).setTitle(this.d.a()).setCancelable(false)
				.setNeutralButton(this.d.c(), listener);
		if (this.e.d) {
			r listener2 = new r(this);
			dialog2.setNegativeButton(this.d.e(), listener2);
		}

		if (this.e.f) {
			s listener3 = new s(this);
			dialog2.setPositiveButton(this.d.d(), listener3);
		}

		dialog2.show();
	}
}
