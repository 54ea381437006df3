/*
 * Callbacks for user actions on a post item: opening, more, share, report, like, reply and delete,
 * each passing the post's identifiers and, for most, its list position.
 */
package com.welravio.app.shitai.interfaces;

import com.welravio.app.shitai.bean.follow.User;

public interface OnPostActionListener {

    /**
     *点击帖子触发事件
     */
    public void onItem(String id, String name);

    /**
     * 点击更多触发事件
     */
    public void onMoreClicked(String id, int position, String type);

    /**
     * 点击分享触发事件
     */
    public void onShareClicked(String id, int position);

    /**
     * 点击举报触发事件
     */
    public void onReportClick(String freezeFrom, int position, String type);

    public void onLikeClicked(String id, int position, String type);

    /**
     * A reply click passes the content id, the user being replied to, an answer flag, the reply
     * id, the position and the parent id.
     */
    public void onReplayClicked(String contentId, User	user, boolean isAnswer, int replyId,int position, String parentId);

    public void onDeleteClicked(String content, int position, String id);

}
