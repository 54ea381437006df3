/*
 * Mutable holder for one string that starts empty, never null.
 */
package com.alnonia.tracker;

final class ValueHolder {
    String text;

    ValueHolder() {
        text = "";
    }
}
