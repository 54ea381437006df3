/*
 * One programme of a guide: its name, a ppt text, its start time as text, the play address and a
 * play flag, all read-only.
 */
package com.welravio.app.shitai.bean.video;

public class Program {
    private String name;
    private String ppt;
    private String start;
    private String videoPlayUrl;
    private boolean isPlay;

    public String getName() {
        return name;
    }

    public String getPpt() {
        return ppt;
    }

    public String getStart() {
        return start;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }

    public boolean isPlay() {
        return isPlay;
    }
}
