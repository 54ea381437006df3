/*
 * Loads the credit rules from the feed API once at init, keys them by action type, and reports
 * user actions to the server so the logged-in user earns credit. init builds the map and the queue
 * and sends the rule request; the response fills the map later. sendAction looks up the rule,
 * applies the once-per-day gate kept in preferences, and posts the action. On a successful post,
 * the listener set through setCreditAnimaListner receives the credit amount. Until the rule
 * response has arrived, sendAction does nothing.
 */
package com.welravio.app.shitai.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.bean.credit.Credit;
import com.welravio.app.shitai.bean.credit.CreditItem;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CreditManager {

    /**
     * Lazily created singleton; release clears it, and getInstance has no locking.
     */
    private static CreditManager mCreditManager;
    private RequestQueue mQueue;
    /**
     * Maps action type to rule. It is null before init and after release, and is filled only when
     * the rule request succeeds. If two items share an action type, the later one replaces the
     * earlier.
     */
    private Map<String, CreditItem> mCreditMap;

    /**
     * A single listener for every action, read when each server reply arrives, so the context set
     * most recently gets the animation. It holds that context until it is replaced.
     */
    private CreditAnimListener animListener;

    /**
     * A context that implements CreditAnimListener shows the credit gained; any other (the
     * screens that share through ShareCommon) gets no animation.
     */
    public void setCreditAnimaListner(Context context) {
        this.animListener = context instanceof CreditAnimListener ? (CreditAnimListener) context : null;
    }

    private CreditManager() {
    }

    public static CreditManager getInstance() {
        if (mCreditManager == null)
            mCreditManager = new CreditManager();

        return mCreditManager;
    }

    public void release() {
        // A later getInstance builds a fresh, empty instance, and init must run on it again; until
        // then sendAction returns at the map check.
        mQueue = null;
        mCreditMap = null;
        mCreditManager = null;
    }

    public void init() {
        // The map is created before the request is sent so the callback has somewhere to put the
        // rules. Calling init again replaces the map and the queue and requests the rules again.
        mCreditMap = new HashMap<String, CreditItem>();
        mQueue = Volley.newRequestQueue(MyApplication.getInstance());
        getCreditData(mQueue);
    }

    private void getCreditData(RequestQueue queue) {
        GetJsonData<Credit> gd = new GetJsonData<Credit>();
        gd.setOnGetDataListener(new GetDataListener<Credit>() {

            @Override
            public void onGetStarted() {

            }

            @Override
            public void onGetCompleted(GetDataResult result, Credit data) {
                // On failure the map stays empty and nothing retries, so every sendAction returns
                // early until init is called again.
                if (result.isSuccess()) {
                    initCreditMap(data);
                }
            }
        });
        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");
        gd.post(queue, url,
                GetJsonData.getPostParam("json",
                        FeedApi.getCreditJsonValue()),
                Credit.class);
    }


    private void initCreditMap(Credit data) {
        if (data.getContent() == null) {
            MyLog.e("init Credit Map error");
            return;
        }
        CreditItem[] items = data.getContent().getItems();
        // Later items overwrite earlier ones with the same action type.
        for (CreditItem item : items) {
            mCreditMap.put(item.getActionType(), item);
        }
    }

    /**
     * send action
     * @param actionType
     * @param context
     */
    public void sendAction(final String actionType, final Context context) {
        // When the user is not logged in, the action is ignored entirely.
        boolean isLogin = PreferenceUtil.getInstance(context).getBoolean("preference_key_is_login");
        if (isLogin) {
            MyLog.d("Send Action, type=" + actionType);
            // Covers both init not having been called and the rule response not having arrived or
            // having failed.
            if (mCreditMap == null || mCreditMap.size() == 0) {
                // if not find the CreditMap, just return
                return;
            }
            CreditItem item = mCreditMap.get(actionType);
            if (item == null) {
                MyLog.e("Credit not find this type..." + actionType);
                return;
            }
            // Rules not marked for the server go to showToast, and no request is made.
            if (item.isToServer()) {
                if (item.getType().equals("onceByDay")) {
                    // 本功能每天只能获得一次积分
                    PreferenceUtil util = PreferenceUtil.getInstance(context);

                    // For a onceByDay rule with action type A, the key is the local yyyy/MM/dd
                    // string with A appended. After the local date changes the key differs, so A
                    // can earn credit again.
                    String key = getDateString() + actionType;
                    boolean isActioned = util.getBoolean(key);
                    if (!isActioned) {
                        // send action to server
                        sendActionToServer(item, context);
                    }
                } else {
                    sendActionToServer(item, context);
                }
            } else {
                showToast(item, context);
            }
        }
    }

    /**
     * Posts on the queue created in init, not on one passed by the caller.
     */
    private void sendActionToServer(final CreditItem item, final Context context) {
        GetJsonData<ResultBean> gd = new GetJsonData<ResultBean>();
        gd.setOnGetDataListener(new GetDataListener<ResultBean>() {

            @Override
            public void onGetStarted() {

            }

            @Override
            public void onGetCompleted(GetDataResult result, ResultBean data) {
                if (result.isSuccess()) {
                    // 成功
                    if (item.getType().equals("onceByDay")) {
                        //保存标记
                        PreferenceUtil util = PreferenceUtil.getInstance(context);
                        // The daily flag is written only after a successful reply. A failed send
                        // leaves the day open for another try, and two sends made before the first
                        // reply both go out.
                        String key = getDateString() + item.getActionType();
                        util.setBoolean(key, true);
                    }
                    if (animListener != null) {
                        animListener.loadCreditAnim(item.getAddCount());
                    } else if (Constants.APP_TYPE != 4 && Constants.APP_TYPE == 6) {
                    }
                }
            }
        });

        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");

        // The member id is read from preferences at send time, so it follows the user who is
        // logged in now.
        String memberId = PreferenceUtil.getInstance(context).getString("preference_user_id");

        gd.post(mQueue, url,
                GetJsonData.getPostParam("json",
                        FeedApi.getCreditActionJsonValue(item, memberId)),
                ResultBean.class);

    }

    private void showToast(CreditItem item, Context context) {
    }

    private String getDateString() {
        // The date is formatted in the device's default time zone, so the once-per-day window
        // turns over at local midnight.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
        Date date = new Date();
        String newDate = dateformat.format(date);
        return newDate;
    }

    /**
     * Implemented by a screen's context to show the amount of credit gained.
     */
    public interface CreditAnimListener {

        public void loadCreditAnim(int addCount);
    }
}
