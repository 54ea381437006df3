/*
 * Immutable value set once in the constructor and only read back through the getters.
 */
package com.welravio.app.shitai.bean;

/**
 * One day page of a channel's programme guide: the channel id, the day as an offset from today
 * (0 today, -1 yesterday, ...) and the page title.
 */
public class GetEpgParam {
    private String channel;
    /**
     * e.g. day -2 is the day before yesterday.
     */
    private int day;
    private String title;

    public GetEpgParam(String channel, int day, String title) {
        this.channel = channel;
        this.day = day;
        this.title = title;
    }

    public String getChannel() {
        return channel;
    }

    public int getDay() {
        return day;
    }

    public String getTitle() {
        return title;
    }
}
