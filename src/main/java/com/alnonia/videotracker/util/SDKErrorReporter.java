/*
 * Limits diagnostic reports by time. A singleton keeps the profile IDs and context set by
 * initialize, and Report posts a message only when more than six hours have passed since the last
 * stored report time. That time is kept both in a static field and in CookieStore under a key
 * built from the two profile IDs, so the limit holds across restarts. MakeDecision computes a code
 * from the stored time and Report switches on it. Report does nothing until initialize has run.
 */
package com.alnonia.videotracker.util;

import android.content.Context;

import com.alnonia.videotracker.core.BrowserOSInfoProvider;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.store.CookieStore;

import java.util.Date;

public class SDKErrorReporter {

    /**
     * Prefix placed at the start of every report payload.
     */
    private static String _sdkVersion = "[VD Tracker Android 2.0.0.0]";
    /**
     * The videotracker.reportUrl system property overrides the default URL, and it is read once
     * when the class loads.
     */
    private static String _reportUrl = System.getProperty("videotracker.reportUrl", "http://diag.vdtracker.example/");
    /**
     * Interval in hours; the checks convert it to milliseconds, 6 * 3600 * 1000 = 21,600,000.
     */
    private static int _minReportInterval = 6;
    /**
     * While this is negative, MakeDecision reads the stored time from CookieStore; once it is
     * non-negative, only the cached value is used.
     */
    private static long _lastReportTime = -1;
    protected static String _profileKey = null;
    
    private Context _context;
    private String _vdProfileID = null;
    private String _sdProfileID = null;
    private boolean _isInitialized = false;
    private static SDKErrorReporter _instantce = null;
    
    public static synchronized SDKErrorReporter getInstance() {
        
        if(_instantce == null) {
            
            _instantce = new SDKErrorReporter();
        }
        
        return _instantce;
    }
    private SDKErrorReporter(){    
    }
    
    public void initialize(String vdProfileId, String sdProfileId, Context context) {
        
        _vdProfileID = vdProfileId;
        _sdProfileID = sdProfileId;
        _context = context;
        
        // Key format "vd--sd", so "GVD-12" and "SD-3" give "GVD-12--SD-3". It selects the
        // CookieStore that holds the report time.
        _profileKey = _vdProfileID + "--" + _sdProfileID;
        _isInitialized = true;
    }

    public void Report(String content) {

        if(_isInitialized) {
            
            try {
                
                int decision = MakeDecision();
                
                switch (decision) {
                
                    case -1: // First time report.
                        
                        // The first call only records and stores the time and sends nothing, so the
                        // earliest report waits a full interval.
                        _lastReportTime = new Date().getTime();
                        saveReportTime(_lastReportTime);
                        break;
                        
                    case 1:  // Stored time is invalid; reset it so that the next call reports.
                        
                        Date saveDate = new Date();
                        // Backdating by exactly the interval makes the next check find the elapsed
                        // time above six hours once at least one more millisecond has passed, so
                        // that call reports.
                        saveDate.setTime(saveDate.getTime() - _minReportInterval * 3600 * 1000);
                        _lastReportTime = saveDate.getTime();
                        
                        saveReportTime(_lastReportTime);
                        break;
                    case 0:  // Report.
                        
                        // The payload is the version prefix, then the OS name in brackets, then
                        // the caller's content, joined by spaces.
                        String sendData = _sdkVersion + " [" + BrowserOSInfoProvider.getOSName() + "] " + content;
                        // The POST result is ignored, so the time is stored whether or not the
                        // send succeeded, and the next report waits a full interval.
                        HttpHelper.httpPost(_reportUrl, sendData);
                        
                        _lastReportTime = new Date().getTime();
                        saveReportTime(_lastReportTime);
                        break;
                        
                    case 2:  // Do nothing.
                        return;
                }
                
            } catch (Exception e) {
                
                // Exceptions are logged and swallowed. One example is a NumberFormatException from
                // Long.valueOf when the stored time is not numeric.
                TrackerLog.e("Error", "SDKErrorReporter.Report - Report bug failed. " + e.getMessage(), e);
            }
        }
    }

    /**
     * Reads storage only while the cached time is negative. A value found in storage is cached
     * before it is checked, so later calls skip CookieStore.
     */
    private int MakeDecision() {
        
        int returnCode = 0;
        
        Date now = new Date();
        
        if(_lastReportTime < 0) {
            
            String lastReportTimeObject;

            lastReportTimeObject = CookieStore.getInstance(_profileKey, _context).
                                   getValue("_GVD_TRACKER_LastReportTimeKey");

            if(lastReportTimeObject == null || lastReportTimeObject.equals("")) {
                
                returnCode = -1; // First time report.
            } else {
                
                long lastReportTime = Long.valueOf(lastReportTimeObject);
                _lastReportTime = lastReportTime;
      
                if(lastReportTime < 0) {

                    returnCode = 1;  // Stored time is invalid.
                } else {
                    
                    long interval = now.getTime() - lastReportTime;
                    // With the last report at T, a check at T+7h gives 25,200,000 > 21,600,000 ms
                    // and reports; a check at T+5h waits.
                    if(interval > _minReportInterval * 3600 * 1000) {
                        
                        returnCode = 0; // Report.
                    } else {
                        
                        returnCode = 2; // Do nothing.
                    }
                }
            }
        } else {
            
            long interval = now.getTime() - _lastReportTime;
            if(interval > _minReportInterval * 3600 * 1000) {
                
                returnCode = 0; // Report.
            } else {
                
                returnCode = 2; // Do nothing.
            }
        }
        
        return returnCode;
   }

    private void saveReportTime(long saveDate) {
    	
        // The time is stored as decimal text, which MakeDecision parses back with Long.valueOf.
        CookieStore.getInstance(_profileKey, _context).addOrSetValue("_GVD_TRACKER_LastReportTimeKey", String.valueOf(saveDate));
    }
    
}
