/*
 * The parameters of a menu target: an id, a flavor and a link address. They are compared by value,
 * because MenuTargetView's equality and hash rely on this class's.
 */
package com.welravio.app.shitai.bean.menu;

import java.io.Serializable;

public class Params implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String flavor;
    private String linkUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Equal when id, flavor and linkUrl all match, with null equal only to null. linkUrl has no
     * setter, so objects built in code always keep it null and compare on id and flavor alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Params that = (Params) o;
        return eq(id, that.id)
                && eq(flavor, that.flavor)
                && eq(linkUrl, that.linkUrl);
    }

    /**
     * Seeded with 17 and stepped by 31 over the same three fields as equals; with every field null
     * the result is 506447.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (flavor == null ? 0 : flavor.hashCode());
        result = 31 * result + (linkUrl == null ? 0 : linkUrl.hashCode());
        return result;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
