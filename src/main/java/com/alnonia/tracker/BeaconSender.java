/*
 * Fans out each beacon to one EventUploader per receiver URL, and creates the uploaders lazily on
 * the first send.
 */
package com.alnonia.tracker;

final class BeaconSender {
    String[] urls = new String[]{
            "http://recv.tracker.example/gs.gif",
            "http://www.tracker-backup.example/recv/gs.gif"
    };

    /**
     * Read only when the uploaders are built, so changing it after the first send has no effect.
     */
    boolean enabled = false;

    private boolean started = false;
    private EventUploader[] senders;

    /**
     * Returns the length of the longest receiver URL, or 0 when the list is empty.
     */
    public final int maxUrlLength() {
        int ml = 0;
        for (String url : urls) {
            if (url.length() > ml) {
                ml = url.length();
            }
        }

        return ml;
    }

    public final void send(String param, long ts) {
        if (!started) {
            senders = new EventUploader[urls.length];
            for (int i = 0; i < senders.length; i++)
                senders[i] = new EventUploader(urls[i], enabled);
            started = true;
        }

        // Every URL's uploader receives the same query and timestamp.
        for (int i = 0; i < urls.length; i++)
            senders[i].enqueue(param, ts);
    }
}
