/*
 * Holds the tracker's shared settings and the codeless tracking rules, reached through the
 * Singleton holder. fetchConfig downloads a JSON array of rules for clientId on a background
 * thread. parseConfigs turns each entry into a Configuration2 and fills configs and targets side
 * by side. The raw array is written to a local file when it differs from cachedConfig.
 * CodelessOverlay matches views against targets, and trackMatchedEvent sends the configured events
 * for a matched view; the nested UrlRule helpers build query strings and order URLs.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class ConfigManager2
{
    
    /**
     * Parallel to targets: targets[i] is the target of configs[i], and parseConfigs replaces both
     * together.
     */
    private Configuration2[] configs;
    Target[] targets;
    
    String clientId;
    /**
     * The array most recently downloaded by fetchConfig; it is written from the fetch thread.
     */
    JSONArray remoteConfig;
    
    /**
     * Compared with each download to decide whether the file must be rewritten; no code here
     * assigns it.
     */
    JSONArray cachedConfig;
    
    /**
     * Does nothing until clientId is set. The request runs on a new thread, so the caller returns
     * at once and configs and targets change later.
     */
    void fetchConfig()
    {
        if (clientId != null)
        {
            new Thread()
            {
                @Override
                public final void run() {
                    int i = 0;
                    // Up to 12 attempts: a failed request or an unparsable body waits 5 seconds
                    // and tries again, while a success leaves the loop after the save step.
                    while (i != 12) {
                        i++;
                        try {
                            final URL url = new URL(configHost + "/js/Clients/" + clientId + "/ubcfg.json");
                            final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                            // The char literal widens to the int 10000, a connect timeout in
                            // milliseconds.
                            conn.setConnectTimeout('\u2710');
                            final InputStream inStream = conn.getInputStream();
                            remoteConfig = new JSONArray(ConfigManager2.readStream(inStream));
                            // parseConfigs swallows its own errors, so a body that is a JSON array
                            // but holds bad entries still counts as a success and is not retried.
                            ConfigManager2.this.parseConfigs(remoteConfig);
                        }
                        catch (Exception e) {
                            try {
                                Thread.sleep(5000L);
                                continue;
                            }
                            catch (InterruptedException ex) {
                                continue;
                            }
                        }
                        try {
                            if (remoteConfig != new JSONArray()) {
                                // A null cache compares as an empty string, so the first download
                                // is always written.
                                final String cached = (cachedConfig == null) ? "" : cachedConfig.toString();
                                final String remote = remoteConfig.toString();
                                if (!remote.equals(cached)) {
                                    // Mode 0 opens the file privately and overwrites any earlier
                                    // contents.
                                    final FileOutputStream fos = application.openFileOutput("gsubcfg.json", 0);
                                    fos.write(remoteConfig.toString().getBytes());
                                    fos.close();
                                }
                            }
                        }
                        catch (Exception localException1) {}
                        break;
                    }
                }
            }
            .start();
        }
    }
    
    /**
     * Joins the lines of the stream with no separators, so line breaks are dropped. On a read
     * error it returns the text read so far, which may be empty. The stream is not closed here.
     */
    static String readStream(InputStream is) {
        final StringBuilder jsonString = new StringBuilder();
        try {
            final InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            final BufferedReader reader = new BufferedReader(isr);
            for (String temp = reader.readLine(); temp != null; temp = reader.readLine()) {
                jsonString.append(temp);
            }
        }
        catch (Exception localException) {}
        return jsonString.toString();
    }
    
    /**
     * Key/value parameters: SessionTokenFetcher reads the gs_token entry, and buildQueryString
     * strips the gs_ keys from this same object.
     */
    JSONObject params = new JSONObject();
    /**
     * Set by SessionTokenFetcher; while it is null, CodelessOverlay refuses gestures.
     */
    String sessionToken;
    String configHost = "http://static.gridsumdissector.com";
    String protocol = "http:";
    String host = "//wd3.gridsumdissector.com";
    String tokenPath = "/api/v3/qrcode/tokens/";
    
    Application application;
    
    /**
     * Replaces the host used to build the rule download URL, then starts a new download.
     */
    void setConfigUrl(String cfgurl) {
        configHost = cfgurl;
        fetchConfig();
    }

    // 将params中的参数拼装为get参数列表
    
    String buildQueryString() {
        // filtered is the same object as params, so the removals below are permanent; after this
        // call SessionTokenFetcher can no longer read gs_token from params.
        final JSONObject filtered = params;
        if (!filtered.isNull("gs_token")) {
            filtered.remove("gs_token");
        }
        if (!filtered.isNull("gs_host")) {
            filtered.remove("gs_host");
        }
        if (!filtered.isNull("gs_protocol")) {
            filtered.remove("gs_protocol");
        }
        if (!filtered.isNull("gs_cfgurl")) {
            filtered.remove("gs_cfgurl");
        }
        final StringBuilder sb = new StringBuilder();
        try {
            int index = 0;
            final Iterator<String> it = filtered.keys();
            while (it.hasNext()) {
                ++index;
                final String key = it.next();
                final String value = Uri.encode(filtered.getString(key));
                // Comparing the running count with the key count finds the last pair, which gets
                // no trailing ampersand; for example, a and b with the values "x y" and "1" give
                // a=x%20y&b=1, in the order keys() yields them.
                if (index == filtered.length()) {
                    sb.append(key).append("=").append(value);
                }
                else {
                    sb.append(key).append("=").append(value).append("&");
                }
            }
        }
        catch (Exception ex) {}
        return sb.toString();
    }

    // 分别填充动作追踪配置和目标配置

    void parseConfigs(JSONArray cfgs) {
        // Fills temporary arrays and assigns both fields only after every entry has parsed, so any
        // failure leaves the previous configs and targets in place.
        try {
            final Configuration2[] tmpConfigs = new Configuration2[cfgs.length()];
            final Target[] tmpTargets = new Target[cfgs.length()];
            for (int i = 0; i < cfgs.length(); ++i) {
                tmpConfigs[i] = new Configuration2(cfgs.getJSONObject(i));
                // An entry without userBehaviorCondition leaves condition null; dereferencing it
                // throws here, and the whole batch is dropped.
                tmpTargets[i] = tmpConfigs[i].condition.target;
            }
            configs = tmpConfigs;
            targets = tmpTargets;
        }
        catch (Exception localException) {}
    }

    /**
     * Uses only the first config whose target signature equals the element's signature, then sends
     * one event per action, passing its custom properties as string pairs. If configs is still
     * null or a needed field is missing, the exception is swallowed and nothing further is sent.
     */
    void trackMatchedEvent(final Activity activity, final ViewElement tgEl) {
        try {
            Action[] evtActions = null;
            for (final Configuration2 cfg : configs) {
                if (cfg.condition.target.getSignature().equals(tgEl.getSignature())) {
                    evtActions = cfg.actions;
                    break;
                }
            }
            if (evtActions != null) {
                for (final Action evtAction : evtActions) {
                    final EventAction evt = evtAction.action;
                    final ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
                    if (evt.customProperties != null) {
                        for (final CustomProperty prop : evt.customProperties) {
                            props.add(new Pair<String, String>(prop.key, prop.value));
                        }
                    }
                    AlnoniaWebDissector.getInstance().trackEvent(activity, evt.category, evt.name, evt.description, 0, props);
                }
            }
        }
        catch (Exception localException) {}
    }

    /**
     * Holder class: the instance is created when Singleton is first used.
     */
    static final class Singleton
    {
        static final ConfigManager2 instance;

        static {
            instance = new ConfigManager2();
        }
    }

    /**
     * One rule: a condition naming the target view, plus the actions to run when that view
     * matches. Either field stays null when its key is absent.
     */
    final class Configuration2
    {
        BehaviorCondition condition;
        Action[] actions;

        Configuration2(final JSONObject config) throws Exception {
            if (!config.isNull("userBehaviorCondition")) {
                condition = new BehaviorCondition(config.getJSONObject("userBehaviorCondition"));
            }
            if (!config.isNull("actions")) {
                final JSONArray ary = config.getJSONArray("actions");
                final Action[] ds = new Action[ary.length()];
                for (int i = 0; i < ary.length(); ++i) {
                    ds[i] = new Action(ary.getJSONObject(i));
                }
                actions = ds;
            }
        }
    }

    final class BehaviorCondition
    {
        Target target;

        /**
         * Only target is kept. The URL rule, event type and environment type are read and
         * discarded, so a wrongly typed value in one of them still throws and fails the rule.
         */
        BehaviorCondition(final JSONObject bc) throws Exception {
            if (!bc.isNull("urlMatchRule")) {
                new UrlRule(bc.getJSONObject("urlMatchRule"));
            }
            if (!bc.isNull("target")) {
                target = new Target(bc.getJSONObject("target"));
            }
            if (!bc.isNull("eventType")) {
                bc.getInt("eventType");
            }
            if (!bc.isNull("environmentType")) {
                bc.getInt("environmentType");
            }
        }
    }

    /**
     * Target view described by the rule file; its signature must be built the same way as
     * ViewElement's for matching to work.
     */
    final class Target
    {
        private String path;
        private String tagName;
        private String text;
        private String index;

        Target(final JSONObject tg) throws Exception {
            if (!tg.isNull("targetCategory")) {
                tg.getString("targetCategory");
            }
            if (!tg.isNull("targetPath")) {
                path = tg.getString("targetPath");
            }
            if (!tg.isNull("targetTagName")) {
                tagName = tg.getString("targetTagName");
            }
            if (!tg.isNull("targetText")) {
                text = tg.getString("targetText");
            }
            if (!tg.isNull("targetIndex")) {
                index = tg.getString("targetIndex");
            }
        }

        /**
         * Concatenates path, tag name, text and index with no separators, skipping null or empty
         * parts; for example, path A{1}>B, tag B, empty text and index 2 give A{1}>BB2.
         */
        final String getSignature() {
            String signature = "";
            if (path != null && !path.equals("")) {
                signature = signature + path;
            }
            if (tagName != null && !tagName.equals("")) {
                signature += tagName;
            }
            if (text != null && !text.equals("")) {
                signature += text;
            }
            if (index != null && !index.equals("")) {
                signature += index;
            }
            return signature;
        }
    }

    /**
     * actionType is read and dropped; only the event options are kept, and action stays null when
     * actionOption is absent.
     */
    final class Action
    {
        EventAction action;

        Action(final JSONObject action) throws Exception {
            if (!action.isNull("actionType")) {
                action.getInt("actionType");
            }
            if (!action.isNull("actionOption")) {
                this.action = new EventAction(action.getJSONObject("actionOption"));
            }
        }
    }

    /**
     * Event fields passed on to trackEvent; a missing key leaves its field null.
     */
    final class EventAction
    {
        String category;
        String name;
        String description;
        CustomProperty[] customProperties;

        EventAction(final JSONObject evtAction) throws Exception {
            if (!evtAction.isNull("eventCategory")) {
                category = evtAction.getString("eventCategory");
            }
            if (!evtAction.isNull("eventName")) {
                name = evtAction.getString("eventName");
            }
            if (!evtAction.isNull("eventDescription")) {
                description = evtAction.getString("eventDescription");
            }
            if (!evtAction.isNull("customParam")) {
                final JSONArray ary = evtAction.getJSONArray("customParam");
                final CustomProperty[] props = new CustomProperty[ary.length()];
                for (int i = 0; i < ary.length(); ++i) {
                    props[i] = new CustomProperty(ary.getJSONObject(i));
                }
                customProperties = props;
            }
        }
    }

    final class CustomProperty
    {
        String key;
        String value;

        /**
         * The value comes from the customText field of a nested object; a value that is not an
         * object throws and fails the whole rule.
         */
        CustomProperty(final JSONObject prop) throws Exception {
            if (!prop.isNull("key")) {
                key = prop.getString("key");
            }
            if (!prop.isNull("value") && !prop.getJSONObject("value").isNull("customText")) {
                value = prop.getJSONObject("value").getString("customText");
            }
        }
    }

    static final class UrlRule
    {
        /**
         * Reads the match fields without storing them, so the only effect is to check that they
         * have the expected types.
         */
        UrlRule(final JSONObject ur) throws Exception {
            if (!ur.isNull("matchPattern")) {
                ur.getString("matchPattern");
            }
            if (!ur.isNull("matchType")) {
                ur.getInt("matchType");
            }
            if (!ur.isNull("matchWithoutQueryString")) {
                ur.getInt("matchWithoutQueryString");
            }
        }

        /**
         * Produces "&key=value" for each pair with a non-empty value, encoding only the value, so
         * the result starts with an ampersand; the pairs (a, "1") and (b, "") give &a=1.
         */
        public static String encodeParams(final ArrayList<Pair<String, String>> keyValues) {
            final StringBuilder sb = new StringBuilder();
            for (final Pair<String, String> kv : keyValues) {
                if (kv.second != null && kv.second.length() != 0) {
                    sb.append("&");
                    sb.append(kv.first);
                    sb.append("=");
                    sb.append(Uri.encode(kv.second));
                }
            }
            return sb.toString();
        }

        /**
         * Builds one URL holding the order header and all product lines joined by "||". When that
         * URL is longer than 1980 minus detailLen, it returns one URL per product instead, each
         * repeating the full header. With detailLen 200 the limit is 1780 characters.
         */
        public static ArrayList<String> buildOrderUrls(final AlnoniaOrder order, final String content, final int detailLen) {
            final StringBuilder baseUrl = new StringBuilder();
            baseUrl.append(content);
            appendOrderHeader(baseUrl, order);
            final StringBuilder detailUrl = new StringBuilder();
            int index = 0;
            for (final AlnoniaProduct product : order.products) {
                if (index++ > 0) {
                    detailUrl.append("||");
                }
                appendProductLine(detailUrl, product, order);
            }
            // The product text is encoded as a whole, so its "::", ",," and "||" separators are
            // encoded too.
            baseUrl.append(Uri.encode(detailUrl.toString()));
            ArrayList<String> urls;
            if (baseUrl.toString().length() > 1980 - detailLen) {
                urls = new ArrayList<String>();
                for (final AlnoniaProduct product2 : order.products) {
                    final StringBuilder oneUrl = new StringBuilder();
                    oneUrl.append(content);
                    appendOrderHeader(oneUrl, order);
                    final StringBuilder oneDetailUrl = new StringBuilder();
                    appendProductLine(oneDetailUrl, product2, order);
                    oneUrl.append(Uri.encode(oneDetailUrl.toString()));
                    urls.add(oneUrl.toString());
                }
            }
            else {
                urls = new ArrayList<String>();
                urls.add(baseUrl.toString());
            }
            return urls;
        }

        UrlRule() {}

        /**
         * Appends order id, total, quantity, currency and any custom properties, and ends with an
         * open gsproducts key that the caller fills with product text. A total of zero or less is
         * replaced by the sum of quantity times unit price; one item of quantity 2 at 3.5 gives
         * 7.0.
         */
        private static void appendOrderHeader(final StringBuilder baseUrl, final AlnoniaOrder order) {
            baseUrl.append("&gsorderid=");
            baseUrl.append(Uri.encode(order.orderId));
            baseUrl.append("&gstotal=");
            if (order.total > 0.0) {
                baseUrl.append(order.total + "");
            }
            else {
                double total = 0.0;
                for (final AlnoniaProduct product : order.products) {
                    total += product.quantity * product.unitPrice;
                }
                baseUrl.append(String.valueOf(total));
            }
            baseUrl.append("&gsquan=");
            baseUrl.append(order.getQuantity());
            baseUrl.append("&gscur=");
            baseUrl.append(order.currency);
            if (order.customProperties != null && order.customProperties.size() > 0) {
                baseUrl.append("&ecp=");
                baseUrl.append(joinPairs(order.customProperties, ";", ":", true));
            }
            baseUrl.append("&gsproducts=");
        }

        /**
         * Writes fields as name::value pairs separated by ",,", without encoding; name, SKU and
         * category appear only when non-empty.
         */
        private static void appendProductLine(final StringBuilder orderBuilder, final AlnoniaProduct product, final AlnoniaOrder order) {
            orderBuilder.append("orderid::");
            orderBuilder.append(order.orderId);
            if (product.productName != null && product.productName.length() != 0) {
                orderBuilder.append(",,name::");
                orderBuilder.append(product.productName);
            }
            if (product.sku != null && product.sku.length() != 0) {
                orderBuilder.append(",,sku::");
                orderBuilder.append(product.sku);
            }
            // Stops after the SKU only when both quantity and unit price are negative; otherwise
            // it writes quantity, unit price, their product and the currency.
            if (!(product.quantity >= 0 || product.unitPrice >= 0.0)) {
                return;
            }
            orderBuilder.append(",,quantity::");
            orderBuilder.append(product.quantity);
            orderBuilder.append(",,unitPrice::");
            orderBuilder.append(product.unitPrice);
            orderBuilder.append(",,price::");
            orderBuilder.append(product.unitPrice * product.quantity);
            if (product.category != null && product.category.length() != 0) {
                orderBuilder.append(",,category::");
                orderBuilder.append(product.category);
            }
            orderBuilder.append(",,currency::");
            orderBuilder.append(product.currency);
            if (product.customProperties != null && product.customProperties.size() > 0) {
                orderBuilder.append(",,procp::");
                orderBuilder.append(joinPairs(product.customProperties, ",", ":", false));
            }
        }

        /**
         * Joins pairs as key, separator, value, with itemSeparator between items, and optionally
         * encodes both key and value; the pairs (a, 1) and (b, 2) with ";" and ":" give a:1;b:2.
         */
        private static String joinPairs(final ArrayList<Pair<String, String>> pairs, final String itemSeparator, final String separator, final boolean isUrlEncode) {
            final StringBuilder sb = new StringBuilder();
            int index = 0;
            for (final Pair<String, String> kv : pairs) {
                if (index++ > 0) {
                    sb.append(itemSeparator);
                }
                if (isUrlEncode) {
                    sb.append(Uri.encode(kv.first));
                    sb.append(separator);
                    sb.append(Uri.encode(kv.second));
                }
                else {
                    sb.append(kv.first);
                    sb.append(separator);
                    sb.append(kv.second);
                }
            }
            return sb.toString();
        }
    }
}
