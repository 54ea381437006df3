/*
 * One menu entry: its texts, its icons, a code, a default flag and the target it opens. It is
 * Serializable so it can travel whole in Intents and Bundles; only the title, subtitle,
 * description and left icon have setters.
 */
package com.welravio.app.shitai.bean.menu;

import java.io.Serializable;

public class MenuItem implements Serializable {
    /**
     * Kept fixed, so serialized copies still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String subTitle;
    private String description;
    private String icon;
    private String leftIcon;
    private String rightIcon;
    private String code;
    private boolean isDefault;
    /**
     * MenuTargetView is Serializable as well; a field that did not serialize would make writing
     * the whole item fail with NotSerializableException.
     */
    private MenuTargetView targetView;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public String getCode() {
        return code;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public MenuTargetView getTargetView() {
        return targetView;
    }
}
