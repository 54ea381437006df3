/*
 * Builds one tracking command per ad id from playlist tags and fires its URL lists when matching
 * milestones arrive in the ID3 stream. onUnknownTag fills mCommands, onID3DataStream finds the
 * command by id or by segment sequence, track marks each milestone as sent, and send queues one
 * request per URL on the single worker. Every public method locks this object, so the tag and ID3
 * callbacks and start and stop never interleave. start must run first: before it and after stop,
 * milestones are still marked as sent but no request is queued.
 */
package com.garlavo.media.core;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tracking of ads stitched into an HLS stream, DoubleClick style. Playlist tags the engine does
 * not know announce the tracking URLs of an ad from a segment on, in HLS attribute-list form:
 * <pre>#EXT-X-AD-TRACKING:AD-ID=12,EVENT=impression,URL="http://host/track?a=1"</pre>
 * Timed ID3 metadata in the stream then reports the ad's milestones as text of the same form,
 * for example "AD-ID=12,EVENT=firstQuartile". Each milestone's URLs are requested once, on a
 * worker thread; start fires impression and creativeView with it.
 */
public class DoubleClickManager implements NeuPlayer.OnDoubleClickManagerListener {
    public static final String TAG = "DoubleClickManager";

    public static final String TRACKING_TAG = "#EXT-X-AD-TRACKING:";

    private static final int TIMEOUT_MS = 10000;

    /**
     * Keyed by ad id in order of first announcement; the fallback search in onID3DataStream relies
     * on that order to break ties.
     */
    private final Map<Long, DataType.DoubleClickCMD> mCommands = new LinkedHashMap<>();
    /**
     * A single worker, so tracking requests run one at a time in the order queued; null before
     * start and after stop.
     */
    private ExecutorService mExecutor = null;

