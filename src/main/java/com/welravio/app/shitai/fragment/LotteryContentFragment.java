package com.welravio.app.shitai.fragment;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.net.GetJsonData;
import com.welravio.app.shitai.ui.ContentItemLottery;

/**
 * Loads the same list as the parent, but posts a JSON body to a configured feed URL instead of
 * calling the data provider. It reuses the parent's listeners, page counters and result handling,
 * and every row uses the lottery view whatever its template id.
 */
public class LotteryContentFragment extends ListContentFragment {

    @Override
    public void getAllData(boolean isRefleshByUser) {
        // Cleared so that paging can resume after an earlier failure, as in the parent.
        errorFlag = false;
        GetJsonData<Content> getJsonData = new GetJsonData<>();
        getJsonData.setOnGetDataListener(getAllListener());

        String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
        String userId = PreferenceUtil.getInstance(MyApplication.getInstance()).getString("preference_user_id");
        // Unlike the parent, mParams is read without a null check, so it must be set before this
        // call.
        String json = FeedApi.getMyContentByMode(mParams.getId(), 0, userId);

        getJsonData.post(mQueue, url, GetJsonData.getPostParam("json", json), Content.class);
    }

    @Override
    public void getMoreData() {
        if (!isGetingMoreFlag) {
            // The same one-request guard as the parent. getMoreListener clears it when the reply
            // arrives.
            isGetingMoreFlag = !isGetingMoreFlag;

            GetJsonData<Content> getJsonData = new GetJsonData<>();
            getJsonData.setOnGetDataListener(getMoreListener());

            String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
            String userId = PreferenceUtil.getInstance(MyApplication.getInstance()).getString("preference_user_id");
            // Asks for the page after the one last stored, for example page 2 after page 1.
            String json = FeedApi.getMyContentByMode(mParams.getId(), mCurPage + 1, userId);

            getJsonData.post(mQueue, url, GetJsonData.getPostParam("json", json), Content.class);
        }
    }

    @Override
    public Class<? extends BaseViewGroup<ContentItem>> getViewClass(String viewType) {
        // The template id is ignored, so every row uses the lottery view.
        Class<? extends BaseViewGroup<ContentItem>> viewClass = ContentItemLottery.class;
        return viewClass;

    }
}
