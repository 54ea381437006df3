/*
 * Holds one video of a post as the reply gives it: the source and play addresses, a cover picture
 * address and the size. Values are read through getters only.
 */
package com.welravio.app.shitai.bean.content;

/**
 * One entry of a post's videos array; fileSize is in bytes.
 */
public class VideoItem {
    private String srcUrl;
    private String videoPlayUrl;
    private String pictureUrl;
    private long fileSize;

    public String getSrcUrl() {
        return srcUrl;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getFileSize() {
        return fileSize;
    }
}
