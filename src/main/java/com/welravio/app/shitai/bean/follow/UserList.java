/*
 * Reply carrying a list of members: BaseBean is parameterised with ContentData, whose items array
 * holds the User entries.
 */
package com.welravio.app.shitai.bean.follow;

import com.welravio.app.shitai.bean.BaseBean;

public class UserList extends BaseBean<UserList.ContentData> {
    public static class ContentData {
        private User[] items;

        public User[] getItems() {
            return items;
        }
    }
}
