/*
 * Runs each fetch path of the model and request layers against the rule's server:
 * DataProviderContent and its cache, DataProviderContent with the server stopped, api.Provider
 * with its status and data callbacks, and API.getSpecialSummary on success and failure. Every
 * answer arrives asynchronously, so each test stores it in a holder (an Answer or a one-element
 * array) and polls with StubServerRule.await until the holder is filled. Network failure is
 * produced by stopping rule.server, and the tests assert the status strings and null data that
 * follow.
 */
package com.welravio.app.shitai.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.Provider;
import com.welravio.app.shitai.base.ProviderListener;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.special.SpecialSummary;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.request.API;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's four ways of fetching from the feed server (data providers over GetJsonData,
 * api.Provider, request.API) against the stand-in server, with the config loaded first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class FeedJobsTest {

    /**
     * Provides the server and its base URL, the request queue handed to providers, and the await
     * polling helper.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Builds the smallest category the content provider is given: a menu id and an item id.
     */
    private static CategoryTargetView category(String menuId, String id) {
        CategoryTargetView item = new CategoryTargetView();
        item.setMenuId(menuId);
        item.setId(id);
        return item;
    }

    /** Collects one provider answer. */
    private static class Answer<T> implements DataProviderListener<T> {
        GetDataResult result;
        T data;
        /**
         * Counts onGetStarted calls. A network fetch gives 1 and a cache hit 0.
         */
        int started;

        @Override
        public void onGetStarted() {
            started++;
        }

        @Override
        public void onGetCompleted(GetDataResult result, T data) {
            this.result = result;
            this.data = data;
        }

        boolean done() {
            // Done once any result is stored; on failure data can still be null.
            return result != null;
        }
    }

    private static void await(final Answer<?> answer) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return answer.done();
            }
        });
    }

    @Test
    public void theConfigPointsTheFeedAtTheServer() {
        // The feed URL must resolve under this server's base URL, since every provider test here
        // depends on reaching it.
        assertTrue(ConfigManager.instance().getUrlById("feed.pre.api.url")
                .startsWith(rule.server.getBaseUrl()));
    }

    @Test
    public void aDataProviderFetchesAPageOfItemsAndThenAnswersFromItsCache() {
        CategoryTargetView local = category("news", "local");
        Answer<Content> first = new Answer<Content>();
        // With the trailing true the call goes to the server. The four-argument call below leaves
        // it out and is expected to be answered from the cache.
        DataProviderContent.getInstance().getContent(rule.queue, first, local, 0, true);
        await(first);
        assertTrue(first.result.isSuccess());
        assertTrue(first.data.getContent().getItems().length > 0);
        assertEquals(1, first.started);

        Answer<Content> again = new Answer<Content>();
        DataProviderContent.getInstance().getContent(rule.queue, again, local, 0);
        // No await is needed: the cached answer is delivered within getContent itself, with no
        // start callback and the very same Content object.
        assertTrue(again.done());
        assertEquals(0, again.started);
        assertTrue(again.data == first.data);
    }

    @Test
    public void aDataProviderReportsANetworkErrorAsAFailureWithNoData() {
        // With the server stopped, the request fails at the network level.
        rule.server.stop();
        Answer<Content> answer = new Answer<Content>();
        DataProviderContent.getInstance().getContent(rule.queue, answer, category("news", "hot"), 0, true);
        await(answer);
        assertFalse(answer.result.isSuccess());
        // A failed fetch gives the listener null data.
        assertNull(answer.data);
    }

    @Test
    public void aProviderReportsSuccessThenTheItemOrANetworkError() {
        final ProviderResult[] result = new ProviderResult[1];
        final Content[] item = new Content[1];
        ProviderListener<Content> listener = new ProviderListener<Content>() {
            @Override
            public void onGetStarted() {
            }

            @Override
            public void onGetCompleted(ProviderResult r) {
                result[0] = r;
            }

            @Override
            public void onDataChanged(Content c) {
                item[0] = c;
            }
        };
        String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
        Provider<Content> provider = new Provider<Content>();
        provider.setOnProvderListener(listener);
        // The body is the JSON the feed takes: terminal android, mode content, menu news, page 0
        // with 15 items.
        provider.get(rule.queue, url, "{\"terminal\":\"android\",\"mode\":\"content\",\"menuId\":\"news\","
                + "\"pageSize\":\"15\",\"currentPage\":\"0\"}", Content.class);
        // Waits on onDataChanged, the item callback. The success status from onGetCompleted is
        // then checked as already stored.
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return item[0] != null;
            }
        });
        assertEquals("success", result[0].getStatus());

        // Cleared so the next await waits for the new request's result, not the earlier success.
        result[0] = null;
        // Set again before reuse, so the second request reports to the same listener.
        provider.setOnProvderListener(listener);
        // Requests a path the server does not serve. This should come back as status failure with
        // message net_error.
        provider.get(rule.queue, rule.server.getBaseUrl() + "/nothing-here", "{}", Content.class);
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return result[0] != null;
            }
        });
        assertEquals("failure", result[0].getStatus());
        assertEquals("net_error", result[0].getMessage());
    }

    @Test
    public void theApiMapsASpecialTopicAndReportsANetworkErrorByItsStatus() {
        final Object[] outcome = new Object[1];
        GetJsonListener<SpecialSummary> listener = new GetJsonListener<SpecialSummary>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(SpecialSummary s) {
                outcome[0] = s;
            }

            @Override
            public void onFailed(ProviderResult result) {
                outcome[0] = result;
            }
        };
        StubServerRule.Condition answered = new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return outcome[0] != null;
            }
        };
        new API().getSpecialSummary("s5001", listener);
        StubServerRule.await(answered);
        // Success delivers a SpecialSummary and failure a ProviderResult. The cast expects the
        // first call to have succeeded.
        SpecialSummary special = (SpecialSummary) outcome[0];
        assertNotNull(special.getContent().getTitle());
        assertFalse(special.getContent().getTags().isEmpty());

        // Reset so the shared condition waits for the second call.
        outcome[0] = null;
        rule.server.stop();
        new API().getSpecialSummary("s5001", listener);
        StubServerRule.await(answered);
        // API puts net_error in the status, whereas Provider above puts it in the message under
        // status failure.
        assertEquals("net_error", ((ProviderResult) outcome[0]).getStatus());
    }
}
