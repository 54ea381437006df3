/*
 * Fetches weather forecasts, weather indices and the area list as JSON through a Volley request
 * queue, and keeps the last successful result of each in memory so that repeat calls answer at
 * once. Each fetch first checks its cached field. On a hit it calls the listener synchronously
 * with a SUCCESS result. Otherwise it builds a GetJsonData request whose callback stores the data
 * only on success and then passes the result to the caller's listener. The shared instance comes
 * from getInstance(), release() drops both that instance and the cached data, and a separate
 * helper reads a bundled asset file into a string.
 */
package com.welravio.app.shitai.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.bean.weather.Weather_City;
import com.welravio.app.shitai.bean.weather.Weather_Exponent;
import com.welravio.app.shitai.bean.weather.Weather_new;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class WeatherManager_new
{
    /**
     * Created lazily by getInstance(); release() sets it back to null, so the next getInstance()
     * builds a fresh manager with empty caches.
     */
    private static WeatherManager_new mWeatherManager;

    private Weather_new weatherData ;

    /**
     * The cached index and the district it was fetched for are written together in the success
     * callback, so a cache hit needs a stored index and a matching district.
     */
    private Weather_Exponent weatherExponent ;
    private String exponentDistrict;
    private Weather_City wCity;

    private WeatherManager_new()
    {
    }

    public static WeatherManager_new getInstance()
    {
        if (null == mWeatherManager)
        {
            mWeatherManager = new WeatherManager_new();
        }

        return mWeatherManager;
    }

    public void getWeatherData(RequestQueue queue,
                               final String district, Boolean update, final GetDataListener<Weather_new> listener)
    {

        // The forecast cache does not record the district: a cached forecast is returned for any
        // district unless update is true, so a caller switching district must pass update as true.
        if (weatherData != null && !update)
        {
            GetDataResult result = new GetDataResult(GetDataResult.SUCCESS);
            listener.onGetCompleted(result, weatherData);
            return;
        }

        GetJsonData<Weather_new> jsonData = new GetJsonData<Weather_new>();
        jsonData.setOnGetDataListener(new GetDataListener<Weather_new>()
        {
            @Override
            public void onGetStarted()
            {

            }

            @Override
            public void onGetCompleted(GetDataResult result, Weather_new data)
            {
                // Failed requests do not update the cache, but the caller's listener is still told.
                if (result.isSuccess())
                {
                    weatherData = data;
                }
                listener.onGetCompleted(result, data);
            }
        });

        String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
        url ="http://api.36wu.com/Weather/GetMoreWeather";
        // The district is URL-encoded so that spaces and non-ASCII names survive in the query
        // string.
        url += "?district=" + URLEncoder.encode(district)+"&authkey=YOUR_AUTH_KEY";

        jsonData.get(queue, url,Weather_new.class);
    }

    public void getWeatherExponent(RequestQueue queue,
                                   final String district, final GetDataListener<Weather_Exponent> listener)
    {

        // Unlike getWeatherData there is no update flag: once cached, the index is returned for
        // the same district until release() clears it.
        if (weatherExponent != null && district.equals(exponentDistrict))
        {
            GetDataResult result = new GetDataResult(GetDataResult.SUCCESS);
            listener.onGetCompleted(result, weatherExponent);
            return;
        }

        GetJsonData<Weather_Exponent> jsonData = new GetJsonData<Weather_Exponent>();
        jsonData.setOnGetDataListener(new GetDataListener<Weather_Exponent>()
        {
            @Override
            public void onGetStarted()
            {

            }

            @Override
            public void onGetCompleted(GetDataResult result, Weather_Exponent data)
            {
                if (result.isSuccess())
                {
                    weatherExponent = data;
                    exponentDistrict = district;
                }
                listener.onGetCompleted(result, data);
            }
        });

        String url = "http://api.36wu.com/Weather/GetWeatherIndex";
        url+="?district=" + URLEncoder.encode(district)+"&authkey=YOUR_AUTH_KEY";

        jsonData.get(queue, url, Weather_Exponent.class);
    }


    public void getWeatherCity(RequestQueue queue, final GetDataListener<Weather_City> listener)
    {
        // The area list takes no parameters, so once it has loaded it is served from memory until
        // release() is called.
        if (wCity != null)
        {
            GetDataResult result = new GetDataResult(GetDataResult.SUCCESS);
            listener.onGetCompleted(result, wCity);
            return;
        }

        GetJsonData<Weather_City> jsonData = new GetJsonData<Weather_City>();
        jsonData.setOnGetDataListener(new GetDataListener<Weather_City>()
        {
            @Override
            public void onGetStarted()
            {

            }

            @Override
            public void onGetCompleted(GetDataResult result,Weather_City data)
            {
                if (result.isSuccess())
                {
                    wCity = data;
                }
                listener.onGetCompleted(result, data);
            }
        });

        String url = "http://api.36wu.com/Weather/GetAreaList?authkey=YOUR_AUTH_KEY";

        jsonData.get(queue, url, Weather_City.class);
    }

    /**
     * Reads the whole asset at path and decodes it with the platform default charset; it returns
     * null when the asset cannot be opened or read, so callers must check for null.
     */
    public String getWeatherCity(Context context, String path)
    {
        String infos = null;
        try
        {
            // bytes are collected first so multi-byte characters are not split at buffer boundaries
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            final InputStream inputStream = context.getAssets().open(path);
            final byte[] buf = new byte[1024];
            int len = 0;
            try
            {
                while ((len = inputStream.read(buf)) != -1)
                {
                    outStream.write(buf, 0, len);
                }
                inputStream.close();
                infos = new String(outStream.toByteArray());
            } catch (IOException exp)
            {
                exp.printStackTrace();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * exponentDistrict is left set here, but the index cache still misses afterwards because
     * weatherExponent is null.
     */
    public void release()
    {
        mWeatherManager = null;
        weatherData = null;
        weatherExponent = null;
        wCity=null;
    }
}
