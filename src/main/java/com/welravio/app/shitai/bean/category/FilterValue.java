/*
 * One choice of a filter; subKey and subValues nest further choices under it, which makes a tree
 * of values that serializes along with its target.
 */
package com.welravio.app.shitai.bean.category;

import java.io.Serializable;

public class FilterValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String icon;
    private String subKey;
    private boolean isDefault;
    private FilterValue[] subValues;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubKey() {
        return subKey;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The only setter, so the default choice can be moved to another value after parsing.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public FilterValue[] getSubValues() {
        return subValues;
    }
}
