/*
 * Fetches the weather from the feed API and keeps the first successful result in memory; later
 * calls answer from that copy without a request. Because the cache is set only when a reply
 * arrives, calls made before the first reply each send their own request. release drops both the
 * singleton and the cached data, so the next call fetches again.
 */
package com.welravio.app.shitai.api;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.bean.weather.Weather;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

public class WeatherManager {

    private static WeatherManager mWeatherManager;
    private Weather weatherData;
    private WeatherManager() {

    }

    public static WeatherManager getInstance() {
        if (mWeatherManager == null)
            mWeatherManager = new WeatherManager();

        return mWeatherManager;
    }

    public void getWeatherData(RequestQueue queue, final GetDataListener<Weather> listener) {
        // When the data is cached, the listener is called at once on the caller's thread.
        // onGetStarted is skipped and the queue is not used.
        if (weatherData != null){
            // 天气数据只获取第一次
            GetDataResult result = new GetDataResult(GetDataResult.SUCCESS);
            listener.onGetCompleted(result, weatherData);
            return;
        }
        GetJsonData<Weather> gd = new GetJsonData<Weather>();
        gd.setOnGetDataListener(new GetDataListener<Weather>() {

            @Override
            public void onGetStarted() {

            }

            @Override
            public void onGetCompleted(GetDataResult result, Weather data) {
                // On failure nothing is cached, so the next call retries; the caller's listener is
                // still told.
                if (result.isSuccess()) {

                    weatherData = data;

                }
                listener.onGetCompleted(result, data);
            }
        });
        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");
        gd.post(queue, url,
                GetJsonData.getPostParam("json",
                        FeedApi.getWeatherJsonValue()),
                Weather.class);
    }

    public void release() {
        // After release, getInstance creates a new, empty manager.
        mWeatherManager = null;
        weatherData = null;
    }

}
