/*
 * Content reply: BaseBean bound to ContentData, with an isNextPage flag next to the paging values;
 * ContentData holds the list items, the gallery items and an optional user.
 */
package com.welravio.app.shitai.bean.content;

import com.welravio.app.shitai.bean.BaseBean;
import com.welravio.app.shitai.bean.follow.User;

public class Content extends BaseBean<Content.ContentData> {
    /**
     * Defaults to false, so a reply without the key reads as having no next page.
     */
    private boolean isNextPage;

    public boolean isNextPage() {
        return isNextPage;
    }

    public static class ContentData {
        private ContentItem[] items;
        private ContentItem[] galleryItems;
        private User user;

        public ContentItem[] getItems() {
            return items;
        }

        public ContentItem[] getGalleryItems() {
            return galleryItems;
        }

        public User getUser() {
            return user;
        }
    }
}
