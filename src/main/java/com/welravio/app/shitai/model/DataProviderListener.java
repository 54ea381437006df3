/*
 * Marker interface that gives data providers GetDataListener's start and completion callbacks.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.net.GetDataListener;

public interface DataProviderListener<T> extends GetDataListener<T> {
}
