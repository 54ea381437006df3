/*
 * A titled entry with a percent value; the percent stays text, so it must be parsed before any
 * arithmetic.
 */
package com.welravio.app.shitai.bean.summary;

public class Item {
    private String title;
    private String percent;

    public String getTitle() {
        return title;
    }

    public String getPercent() {
        return percent;
    }
}
