/* Stand-in for the crash reporter's X class (texts of the crash-report prompt): only the members that p calls. */
package com.crashlytics.android;

final class X {

    private final CharSequence title;
    private final CharSequence message;
    private final CharSequence neutral;
    private final CharSequence positive;
    private final CharSequence negative;

    X(CharSequence title, CharSequence message, CharSequence neutral, CharSequence positive,
            CharSequence negative) {
        this.title = title;
        this.message = message;
        this.neutral = neutral;
        this.positive = positive;
        this.negative = negative;
    }

    /** Dialog title. */
    CharSequence a() {
        return title;
    }

    /** Dialog message. */
    CharSequence b() {
        return message;
    }

    /** Text of the neutral button (send this report). */
    CharSequence c() {
        return neutral;
    }

    /** Text of the positive button (always send). */
    CharSequence d() {
        return positive;
    }

    /** Text of the negative button (don't send). */
    CharSequence e() {
        return negative;
    }
}
