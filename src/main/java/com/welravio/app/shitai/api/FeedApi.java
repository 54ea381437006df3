/*
 * Builds the request data the app sends to its content server: URL strings with placeholders
 * filled in, and JSON bodies made by filling a PostParamBean and serializing it with Gson. Every
 * JSON builder sets terminal to "android" and a mode string naming the server operation, then adds
 * only the fields that operation reads. Constants.CUR_DEBUG_MODE picks the scheme for many
 * methods: at 0 the template URL helpers return their url unchanged and those JSON helpers build a
 * body; at 1 the URL helpers substitute placeholders and those JSON helpers return null. Paged
 * requests share one page size and take the page index from the caller. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.welravio.app.shitai.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.bean.PostParamBean;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.credit.CreditItem;

public class FeedApi {

    /**
     * Page size sent with every paged request in this class as the string "15" (built with
     * ""+DEFAULT_GET_PAGE_NUM), so changing it changes the size asked for by every list call here
     * at once.
     */
    private static final int DEFAULT_GET_PAGE_NUM = 15;


    /**
     * 获取图片url地址
     */
    public static String getImageUrl(String url, String suffix) {
        // The result stays null when suffix is null or when CUR_DEBUG_MODE is neither 0 nor 1, so
        // callers must be ready for a null address.
        String imageUrl = null;
        if (suffix != null) {
            switch (Constants.CUR_DEBUG_MODE) {
                case 0:
                    imageUrl = ((suffix.startsWith("http://") || suffix.startsWith("https://")) ? "" : url) + suffix;
                    break;

                case 1:
                    // In mode 1 url is a template and the suffix replaces every "<imageName>" in
                    // it, because String.replace swaps all occurrences, not only the first.
                    imageUrl = url.replace("<imageName>", suffix);
                    break;
            }
        }
        return imageUrl;
    }

    /**
     * 获取视频url地址
     */
    public static String getVideoUrl(String url, String suffix) {
        String imageUrl = null;
        // Unlike getImageUrl there is no test for an absolute suffix: mode 0 always appends suffix
        // to url, and any mode other than 0 or 1 returns null.
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                imageUrl = url + suffix;
                break;

            case 1:
                // Video templates use the same "<imageName>" placeholder as image templates.
                imageUrl = url.replace("<imageName>", suffix);
                break;
        }
        return imageUrl;
    }

    public static String getCategoryUrl(String url, String menuId) {
        // Mode 0 returns url unchanged, since in that mode the menu id is sent in a JSON body (see
        // getCategoryJsonValue); mode 1 fills "<menuId>"; any other mode yields null.
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                break;

            case 1:
                url = url.replace("<menuId>", menuId);
                break;

            default:
                url = null;
                break;
        }
        return url;
    }

    public static String getLauncherJsonValue() {
        String result = null;
        // Builds the launcher body with mode "launcher"; every mode other than 0 returns null.
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                PostParamBean pb = new PostParamBean();
                pb.setTerminal("android");
                pb.setMode("launcher");
                Gson gson = new Gson();
                result = gson.toJson(pb);
                break;

            default:
                break;
        }
        return result;
    }


    public static String getMenuJsonValue() {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                PostParamBean pb = new PostParamBean();
                pb.setTerminal("android");
                pb.setMode("mainmenu");
                // Only when APP_TYPE is 4 is fileName set; for other types the field is left
                // unset, and with Gson's default settings a field that stays null is left out of
                // the JSON.
                if (Constants.APP_TYPE == 4) {
                    pb.setFileName("mainmenu-2.0.0");
                }
                Gson gson = new Gson();
                result = gson.toJson(pb);
                break;

            default:
                break;
        }
        return result;
    }


    public static String getCategoryJsonValue(String id) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                bp.setMode("category");
                // The category id goes into the generic id field under the "category" operation;
                // modes other than 0 return null.
                bp.setId(id);
                result = gson.toJson(bp);
                break;

            default:
                break;
        }
        return result;
    }

    public static String getContentUrl(String url, String mode, int index) {
        // Mode 1 puts the mode argument into "<categoryId>" and the page index into "<pagenum>".
        // Example: template "c/<categoryId>/<pagenum>", mode "news", index 2 gives "c/news/2".
        // Mode 0 returns url unchanged; other modes return null.
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                break;

            case 1:
                url = url.replace("<categoryId>", mode);
                url = url.replace("<pagenum>", "" + index);
                break;

            default:
                url = null;
                break;
        }
        return url;
    }


    public static String getContentJsonValue(String mode, int index) {
        // Built in every debug mode with the caller's mode string as the operation; index 3
        // becomes currentPage "3" next to pageSize "15".
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode(mode);
        bp.setPageSize(""+ DEFAULT_GET_PAGE_NUM);
        bp.setCurrentPage("" + index);
        String result = gson.toJson(bp);
        return result;
    }

    public static String getContentJsonValue(CategoryTargetView item, int index) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // A menu id of exactly "polling" switches the operation to "pollingactivity";
                // every other menu id, including null, uses "content". The menu id itself is sent
                // in both cases. item must not be null.
                if ("polling".equals(item.getMenuId())) {
                    bp.setMode("pollingactivity");
                } else {
                    bp.setMode("content");
                }
                bp.setMenuId(item.getMenuId());
                // TextUtils.isEmpty is true for null and for "", so an item without an id sends no
                // categoryId at all rather than an empty one.
                if (!TextUtils.isEmpty(item.getId())) {
                    bp.setCategoryId(item.getId());
                }
                bp.setPageSize(""+ DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;

            // Only mode 0 builds a body; mode 1 and all other modes fall through and return null.
            case 1:
                break;

            default:
                break;
        }
        return result;
    }
    /**
     * 获取问答首页列表
     */
    public static String getHfHomeContent(int index) {
        // Paged list with the fixed operation "homequestionlist", built regardless of
        // CUR_DEBUG_MODE.
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("homequestionlist");
        bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
        bp.setCurrentPage(""+index);
        String result = gson.toJson(bp);
        return result;
    }
    /**
     * 获取问答问题列表
     */
    public static String getHfQuestionContent(String mode,String departmentId,int index) {
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode(mode);
        // A null departmentId leaves the field unset; an empty string is still sent because only
        // null is tested.
        if (departmentId != null) {
            bp.setDepartmentId(departmentId);
        }
        bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
        bp.setCurrentPage(""+index);

        String result = gson.toJson(bp);
        return result;
    }
    public static String getHfSearchContentJsonValue(String mode, String id, int index, String title) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // The operation is fixed to "search"; the caller's mode is sent as menuId and the
                // search text as title.
                bp.setMode("search");
                bp.setMenuId(mode);
                bp.setTitle(title);
                // Three cases decide categoryId: a non-empty id is sent as is; with no id,
                // APP_TYPE 3 together with mode "home" sends an explicit empty string; otherwise
                // the field stays unset. Example: id null, APP_TYPE 3, mode "home" gives
                // categoryId "".
                if (!TextUtils.isEmpty(id)) {
                    bp.setCategoryId(id);
                } else if (Constants.APP_TYPE == 3 &&
                        "home".equals(mode)) {
                    // 首页搜索时传空分类
                    bp.setCategoryId("");
                }
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;

            case 1:
                break;

            default:
                break;
        }
        return result;
    }


    public static String getContentFilterJsonValue(String mode, String lat, String lon,String content,int index) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // The operation is fixed to "filtercontent"; mode becomes menuId, and lat and lon
                // are passed as the strings given.
                bp.setMode("filtercontent");
                bp.setMenuId(mode);
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                bp.setLat(lat);
                bp.setLon(lon);
                result = gson.toJson(bp);
                // 把过滤条件拼接到json的最后一个字段后面
                StringBuilder sb = new StringBuilder(result);
                // Gson output ends with its closing brace, so inserting at length()-1 lands just
                // before it. Example: {"mode":"filtercontent"} with content "\"k\":\"v\"" becomes
                // {"mode":"filtercontent","k":"v"}. content must therefore be one or more JSON
                // members without surrounding braces.
                sb.insert(result.length()-1, ","+content);
                result = sb.toString();
                break;

            case 1:
                break;

            default:
                break;
        }
        return result;
    }

    public static String getSearchContentJsonValue(String mode,int index, String title) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // Same body as getHfSearchContentJsonValue without any categoryId handling; modes
                // other than 0 return null.
                bp.setMode("search");
                bp.setMenuId(mode);
                bp.setTitle(title);
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;

            case 1:
                break;

            default:
                break;
        }
        return result;
    }

    public static String getSummaryUrl(String url, String id) {
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                break;

            case 1:
                // Mode 1 fills "<contentId>" with id; mode 0 returns url unchanged; any other mode
                // returns null.
                url = url.replace("<contentId>", id);
                break;

            default:
                url = null;
                break;
        }
        return url;
    }

    public static String getSummaryJsonValue(String mode,String id, String flag) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                bp.setMode("summary");
                bp.setMenuId(mode);
                bp.setId(id);
                // handleFlag is added only for a non-null flag, so a plain detail request carries
                // just mode, menuId and id.
                if (flag != null) {
                    bp.setHandleFlag(flag);
                }
                result = gson.toJson(bp);
                break;

            case 1:
                break;

            default:
                break;
        }
        return result;
    }

    public static String getFollowUrl(String url, String mode, int index) {
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                break;

            case 1:
                // Same substitution as getContentUrl: mode fills "<categoryId>" and index fills
                // "<pagenum>".
                url = url.replace("<categoryId>", mode);
                url = url.replace("<pagenum>", "" + index);
                break;

            default:
                url = null;
                break;
        }
        return url;
    }


    public static String getFollowJsonValue(CategoryTargetView item, int index) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                bp.setMode("follow");
                // menuId, id and fromFlag all come from item, which must not be null; modes other
                // than 0 return null.
                bp.setMenuId(item.getMenuId());
                bp.setId(item.getId());
                bp.setFromFlag(item.getFromFlag());
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;

            case 1:
                break;

            default:
                break;
        }
        return result;
    }

    public static String getMyContentJsonValue(String mode, String memberId,String key ,int index) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // Here the parameter named key is the operation, while mode is sent as menuId.
                bp.setMode(key);
                bp.setMenuId(mode);
                bp.setMemberId(memberId);
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;
            case 1:
                break;
            default:
                break;
        }
        return result;
    }



    public static String getMyFollowUrl(String url, String mode, int index) {
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                break;

            case 1:
                // Same "<categoryId>" and "<pagenum>" substitution as getContentUrl, with null for
                // modes other than 0 and 1.
                url = url.replace("<categoryId>", mode);
                url = url.replace("<pagenum>", "" + index);
                break;

            default:
                url = null;
                break;
        }
        return url;
    }

    public static String getMyFollowJsonValue(String mode, String memberId, int index) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // Paged "myfollows" list for memberId, with mode sent as menuId.
                bp.setMode("myfollows");
                bp.setMenuId(mode);
                bp.setMemberId(memberId);
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;
            case 1:
                break;

            default:
                break;
        }
        return result;
    }


    public static String getMyFavoriteUrl(String url, String mode, int index) {
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                break;

            case 1:
                // Same "<categoryId>" and "<pagenum>" substitution as getContentUrl.
                url = url.replace("<categoryId>", mode);
                url = url.replace("<pagenum>", "" + index);
                break;

            default:
                url = null;
                break;
        }
        return url;
    }

    public static String getMyFavoriteJsonValue(String mode, String memberId, int index) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // Paged "myfavorites" list for memberId, with mode sent as menuId.
                bp.setMode("myfavorites");
                bp.setMenuId(mode);
                bp.setMemberId(memberId);
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;

            case 1:
                break;

            default:
                break;
        }
        return result;
    }


    public static String getMyMomentsUrl(String url, String mode, int index) {
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                break;

            case 1:
                // Same "<categoryId>" and "<pagenum>" substitution as getContentUrl.
                url = url.replace("<categoryId>", mode);
                url = url.replace("<pagenum>", "" + index);
                break;

            default:
                url = null;
                break;
        }
        return url;
    }


    public static String getMyMomentsJsonValue(String mode, String memberId, int index) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");

                // Unlike the follows and favorites lists, the mode argument is not sent: this body
                // has no menuId.
                bp.setMode("mymoments");
                bp.setMemberId(memberId);
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;

            case 1:
                break;

            default:
                break;
        }
        return result;
    }

    public static String getSendFavoriteJsonValue(String mode, String id, String memeberId,boolean isAdd) {
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Adding uses "sendfavorites" and includes memberId; removing uses "deletefavorites"
        // without memberId. getdeleteFavoritJsonValue builds a removal body that does include
        // memberId.
        if(isAdd) {
            bp.setMode("sendfavorites");
            bp.setMemberId(memeberId);
        }else {
            bp.setMode("deletefavorites");
        }
        bp.setMenuId(mode);
        bp.setId(id);
        String result = gson.toJson(bp);

        return result;
    }



    public static String getSendPraiseJsonValue(String id, String memeberId) {
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Like on a news item, operation "sendnewslike", identified by id and memberId only.
        bp.setMode("sendnewslike");
        bp.setMemberId(memeberId);
        bp.setId(id);
        String result = gson.toJson(bp);
        return result;
    }

    public static String getSendFollowJsonValue(String mode, String id,
                                                String memberId, String content,String star) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("sendfollow");
        bp.setMenuId(mode);
        bp.setId(id);
        bp.setMemberId(memberId);
        bp.setContent(content);
        // The star rating is optional; a null star leaves the field unset so the body carries only
        // the comment.
        if(star!=null){
            bp.setStar(star);
        }
        result = gson.toJson(bp);
        return result;
    }

    public static String getSendVoteJsonValue(String id, String memberId,String content) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Vote body with id, memberId and content; no menuId is sent.
        bp.setMode("sendvote");
        bp.setId(id);
        bp.setMemberId(memberId);
        bp.setContent(content);
        result = gson.toJson(bp);
        return result;
    }


    public static String getPublishJsonValue(String menuId, String categoryId, String memberId, String content, String[] images,
                                             String[] video,String publishType){
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMenuId(menuId);
        bp.setMode("publish");
        bp.setCategoryId(categoryId);
        bp.setMemberId(memberId);
        bp.setContent(content);
        // Both arrays are passed to the bean as given, images through setImages and video through
        // setVideos, and publishType is sent as type.
        bp.setImages(images);
        bp.setVideos(video);
        bp.setType(publishType);
        result = gson.toJson(bp);
        return result;
    }

    public static String getSendPostFollowJsonValue(String mode, String id,
                                                    String memeberId, String memberParentId, String content) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("sendfollow");
        bp.setMenuId(mode);
        bp.setId(id);
        bp.setMemberId(memeberId);
        // memberParentId is set only when non-null; otherwise the body matches
        // getSendFollowJsonValue called without a star.
        if(memberParentId!=null){
            bp.setMemberParentId(memberParentId);
        }
        bp.setContent(content);
        result = gson.toJson(bp);
        return result;

    }

    public static String getSendPostLikeJsonValue(String id, String memeberId) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Operation "sendlike" without menuId; getExposeLikeJsonValue sends the same operation
        // with menuId added.
        bp.setMode("sendlike");
        bp.setId(id);
        bp.setMemberId(memeberId);
        result = gson.toJson(bp);
        return result;
    }

    public static String getExposeLikeJsonValue(String mode, String id, String memeberId) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("sendlike");
        bp.setId(id);
        bp.setMemberId(memeberId);
        // The only difference from getSendPostLikeJsonValue is this menuId.
        bp.setMenuId(mode);
        result = gson.toJson(bp);

        return result;
    }

    public static String getdeletePostJsonValue( String id) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Operation "deletemoments" identified by id alone, with no member id.
        bp.setMode("deletemoments");
        bp.setId(id);
        result = gson.toJson(bp);

        return result;
    }



    public static String getDeleteExoposeJsonValue(String mode, String id, String memberId) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Operation "deletepublish" with memberId, menuId and id.
        bp.setMode("deletepublish");
        bp.setMemberId(memberId);
        bp.setMenuId(mode);
        bp.setId(id);
        result = gson.toJson(bp);

        return result;
    }

    public static String getReportJsonValue(String mode, String id, String memberId, String category) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("report");
        bp.setMemberId(memberId);
        bp.setMenuId(mode);
        // Field mapping differs from the other builders: id goes into reportContentId and category
        // into reportReason, not into id or categoryId.
        bp.setReportContentId(id);
        bp.setReportReason(category);
        result = gson.toJson(bp);


        return result;
    }
    public static String getdeleteFollowJsonValue(String menuId,String id, String contentId,  String memberId) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("deletefollow");
        bp.setMenuId(menuId);
        // Two identifiers are sent, id and contentId, together with menuId and memberId.
        bp.setContentId(contentId);
        bp.setMemberId(memberId);
        bp.setId(id);
        result = gson.toJson(bp);

        return result;
    }

    public static String getdeleteFavoritJsonValue(String menuId,String id,   String memberId) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Same "deletefavorites" operation as getSendFavoriteJsonValue with isAdd false, but this
        // body also carries memberId.
        bp.setMode("deletefavorites");
        bp.setMenuId(menuId);
        bp.setMemberId(memberId);
        bp.setId(id);
        result = gson.toJson(bp);

        return result;
    }


    public static String getFeedBackJsonValue(String name, String content, String email) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Feedback body holding name, content and email as given.
        bp.setMode("feedback");
        bp.setName(name);
        bp.setContent(content);
        bp.setEmail(email);
        result = gson.toJson(bp);
        return result;
    }

    /**
     * 增加同城上传图片
     */
    public static String getAddPostLocalJsonValue(String mode, String memberId,
                                                  String content, String[] imageUrls) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("addlocalcity");
        // The mode argument is stored as categoryId; the operation is fixed to "addlocalcity".
        bp.setCategoryId(mode);
        bp.setMemberId(memberId);
        bp.setImages(imageUrls);
        result = gson.toJson(bp);
        StringBuilder sb = new StringBuilder(result);
        // Same brace splice as getContentFilterJsonValue: content must be JSON members such as
        // "\"k\":\"v\"", and it is the only way text reaches the body here because setContent is
        // never called.
        sb.insert(result.length()-1, ","+content);
        result = sb.toString();
        return result;
    }
    /**
     * 更新同城上传图片
     */
    public static String getUpdatePostLocalJsonValue(String id,String mode, String memberId,
                                                  String content, String[] imageUrls) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("updatelocalcity");
        // Same as getAddPostLocalJsonValue but with operation "updatelocalcity" and the entry's id
        // added.
        bp.setId(id);
        bp.setCategoryId(mode);
        bp.setMemberId(memberId);
        bp.setImages(imageUrls);
        result = gson.toJson(bp);
        StringBuilder sb = new StringBuilder(result);
        sb.insert(result.length()-1, ","+content);
        result = sb.toString();
        return result;
    }

    public static String getDeleteLocalCityJsonValue(String menuId,String id) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Operation "deletelocalcity" with menuId and id only.
        bp.setMode("deletelocalcity");
        bp.setMenuId(menuId);
        bp.setId(id);
        result = gson.toJson(bp);
        return result;
    }


    /**
     * EPG 节目单地址
     */

    public static String getEpgUrl(String url,String channelId,int index){
        // Plain concatenation with no CUR_DEBUG_MODE check, so url must already end where a
        // channel id belongs. Example: url "epg?ch=", channelId "7", index 2 gives
        // "epg?ch=7&day=2".
        url += (channelId+"&day="+index);
        return url;
    }

    /**
     * 个人中心查询
     */
    public static String getPersonCenterContentJsonValue(String menuId, String memberId,String personalCenterMemberId, int index) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // Two member ids are sent: memberId and personalCenterMemberId. Modes other than 0
                // return null.
                bp.setMode("personalcenter");
                bp.setMenuId(menuId);
                bp.setMemberId(memberId);
                bp.setPersonalCenterMemberId(personalCenterMemberId);
                bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
                bp.setCurrentPage("" + index);
                result = gson.toJson(bp);
                break;

            default:
                break;
        }
        return result;
    }
    /**
     * 关注其他用户
     */
    public static String getAttentUserJsonValue(String menuId, String followMemberId,String followedMemberId) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // One operation, "followandunfollow", with follower and followed ids; the body
                // carries no flag for which direction is meant.
                bp.setMode("followandunfollow");
                bp.setMenuId(menuId);
                bp.setFollowMemberId(followMemberId);
                bp.setFollowedMemberId(followedMemberId);
                result = gson.toJson(bp);
                break;

            default:
                break;
        }
        return result;
    }

    public static String getSignatureJsonValue(String memberId,String signature) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // Operation "updatesignature" with memberId and the new text.
                bp.setMode("updatesignature");
                bp.setMemberId(memberId);
                bp.setSignature(signature);
                result = gson.toJson(bp);
                break;
            default:
                break;
        }
        return result;
    }
    public static String getWeatherJsonValue() {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                // Body with only terminal and the "weather" operation; modes other than 0 return
                // null.
                bp.setMode("weather");
                result = gson.toJson(bp);
                break;
            default:
                break;
        }
        return result;
    }
    public static String getCreditJsonValue() {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                bp.setMode("config");
                // Operation "config" with config_name "credit".
                bp.setConfig_name("credit");
                result = gson.toJson(bp);
                break;

            default:
                break;
        }
        return result;
    }


    public static String getCreditActionJsonValue(CreditItem item,String memberId) {
        String result = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                Gson gson = new Gson();
                PostParamBean bp = new PostParamBean();
                bp.setTerminal("android");
                bp.setMode("credit");
                // action and type come from the CreditItem, which must not be null; memberId is
                // the caller's.
                bp.setAction(item.getActionType());
                bp.setType(item.getType());
                bp.setMemberId(memberId);
                result = gson.toJson(bp);
                break;

            default:
                break;
        }
        return result;
    }
    public static String getEpgJsonValue(String channelId,int index) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("channelline");
        bp.setMenuId("epg");
        bp.setChannelId(channelId);
        // Unlike getEpgUrl this is built in every mode; day is the index as text, so 0 becomes
        // "0", under operation "channelline" and menuId "epg".
        bp.setDay(index+"");
        result = gson.toJson(bp);
        return result;
    }



    /**
     * 点播节目列表
     */

    public static String getVideoContentJsonValue(String id,int index) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Operation "content" with menuId "vodlist"; id is sent as categoryId and the list is
        // paged.
        bp.setMode("content");
        bp.setMenuId("vodlist");
        bp.setCategoryId(id);
        bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
        bp.setCurrentPage(""+index);
        result = gson.toJson(bp);
        return result;
    }

    public static String getSendBaomingJsonValue(String  id, String phoneNu,String name,String number,String ext) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("activitysignup");
        // Field mapping: id becomes activityId, phoneNu signupCellphone, name signupName, number
        // signupNumber and ext note.
        bp.setActivityId(id);
        bp.setSignupNumber(number);
        bp.setNote(ext);
        bp.setSignupName(name);
        bp.setSignupCellphone(phoneNu);
        result = gson.toJson(bp);

        return result;

    }

    public static String getAddPaikeJsonValue(String memberId,String content, String[] images,String videoUrl,String type) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("addpaiker");
        bp.setMemberId(memberId);
        bp.setContent(content);
        bp.setImages(images);
        // A single videoUrl string is sent, unlike getPublishJsonValue, which takes an array of
        // videos.
        bp.setVideoUrl(videoUrl);
        bp.setType(type);

        result = gson.toJson(bp);

        return result;

    }



    public static String getSendLikePaikeJsonValue(String id, String memeberId) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Operation "sendpaikerlike" identified by id and memberId.
        bp.setMode("sendpaikerlike");
        bp.setId(id);
        bp.setMemberId(memeberId);
        result = gson.toJson(bp);
        return result;
    }

    public static String getdeletePaikeJsonValue( String id) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Operation "deletepaiker" identified by id alone.
        bp.setMode("deletepaiker");
        bp.setId(id);
        result = gson.toJson(bp);

        return result;
    }
    /**
     * 评选
     */
    public static String getSendPollingJsonValue( String activityId, String candidateId, String memberId,String deviceId) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("sendpolling");
        // activityId is sent as id and candidateId as pollingItemId, along with memberId and
        // deviceId.
        bp.setId(activityId);
        bp.setMemberId(memberId);
        bp.setDeviceId(deviceId);
        bp.setPollingItemId(candidateId);
        result = gson.toJson(bp);

        return result;
    }

    public static String getPollingRankSummaryJsonValue( String id,String handleFlag) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("pollingrank");
        bp.setId(id);
        // handleFlag is added only when non-null, as in getSummaryJsonValue.
        if(handleFlag!=null){
            bp.setHandleFlag(handleFlag);
        }
        result = gson.toJson(bp);
        return result;
    }


    public static String getPollinItemSummaryJsonValue( ContentTargetView targetView) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("summary");
        // The id sent is the item's polling id, not its own id; pollingItemId and menuId also come
        // from targetView, which must not be null.
        bp.setId(targetView.getPollingId());
        bp.setPollingItemId(targetView.getPollingItemId());
        bp.setMenuId(targetView.getMenuId());
        result = gson.toJson(bp);
        return result;
    }

    public static String getPollingSearchItemJsonValue( String id,String keyWord ) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("searchpollingitem");
        bp.setId(id);
        // Operation "searchpollingitem" with id and the keyword as given.
        bp.setKeyword(keyWord);

        result = gson.toJson(bp);

        return result;
    }
    public static String getPollingSearchSummaryJsonValue( ContentTargetView item,String ...key ) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("searchcandidate");
        bp.setId(item.getId());
        // Only the first vararg is used. Calling with no key, or with a null first key, leaves
        // keyword unset; extra keys are ignored.
        if(key.length>0&&key[0]!=null) {
            bp.setKeyword(key[0]);
        }

        result = gson.toJson(bp);

        return result;
    }


    public static String getHfQuestionSummary(String id) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("questiondetail");
        // The question id is sent as questionId, not as id.
        bp.setQuestionId(id);
        result = gson.toJson(bp);
        return result;
    }

    public static String getSeedLikeJsonValue(String id, String memeberId) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("sendquestionlike");
        // Operation "sendquestionlike" with questionId and memberId.
        bp.setQuestionId(id);
        bp.setMemberId(memeberId);
        result = gson.toJson(bp);
        return result;
    }
    public static String getHfFollowContent(String id, String mode, int index) {
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // The caller picks the operation; the body pages through entries of one question.
        bp.setMode(mode);
        bp.setQuestionId(id);
        bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
        bp.setCurrentPage("" + index);
        String result = gson.toJson(bp);
        return result;

    }
    public static String getSendReplyJsonValue(String memberId,String id, String content,
                                               String[] images,String videoUrl) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("publishresponse");

        bp.setMemberId(memberId);
        bp.setQuestionId(id);

        bp.setContent(content);
        // images is set only when non-null and non-empty, and videoUrl only when non-empty, so an
        // empty input leaves the field unset.
        if(images!=null&&images.length>0){
            bp.setImages(images);
        }
        if(videoUrl!=null&&videoUrl.length()>0){
            bp.setVideoUrl(videoUrl);
        }
        result = gson.toJson(bp);
        return result;
    }

    public static String getAddHelpJsonValue(String memberId,String departmentId, String content,
                                               String[] images,String videoUrl,String publishType) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("publishquestion");

        bp.setMemberId(memberId);
        bp.setContent(content);
        if(departmentId!=null){
            bp.setDepartmentId(departmentId);
        }
        // Unlike getSendReplyJsonValue, both fields are always set: missing images become an empty
        // array and a missing video becomes "", so Gson writes [] and "" instead of leaving them
        // out.
        if(images!=null){
            bp.setImages(images);
        }else {
            bp.setImages(new String[0]);
        }
        if(videoUrl!=null&&videoUrl.length()>0){
            bp.setVideoUrl(videoUrl);
        }else{
            bp.setVideoUrl("");
        }
        bp.setType(publishType);
        result = gson.toJson(bp);
        return result;
    }
    // 首页
    public static String getHomeJsonValue() {
        // Home body holding only terminal and the "home" operation.
        PostParamBean pb = new PostParamBean();
        pb.setTerminal("android");
        pb.setMode("home");
        String  result = null;
        Gson gson = new Gson();
        result = gson.toJson(pb);
        return result;
    }
    public static String getMenuCateGoryJsonValue() {
        // Body holding only terminal and the "find" operation.
        PostParamBean pb = new PostParamBean();
        pb.setTerminal("android");
        pb.setMode("find");
        String  result = null;
        Gson gson = new Gson();
        result = gson.toJson(pb);
        return result;
    }
    public static String getPersonalMenuJsonValue() {
        // Body holding only terminal and the "personalmenu" operation.
        PostParamBean pb = new PostParamBean();
        pb.setTerminal("android");
        pb.setMode("personalmenu");
        String result  = null;
        Gson gson = new Gson();
        result = gson.toJson(pb);
        return result;
    }
    public static String getLiveSummaryJsonValue(String mode, String id) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Operation "summary" with mode as menuId and id, with no handleFlag.
        bp.setMode("summary");
        bp.setMenuId(mode);
        bp.setId(id);
        result = gson.toJson(bp);

        return result;
    }
    public static String getVodContentJsonValue(String id,int index) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Uses the "summary" operation with menuId "vod", but sends id as categoryId and adds
        // paging.
        bp.setMode("summary");
        bp.setMenuId("vod");
        bp.setCategoryId(id);
        bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
        bp.setCurrentPage(""+index);
        result = gson.toJson(bp);
        return result;
    }

    public static String getMyContentByMode(String mode,int index,String memberId) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // The caller's mode is the operation; the body is paged and carries memberId.
        bp.setMode(mode);
        bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
        bp.setCurrentPage(""+index);
        bp.setMemberId(memberId);
        result = gson.toJson(bp);
        return result;
    }

    public static String getLiveCateJsonValue(String mode) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Body with terminal and the caller's mode only; getLiveChannelJsonValue builds the same
        // body.
        bp.setMode(mode);
        result = gson.toJson(bp);
        return result;
    }

    public static String getLiveChannelJsonValue(String mode) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        // Identical to getLiveCateJsonValue; only the mode string chosen by the caller differs.
        bp.setMode(mode);
        result = gson.toJson(bp);
        return result;
    }


    public static String getSpecialSummaryJsonValue(String id) {
        String result = null;

        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setId(id);
        // Operation "spotlight" with id only.
        bp.setMode("spotlight");
        result = gson.toJson(bp);
        return result;
    }

    public static String getWebClickCountJsonValue(String id,String fromFlag) {
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setId(id);
        bp.setMode("link");
        // Operation "link" with id and fromFlag as given.
        bp.setFromFlag(fromFlag);
        result = gson.toJson(bp);
        return result;
    }

    /**
     *全文检索
     */
    public static String getSearchAllJsonValue(String title,String tab,String date,String pageNum){
        String result = null;
        Gson gson = new Gson();
        PostParamBean bp = new PostParamBean();
        bp.setTerminal("android");
        bp.setMode("search");
        bp.setKeyword(title);
        bp.setPageSize(""+DEFAULT_GET_PAGE_NUM);
        // pageNum is used as the string given, not formatted from an int; title becomes keyword,
        // tab searchType and date day.
        bp.setCurrentPage(pageNum);
        bp.setSearchType(tab);
        bp.setDay(date);
        result = gson.toJson(bp);
        return result;
    }

}
