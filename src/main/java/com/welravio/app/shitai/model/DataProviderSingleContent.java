/*
 * Keeps an in-memory lookup from a menu view to its category view, held by one lazily created
 * shared instance, so any caller sees what another stored.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.menu.MenuTargetView;

import java.util.HashMap;
import java.util.Map;

public class DataProviderSingleContent {

    private static DataProviderSingleContent instance;

    public static DataProviderSingleContent getInstance() {
        if (instance == null) {
            instance = new DataProviderSingleContent();
        }

        return instance;
    }

    private DataProviderSingleContent() {
    }

    /**
     * Lookups rely on MenuTargetView's equals and hashCode; a missing key yields null, and adding
     * an existing key replaces its value.
     */
    private Map<MenuTargetView, CategoryTargetView> mMap = new HashMap<MenuTargetView, CategoryTargetView>();

    public CategoryTargetView getCategoryTargetView(MenuTargetView key) {
        return mMap.get(key);
    }

    public void addCategoryTargetView(MenuTargetView key, CategoryTargetView value) {
        mMap.put(key, value);
    }

}
