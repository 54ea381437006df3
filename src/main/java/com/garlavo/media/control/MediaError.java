/*
 * Carries an error's what code, extra code and message, and renders them as a labelled, indented
 * block of text.
 */
package com.garlavo.media.control;

public class MediaError {

    // @formatter:off
    public int    what;
    public int    extra;
    public String message;
    // @formatter:on

    public StringBuffer append(StringBuffer sb) {
        // A null message is written as the text null.
        sb.append("Error:");
        sb.append("\n    ");
        sb.append("what: ");
        sb.append(what);
        sb.append("\n    ");
        sb.append("extra: ");
        sb.append(extra);
        sb.append("\n    ");
        sb.append("message: ");
        sb.append(message);

        return sb;
    }

    @Override
    public String toString() {
        return append(new StringBuffer()).toString();
    }

}
