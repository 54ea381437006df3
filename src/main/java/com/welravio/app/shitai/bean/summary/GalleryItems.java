/*
 * One picture of a gallery: its title, description and image address.
 */
package com.welravio.app.shitai.bean.summary;

public class GalleryItems {
    private String title;
    private String description;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
