/*
 * Post list variant whose doLikePost override does nothing when a post is liked.
 */
package com.welravio.app.shitai.fragment;

public class PaikeListContentFragment extends PostListContentFragment {

    @Override
    public void doLikePost(int postion, String articleId, String actionId, String action) {
        //空实现
    }

}
