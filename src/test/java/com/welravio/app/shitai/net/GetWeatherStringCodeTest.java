/*
 * Checks the weather code lookup against the stub server's data set, through the Volley queue of a
 * Robolectric-hosted app. Each test calls lookUp, which starts GetWeatherStringCode on the shared
 * queue, waits until its listener has stored a result, and gives back the result and the code it
 * received. A known province, city and district must yield the district's code from the data set,
 * while a district missing from its city's list must fail with no data.
 */
package com.welravio.app.shitai.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The weather code lookup on the stand-in's code list host: province, then city, then district.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class GetWeatherStringCodeTest {

    /**
     * Made fresh for each test in setUp and stopped in tearDown, so no dispatcher threads carry
     * over to the next test.
     */
    private RequestQueue queue;

    @Before
    public void setUp() {
        // Starts the stub server on the first call, or reuses it, before any request is made, so
        // the lookup has a host to answer it.
        HostedApplication.server();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the queue's cache and network dispatchers, which would otherwise outlive the test.
        queue.stop();
    }

    private Object[] lookUp(String province, String city, String district) {
        // Slot 0 receives the GetDataResult and slot 1 the code. An array is used because the
        // anonymous listener can only write through a final reference.
        final Object[] answer = new Object[2];
        GetWeatherStringCode<String> code = new GetWeatherStringCode<String>();
        code.setOnGetDataListener(new GetDataListener<String>() {
            @Override
            public void onGetStarted() {
            }

            @Override
            public void onGetCompleted(GetDataResult result, String data) {
                answer[0] = result;
                answer[1] = data;
            }
        });
        // The answer arrives asynchronously, so it is read only after the wait below.
        code.getCode(queue, province, city, district);
        // The condition holds once onGetCompleted has run, whether or not the lookup succeeded, so
        // a failed lookup also ends the wait.
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return answer[0] != null;
            }
        });
        return answer;
    }

    @Test
    public void theLookupWalksProvinceCityAndDistrictToTheDistrictsCode() {
        // The city is named with its 市 suffix and the district with its 区 suffix. The second
        // lookup below shows that a different province resolves to its own code in the same way.
        Object[] answer = lookUp("江苏", "南京市", "溧水区");
        assertTrue(((GetDataResult) answer[0]).isSuccess());
        assertEquals("190102", answer[1]);
        assertEquals("020102", lookUp("上海", "上海市", "闵行区")[1]);
    }

    @Test
    public void aDistrictNotInItsCitysListFails() {
        // 溧水 is looked up under 无锡 without its suffix. The lookup must report failure and deliver
        // null, not a code from another city.
        Object[] answer = lookUp("江苏", "无锡", "溧水");
        assertFalse(((GetDataResult) answer[0]).isSuccess());
        assertNull(answer[1]);
    }
}
