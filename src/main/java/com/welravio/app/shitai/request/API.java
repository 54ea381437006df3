/*
 * Builds and sends the app's feed, polling, publishing and account requests. Each method asks
 * FeedApi or AccountApi for a JSON body, wraps it in a one-entry form map under the key "json",
 * and hands it to the shared OkHttpManager with a result class for parsing. The parsed result
 * reaches the caller's GetJsonListener. Calls that act for a signed-in user use postAsynWithHeader
 * and add an Authorization header holding the token stored in preferences under
 * "preference_users_token". Anonymous calls use postAsyn without it.
 */
package com.welravio.app.shitai.request;

import android.content.Context;

import com.welravio.app.shitai.api.AccountApi;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.AccountParamBean;
import com.welravio.app.shitai.bean.BaseBean;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.channel.Channel;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.bean.publish.PublishResult;
import com.welravio.app.shitai.bean.special.SpecialSummary;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class API {
    private Context context;
    /**
     * Endpoint used by most calls, read from ConfigManager once per instance under the id
     * "feed.pre.api.url".
     */
    private String baseUrl = ConfigManager.instance().getUrlById("feed.pre.api.url");
    /**
     * Every call on this instance goes through this OkHttpManager singleton.
     */
    private OkHttpManager okHttpManager = OkHttpManager.getInstance();

    /**
     * Builds a mutable single-entry map. Requests use it both for the "json" form field and for
     * the Authorization header. For example, getPostParam("json", v) gives {json=v}.
     */
    public static Map<String, String> getPostParam(String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    /**
     * 分类栏目 左侧视频栏目
     */
    public void getVideoCateData(final MenuTargetView item, final GetJsonListener listener) {
        // This is the only feed call that posts to a per-category URL derived from baseUrl and the
        // menu id. The others post to baseUrl itself.
        String url = FeedApi.getCategoryUrl(baseUrl, item.getParams().getId());
        String jsonValue = FeedApi.getCategoryJsonValue(item.getParams().getId());
        okHttpManager.postAsyn(url, getPostParam("json", jsonValue), listener, Category.class);
    }

    /**
     * @param menuId    栏目的id值
     * @param summaryId 每条item的id值
     */
    public void getVodSummary(final String menuId, final String summaryId, final GetJsonListener listener) {
        // The third argument is null here, so this is the plain summary request. getPollingSummary
        // builds the same body.
        String jsonValue = FeedApi.getSummaryJsonValue(menuId, summaryId, null);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, Summary.class);
    }

    /**
     * 直播频道数据
     */
    public void getLiveCate(final GetJsonListener listener) {
        // The fixed category key "livecategory" selects live channels. The response parses as
        // Category, not Channel.
        String jsonValue = FeedApi.getLiveCateJsonValue("livecategory");
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, Category.class);
    }

    /**
     * 直播频道数据
     */
    public void getLiveChannel(final String mode, final GetJsonListener listener) {
        //需要解析 channel
        String jsonValue = FeedApi.getLiveChannelJsonValue(mode);
        // The mode string goes straight into the JSON body. The result parses as Channel.
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, Channel.class);
    }

    /**
     * @param menuId    栏目的id值
     * @param summaryId 每条item的id值
     * @param id        父级id值  在评论回复的时候使用
     * @param content   评论回复的时候使用的内容
     */
    public void sendCommend(final String menuId, final String summaryId, final String id, final String content, final GetJsonListener listener) {
        // The body carries the parent id for replies along with the content. The trailing argument
        // is passed as null. The call needs a login token and parses the reply as Summary.
        String jsonValue = FeedApi.getSendFollowJsonValue(menuId, summaryId, id, content, null);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", jsonValue),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
        listener, Summary.class);
    }

    /**
     * @param menuId    栏目的id值
     * @param summaryId 每条item的id值
     * @param id        父级id值  在评论回复的时候使用
     * @param flag      true为收藏  false为取消收藏
     */
    public void sendFavorite(final String menuId, final String summaryId, final String id, final boolean flag, final GetJsonListener listener) {
        // The flag chooses between favoriting (true) and unfavoriting (false) inside the JSON
        // body. The endpoint is the same either way.
        String jsonValue = FeedApi.getSendFavoriteJsonValue(menuId, summaryId, id, flag);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", jsonValue),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener, Summary.class);
    }

    public void sendPraise(final String summaryId, final String id, final GetJsonListener listener) {
        // Unlike sendFavorite, this takes no menu id. The response only needs the BaseBean shape.
        String jsonValue = FeedApi.getSendPraiseJsonValue(summaryId, id);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", jsonValue),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")
                ), listener, BaseBean.class);
    }

    /**
     *
     * @param menuId 栏目的id值
     * @param summaryId 投票主题的id
     * @param listener
     */
    public void getPollingSummary(final String menuId, final String summaryId, final GetJsonListener listener) {
        String jsonValue = FeedApi.getSummaryJsonValue(menuId, summaryId, null);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, Summary.class);
    }

    /**
     *
     * @param id 投票主题的id
     * @param keyword 搜索关键字
     * @param listener
     */
    public void searchPollingItem(final String id,final String keyword,final GetJsonListener listener) {
        // The keyword narrows the items under polling topic id. No login token is sent.
        String jsonValue = FeedApi.getPollingSearchItemJsonValue(id,keyword);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, Summary.class);
    }
    public void getPollingRank( final String id,final GetJsonListener listener) {
        // Fetches the ranking for a polling topic. The second body argument is null.
        String jsonValue = FeedApi.getPollingRankSummaryJsonValue(id,null);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, Summary.class);
    }

    /**
     * 投票
     * @param id 投票主题的id值
     * @param pollingItemId 选项的id值
     * @param memberId 用户id
     * @param deviceId 设备id
     * @param listener
     */
    public void sendPolling(final String id, final String pollingItemId, final String memberId, final String deviceId, final GetJsonListener listener) {
        // This sends the same body as sendPolling_visitor. The only difference is the
        // Authorization header, which identifies the signed-in voter.
        String jsonValue = FeedApi.getSendPollingJsonValue(id, pollingItemId, memberId, deviceId);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", jsonValue),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener, ResultBean.class);
    }

    //投票游客
    public void sendPolling_visitor(final String id, final String pollingItemId, final String memberId, final String deviceId, final GetJsonListener listener) {
        // This is the guest variant. It builds the identical vote body but posts without a token.
        // The memberId and deviceId inside the body are all that identify the voter.
        String jsonValue = FeedApi.getSendPollingJsonValue(id, pollingItemId, memberId, deviceId);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, ResultBean.class);
    }


    /**
     * @param targetView 选项的投票内容
     * @param listener
     */
    public void getPollingItemSummary(final ContentTargetView targetView, final GetJsonListener listener) {
        // The whole ContentTargetView is turned into the request body, so which fields end up sent
        // is decided inside FeedApi.
        String jsonValue = FeedApi.getPollinItemSummaryJsonValue(targetView);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, Summary.class);
    }

    /**
     * 专题数据
     */
    public void getSpecialSummary(final String id, final GetJsonListener listener) {
        String jsonValue = FeedApi.getSpecialSummaryJsonValue(id);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), listener, SpecialSummary.class);
    }


    /**
     * @param id       menuID
     * @param fromFlag 用来控制标记点击统计的弹窗的来源
     */
    public void sendWebClickCount(final String id, final String fromFlag) {
        String jsonValue = FeedApi.getWebClickCountJsonValue(id, fromFlag);
        // This is fire-and-forget. The listener's three callbacks are empty, so the caller never
        // learns whether the click count was recorded.
        okHttpManager.postAsyn(baseUrl, getPostParam("json", jsonValue), new GetJsonListener<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseBean s) {

            }

            @Override
            public void onFailed(ProviderResult providerResult) {

            }
        }, BaseBean.class);
    }
    /**
     *  searchType  搜索类型
     *  keyword  搜索关键字
     *  curPage  当前页
     * */
    public void getSearchAllData(final String keyword, final String searchType, final String searchDate, final String curPage, final GetJsonListener listener) {
        // The paging and search filters are passed as strings. The response parses as Content.
        String value = FeedApi.getSearchAllJsonValue(keyword, searchType, searchDate, curPage);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", value), listener, Content.class);
    }

    /**
     * 发布内容
     */
    public void publishData(final String menuId, final String cateId, final String memberId, final String content,
                            final String[] images, final String[] videos, final String type,final GetJsonListener listener) {
        // The image and video arrays are passed through as given to FeedApi. The type string
        // distinguishes the kind of post. The result parses as PublishResult.
        String value = FeedApi.getPublishJsonValue(menuId, cateId, memberId, content, images, videos, type);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", value),
        getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
        listener, PublishResult.class);
    }
    /**
     * 更新用户信息
     */
    public void updateInfo(final String id,
                           final String nickname, final String pwd, final String avatar,final GetJsonListener listener) {
        // Only id, nickname, password and avatar are filled. Every other field is sent as null.
        String value = AccountApi.getUpdateAllJsonValue(id,
                nickname, pwd, null,
                null, avatar, null,
                null, null);
        // This is the only call in the class that posts to AccountApi's register URL instead of
        // baseUrl.
        okHttpManager.postAsynWithHeader(AccountApi.getRegisterUrl(),
                getPostParam("json", value),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener,
                AccountParamBean.class);
    }

    /**
     * 曝光回复接口
     */

    public void sendExposeComment(final String menuId, final String replayId, final String memeberId,
                                  final String memberParentId, final String content,final GetJsonListener listener) {
        // Builds a reply to an exposure post. replayId names the post and memberParentId names the
        // member being replied to.
        String value = FeedApi.getSendPostFollowJsonValue(
                menuId, replayId, memeberId, memberParentId, content);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", value),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener, Summary.class);
    }
    /**
     * 曝光点赞接口
     */
    public void sendExposeLike(final String menuId, final String id, final String memeberId,final GetJsonListener listener) {
        // Likes an exposure post. This needs the login token and parses the reply as Summary.
        String value = FeedApi.getExposeLikeJsonValue(menuId, id, memeberId);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", value),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener, Summary.class);
    }
    /**
     *删除曝光
     */
    public void deleteExpose(final String menuId, final String id, final String memeberId,final GetJsonListener listener) {
        // Deletes an exposure post. Only the BaseBean status is parsed from the reply.
        String value = FeedApi.getDeleteExoposeJsonValue(menuId, id, memeberId);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", value),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener, BaseBean.class);
    }
    /**
     * 用户举报
     */
    public void report(final String menuId, final String id, final String memeberId, final String reportReason,final GetJsonListener listener) {
        // Reports are posted without an Authorization header, so the member id in the body is the
        // only identity sent.
        String value = FeedApi.getReportJsonValue(menuId, id, memeberId, reportReason);
        okHttpManager.postAsyn(baseUrl, getPostParam("json", value), listener, BaseBean.class);
    }
    /**
     * 删除收藏
     */
    public void deleteFavorite(final String menuId, final String id, final String memeberId,final GetJsonListener listener) {
        // Removes a favorite by menu, item and member id. This needs the login token.
        String value = FeedApi.getdeleteFavoritJsonValue(menuId, id, memeberId);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", value),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener, BaseBean.class);
    }
    /**
     * 取消关注
     */
    public void deleteFollow(final String menuId, final String id, final String contentId, final String memeberId,final GetJsonListener listener) {
        // Removes a follow. contentId is included alongside id so the server can locate the
        // followed content.
        String value = FeedApi.getdeleteFollowJsonValue(menuId, id, contentId, memeberId);
        okHttpManager.postAsynWithHeader(baseUrl, getPostParam("json", value),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener,
                BaseBean.class);
    }
    /**
     * 获取我的内容
     */
    public void getMyContent(final String menuId, final String memberId, final String mode, final int curPage, final GetJsonListener listener) {
        // curPage is an int here, unlike getSearchAllData, which passes the page as a string. The
        // response parses as Content.
        String value = FeedApi.getMyContentJsonValue(menuId, memberId, mode, curPage);
        okHttpManager.postAsynWithHeader(baseUrl,
                getPostParam("json", value),
                getPostParam("Authorization", PreferenceUtil.getInstance(context).getString("preference_users_token")),
                listener,
                Content.class);
    }
}
