/*
 * Renders one feed post (author, time, text, likes, two follow-up lists and either a video tile or
 * up to nine images) into a view inflated from content_item_post. It turns taps into calls on an
 * OnPostActionListener or into activity launches. The base class supplies mParams, the ContentItem
 * read by updateView; the first updateView call looks up and builds every child view into a
 * Holder, and each call then sets text, visibility and image URLs from mParams. Video posts are
 * tied to MomentsDownloadManager: binding registers a DownLoadItem keyed by the source URL if none
 * exists, and tapping the tile starts, pauses or plays that item according to its status string.
 * Row-level actions pass the Integer stored in this view's tag as the position.
 */
package com.welravio.app.shitai.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.diagram.ImageBrowerActivity;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.DownLoadItem;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.common.MomentsDownloadManager;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.common.Util;
import com.welravio.app.shitai.interfaces.InterfacePostItemSetListener;
import com.welravio.app.shitai.interfaces.OnPostActionListener;
import com.welravio.app.shitai.utils.DisplayUtils;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.CenteredImageSpan;
import com.welravio.app.shitai.widget.CircleNetworkImageView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * A view instance is meant to be rebound: updateView can run many times, but child lookup,
 * listener wiring and the creation of grid and follow-item children happen only on the first call.
 */
public class ContentItemPostView extends BaseViewGroup<ContentItem> implements View.OnClickListener,InterfacePostItemSetListener {
    /**
     * Number of FollowItemView3 children created for the xiaobian list and the upper bound on how
     * many xiaobian follows are shown; MAX_USER_RESP does the same for the hot-follow list, whose
     * child index is also the index into getHotFollows.
     */
    private static final int MAX_XIAOBIAN_RESP = 1;
    private static final int MAX_USER_RESP = 2;

    /**
     * Null until the first updateView; its null check is what limits view lookup and child
     * creation to one time.
     */
    protected Holder mHolder;
    /**
     * Every listener-driven handler checks this first and ignores the tap while it is null, so it
     * must be set for like, comment, delete, report, more, open and reply taps to do anything.
     */
    private OnPostActionListener mListener;
    /**
     * Filled from getContext() at the start of each updateView; the constructors use their
     * parameter instead, so this field is null until the first bind.
     */
    private Context context;
    /**
     * Both are computed once in the constructor, from the screen width and a dimension resource,
     * and are read when the nine grid cells are created.
     */
    private int moreImageW = -1;
    private int imageMargin = -1;

