/*
 * Holds the type, flavor, title and Params of a menu destination. Equality and hashing are built
 * from the same three fields, so two targets that differ only in their title are the same map key.
 */
package com.welravio.app.shitai.bean.menu;

import java.io.Serializable;

/**
 * Where a menu entry leads; it travels in Intents and Bundles and keys the category caches of the
 * data providers, so equality covers type, flavor and params (the title is only shown).
 */
public class MenuTargetView implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String flavor;
    private String title;
    private Params params;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Type, flavor and params must all match, with null matching only null; params are compared
     * through Params.equals, which compares id, flavor and linkUrl. The getClass test also makes
     * any subclass unequal to a plain MenuTargetView.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MenuTargetView that = (MenuTargetView) o;
        return eq(type, that.type)
                && eq(flavor, that.flavor)
                && eq(params, that.params);
    }

    /**
     * Uses the same fields as equals, so equal targets always hash alike. Worked case: with all
     * three null, 17 becomes 31·17 = 527, then 16337, then 506447.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (type == null ? 0 : type.hashCode());
        result = 31 * result + (flavor == null ? 0 : flavor.hashCode());
        result = 31 * result + (params == null ? 0 : params.hashCode());
        return result;
    }

    /**
     * Null-tolerant comparison: two nulls are equal, and a null never equals a value.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
