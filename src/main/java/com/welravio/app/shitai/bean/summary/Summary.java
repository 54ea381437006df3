/*
 * Reply for the detail page of one piece of content: BaseBean is parameterised with ContentData,
 * which gathers every value such a page can show. It holds the plain texts, the link, picture and
 * video addresses, the vote figures, the click, follow and like counts, and the nested lists of
 * liked users, hot follows, gallery pictures, episodes, recommended and polling items. Each kind
 * of page fills only some of these values, so a reader must expect any array or text to be null.
 */
package com.welravio.app.shitai.bean.summary;

import com.welravio.app.shitai.bean.BaseBean;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;

public class Summary extends BaseBean<Summary.ContentData> {
    public static class ContentData {
        private String id;
        private String title;
        private String name;
        private String type;
        private String date;
        private String author;
        private String authority;
        private String channel;
        private String description;
        private String introduce;
        private String summary;
        private String linkUrl;
        private String thumbUrl;
        private String videoUrl;
        private String videoPlayUrl;
        private String videoCoverImgUrl;
        private String episodesDesc;
        /**
         * The vote number, rank and polling item id stay text here, so readers parse them before
         * comparing or counting.
         */
        private String curVoteNumber;
        private String rank;
        private String pollingItemId;
        /**
         * The vote window's begin and end times are kept as plain text; no format is fixed by this
         * class.
         */
        private String voteBeginTime;
        private String voteEndTime;
        private String[] imageUrls;
        /**
         * The three counts are ints and read as 0 whenever nothing has filled them.
         */
        private int clickCount;
        private int followCount;
        private int likeCount;
        /**
         * The liked users are User objects of the follow package, the same type that is stored in
         * the local database.
         */
        private User[] likeUser;
        private FollowItem[] hotFollows;
        private GalleryItems[] galleryItems;
        private EpisodeItem[] episodes;
        /**
         * A single ContentItem rather than an array; it is null when the page has no advert space.
         */
        private ContentItem adSpace;
        private ContentItem[] recommendItems;
        private ContentItem[] pollingItems;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getDate() {
            return date;
        }

        public String getAuthor() {
            return author;
        }

        public String getAuthority() {
            return authority;
        }

        public String getChannel() {
            return channel;
        }

        public String getDescription() {
            return description;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getSummary() {
            return summary;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getVideoPlayUrl() {
            return videoPlayUrl;
        }

        public String getVideoCoverImgUrl() {
            return videoCoverImgUrl;
        }

        public String getEpisodesDesc() {
            return episodesDesc;
        }

        public String getCurVoteNumber() {
            return curVoteNumber;
        }

        public String getRank() {
            return rank;
        }

        public String getPollingItemId() {
            return pollingItemId;
        }

        public String getVoteBeginTime() {
            return voteBeginTime;
        }

        public String getVoteEndTime() {
            return voteEndTime;
        }

        public String[] getImageUrls() {
            return imageUrls;
        }

        public int getClickCount() {
            return clickCount;
        }

        public int getFollowCount() {
            return followCount;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public User[] getLikeUser() {
            return likeUser;
        }

        public FollowItem[] getHotFollows() {
            return hotFollows;
        }

        public GalleryItems[] getGalleryItems() {
            return galleryItems;
        }

        public EpisodeItem[] getEpisodes() {
            return episodes;
        }

        public ContentItem getAdSpace() {
            return adSpace;
        }

        public ContentItem[] getRecommendItems() {
            return recommendItems;
        }

        public ContentItem[] getPollingItems() {
            return pollingItems;
        }
    }
}
