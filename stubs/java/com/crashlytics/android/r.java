/* Stand-in for the crash reporter's r class (the prompt's negative-button listener): only the constructor that p calls, and the click. */
package com.crashlytics.android;

import android.content.DialogInterface;

final class r implements DialogInterface.OnClickListener {

    private final p prompt;

    r(p prompt) {
        this.prompt = prompt;
    }

    /** Dismisses the dialog and hands "don't send" to the reporter. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        prompt.a.choose(false, false);
    }
}
