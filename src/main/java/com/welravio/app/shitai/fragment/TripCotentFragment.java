/*
 * A WebViewFragment that fills in its own arguments in its constructor with the URL the
 * ConfigManager singleton holds for FEED_LOCAL_HTML, so it can be created without arguments.
 */
package com.welravio.app.shitai.fragment;

import android.os.Bundle;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.api.ConfigManager;

/**
 * The travel page of a section (flavor travelContent), which its tab makes with no arguments:
 * the config's local page (feed.local.html) in a WebViewFragment.
 */
public class TripCotentFragment extends WebViewFragment {

    public TripCotentFragment() {
        Bundle b = new Bundle();
        b.putString("INTENT_KEY_PARAM", ConfigManager.instance().getUrlById(Constants.FEED_LOCAL_HTML));
        setArguments(b);
    }
}
