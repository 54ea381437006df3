/*
 * A feed entry parsed from a reply, with shared display fields plus optional nested parts: a
 * target view, shop data, the author user, the users who liked it, follow lists and videos. Most
 * fields are only read after parsing; the setters cover the values a screen changes in place, such
 * as like and vote counts, the follow count, the user and the checked and head-click flags.
 */
package com.welravio.app.shitai.bean.content;

import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;

public class ContentItem {
    private String id;
    private String title;
    private String description;
    private String content;
    private String author;
    private String date;
    private String type;
    private String templateId;
    private String showType;
    private String showMode;
    private String contentType;
    private String code;
    private String theme;
    private String titleSize;
    /**
     * titlethumbUrl, thumbUrl and thumbUrls are three separate image sources, and nothing derives
     * one from another.
     */
    private String titlethumbUrl;
    private String thumbUrl;
    private String linkUrl;
    private String videoUrl;
    /**
     * likeCount, responseCount and curVoteNumber are strings, so a local change means parsing the
     * text and writing it back, e.g. "12" becomes "13".
     */
    private String likeCount;
    private String responseCount;
    private String episodesDesc;
    private String categoryName;
    private String columnName;
    private String activityBeginTime;
    private String activityEndTime;
    private String name;
    private String introduce;
    private String curVoteNumber;
    private String rank;
    private String pollingItemId;
    /**
     * May be null or empty; getFirstThumbUrl handles both cases.
     */
    private String[] thumbUrls;
    /**
     * clickCount and followCount are ints and read 0 when the reply lacks them.
     */
    private int clickCount;
    private int followCount;
    /**
     * Nested objects and arrays stay null when the reply leaves them out, so callers check them
     * before use.
     */
    private ContentTargetView targetView;
    private Commodity commodity;
    private User user;
    private User[] likeUser;
    private FollowItem[] hotFollows;
    /**
     * hotFollows and xiaobianFollows are separate lists, and only hotFollows has a setter.
     */
    private FollowItem[] xiaobianFollows;
    private VideoItem[] videos;
    /**
     * Both flags are false unless the reply carries these keys or a setter changes them.
     */
    private boolean isHeadClickEnable;
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getShowType() {
        return showType;
    }

    public String getShowMode() {
        return showMode;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCode() {
        return code;
    }

    public String getTheme() {
        return theme;
    }

    public String getTitleSize() {
        return titleSize;
    }

    public String getTitlethumbUrl() {
        return titlethumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLikeCount() {
        return likeCount;
    }

    /**
     * Takes text, so an updated count must be formatted back into a String.
     */
    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getResponseCount() {
        return responseCount;
    }

    public String getEpisodesDesc() {
        return episodesDesc;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getActivityBeginTime() {
        return activityBeginTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public String getName() {
        return name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getCurVoteNumber() {
        return curVoteNumber;
    }

    public void setCurVoteNumber(String curVoteNumber) {
        this.curVoteNumber = curVoteNumber;
    }

    public String getRank() {
        return rank;
    }

    public String getPollingItemId() {
        return pollingItemId;
    }

    public String[] getThumbUrls() {
        return thumbUrls;
    }

    /** The first thumbnail URL, or null when there is none. */
    public String getFirstThumbUrl() {
        // The length check makes an empty array return null instead of throwing.
        return (thumbUrls != null && thumbUrls.length > 0) ? thumbUrls[0] : null;
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    /**
     * Overwrites the parsed count; nothing ties it to hotFollows.
     */
    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public ContentTargetView getTargetView() {
        return targetView;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User[] getLikeUser() {
        return likeUser;
    }

    /**
     * Replaces the whole array reference and leaves the old array unchanged.
     */
    public void setLikeUser(User[] likeUser) {
        this.likeUser = likeUser;
    }

    public FollowItem[] getHotFollows() {
        return hotFollows;
    }

    public void setHotFollows(FollowItem[] hotFollows) {
        this.hotFollows = hotFollows;
    }

    public FollowItem[] getXiaobianFollows() {
        return xiaobianFollows;
    }

    public VideoItem[] getVideos() {
        return videos;
    }

    public boolean isHeadClickEnable() {
        return isHeadClickEnable;
    }

    public void setHeadClickEnable(boolean isHeadClickEnable) {
        this.isHeadClickEnable = isHeadClickEnable;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
