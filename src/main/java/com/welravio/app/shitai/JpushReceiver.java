/*
 * Receives JPush broadcasts and logs each one with all of its extras. It takes action only when a
 * notification is opened. If the stored "apping" flag is true, the notification's JSON extras
 * choose a detail screen by type and pass it the id and menu id. Otherwise the whole bundle is
 * forwarded to StartActivity, marked as push content. Every other action, including registration
 * and connection changes, is only logged.
 */
package com.welravio.app.shitai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.welravio.app.shitai.activity.SummaryCommodityActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.live.LiveSummaryActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.common.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle walks every extra, so the log shows the full payload whatever the action.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

            // getInt returns 0 when the notification id extra is missing.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.d(Constants.LOG_TAG, "title:"+bundle.getString("title"));
            Log.d(Constants.LOG_TAG, "extras:"+extras);
            // Both an empty string and the empty JSON object "{}" skip navigation entirely.
            if(!TextUtils.isEmpty(extras) && !extras.equals("{}")){
            	// Read through PreferenceUtil with a default of false, so a flag that was never
            	// stored takes the StartActivity branch.
            	boolean isAppRunning = PreferenceUtil.getInstance(context).getBoolean("apping", false);
				if(isAppRunning) {
					Logger.d(PreferenceUtil.getInstance(context).getBoolean("apping"));
					Class<?> targetActivity = null;
					JSONObject jsonObject = null;
					String id = null;
					String type = null;
					String menuId = null;
					// getString throws when a key is missing. For a payload such as
					// {"id":"5","type":"news"}, id and type are set but menuId stays null, so the
					// check below launches nothing.
					try {
						jsonObject = new JSONObject(extras);
						id = jsonObject.getString("id");
						type = jsonObject.getString("type");
						menuId = jsonObject.getString("menuId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(null != jsonObject && null != type && null != id && null != menuId){
						// Types match case-insensitively, so "NEWS" and "news" both open the news
						// screen. Any other type leaves targetActivity null and nothing is
						// started.
						if(type.equalsIgnoreCase("news")){
							targetActivity = SummaryNewsActivity1.class;
						}else if(type.equalsIgnoreCase("photo")){
							targetActivity = SummaryImageActivity.class;
						}else if(type.equalsIgnoreCase("player")){
							targetActivity = LiveSummaryActivity.class;
						}else if(type.equalsIgnoreCase("commodity")){
							targetActivity = SummaryCommodityActivity.class;
						}

						if(null != targetActivity){
							Intent i = new Intent(context, targetActivity);

							// The detail screen receives the content id and menu id under the
							// shared keys from Constants.
							i.putExtra(Constants.INTENT_KEY_PARAM_ID, id);
							i.putExtra(Constants.INTENT_KEY_MENU_ID, menuId);
							// A receiver's context is not an activity, so starting an activity
							// from it requires FLAG_ACTIVITY_NEW_TASK.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					}


				} else {
					Class<?> targetCls = StartActivity.class;
					Intent i = new Intent(context, targetCls);
					// StartActivity gets every original push extra unchanged, plus
					// INTENT_KEY_PUSH_FLAG set to true.
					i.putExtras(bundle);
					i.putExtra(Constants.INTENT_KEY_PUSH_FLAG, true);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Reads false when the connection extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Notification id and connection state use their own typed getters. Every other key is
        // read with getString, so a non-string value is logged as null.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
            	sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
