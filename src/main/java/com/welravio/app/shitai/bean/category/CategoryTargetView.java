/*
 * Serializable target whose equals and hashCode compare id, menuId, type, flavor and fromFlag but
 * leave out filters, so two targets that differ only in filters count as one key. The setters
 * change key fields, so a target already used as a map key must not be changed afterwards, or
 * lookups miss it.
 */
package com.welravio.app.shitai.bean.category;

import java.io.Serializable;

/**
 * Target of a category tab; it travels in a Bundle and keys the content page cache of the data
 * providers, so equality covers the fields a content request is built from.
 */
public class CategoryTargetView implements Serializable {
    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class shape,
     * which would change with every field edit.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String menuId;
    private String type;
    private String flavor;
    private String fromFlag;
    private FilterItem[] filters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getType() {
        return type;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(String fromFlag) {
        this.fromFlag = fromFlag;
    }

    public FilterItem[] getFilters() {
        return filters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CategoryTargetView that = (CategoryTargetView) o;
        // hashCode covers the same five fields, which keeps equal targets on equal hashes.
        return eq(id, that.id)
                && eq(menuId, that.menuId)
                && eq(type, that.type)
                && eq(flavor, that.flavor)
                && eq(fromFlag, that.fromFlag);
    }

    @Override
    public int hashCode() {
        // 17 and 31 are the seed and the multiplier, and a null field adds 0; with every field
        // null the result is 17*31^5 = 486695567.
        int result = 17;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (menuId == null ? 0 : menuId.hashCode());
        result = 31 * result + (type == null ? 0 : type.hashCode());
        result = 31 * result + (flavor == null ? 0 : flavor.hashCode());
        result = 31 * result + (fromFlag == null ? 0 : fromFlag.hashCode());
        return result;
    }

    /**
     * Null-aware equality: two nulls match, while null against a value does not.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
