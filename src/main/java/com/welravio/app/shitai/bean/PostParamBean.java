/*
 * Write-only request bean: each setter stores one field and there are no getters, so only Gson's
 * reflection reads the values when the body is built. A caller fills one instance with the keys
 * its request needs, and every value, numbers and coordinates included, is a String or a String
 * array.
 */
package com.welravio.app.shitai.bean;

/**
 * Request body written by Gson for the feed API. Fields left unset stay null, and Gson leaves them
 * out of the JSON.
 */
public class PostParamBean {
    private String terminal;
    private String mode;
    private String action;
    private String activityId;
    private String branchId;
    private String categoryId;
    private String channelId;
    /**
     * The underscore stays because Gson uses the field name as the JSON key, so renaming the field
     * renames the key.
     */
    private String config_name;
    private String content;
    private String contentId;
    /**
     * Paging values are strings: setCurrentPage("2") and setPageSize("20") write
     * "currentPage":"2","pageSize":"20", quoted and not as numbers.
     */
    private String currentPage;
    private String pageSize;
    private String day;
    private String departmentId;
    private String deviceId;
    private String email;
    private String fileName;
    /**
     * followMemberId and followedMemberId are two separate keys, and setting one does not fill the
     * other.
     */
    private String followMemberId;
    private String followedMemberId;
    private String fromFlag;
    private String handleFlag;
    private String id;
    /**
     * An array becomes a JSON array; null leaves the key out, while an empty array writes [].
     */
    private String[] images;
    private String keyword;
    /**
     * Coordinates are text, so their digits go out exactly as the caller formats them.
     */
    private String lat;
    private String lon;
    private String memberId;
    private String memberParentId;
    private String menuId;
    private String name;
    private String note;
    private String personalCenterMemberId;
    private String pollingItemId;
    private String questionId;
    private String reportContentId;
    private String reportReason;
    private String searchType;
    private String signature;
    private String signupCellphone;
    private String signupName;
    private String signupNumber;
    private String star;
    private String title;
    private String type;
    private String videoUrl;
    private String[] videos;

    /**
     * Setters only assign: a later call overwrites the value and nothing resets a field, so a
     * reused instance still sends the keys set for an earlier request.
     */
    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setConfig_name(String config_name) {
        this.config_name = config_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFollowMemberId(String followMemberId) {
        this.followMemberId = followMemberId;
    }

    public void setFollowedMemberId(String followedMemberId) {
        this.followedMemberId = followedMemberId;
    }

    public void setFromFlag(String fromFlag) {
        this.fromFlag = fromFlag;
    }

    public void setHandleFlag(String handleFlag) {
        this.handleFlag = handleFlag;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps the caller's array rather than a copy, so changes made to that array before
     * serialization show up in the body.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberParentId(String memberParentId) {
        this.memberParentId = memberParentId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPersonalCenterMemberId(String personalCenterMemberId) {
        this.personalCenterMemberId = personalCenterMemberId;
    }

    public void setPollingItemId(String pollingItemId) {
        this.pollingItemId = pollingItemId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setReportContentId(String reportContentId) {
        this.reportContentId = reportContentId;
    }

    public void setReportReason(String reportReason) {
        this.reportReason = reportReason;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignupCellphone(String signupCellphone) {
        this.signupCellphone = signupCellphone;
    }

    public void setSignupName(String signupName) {
        this.signupName = signupName;
    }

    public void setSignupNumber(String signupNumber) {
        this.signupNumber = signupNumber;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideos(String[] videos) {
        this.videos = videos;
    }
}
