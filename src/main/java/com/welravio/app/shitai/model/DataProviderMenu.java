/*
 * Singleton that fetches the Menu and keeps the last result in a field. Later calls are served
 * from that field until update is requested or finsh resets it. doGetMenu posts or gets from the
 * feed base address, depending on Constants.CUR_DEBUG_MODE. It stores the response before
 * forwarding it to the caller's listener.
 */
package com.welravio.app.shitai.model;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.menu.Menu;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

public class DataProviderMenu {
    private static DataProviderMenu instance;
    /**
     * Last fetched menu, set to whatever the completion callback receives, including null, in
     * which case the next non-update call fetches again.
     */
    private Menu menu;

    private DataProviderMenu() {
    }

    public static DataProviderMenu getInstance() {
        if (instance == null) {
            instance = new DataProviderMenu();
        }

        return instance;
    }

    public void getMenu(RequestQueue queue, final DataProviderListener<Menu> listener) {
        getMenu(queue, listener, false);
    }

    public void getMenu(RequestQueue queue, final DataProviderListener<Menu> listener, boolean update) {
        if (update) {
            doGetMenu(queue, listener);
        } else {
            // The stored menu is delivered synchronously, without onGetStarted, so the listener
            // must not be null here.
            if (menu != null) {
                listener.onGetCompleted(new GetDataResult(GetDataResult.SUCCESS), menu);
            } else {
                doGetMenu(queue, listener);
            }
        }
    }

    private void doGetMenu(RequestQueue queue, final DataProviderListener<Menu> listener) {
        GetJsonData<Menu> gjd = new GetJsonData<>();
        gjd.setOnGetDataListener(new GetDataListener<Menu>() {

            @Override
            public void onGetStarted() {
                if (listener != null) {
                    listener.onGetStarted();
                }
            }

            @Override
            public void onGetCompleted(GetDataResult result, Menu data) {
                menu = data;
                if (listener != null) {
                    listener.onGetCompleted(result, data);
                }
            }
        });

        String menuUrl = ConfigManager.instance().getUrlById("feed.pre.api.url");
        String jsonValue = FeedApi.getMenuJsonValue();

        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                gjd.post(queue, menuUrl, GetJsonData.getPostParam("json", jsonValue), Menu.class);
                break;
            case 1:
                gjd.get(queue, menuUrl, Menu.class);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the stored menu and the singleton reference, so the next getInstance builds a fresh
     * provider. A request still in flight writes its result into the old object, not the new one.
     */
    public void finsh() {
        menu = null;
        instance = null;
    }

}
