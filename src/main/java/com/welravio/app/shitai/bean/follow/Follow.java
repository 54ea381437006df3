/*
 * Reply carrying a list of follows: BaseBean is parameterised with ContentData, whose items array
 * holds the FollowItem entries.
 */
package com.welravio.app.shitai.bean.follow;

import com.welravio.app.shitai.bean.BaseBean;

public class Follow extends BaseBean<Follow.ContentData> {
    public static class ContentData {
        private FollowItem[] items;

        public FollowItem[] getItems() {
            return items;
        }
    }
}
