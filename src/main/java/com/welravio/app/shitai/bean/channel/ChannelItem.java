/*
 * Read-only channel data filled by parsing, with getters for the id, title, description, image and
 * play URL.
 */
package com.welravio.app.shitai.bean.channel;

import java.io.Serializable;

/**
 * A live TV or radio channel; passed whole as the "obj" Intent extra.
 */
public class ChannelItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String channelId;
    private String title;
    private String description;
    private String imageUrl;
    private String videoPlayUrl;

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }
}
