/*
 * Exercises WeatherManager_new and WeatherManager through StubServerRule's request queue. Both
 * singletons are released before every test, so a cached answer from one test cannot serve the
 * next. Answer records the listener's callback, and await() polls until a result exists, asserts
 * success and returns the data. When the manager answers at once from its cache, the fields are
 * already set and can be read directly. The tests cover a district's forecast, its indexes, the
 * city list, the update flag, an unknown district and the feed weather cache.
 */
package com.welravio.app.shitai.api;

import static com.welravio.app.shitai.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welravio.app.shitai.bean.weather.CityItem;
import com.welravio.app.shitai.bean.weather.Weather;
import com.welravio.app.shitai.bean.weather.Weather_City;
import com.welravio.app.shitai.bean.weather.Weather_Exponent;
import com.welravio.app.shitai.bean.weather.Weather_new;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The weather calls against the stand-in's weather hosts: a district's forecast, its indexes and
 * the city list (WeatherManager_new), and the feed's mode weather (WeatherManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class WeatherManagerTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Before
    public void fresh() {
        WeatherManager_new.getInstance().release();
        WeatherManager.getInstance().release();
    }

    /**
     * onGetStarted is ignored; only the completion callback is recorded.
     */
    private static class Answer<T> implements GetDataListener<T> {
        GetDataResult result;
        T data;

        @Override
        public void onGetStarted() {
        }

        @Override
        public void onGetCompleted(GetDataResult result, T data) {
            this.result = result;
            this.data = data;
        }

        T await() {
            StubServerRule.await(new StubServerRule.Condition() {
                @Override
                public boolean met() {
                    return result != null;
                }
            });
            // This checks only that the call completed. An unknown district still passes here and
            // reports its failure in the body's status.
            assertTrue(result.isSuccess());
            return data;
        }
    }

    private Weather_new weather(String district, boolean update) {
        Answer<Weather_new> a = new Answer<Weather_new>();
        WeatherManager_new.getInstance().getWeatherData(rule.queue, district, update, a);
        return a.await();
    }

    @Test
    public void aDistrictsWeatherIndexesAndTheCityListComeFromTheStandIn() {
        Weather_new w = weather("溧水区", true);
        assertEquals("success", w.getStatus());
        assertEquals("江苏", w.getData().getProv());
        assertEquals("南京", w.getData().getCity());
        assertEquals("溧水", w.getData().getDistrict());
        // The message of this assertion is the temperature itself, so a failure shows the value.
        assertTrue(w.getData().getTemp_1(), w.getData().getTemp_1().contains("~"));
        assertFalse(w.getData().getDate_1().isEmpty());

        Answer<Weather_Exponent> e = new Answer<Weather_Exponent>();
        WeatherManager_new.getInstance().getWeatherExponent(rule.queue, "溧水", e);
        Weather_Exponent exp = e.await();
        assertEquals("溧水", exp.getData().getDistrict());
        assertEquals("穿衣指数", exp.getData().getItems()[0].getName());
        assertFalse(exp.getData().getItems()[0].getDes().isEmpty());

        Answer<Weather_City> c = new Answer<Weather_City>();
        WeatherManager_new.getInstance().getWeatherCity(rule.queue, c);
        StringBuilder names = new StringBuilder();
        for (CityItem city : c.await().getData()) {
            // Each name gets a trailing space, so contains("溧水 ") cannot match a longer name that
            // only begins with 溧水.
            names.append(city.getDistrict()).append(' ');
        }
        assertTrue(names.toString(), names.toString().contains("溧水 "));
        assertTrue(names.toString(), names.toString().contains("闵行 "));
    }

    @Test
    public void aCachedForecastAnswersAtOnceUntilAnUpdateAsksAgainAndAnUnknownDistrictFails() {
        Weather_new first = weather("高淳", true);
        Answer<Weather_new> cached = new Answer<Weather_new>();
        // With update false the cached forecast comes back at once, as the very same object, even
        // though the district differs. That is why cached.data is read without await.
        WeatherManager_new.getInstance().getWeatherData(rule.queue, "江阴", false, cached);
        assertSame(first, cached.data);

        // With update true, 江阴 is fetched and its own forecast returned.
        assertEquals("江阴", weather("江阴", true).getData().getDistrict());
        Weather_new unknown = weather("火星", true);
        // The failure is in the payload, "failure" with a message naming the district, while
        // GetDataResult still counts as success.
        assertEquals("failure", unknown.getStatus());
        assertEquals("没有该地区: 火星", unknown.getMessage());
    }

    @Test
    public void theFeedsWeatherIsFetchedOnceAndThenServedFromTheCache() {
        Answer<Weather> a = new Answer<Weather>();
        WeatherManager.getInstance().getWeatherData(rule.queue, a);
        Weather weather = a.await();
        assertEquals(5, weather.getContent().getItems().length);

        Answer<Weather> again = new Answer<Weather>();
        WeatherManager.getInstance().getWeatherData(rule.queue, again);
        // The second call is answered synchronously from the cache: again.data is set without any
        // wait and is the same instance.
        assertSame(weather, again.data);
    }
}
