/*
 * Singleton that buffers tracking messages and sends them by HTTP GET to addresses from Config.
 * enqueue adds a message and calls send at once. send drains the whole queue only after Config
 * reports a successful update; until then, messages stay queued for a later call. Each message
 * goes to every real-time or regular address on its own thread, and regular data is retried. If
 * either address list is missing or the user is outside the sampling rate, the queue is discarded.
 * initialize must run first so that Config and the cookie lookup have profile IDs and a context.
 */
package com.alnonia.videotracker.util;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.DataInfo;

import java.util.ArrayList;
import java.util.List;

public class SendQueue {

    private static SendQueue _instance = null;
    private static final int SAMPLING_BASE = 1000;

    private Context _context;
    private String _cookieId = null;
    private String _vdProfileID = null;
    private String _sdProfileID = null;
    private String _targertUrl = null;

    private List<DataInfo> _messageQueue = new ArrayList<>();

    private SendQueue() {
    }

    public static synchronized SendQueue getInstance() {
        if (_instance == null) {

            _instance = new SendQueue();
        }

        return _instance;
    }

    public void initialize(String vdProfileId, String sdProfileId, Context context) {

        _vdProfileID = vdProfileId;
        _sdProfileID = sdProfileId;
        _context = context;
        if (_vdProfileID != null && !_vdProfileID.equals("")) {
            // Removes the "GVD-" prefix and parses the rest as an integer, so "GVD-0042" becomes
            // "42". A non-numeric remainder throws NumberFormatException to the caller.
            String _profileId = Integer.valueOf(vdProfileId.replace("GVD-", "")).toString();
            Config.getInstance().initialize(_profileId, context);
        }
    }

    /**
     *
     * @param isRealTimeData True to send to the real time addresses without retrying,
     *                       or false to send to the other addresses with retries.
     */
    public synchronized void enqueue(String message, Boolean isRealTimeData) {

        // enqueue and send both synchronize on the singleton, so a message added while send is
        // draining waits until the drain finishes.
        DataInfo dataInfo = new DataInfo(message, isRealTimeData);
        _messageQueue.add(dataInfo);

        send();
    }

    public synchronized void send() {
        // If Config has not updated, nothing is sent and the queue keeps growing until a later
        // enqueue or send finds Config ready.
        if (Config.getInstance().getUpdateSucceed()) {
            try {
                List<String> _destinationAddresses = Config.getInstance().getDestinationAddresses();


                List<String> _realdestinationAddresses =
                        Config.getInstance().getRealDestinationAddresses();

                if (_destinationAddresses == null
                        || _destinationAddresses.isEmpty()
                        || _realdestinationAddresses == null
                        || _realdestinationAddresses.isEmpty()
                        || !getIsSelected()) {
                    // Replacing the list drops every buffered message; none are kept for a later
                    // send.
                    _messageQueue = new ArrayList<>();
                    return;
                }

                boolean isNeededSend = _messageQueue.size() > 0;

                while (isNeededSend) {

                    DataInfo dataInfo = _messageQueue.get(0);
                    // Taking from the head keeps arrival order. The flag is recomputed after the
                    // removal, so the loop ends once the last message has been taken.
                    _messageQueue.remove(0);

                    isNeededSend = _messageQueue.size() > 0;

                    final String message = dataInfo.getMessage();
                    final boolean isRealTimeData = dataInfo.isRealTimeData();
                    TrackerLog.i("Info", "发送数据" + message);

                    for (final String serverUrl :
                            isRealTimeData ? _realdestinationAddresses : _destinationAddresses) {
                        try {

                            // One thread per message per address, so three messages to two
                            // addresses start six threads. send returns without waiting for any of
                            // them.
                            Thread thread = new Thread() {
                                public void run() {

                                    int repeatTime = 0;
                                    boolean isSuccess = HttpHelper.httpGet(serverUrl, message);
                                    // Real-time data gets one attempt. Other data gets the first
                                    // try plus up to three retries, at most four requests, and
                                    // stops at the first true from httpGet.
                                    while (!isSuccess && !isRealTimeData && repeatTime < 3) {

                                        isSuccess = HttpHelper.httpGet(serverUrl, message);
                                        repeatTime++;
                                    }

                                }
                            };
                            thread.start();

                        } catch (Exception e) {

                            TrackerLog.e("Error",
                                    "SendQueue.send - Exception occurred while sending: " + e.getMessage(),
                                    e);
                        }
                    }
                }

            } catch (Exception ex) {

                TrackerLog.e("Error",
                        "SendQueue.send - Exception occurred while sending: " + ex.getMessage(), ex);
            }
        }
    }

    // A user is sampled when the code of the cookie id falls below the sampling rate.
    private boolean getIsSelected() {

        // Example: code 123456 gives userCode 456; with a rate of 0.5 the threshold is 500, so
        // this user is selected. A rate of 1 gives a threshold of 1000, which selects every user
        // whose userCode is below 1000.
        int idCode = UniqueIDGenerator.GetCodeOfID(getCookieId());

        int userCode = idCode % SAMPLING_BASE;

        float samplingCode = SAMPLING_BASE * Config.getInstance().getSamplingRate();

        return !(userCode >= samplingCode);
    }

    private String getCookieId() {

        // The cookie ID is fetched from VideoTracker on first use and cached for the singleton's
        // lifetime.
        if (_cookieId == null) {

            VideoTracker tracker =
                    VideoTracker.getInstance(_vdProfileID, _sdProfileID, _context);
            _cookieId = tracker.getCookieID();
        }

        return _cookieId;
    }
}
