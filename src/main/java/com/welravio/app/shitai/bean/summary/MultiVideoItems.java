/*
 * One video of a multi-video block: its description, cover picture address and video address.
 */
package com.welravio.app.shitai.bean.summary;

public class MultiVideoItems {
    private String description;
    private String videoCoverImgUrl;
    private String videoUrl;

    public String getDescription() {
        return description;
    }

    public String getVideoCoverImgUrl() {
        return videoCoverImgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
