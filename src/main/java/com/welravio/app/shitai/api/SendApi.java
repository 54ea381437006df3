/*
 * Static helpers, each posting one write action to the feed API: unfollowing, local-city posts,
 * following users, signatures, paike items and help posts. Every method follows the same steps. It
 * creates a GetJsonData typed to the expected reply, attaches the caller's listener, looks up the
 * feed URL from ConfigManager, has FeedApi build the JSON payload, and posts it as the form field
 * json on the caller's queue. Results reach the caller only through the listener. The methods
 * return nothing and keep no state between calls.
 */
package com.welravio.app.shitai.api;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetJsonData;

public class SendApi {
    /**
     * post 帖子 关注
     *
     * @param queue
     * @param listener
     * @param memberId 当前用户ID
     * @param contentId 帖子ID
     * @param type    帖子类型
     */
    public static void deletePostFollow(RequestQueue queue, GetDataListener<Summary> listener, String memberId,
                              String contentId, String type) {
        // The reply is parsed as Summary. FeedApi's builder is given null as its fourth argument,
        // so only member, content id and type go into the payload.
        GetJsonData<Summary> pd = new GetJsonData<Summary>();
        pd.setOnGetDataListener(listener);
        // The URL is looked up again on every call, so a change in ConfigManager applies to the
        // next request.
        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");

        String jsonValue = FeedApi.getdeleteFollowJsonValue(memberId, contentId, type,null);
        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                Summary.class);
    }

    /**
     * post 本地资讯
     *
     * @param queue
     * @param listener
     * @param cityId
     * @param memberId
     * @param content
     * @param images
     */
    public static void addPostLocalCityData(RequestQueue queue, GetDataListener<Summary> listener, String cityId, String memberId, String content, String images[]) {
        // City, member, content and images go to FeedApi unchanged, and the reply is parsed as
        // Summary.
        GetJsonData<Summary> pd = new GetJsonData<Summary>();
        pd.setOnGetDataListener(listener);
        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");

        String jsonValue = FeedApi.getAddPostLocalJsonValue(cityId, memberId, content, images);
        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                Summary.class);
    }

    /**
     * post 编辑当地资讯帖子
     *
     * @param queue
     * @param listener
     * @param cityId
     * @param memberId
     * @param postId
     * @param content
     * @param images
     */
    public static void updatePostLocalCityData(RequestQueue queue, GetDataListener<Summary> listener, String postId, String cityId, String memberId, String content, String images[]) {
        // postId comes first here, before cityId, both in this signature and in the builder call;
        // callers must pass arguments in that order.
        GetJsonData<Summary> pd = new GetJsonData<Summary>();
        pd.setOnGetDataListener(listener);
        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");

        String jsonValue = FeedApi.getUpdatePostLocalJsonValue(postId, cityId, memberId, content, images);
        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                Summary.class);
    }

    /**
     * post 删除本地资讯帖
     *
     * @param queue
     * @param listener
     * @param postId
     * @param excuteId
     */
    public static void deleteLocalPost(RequestQueue queue, GetDataListener<ResultBean> listener, String excuteId, String postId){
        // excuteId comes before postId in both the signature and the builder. The reply is parsed
        // as ResultBean, not Summary.
        GetJsonData<ResultBean> pd = new GetJsonData<ResultBean>();
        pd.setOnGetDataListener(listener);

        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");
        String jsonValue = FeedApi.getDeleteLocalCityJsonValue(excuteId, postId);
        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                ResultBean.class);
    }

    /**
     * post 关注用户
     *
     * @param queue
     * @param listener
     * @param excuteId
     * @param followMemberId
     * @param followedMemberId
     */
    public static void attentUser(RequestQueue queue, GetDataListener<ResultBean> listener, String excuteId, String followMemberId, String followedMemberId) {
        // The three ids are passed to the builder in the same order they are received, and the
        // reply is parsed as ResultBean.
        GetJsonData<ResultBean> pd = new GetJsonData<ResultBean>();
        pd.setOnGetDataListener(listener);

        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");
        String jsonValue = FeedApi.getAttentUserJsonValue(excuteId, followMemberId, followedMemberId);
        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                ResultBean.class);
    }

    /**
     * post 修改个性签名
     *
     * @param queue
     * @param listener
     * @param memberId
     * @param signature
     */
    public static void sendSignature(RequestQueue queue, GetDataListener<ResultBean> listener, String memberId, String signature) {
        // Only the member id and the new signature text make up the payload.
        GetJsonData<ResultBean> pd = new GetJsonData<ResultBean>();
        pd.setOnGetDataListener(listener);

        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");

        String jsonValue = FeedApi.getSignatureJsonValue(memberId, signature);
        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                ResultBean.class);
    }

    /**
     * post 拍客数据
     *
     * @param queue
     * @param listener
     * @param memberId
     * @param content
     * @param images
     * @param videoUrl
     * @param type
     */
    public static void paikeData(RequestQueue queue, GetDataListener<Summary> listener, String memberId, String content,
                                 String[] images, String videoUrl, String type) {
        // Images, video URL and type are passed through as given, and the reply is parsed as
        // Summary.
        GetJsonData<Summary> pd = new GetJsonData<Summary>();
        pd.setOnGetDataListener(listener);
        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");
        String jsonValue = FeedApi.getAddPaikeJsonValue(memberId, content, images, videoUrl, type);

        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                Summary.class);
    }

    /**
     * 删除拍客
     *
     * @param queue
     * @param listener
     * @param memberId
     */
    public static void deletePaike(RequestQueue queue, GetDataListener<ResultBean> listener, String memberId) {
        // The payload is built from the member id alone.
        GetJsonData<ResultBean> pd = new GetJsonData<ResultBean>();
        pd.setOnGetDataListener(listener);
        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");

        String jsonValue = FeedApi.getdeletePaikeJsonValue(memberId);

        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                ResultBean.class);
    }

    /**
     * 赞拍客
     *
     * @param queue
     * @param listener
     * @param memberId 本人
     * @param likeId 被赞的人
     */
    public static void likePaike(RequestQueue queue, GetDataListener<Summary> listener, String memberId,
                                 String likeId) {
        // The builder receives the liked id first and the member id second, the reverse of this
        // method's own parameter order.
        GetJsonData<Summary> pd = new GetJsonData<Summary>();
        pd.setOnGetDataListener(listener);

        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");

        String jsonValue = FeedApi.getSendLikePaikeJsonValue(likeId, memberId);
        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                Summary.class);
    }

    /**
     * 发帖求助
     *
     * @param queue
     * @param listener
     * @param memberId
     * @param deptId
     * @param content
     * @param images
     * @param videoUrl
     * @param type
     */
    public static void postHelp(RequestQueue queue, GetDataListener<Summary> listener, String memberId, String deptId, String content,
                                 String[] images, String videoUrl, String type) {
        // Same shape as paikeData, with deptId added after memberId in both the signature and the
        // builder call.
        GetJsonData<Summary> pd = new GetJsonData<Summary>();
        pd.setOnGetDataListener(listener);
        String url = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");
        String jsonValue = FeedApi.getAddHelpJsonValue(memberId, deptId, content, images, videoUrl, type);

        pd.post(queue, url, GetJsonData.getPostParam("json", jsonValue),
                Summary.class);
    }
}
