/*
 * Read-only shop fields filled by parsing, exposed only through getters.
 */
package com.welravio.app.shitai.bean.content;

/**
 * Shop data of a content item. price and normalPrice are kept as received and shown as text;
 * longitude and latitude are decimal degrees as text; deadline is a "yyyy-MM-dd" date.
 */
public class Commodity {
    private String info;
    private String price;
    private String normalPrice;
    private String deadline;
    private String longitude;
    private String latitude;
    /**
     * star is the only number here; a reply without it leaves 0, which reads the same as a zero
     * rating.
     */
    private float star;

    public String getInfo() {
        return info;
    }

    public String getPrice() {
        return price;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public float getStar() {
        return star;
    }
}