    public ContentItemPostView(Context context) {
        super(context);
        // The screen width less 36dp, converted by dip2px, is split into three equal cells; for a
        // 1080 px screen where dip2px yields 108 px, each cell is (1080 - 108) / 3 = 324 px. The
        // cast requires an Activity context, otherwise a ClassCastException is thrown.
        moreImageW = (DisplayUtils.getScreenWidth((Activity)context) - DisplayUtils.dip2px(context, 12 * 3)) / 3;
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.content_post_gridLayout_margin);
        // Inflation attaches the layout to this view, which the findViewById calls in updateView
        // rely on.
        LayoutInflater.from(context).inflate(R.layout.content_item_post, this);
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML with
     * attributes.
     */
    public ContentItemPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        moreImageW = (DisplayUtils.getScreenWidth((Activity)context) - DisplayUtils.dip2px(context, 12 * 3)) / 3;
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.content_post_gridLayout_margin);
        LayoutInflater.from(context).inflate(R.layout.content_item_post, this);
    }

    @Override
	public void setOnPostActionListener(OnPostActionListener listener) {
		mListener = listener;
	}

    @Override
    public void updateView() {
        // The base class update runs first; everything after the one-time setup reads mParams, and
        // when it is null only that setup happens.
        super.updateView();
        context = getContext();
        ImageLoader imageLoader = ((MyApplication)getContext().getApplicationContext()).getImageLoader();
        // Running this block a second time would add a second set of nine grid cells and follow
        // items, which is why it is guarded by the holder.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.listItem = (FrameLayout) findViewById(R.id.content_item_post_images);
            // A tap on the image frame reaches onClick, which reports onItem to the listener.
            mHolder.listItem.setOnClickListener(this);
            
            //two pics
            mHolder.ivPic1 = (NetworkImageView) findViewById(R.id.iv_pic1);
            // Both pictures open the image browser over the full thumbnail array; the first leaves
            // out the gallery position extra, the second starts at index 1.
            mHolder.ivPic1.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intentImage = new Intent(getContext(), ImageBrowerActivity.class);
                    intentImage.putExtra("INTENT_KEY_PARAM",
                        mParams.getThumbUrls());
                    getContext().startActivity(intentImage);
                }
            });
            mHolder.ivPic2 = (NetworkImageView) findViewById(R.id.iv_pic2);
            mHolder.ivPic2.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intentImage = new Intent(getContext(), ImageBrowerActivity.class);
                    intentImage.putExtra("INTENT_KEY_PARAM",
                        mParams.getThumbUrls());
                    intentImage.putExtra("INTENT_KEY_GALLERY_POSITION",1);
                    getContext().startActivity(intentImage);
                }
            });
            mHolder.llTwoPic = findViewById(R.id.ll_two_pic);

            mHolder.head = (CircleNetworkImageView) findViewById(R.id.content_item_post_image_iv);
            mHolder.head.setDefaultImageResId(R.drawable.ic_user);
            mHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = mParams.getUser();
                    if (user != null && !mParams.isHeadClickEnable()) {
                        
                    }
                }
            });
            mHolder.tvUserName = (TextView) findViewById(R.id.content_item_post_username_tv);
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_post_time);
            mHolder.tvDesc = (TextView) findViewById(R.id.content_item_post_description_tv);
            mHolder.gridViewGroup = (GridLayout) findViewById(R.id.content_item_post_gridLayout);
            mHolder.image = (NetworkImageView) findViewById(R.id.content_item_post_imageview);
            mHolder.image.setDefaultImageResId(R.drawable.content_image_test2);
            // The single image and the video tile share this view; the action depends on the
            // content type that the bind step sets from whether the post has videos.
            mHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("image".equals(mParams.getContentType())) {
                        Intent intentImage = new Intent(getContext(), ImageBrowerActivity.class);
                        intentImage.putExtra("INTENT_KEY_PARAM",
                                mParams.getThumbUrls());
                        getContext().startActivity(intentImage);
                    } else if ("video".equals(mParams.getContentType())) {
                        // The stored status drives the tap: a finished file goes to any app that
                        // handles video/mp4, waiting or paused items are started, and loading
                        // items are paused. Any other status, or no item for the URL, leaves the
                        // tap without effect.
                        String srcUrl = mParams.getVideos()[0].getSrcUrl();
                        MomentsDownloadManager mm = MomentsDownloadManager.instance(getContext());
                        DownLoadItem item = mm.getItem(srcUrl);
                        if (item != null) {
                            String status = item.getStatus();
                            // The status is compared case-insensitively and must be non-null;
                            // updateView writes wait into every item it creates.
                            if (status.equalsIgnoreCase("over")) {
                                // play file
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String type = "video/mp4";
                                // The stored item path is turned into a file URI for the player.
                                Uri uri = Uri.fromFile(new File(item.getPath()));
                                intent.setDataAndType(uri, type);
                                getContext().startActivity(intent);
                            } else if (status.equalsIgnoreCase("wait")) {
                                mm.downLoadItem(item);
                            } else if (status.equalsIgnoreCase("loading")) {
                                mm.pauseItem(item);
                            } else if (status.equalsIgnoreCase("pause")) {
                                mm.downLoadItem(item);
                            }
                            
                        }
                    }
                }
            });

            // GridLayout的孩子在addView时必须new GridLayout.LayoutParams(),否则父mGrid会为null
            for (int i = 0; i < 9; i++) {
                // Each cell's id and tag are its index 0 to 8, and the tag becomes the gallery
                // start position, so tapping the cell tagged 4 opens the browser at the fifth
                // thumbnail.
                NetworkImageView view = new NetworkImageView(context);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Cells start hidden; the image branch of the bind shows only as many as there are
                // URLs.
                view.setVisibility(View.GONE);
                view.setId(i);
                view.setDefaultImageResId(R.drawable.content_image_test2);
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        Intent intentImage = new Intent(getContext(), ImageBrowerActivity.class);
                        intentImage.putExtra("INTENT_KEY_PARAM",
                                mParams.getThumbUrls());
                        intentImage.putExtra("INTENT_KEY_GALLERY_POSITION",pos);
                        getContext().startActivity(intentImage);
                    }
                });
                // Every cell gets the same square size with right and bottom gaps; the right gap
                // is dropped on every third cell (i = 2, 5, 8), so three cells and two gaps fill a
                // row.
                ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(moreImageW, moreImageW);
                p.bottomMargin = imageMargin;
                p.rightMargin = imageMargin;
                if (((i+1) % 3) == 0)
                    p.rightMargin = 0;
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(p);
                view.setLayoutParams(params);
                mHolder.gridViewGroup.addView(view, params);
            }

            mHolder.btDel = (TextView) findViewById(R.id.content_item_post_delete);
            mHolder.btDel.setOnClickListener(this);
            mHolder.btReport = (TextView) findViewById(R.id.content_item_post_report);
            mHolder.btReport.setOnClickListener(this);
            mHolder.listViewGroupxiaobian = (ViewGroup) findViewById(R.id.content_item_post_list_group_xiaobian);
            // One child for each allowed xiaobian follow; unlike the user list, these children get
            // no click listener here.
            for (int i = 0; i < MAX_XIAOBIAN_RESP; i++) {
                FollowItemView3 fv = new FollowItemView3(context);
                mHolder.listViewGroupxiaobian.addView(fv);
            }
            mHolder.listViewGroupUser = (ViewGroup) findViewById(R.id.content_item_post_user_list_group);
            for (int i = 0; i < MAX_USER_RESP; i++) {
                FollowItemView3 fv = new FollowItemView3(context);
                // The child's id doubles as the index into getHotFollows, so the first child
                // reports the first hot follow and the second child the second.
                fv.setId(i);
                mHolder.listViewGroupUser.addView(fv);
                fv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            int index = v.getId();   
                            // Index is 0 or 1, and a child is visible only when its index is below
                            // the array length, so a tappable child always has a matching item.
                            FollowItem item = mParams.getHotFollows()[index];         
                            // The true flag and the follow's user set a reply to a follow apart
                            // from the plain comment action in onClick, which passes false, the
                            // post author and -1.
                            mListener.onReplayClicked(mParams.getId(), item.getUser(), true, (Integer) getTag(),index, mParams.getTitle());
                        }
                    }
                });
            }
            mHolder.tvLike = (TextView) findViewById(R.id.content_item_post_like_tv);
            mHolder.tvXiaoBianTitle = (TextView) findViewById(R.id.content_item_post_xiaobian_title);
            mHolder.tvXiaoBianMore = (TextView) findViewById(R.id.content_item_post_xiaobian_more_tv);
            mHolder.tvXiaoBianMore.setOnClickListener(this);
            mHolder.tvUserTitle = (TextView) findViewById(R.id.content_item_post_user_title);
            mHolder.tvUserMore = (TextView) findViewById(R.id.content_item_post_user_more_tv);
            mHolder.tvUserMore.setOnClickListener(this);
            mHolder.followView = findViewById(R.id.content_item_post_follows_view);
            mHolder.divide1 = findViewById(R.id.content_item_post_divide1);
            mHolder.divide2 = findViewById(R.id.content_item_post_divide2);

            // Video tile overlay views whose visibility and text follow the download status.
            mHolder.tvInfo1 = (TextView)findViewById(R.id.id_download_item_title_tv1);
            mHolder.tvInfo2 = (TextView)findViewById(R.id.id_download_item_title_tv2);
            mHolder.viewMask = findViewById(R.id.id_download_item_image_mask);
            mHolder.viewPlay = findViewById(R.id.id_download_item_play);
            mHolder.viewInfo = findViewById(R.id.id_download_item_info);


            // The icon and the count for comments, and likewise for likes, both route to onClick,
            // which maps each pair to the same listener call.
            mHolder.ivComment = (ImageView) findViewById(R.id.iv_comment);
            mHolder.tvComment = (TextView) findViewById(R.id.tv_comment);
            mHolder.ivComment.setOnClickListener(this);
            mHolder.tvComment.setOnClickListener(this);
            mHolder.ivZan = (ImageView) findViewById(R.id.iv_zan);
            mHolder.tvZan = (TextView) findViewById(R.id.tv_zan);
            mHolder.ivZan.setOnClickListener(this);
            mHolder.tvZan.setOnClickListener(this);
        }

        if (mParams != null) {   
            // The content type is recomputed on every bind from whether any video is attached,
            // overwriting whatever the item held; later branches and the image click handler
            // depend on it.
            if (mParams.getVideos() != null && mParams.getVideos().length > 0) {
                mParams.setContentType("video");
            } else {
                mParams.setContentType("image");
            }             
            
            
            if (mParams.getUser() != null) {
                String imageName = mParams.getUser().getuHead();
                UIUtils.loadImage(mHolder.head, imageName, R.drawable.icon_user_comment_head);
                String userName = mParams.getUser().getuName();
                // An empty or null name shows a fixed placeholder text instead.
                if (userName != null && !"".equals(userName)) {
                    mHolder.tvUserName.setVisibility(View.VISIBLE);
                    mHolder.tvUserName.setText(userName);
                } else {
                    mHolder.tvUserName.setText("未知");
                }
                // only self can delete
                if (PreferenceUtil.getInstance(getContext()).getBoolean("preference_key_is_login")) {
                    // The stored id must be non-null for the equals call below.
                    String uid = PreferenceUtil.getInstance(getContext()).getString("preference_user_id");
                    if (uid.equals(mParams.getUser().getuid())) {
                        mHolder.btDel.setVisibility(View.VISIBLE);
                        mHolder.btReport.setVisibility(View.GONE);
                    } else {
                        mHolder.btDel.setVisibility(View.GONE);
                        mHolder.btReport.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHolder.btDel.setVisibility(View.GONE);
                }
            } else {    
                mHolder.btDel.setVisibility(View.GONE);
                mHolder.btReport.setVisibility(View.GONE);
            }
            
            String time = mParams.getDate();
            if (time != null && !"".equals(time)) {
                mHolder.tvTime.setVisibility(View.VISIBLE);
                // A time string that TimeUtil can parse is reformatted by getStandardDate from its
                // millisecond value; otherwise the raw string is shown unchanged.
                Date date = TimeUtil.strToDate(time);
                if (date != null) {
                    String str = TimeUtil.getStandardDate(date.getTime());
                    mHolder.tvTime.setText(str);
                } else {
                    mHolder.tvTime.setText(time);
                }
            } else {
                mHolder.tvTime.setVisibility(View.GONE);
            }

            String desc = mParams.getContent();
            // An empty description hides the text view entirely rather than leaving a blank line.
            if (desc != null && !"".equals(desc)) {
                mHolder.tvDesc.setVisibility(View.VISIBLE);
                mHolder.tvDesc.setText(desc);
            } else {
                mHolder.tvDesc.setVisibility(View.GONE);
            }

            mHolder.tvZan.setText(mParams.getLikeCount());
            mHolder.tvComment.setText(String.valueOf(mParams.getFollowCount()));
        
            // update the favor info
            User[] users = mParams.getLikeUser();
            if (users != null && users.length > 0) {
                // The array is non-empty here, which getFavoriteUserStr needs.
                String favoriteUserStr = getFavoriteUserStr(users);
                SpannableStringBuilder likeBuilderImage = new SpannableStringBuilder("#_like_# "+favoriteUserStr);
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_content_item_post_like_iv_press);
                // The leading placeholder token is covered by a CenteredImageSpan drawing the like
                // icon, so the line reads as the icon, a space, then the names; the span runs from
                // 0 to 8, exactly the token's length.
                likeBuilderImage.setSpan(new CenteredImageSpan(context, bmp), 0, "#_like_#".length(), 33);
                mHolder.tvLike.setVisibility(View.VISIBLE);
                mHolder.tvLike.setText(likeBuilderImage);
            } else {
                mHolder.tvLike.setVisibility(View.GONE);
            }

            // Each list is shown only when its array is non-null and non-empty, and the pair of
            // flags decides the dividers, titles, more links and the outer followView.
            boolean needShowXiaobian = false;
            FollowItem[] xiaobianItems = mParams.getXiaobianFollows();
            if (xiaobianItems != null && xiaobianItems.length > 0) {
                needShowXiaobian = true;
            }
            boolean needShowUser = false;
            FollowItem[] userItems = mParams.getHotFollows();
            if (userItems != null && userItems.length > 0) {
                needShowUser = true;
            }

            // With neither list present, every title, list, more link and divider is hidden;
            // followView is hidden further down by the same test.
            if (!needShowXiaobian && !needShowUser)  {
                mHolder.divide1.setVisibility(View.GONE);
                mHolder.tvXiaoBianTitle.setVisibility(View.GONE);
                mHolder.listViewGroupxiaobian.setVisibility(View.GONE);
                mHolder.tvXiaoBianMore.setVisibility(View.GONE);
                mHolder.divide2.setVisibility(View.GONE);
                mHolder.tvUserTitle.setVisibility(View.GONE);
                mHolder.listViewGroupUser.setVisibility(View.GONE);
                mHolder.tvUserMore.setVisibility(View.GONE);
            } else {
                if (needShowXiaobian) {
                    mHolder.tvXiaoBianTitle.setVisibility(View.VISIBLE);
                    // With MAX_XIAOBIAN_RESP at 1, the shown count is at most 1, so an array of
                    // three items still shows only its first.
                    int num = 1;
                    if (xiaobianItems.length > 1) {
                        num = 1;
                    } else {
                        num = xiaobianItems.length;
                    }
                    for (int i = 0; i < MAX_XIAOBIAN_RESP; i++) {
                        FollowItemView3 view = (FollowItemView3) mHolder.listViewGroupxiaobian.getChildAt(i);
                        // Children past the item count are hidden, so a rebind from a post with
                        // more follows leaves no stale entries visible.
                        if (i < num) {
                            view.setParam(xiaobianItems[i]);
                            view.updateView();
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // divide1 is hidden when nobody has liked the post.
                    if (users == null || users.length <= 0) {
                        mHolder.divide1.setVisibility(View.GONE);
                    }
                    mHolder.listViewGroupxiaobian.setVisibility(View.VISIBLE);
                    // The xiaobian more link shows whenever that list has any item, while the user
                    // list's link needs two.
                    mHolder.tvXiaoBianMore.setVisibility(View.VISIBLE);
                } else {
                    mHolder.divide1.setVisibility(View.GONE);
                    mHolder.tvXiaoBianTitle.setVisibility(View.GONE);
                    mHolder.listViewGroupxiaobian.setVisibility(View.GONE);
                    mHolder.tvXiaoBianMore.setVisibility(View.GONE);
                }
                if (needShowUser) {
                    mHolder.tvUserTitle.setVisibility(View.VISIBLE);
                    // The shown count is the smaller of the length and 2: five hot follows show
                    // two children, one shows the first and hides the second.
                    int num = 2;
                    if (userItems.length > 2) {
                        num = 2;
                    } else {
                        num = userItems.length;
                    }
                    for (int i = 0; i < MAX_USER_RESP; i++) {
                        FollowItemView3 view = (FollowItemView3) mHolder.listViewGroupUser.getChildAt(i);
                        if (i < num) {
                            view.setParam(userItems[i]);
                            view.updateView();
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // The second divider appears only when the xiaobian list sits above the user
                    // list.
                    if (needShowXiaobian) {
                        mHolder.divide2.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.divide2.setVisibility(View.GONE);
                    }

                    // The more link appears from two hot follows upward, that is, once both
                    // visible slots are filled.
                    int followCount = mParams.getHotFollows().length;
                    if (followCount >= 2) {
                        mHolder.tvUserMore.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.tvUserMore.setVisibility(View.GONE);
                    }
                    mHolder.listViewGroupUser.setVisibility(View.VISIBLE);
                } else {
                    mHolder.divide2.setVisibility(View.GONE);
                    mHolder.tvUserTitle.setVisibility(View.GONE);
                    mHolder.listViewGroupUser.setVisibility(View.GONE);
                    mHolder.tvUserMore.setVisibility(View.GONE);
                }
            }

            if (!needShowUser && !needShowXiaobian)  {
                mHolder.followView.setVisibility(View.GONE);
            } else {
                mHolder.followView.setVisibility(View.VISIBLE);
            }
        
            // Because the content type was set just above, this branch runs for video posts and
            // the else branch for image posts.
            if (mParams.getContentType() != null && !mParams.getContentType().equals("image")) {
                if (mParams.getContentType().equals("video")) {
                    mHolder.gridViewGroup.setVisibility(View.GONE);
                    mHolder.image.setVisibility(View.VISIBLE);
                    mHolder.llTwoPic.setVisibility(View.GONE);
                    
                    String baseUrl = ConfigManager.instance().getUrlById("feed.download.video");
                    String srcUrl = mParams.getVideos()[0].getSrcUrl();
                    // A null source URL becomes an empty key, so the manager lookup and the new
                    // item's key agree.
                    if (srcUrl == null) {
                        srcUrl = "";
                    }
                    DownLoadItem item = MomentsDownloadManager.instance(getContext()).getItem(srcUrl);
                    // When no item is tracked for this URL, one is created in the wait state with
                    // zero downloaded bytes. Its total is the video's file size, its URL the
                    // configured download endpoint with srcUrl as a query parameter, and its type
                    // the target view's menu id. It is then registered with the manager so later
                    // binds and taps look it up by the same key.
                    if (item == null) {
                        item = new DownLoadItem();
                        item.setKey(srcUrl);
                        item.setPath(getVideoCachePath(srcUrl));
                        item.setStatus("wait");
                        item.setDownloadSize(0);
                        item.setTotalSize(mParams.getVideos()[0].getFileSize());
                        item.setThumbnails(mParams.getVideos()[0].getPictureUrl());
                        item.setUrl(baseUrl + "?&srcUrl=" + srcUrl);
                        item.setType(getDownloadCagegory());
                        MomentsDownloadManager.instance(getContext()).addDownloadItem(item);
                    }
                    String status = item.getStatus();
                    
                    // Items held by the manager without a path get the cache path derived from the
                    // source URL.
                    if (item.getPath() == null)
                        item.setPath(getVideoCachePath(srcUrl));
                    
                    // Only a finished download shows the play icon; every other status keeps the
                    // mask and info visible.
                    if (status.equalsIgnoreCase("over")) {
                        mHolder.viewPlay.setVisibility(View.VISIBLE);
                        mHolder.viewMask.setVisibility(View.INVISIBLE);
                        mHolder.viewInfo.setVisibility(View.INVISIBLE);
                    } else {
                        mHolder.viewPlay.setVisibility(View.INVISIBLE);
                        mHolder.viewMask.setVisibility(View.VISIBLE);
                        mHolder.viewInfo.setVisibility(View.VISIBLE);
                    }
                    // Each status gets its own label: pause shows a fixed text with sizes, wait a
                    // fixed text without sizes, and loading a percentage with sizes. Any other
                    // status keeps the label from an earlier bind.
                    if (status.equalsIgnoreCase("pause")) {
                        mHolder.tvInfo1.setText("暂停");
                        mHolder.tvInfo2.setVisibility(View.VISIBLE);
                    }
                    if (status.equalsIgnoreCase("wait")) {
                        mHolder.tvInfo1.setText("点击下载");
                        mHolder.tvInfo2.setVisibility(View.GONE);
                    }
                    if (status.equalsIgnoreCase("loading")) {
                        mHolder.tvInfo2.setVisibility(View.VISIBLE);
                        // A zero total is replaced with 100*1024 before dividing, which also
                        // writes that value into the item; for example 51200 downloaded bytes then
                        // show 100 * 51200 / 102400 = 50%.
                        if (item.getTotalSize() == 0)
                            item.setTotalSize(100*1024);
                        mHolder.tvInfo1.setText(100*item.getDownloadSize()/item.getTotalSize() + "%");
                    }
                    // Sizes are rendered as downloaded/total via Util.getSizeString, and the text
                    // is set even while tvInfo2 is hidden in the wait state.
                    String size = Util.getSizeString(item.getDownloadSize());
                    String total = Util.getSizeString(item.getTotalSize());
                    mHolder.tvInfo2.setText(size + "/" + total);
                    // The thumbnail comes from the download item, which was filled from the first
                    // video's picture URL when it was created.
                    mHolder.image.setImageUrl(item.getThumbnails(), imageLoader);
                }
            } else {
                String[] urls = mParams.getThumbUrls();
              
                if (urls != null && urls.length > 0) {
                    // All nine cells are hidden first, so a rebind from a post with more images
                    // leaves no leftovers.
                    int childCount = mHolder.gridViewGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        mHolder.gridViewGroup.getChildAt(i).setVisibility(View.GONE);
                    }  
                    int imageCount = urls.length;
                    // One URL uses the single large image view; two or more use the grid, showing
                    // the first imageCount cells in order.
                    if (imageCount == 1) {
                        if (mParams.getContentType() == null)
                            mParams.setContentType("image");
                        mHolder.gridViewGroup.setVisibility(View.GONE);
                        mHolder.llTwoPic.setVisibility(GONE);
                        mHolder.image.setVisibility(View.VISIBLE);
                        String url = urls[0];
                        mHolder.image.setImageUrl(url, imageLoader);
                    } else {
                        mHolder.llTwoPic.setVisibility(GONE);
                        mHolder.gridViewGroup.setVisibility(View.VISIBLE);
                        mHolder.image.setVisibility(View.GONE);
                        // Only nine cells exist, so this loop expects at most nine URLs.
                        for (int i = 0; i < imageCount; i++) {
                            NetworkImageView view = (NetworkImageView) mHolder.gridViewGroup.getChildAt(i);
                            String url = urls[i];
                            view.setImageUrl(url, imageLoader);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mHolder.gridViewGroup.setVisibility(View.GONE);
                    mHolder.image.setVisibility(View.GONE);
                    mHolder.llTwoPic.setVisibility(GONE);
                }
                // Image posts never show the video overlay.
                mHolder.viewPlay.setVisibility(View.GONE);
                mHolder.viewMask.setVisibility(View.GONE);
                mHolder.viewInfo.setVisibility(View.GONE);
            } 
        }
    }


    /**
     * Builds the local file path for a video source URL under MOMENTS_VIDEO_CACHE_DIR. If the
     * canonical form of base/srcUrl lies strictly inside the cache directory, the URL is appended
     * as is, so "a/b.mp4" maps to the directory plus "/a/b.mp4". Otherwise, or if canonicalization
     * throws, the URL goes through Uri.encode, which turns "/" into %2F, and dots become %2E, so
     * "../x" yields "%2E%2E%2Fx", a single file name with no dot segments.
     */
    private static String getVideoCachePath(String srcUrl) {
        File base = new File(MyApplication.MOMENTS_VIDEO_CACHE_DIR);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, srcUrl).getCanonicalPath();
            // Requiring the separator after the base path rejects a path equal to the directory
            // itself and sibling directories whose names merely begin with the same text.
            if (filePath.startsWith(basePath + File.separator)) {
                return MyApplication.MOMENTS_VIDEO_CACHE_DIR + "/" + srcUrl;
            }
        } catch (IOException e) {
            // fall through to the encoded file name
        }
        return MyApplication.MOMENTS_VIDEO_CACHE_DIR + "/" + Uri.encode(srcUrl).replace(".", "%2E");
    }

    /**
     * Returns the menu id of the item's target view, which becomes the download item's type;
     * mParams and its target view must be non-null.
     */
    public String getDownloadCagegory(){
        return mParams.getTargetView().getMenuId();
    }

    public String getDownloadFlag(){
        return "video";
    }

    /**
     * Joins user names with the 、 separator and drops the trailing one, so users A and B give
     * "A、B、", trimmed to "A、B". The array must hold at least one user, otherwise the substring end
     * would be -1; the only caller checks the length first.
     */
    private String getFavoriteUserStr(User[] users) {
        StringBuilder builder = new StringBuilder();
        for (User u : users) {
            builder.append(u.getuName()+"、");
        }

        //返回时要注意把最后的、去掉
        return builder.substring(0,builder.length()-1);
    }

    /**
     * Dispatches by view id to the listener. Every branch except the image frame reads this view's
     * tag as an Integer position, so the tag must be set before such a tap. The two more links
     * differ only in the last argument: "1" for the xiaobian list and "0" for the user list.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.content_item_post_images:
                    mListener.onItem(mParams.getId(), mParams.getTitle());
                    break;
                case R.id.tv_zan:
                case R.id.iv_zan: // like
                    mListener.onLikeClicked(mParams.getId(), (Integer) getTag(), mParams.getTitle());
                    break;
                case R.id.tv_comment:
                case R.id.iv_comment: // comment
                    mListener.onReplayClicked(mParams.getId(), mParams.getUser(), false, (Integer) getTag(),-1, mParams.getTitle());
                    break;
                case R.id.content_item_post_delete:
                    mListener.onDeleteClicked(mParams.getId(), (Integer) getTag(), mParams.getTitle());
                    break;
                case R.id.content_item_post_report:
                    mListener.onReportClick(mParams.getId(), (Integer) getTag(), mParams.getTitle());
                    break;
                case R.id.content_item_post_xiaobian_more_tv:
                    mListener.onMoreClicked(mParams.getId(), (Integer) getTag(), "1");
                    break;
                case R.id.content_item_post_user_more_tv:
                    mListener.onMoreClicked(mParams.getId(), (Integer) getTag(), "0");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Views found once in updateView and reused on every bind; the fields have package access, so
     * the enclosing view reads them directly.
     */
    protected class Holder {
        FrameLayout listItem;
        NetworkImageView ivPic1,ivPic2;
        View llTwoPic;
        CircleNetworkImageView head;
        TextView tvUserName;
        TextView tvTime;
        TextView tvDesc;
        GridLayout gridViewGroup;
        NetworkImageView image;
        TextView btDel;
        TextView btReport;
        ViewGroup listViewGroupxiaobian;
        ViewGroup listViewGroupUser;
        TextView tvLike;
        TextView tvXiaoBianTitle;
        TextView tvXiaoBianMore;
        TextView tvUserTitle;
        TextView tvUserMore;
        View followView;
        View divide1;
        View divide2;

        TextView tvInfo1;
        TextView tvInfo2;
        View viewMask;
        View viewPlay;
        View viewInfo;

        ImageView ivComment,ivZan;
        TextView tvZan,tvComment;
    }
}
