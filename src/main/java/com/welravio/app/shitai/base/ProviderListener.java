/*
 * Callbacks for a Provider request: started, completion result, and parsed data.
 */
package com.welravio.app.shitai.base;

import com.welravio.app.shitai.bean.ProviderResult;

public interface ProviderListener<T> {
	void onGetStarted();

	void onGetCompleted(ProviderResult result);

	void onDataChanged(T item);
}
