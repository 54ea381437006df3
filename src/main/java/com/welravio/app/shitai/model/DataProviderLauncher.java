/*
 * Singleton that fetches the Launcher data from the feed base address and keeps the most recent
 * result in a field. getLauncher returns that field when it is set and update is false. Otherwise
 * doGetLauncher sends a request whose callback overwrites the field and then notifies the
 * listener.
 */
package com.welravio.app.shitai.model;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.launcher.Launcher;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

public class DataProviderLauncher {
	private static DataProviderLauncher instance;
	/**
	 * Last fetched result. A completion with null data clears it, so the next call fetches again.
	 */
	private Launcher launcher;

	private DataProviderLauncher() {
	}

	public static DataProviderLauncher getInstance() {
		if (instance == null) {
			instance = new DataProviderLauncher();
		}

		return instance;
	}

	public void getLauncher(RequestQueue queue, final DataProviderListener<Launcher> listener) {
		getLauncher(queue, listener, false);
	}

	public void getLauncher(RequestQueue queue, final DataProviderListener<Launcher> listener, boolean update) {
		if (update) {
			doGetLauncher(queue, listener);
		} else {
			if (launcher != null) {
				// The stored launcher is delivered synchronously, without onGetStarted, so the
				// listener must not be null on this path.
				listener.onGetCompleted(new GetDataResult(GetDataResult.SUCCESS), launcher);
			} else {
				doGetLauncher(queue, listener);
			}
		}

	}

	private void doGetLauncher(RequestQueue queue, final DataProviderListener<Launcher> listener) {
		GetJsonData<Launcher> gjd = new GetJsonData<>();
		gjd.setOnGetDataListener(new GetDataListener<Launcher>() {

			@Override
			public void onGetStarted() {
				if (listener != null) {
					listener.onGetStarted();
				}
			}

			@Override
			public void onGetCompleted(GetDataResult result, Launcher data) {
				launcher = data;
				if (listener != null) {
					listener.onGetCompleted(result, data);
				}
			}
		});

		// The request goes to the base address itself; no FeedApi URL builder is applied, unlike
		// the content and summary providers.
		String launcherUrl = ConfigManager.instance().getUrlById("feed.pre.api.url");
		String jsonValue = FeedApi.getLauncherJsonValue();

		switch (Constants.CUR_DEBUG_MODE) {
		case 0:
			gjd.post(queue, launcherUrl, GetJsonData.getPostParam("json", jsonValue), Launcher.class);
			break;
		case 1:
			gjd.get(queue, launcherUrl, Launcher.class);
			break;
			
		default:
			break;
		}
	}

}
