/*
 * One episode of a series: its texts, its video and play addresses, a size, thumbnail addresses
 * and a play flag. The id, subtitle, time, video and play addresses and the play flag have
 * setters, so callers can build or change an episode; the name, size and thumbnails are read-only.
 */
package com.welravio.app.shitai.bean.summary;

public class EpisodeItem {
    private String id;
    private String subtitle;
    private String time;
    private String videoName;
    private String videoUrl;
    private String videoPlayUrl;
    private long videoSize;
    private String[] thumbUrls;
    /**
     * The only state here that callers are given a setter for, through setPlay; it is false until
     * set.
     */
    private boolean isPlay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }

    public void setVideoPlayUrl(String videoPlayUrl) {
        this.videoPlayUrl = videoPlayUrl;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String[] getThumbUrls() {
        return thumbUrls;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }
}
