/*
 * Holds a single process-wide controller for a music notification: a RemoteViews built from the
 * music_notification layout, the system NotificationManager and a playing flag. getInstance
 * creates it lazily under a class lock, and its constructor goes through
 * MyApplication.getInstance, so it can only be built after the application's onCreate has run.
 * Notifications are posted and cancelled under the id Constants.APP_TYPE, and release drops the
 * views, the manager and the singleton so the next getInstance builds a new one.
 */
package com.welravio.app.shitai;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificationInstance {
    private Context mContext;
    private static NotificationInstance instance = null;
    private NotificationManager manager;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews mRemoteViews;
    private boolean mIsPlaying = false;

    /**
     * The outer check skips the lock once the object exists; the inner one stops two threads that
     * both saw null from each building one. The context passed on later calls is ignored, and
     * setContent replaces it.
     */
    public static NotificationInstance getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationInstance.class) {
                if (instance == null)
                    instance = new NotificationInstance(context);
            }
        }
        return instance;
    }

    private NotificationInstance(Context context) {
        mContext = context;
        manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mRemoteViews = new RemoteViews(MyApplication.getInstance().getPackageName(), R.layout.music_notification);
    }

    public void setContent(Context context) {
        mContext = context;
    }

    public boolean getState() {
        return mIsPlaying;
    }

    public void setToPlay() {
    }

    public void setToPause() {
    }

    /**
     * Does nothing while mBuilder is null; otherwise cancels the notification with id
     * Constants.APP_TYPE and marks playback as stopped.
     */
    public void cancelNotification() {
        if (manager != null) {
            if (mBuilder != null) {
                manager.cancel(Constants.APP_TYPE);
                mIsPlaying = false;
            }
        }

    }

    public void showCustomView(String musicName) {
    }

    /**
     * Changes only the title text in the shared RemoteViews; the screen shows it once a builder
     * exists and the notification is posted again under the same id.
     */
    public void translateChannel(String newChannelName){
        // Turn instance to the newChannelName.
            mRemoteViews.setTextViewText(R.id.title_music_name, newChannelName);
            if (manager != null && mBuilder != null) {
                manager.notify(Constants.APP_TYPE, mBuilder.build());
            }
    }

    public void release() {
        if (manager != null) {
            if (mBuilder != null) {
                manager.cancel(Constants.APP_TYPE);
                mBuilder = null;
                manager = null;
            }
        }
        if (mRemoteViews != null) {
            mRemoteViews = null;
        }
        // Clearing instance means a later getInstance creates a new object with its own manager
        // and views rather than returning this emptied one.
        instance = null;
    }

}
