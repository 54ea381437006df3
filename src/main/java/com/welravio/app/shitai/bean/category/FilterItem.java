/*
 * A filter group holding a title, the key it sets and its selectable values; it is serializable so
 * it can travel inside CategoryTargetView.
 */
package com.welravio.app.shitai.bean.category;

import java.io.Serializable;

public class FilterItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String key;
    private FilterValue[] values;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public FilterValue[] getValues() {
        return values;
    }
}
