/*
 * Exposes a tab's title as a string through one getter.
 */
package com.welravio.app.shitai.widget.tab;

/**
 * One tab of a CommonTabLayout.
 */
public interface CustomTabEntity {

    String getTabTitle();
}
