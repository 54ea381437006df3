/*
 * One follow entry: its id, date, text and original text, a star rating, the user who wrote it,
 * the user it is addressed to, and the content target it refers to. Only the author can be
 * replaced after the values are filled in, through setUser; every other value is read-only.
 */
package com.welravio.app.shitai.bean.follow;

import com.welravio.app.shitai.bean.content.ContentTargetView;

public class FollowItem {
    private String id;
    private String date;
    private String content;
    private String original;
    /**
     * -1 when the follow carries no rating.
     */
    private int star;
    private User user;
    private User toUser;
    private ContentTargetView targetView;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getOriginal() {
        return original;
    }

    public int getStar() {
        return star;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getToUser() {
        return toUser;
    }

    public ContentTargetView getTargetView() {
        return targetView;
    }
}