    public synchronized void start() {
        // A second start keeps the running worker; a start after stop makes a new one.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Drops every announced ad; requests already queued still run.
     */
    public synchronized void stop() {
        mCommands.clear();
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    @Override
    public synchronized void onUnknownTag(DataType.UnKnownTag tags) {
        if (tags == null) {
            return;
        }
        for (String tag : tags.tags) {
            if (tag == null || !tag.startsWith(TRACKING_TAG)) {
                continue;
            }
            Map<String, String> attributes = parseAttributes(tag.substring(TRACKING_TAG.length()));
            long adId = Util.String2long(attributes.get("AD-ID"));
            String url = attributes.get("URL");
            List<String> urls;
            if (adId < 0 || url == null || url.length() == 0) {
                continue;
            }
            DataType.DoubleClickCMD command = mCommands.get(adId);
            // The command is created by the first tag of an ad and keeps that tag's sequenceIndex;
            // later tags for the same ad only add URLs.
            if (command == null) {
                command = new DataType.DoubleClickCMD();
                command.adID = adId;
                command.sequenceIndex = tags.sequenceIndex;
                mCommands.put(adId, command);
            }
            // An EVENT naming no known milestone yields null and the URL is ignored, though the
            // command stays created; a URL already in the list is not added twice.
            urls = urlsOf(command, attributes.get("EVENT"));
            if (urls != null && !urls.contains(url)) {
                urls.add(url);
            }
        }
    }

    @Override
    public synchronized void onID3DataStream(byte[] data, int length, long sequence) {
        // The printable text of the payload is parsed as attributes; without an EVENT key nothing
        // happens.
        Map<String, String> attributes = parseAttributes(textOf(data, length));
        String event = firstWord(attributes.get("EVENT"));
        if (event == null) {
            return;
        }
        // An AD-ID that is missing, not a number or of an ad never announced leads to the sequence
        // search below.
        long adId = Util.String2long(firstWord(attributes.get("AD-ID")));
        DataType.DoubleClickCMD command = adId >= 0 ? mCommands.get(adId) : null;
        if (command == null) {
            // Without an id the milestone belongs to the latest ad announced at or before the
            // segment that carries it.
            for (DataType.DoubleClickCMD c : mCommands.values()) {
                // Example: with ads announced at segments 10 and 20, a milestone at 25 picks the
                // ad at 20, one at 15 the ad at 10, and one at 5 none, so it is dropped. Because
                // of >=, an ad with the same sequence that comes later in the map replaces the
                // current pick.
                if (c.sequenceIndex <= sequence
                        && (command == null || c.sequenceIndex >= command.sequenceIndex)) {
                    command = c;
                }
            }
        }
        if (command != null) {
            track(command, event.toLowerCase(Locale.US));
        }
    }

    /**
     * The flags make each milestone fire at most once per command, and a repeated or unknown event
     * does nothing; the impression and creativeView lists fire only with start.
     */
    private void track(DataType.DoubleClickCMD command, String event) {
        if ("start".equals(event) && !command.isStartSend) {
            command.isStartSend = true;
            send(command.impression);
            send(command.creativeView);
            send(command.start);
        } else if ("firstquartile".equals(event) && !command.isFirstQuartileSend) {
            command.isFirstQuartileSend = true;
            send(command.firstQuartile);
        } else if ("midpoint".equals(event) && !command.isMidPointSend) {
            command.isMidPointSend = true;
            send(command.midpoint);
        } else if ("thirdquartile".equals(event) && !command.isThirdQSend) {
            command.isThirdQSend = true;
            send(command.thirdQuartile);
        } else if ("complete".equals(event) && !command.isCompleteSend) {
            command.isCompleteSend = true;
            send(command.complete);
        }
    }

    /**
     * Each URL becomes its own task, and the request runs on the worker rather than under this
     * object's lock.
     */
    private void send(List<String> urls) {
        final ExecutorService executor = mExecutor;
        if (executor == null) {
            return;
        }
        for (final String url : urls) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        // getResponseCode makes the request; connecting and reading may each take
                        // up to TIMEOUT_MS, and a failure is logged and not retried.
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(TIMEOUT_MS);
                        connection.setReadTimeout(TIMEOUT_MS);
                        NLog.d(TAG, "Tracking " + url + ": " + connection.getResponseCode());
                    } catch (Exception e) {
                        NLog.e(TAG, "Tracking " + url + " failed: " + e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }
    }

    private static List<String> urlsOf(DataType.DoubleClickCMD command, String event) {
        if (event == null) {
            return null;
        }
        // Matching ignores case, so impression, Impression and IMPRESSION pick the same list.
        switch (event.toLowerCase(Locale.US)) {
            case "impression":
                return command.impression;
            case "creativeview":
                return command.creativeView;
            case "start":
                return command.start;
            case "firstquartile":
                return command.firstQuartile;
            case "midpoint":
                return command.midpoint;
            case "thirdquartile":
                return command.thirdQuartile;
            case "complete":
                return command.complete;
            default:
                return null;
        }
    }

    /**
     * The printable ASCII of an ID3 payload; frame headers and sizes fall away as separators.
     */
    private static String textOf(byte[] data, int length) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // length is cut to the array, and each byte outside 0x20..0x7e becomes a space, which
        // parseAttributes then trims and firstWord splits on.
        for (int i = 0; i < Math.min(length, data.length); i++) {
            int c = data[i] & 0xff;
            builder.append(c >= 0x20 && c < 0x7f ? (char) c : ' ');
        }
        return builder.toString();
    }

    /**
     * ID3 text goes on after a value, so only its first word counts.
     */
    private static String firstWord(String value) {
        // Example: a value of firstQuartile followed by spaces and more frame text gives
        // firstQuartile; an empty value gives null.
        return value != null && value.length() > 0 ? value.split("\\s+")[0] : null;
    }

    /**
     * Parses "KEY=value,KEY2=\"quoted, value\"" into upper-case keys; quotes protect commas.
     */
    static Map<String, String> parseAttributes(String text) {
        Map<String, String> attributes = new LinkedHashMap<>();
        List<String> items = new ArrayList<>();
        StringBuilder item = new StringBuilder();
        boolean quoted = false;
        // Quote marks toggle the quoted state and are dropped, so URL="a,b" yields the single item
        // URL=a,b.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                items.add(item.toString());
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        // The last item has no trailing comma, so it is added after the loop; empty text yields
        // one empty item and an empty map.
        items.add(item.toString());
        for (String s : items) {
            int index = s.indexOf('=');
            // Items with no '=' or with '=' first are skipped; a later duplicate key replaces the
            // earlier value.
            if (index > 0) {
                String key = s.substring(0, index).trim();
                // ID3 text may carry other words before the first key.
                int space = key.lastIndexOf(' ');
                if (space >= 0) {
                    key = key.substring(space + 1);
                }
                attributes.put(key.toUpperCase(Locale.US), s.substring(index + 1).trim());
            }
        }
        return attributes;
    }
}
