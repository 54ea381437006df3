/* Stand-in for the crash reporter's q class (the prompt's neutral-button listener): only the constructor that p calls, and the click. */
package com.crashlytics.android;

import android.content.DialogInterface;

final class q implements DialogInterface.OnClickListener {

    private final p prompt;

    q(p prompt) {
        this.prompt = prompt;
    }

    /** Dismisses the dialog and hands "send this report" to the reporter. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        prompt.a.choose(true, false);
    }
}
