/*
 * Holds one error, either as message text or as a throwable with its message. Each set replaces
 * both fields and returns the builder, so calls can be chained.
 */
package com.garlavo.media.control.assist;

public class ErrorBuilder {

    private CharSequence mMessage;

    private Throwable mCause;

    public ErrorBuilder set(CharSequence message) {
        mMessage = message;
        mCause = null;
        return this;
    }

    public ErrorBuilder set(Throwable throwable) {
        // The message is null when the throwable has none. A null throwable throws
        // NullPointerException here.
        mMessage = throwable.getMessage();
        mCause = throwable;
        return this;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public Throwable getCause() {
        return mCause;
    }

}
