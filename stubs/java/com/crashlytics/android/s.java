/* Stand-in for the crash reporter's s class (the prompt's positive-button listener): only the constructor that p calls, and the click. */
package com.crashlytics.android;

import android.content.DialogInterface;

final class s implements DialogInterface.OnClickListener {

    private final p prompt;

    s(p prompt) {
        this.prompt = prompt;
    }

    /** Dismisses the dialog and hands "always send" to the reporter. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        prompt.a.choose(true, true);
    }
}
