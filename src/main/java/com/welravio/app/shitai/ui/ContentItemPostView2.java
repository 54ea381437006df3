/*
 * Binds a post card: author avatar and name, formatted time, description, a horizontal image
 * gallery, like and reply counts, up to three hot reply rows, a "more" link and an expandable
 * content area. updateView builds the holder once and wires child listeners that read mParams at
 * click time, then refreshes every section from the current item on each bind. The list position
 * comes from the view's Integer tag and is passed with the post id to the OnPostActionListener for
 * delete, like, reply, share and more taps. Gallery taps open ImageBrowerActivity directly. The
 * expand state is kept on the item itself, so recycled cards restore it.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.diagram.ImageBrowerActivity;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.interfaces.InterfacePostItemSetListener;
import com.welravio.app.shitai.interfaces.OnPostActionListener;
import com.welravio.app.shitai.widget.GalleryFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentItemPostView2 extends BaseViewGroup<ContentItem> implements View.OnClickListener,
        InterfacePostItemSetListener {

    private Holder mHolder;

    /**
     * Optional receiver for button and reply-row taps; while it is null those taps are ignored.
     */
    private OnPostActionListener mListener;

    @Override
    public void setOnPostActionListener(OnPostActionListener listener) {
        mListener = listener;
    }

    public ContentItemPostView2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_post_2, this);
    }

    public ContentItemPostView2(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        LayoutInflater.from(context).inflate(R.layout.content_item_post_2, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        Context context = getContext();
        // Shared Volley ImageLoader from the application object, used for the avatar and passed
        // into the gallery adapter.
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
                .getImageLoader();
        // Everything in this block runs once per view instance. The listeners created here read
        // mParams when clicked, so they act on the item bound most recently, not the one present
        // at creation.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.head = (NetworkImageView) findViewById(R.id.content_item_post_image_iv);
            mHolder.head.setRoundConer(true, getContext().getResources().getDimension(
                    R.dimen.follow_user_face_round_2));
            mHolder.head.setDefaultImageResId(R.drawable.ic_user);
            mHolder.head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    User user = mParams.getUser();
                    // Avatar taps open the author's profile only when the post has a user and the
                    // item allows head clicks.
                    if (user != null && mParams.isHeadClickEnable()) {
                        UiUtil.JumpToPersonCenter(getContext(), user.getuid());
                    }
                }
            });
            mHolder.tvUserName = (TextView) findViewById(R.id.content_item_post_username_tv);
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_post_time);
            mHolder.tvDesc = (TextView) findViewById(R.id.content_item_post_description_tv);
            mHolder.gallery = (GalleryFlow) findViewById(R.id.content_item_post_gallery);
            mHolder.gallery.setSpacing(65);
            mHolder.gallery.setFadingEdgeLength(0);
            mHolder.gallery.setGravity(Gravity.CENTER_VERTICAL);
            mHolder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the image browser with the full thumbnail URL array and the tapped
                    // position, so it can start on the same image.
                    Intent intentImage = new Intent(getContext(), ImageBrowerActivity.class);
                    intentImage.putExtra("INTENT_KEY_PARAM", mParams.getThumbUrls());
                    intentImage.putExtra("INTENT_KEY_GALLERY_POSITION", position);
                    getContext().startActivity(intentImage);
                }
            });
            // The adapter keeps a reference to this list, so later binds refresh the gallery by
            // changing the list contents and notifying, never by replacing the adapter.
            mHolder.mUrlList = new ArrayList<String>();
            mHolder.galleryAdapter = new GalleryAdapter(context, mHolder.mUrlList, imageLoader);
            mHolder.gallery.setAdapter(mHolder.galleryAdapter);

            mHolder.btDel = (Button) findViewById(R.id.content_item_post_delete);
            mHolder.btDel.setOnClickListener(this);
            mHolder.btLike = (Button) findViewById(R.id.content_item_post_like);
            mHolder.btLike.setOnClickListener(this);
            mHolder.btReplay = (Button) findViewById(R.id.content_item_post_replay);
            mHolder.btReplay.setOnClickListener(this);
            mHolder.btShare = (Button) findViewById(R.id.content_item_post_share);
            mHolder.btShare.setOnClickListener(this);

            mHolder.listViewGroup = (ViewGroup) findViewById(R.id.content_item_post_list_group);
            // Creates exactly three reply rows, each given its index 0 to 2 as its view id; the
            // click handler uses that id to pick the matching entry of getHotFollows.
            for (int i = 0; i < 3; i++) {
                FollowItemView3 followItemView = new FollowItemView3(context);
                followItemView.setId(i);
                mHolder.listViewGroup.addView(followItemView);
                followItemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A row is made visible only for indexes below the number of hot follows,
                        // and hidden rows receive no taps.
                        if (mListener != null) {
                            int index = v.getId();
                            FollowItem tmp = mParams.getHotFollows()[index];
                            // The true flag and the row index set a hot-row tap apart from the
                            // bottom reply button, which passes the post author, false and -1.
                            mListener.onReplayClicked(mParams.getId(), tmp.getUser(), true,
                                    (Integer) getTag(), index, mParams.getTitle());
                        }
                    }
                });
            }
            mHolder.followView = findViewById(R.id.content_item_post_follows_view);
            mHolder.devide2 = findViewById(R.id.content_item_post_devide2);
            mHolder.tvMore = (TextView) findViewById(R.id.content_item_post_more_tv);
            mHolder.tvMore.setOnClickListener(this);
            mHolder.contentView = findViewById(R.id.content_item_post_content);
            mHolder.explodeCb = (CheckBox) findViewById(R.id.content_item_post_explode_cb);
            mHolder.explodeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the expand state on the item so the bind at the end of updateView
                    // reproduces it when the view is reused for this item.
                    mParams.setChecked(isChecked);
                    if (isChecked) {
                        mHolder.contentView.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.contentView.setVisibility(View.GONE);
                    }
                }
            });
            mHolder.tvLikeCount = (TextView) findViewById(R.id.content_item_post_like_count);
            mHolder.tvReplayCount = (TextView) findViewById(R.id.content_item_post_replay_count);
        }

        // Without a user the avatar falls back to its default image, the name is hidden and delete
        // is never offered.
        if (mParams.getUser() != null) {
            String headStr = mParams.getUser().getuHead();
            if (headStr != null && !headStr.equals("")) {
                mHolder.head.setImageUrl(headStr, imageLoader);
            } else {
                // Passing null makes the NetworkImageView show its default image, ic_user here,
                // instead of keeping the last loaded avatar.
                mHolder.head.setImageUrl(null, imageLoader);
            }
            String name = mParams.getUser().getuName();
            if (name != null && !"".equals(name)) {
                mHolder.tvUserName.setVisibility(View.VISIBLE);
                mHolder.tvUserName.setText(name);
            } else {
                mHolder.tvUserName.setVisibility(View.GONE);
            }

            // Delete is shown only when the login flag is set and the stored user id equals the
            // post author's uid, for example a stored id of 42 against an author uid of 42.
            if (PreferenceUtil.getInstance(getContext()).getBoolean(
                    "preference_key_is_login")) {
                String uid = PreferenceUtil.getInstance(getContext()).getString(
                        "preference_user_id");
                if (uid.equals(mParams.getUser().getuid())) {
                    mHolder.btDel.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btDel.setVisibility(View.GONE);
                }
            } else {
                mHolder.btDel.setVisibility(View.GONE);
            }
        } else {
            mHolder.head.setImageUrl(null, imageLoader);
            mHolder.tvUserName.setVisibility(View.GONE);
            mHolder.btDel.setVisibility(View.GONE);
        }

        String timeStr = mParams.getDate();
        if (timeStr != null && !"".equals(timeStr)) {
            mHolder.tvTime.setVisibility(View.VISIBLE);
            // A date that TimeUtil can parse is reformatted through getStandardDate from its
            // millisecond time; if parsing returns null, the raw string is shown unchanged.
            Date date = TimeUtil.strToDate(timeStr);
            if (date != null) {
                String time = TimeUtil.getStandardDate(date.getTime());
                mHolder.tvTime.setText(time);
            } else {
                mHolder.tvTime.setText(timeStr);
            }
        } else {
            mHolder.tvTime.setVisibility(View.GONE);
        }

        String desc = mParams.getDescription();
        if (desc != null && !"".equals(desc)) {
            mHolder.tvDesc.setVisibility(View.VISIBLE);
            mHolder.tvDesc.setText(desc);
        } else {
            mHolder.tvDesc.setVisibility(View.GONE);
        }

        String[] tmps = mParams.getThumbUrls();
        if (tmps != null && tmps.length > 0) {
            // The backing list is cleared first so images from a previously bound post do not stay
            // in the gallery.
            mHolder.mUrlList.clear();
            for (String s : tmps) {
                mHolder.mUrlList.add(s);
                mHolder.galleryAdapter.notifyDataSetChanged();
            }
            // With two or more images the gallery starts on the second one, index 1; a single
            // image stays at index 0.
            if (tmps.length > 1) {
                mHolder.gallery.setSelection(1);
            }
            mHolder.gallery.setVisibility(View.VISIBLE);
        } else {
            mHolder.gallery.setVisibility(View.GONE);
        }

        String likeCount = mParams.getLikeCount();
        if (!TextUtils.isEmpty(likeCount)) {
            // The like count is wrapped in parentheses, so 5 becomes (5); an empty or null count
            // shows (0).
            mHolder.tvLikeCount.setText("(" + likeCount + ")");
        } else {
            mHolder.tvLikeCount.setText("(0)");
        }

        FollowItem[] followItems = mParams.getHotFollows();
        if (followItems != null && followItems.length > 0) {
            // All three rows are hidden first, then as many as there are hot follows, capped at
            // three, are filled and shown again.
            int len = mHolder.listViewGroup.getChildCount();
            for (int i = 0; i < len; i++) {
                mHolder.listViewGroup.getChildAt(i).setVisibility(View.GONE);
            }

            int showSize = 0;
            if (followItems.length > 3) {
                showSize = 3;
            } else {
                showSize = followItems.length;
            }
            for (int j = 0; j < showSize; j++) {
                FollowItemView3 followView = (FollowItemView3) mHolder.listViewGroup.getChildAt(j);
                followView.setParam(followItems[j]);
                followView.updateView();
                followView.setVisibility(View.VISIBLE);
            }

            // The more link uses the total follow count, not the array length: with a count of 7,
            // three rows are shown and the link text is follow_more formatted with 4.
            int size = mParams.getFollowCount();
            if (size > 3) {
                String tmp = context.getResources().getString(R.string.follow_more);
                mHolder.tvMore.setText(String.format(tmp, "" + (size - 3)));
                mHolder.tvMore.setVisibility(View.VISIBLE);
                mHolder.devide2.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvMore.setVisibility(View.GONE);
                mHolder.devide2.setVisibility(View.GONE);
            }

            mHolder.listViewGroup.setVisibility(View.VISIBLE);
            // The reply count shows the same total, for example (7); it falls back to (0) when
            // there are no hot follows, whatever getFollowCount holds.
            mHolder.tvReplayCount.setText("(" + size + ")");
        } else {
            mHolder.listViewGroup.setVisibility(View.GONE);
            mHolder.tvMore.setVisibility(View.GONE);
            mHolder.devide2.setVisibility(View.GONE);
            mHolder.tvReplayCount.setText("(0)");
        }

        // The follows area as a whole is shown only when there is at least one hot follow.
        if (followItems == null || followItems.length == 0) {
            mHolder.followView.setVisibility(View.GONE);
        } else {
            mHolder.followView.setVisibility(View.VISIBLE);
        }

        // Reapplies the stored expand state; the checkbox itself is not set here, only the content
        // visibility.
        if (mParams.isChecked()) {
            mHolder.contentView.setVisibility(View.VISIBLE);
        } else {
            mHolder.contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter for the gallery that shares the holder's URL list, so getCount follows whatever
     * updateView last put there.
     */
    private class GalleryAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mImagrUrls;
        private ImageLoader mImageLoader;

        public GalleryAdapter(Context context, List<String> objects, ImageLoader imageLoader) {
            mContext = context;
            mImagrUrls = objects;
            mImageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return mImagrUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New image views get a fixed size from post_image_size_width and
            // post_image_size_height; recycled views keep the size they already have.
            if (convertView == null) {
                convertView = new NetworkImageView(mContext);
                int transWidth = mContext.getResources().getDimensionPixelSize(
                        R.dimen.post_image_size_width);
                int transHeight = mContext.getResources().getDimensionPixelSize(
                        R.dimen.post_image_size_height);
                convertView.setLayoutParams(new Gallery.LayoutParams(transWidth, transHeight));
            }
            NetworkImageView iv = (NetworkImageView) convertView;
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every view, new or recycled, is reset with the position as its id, the placeholder
            // and the URL for this position.
            iv.setId(position);
            iv.setDefaultImageResId(R.drawable.content_image_test2);
            String url = mImagrUrls.get(position);
            iv.setImageUrl(url, mImageLoader);
            return iv;
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap goes through the listener with the post id and the tag position; with no
        // listener set, nothing happens.
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.content_item_post_delete:
                    mListener
                            .onDeleteClicked(mParams.getId(), (Integer) getTag(), mParams.getTitle());
                    break;
                case R.id.content_item_post_like:
                    mListener.onLikeClicked(mParams.getId(), (Integer) getTag(), mParams.getTitle());
                    break;
                case R.id.content_item_post_replay:
                    mListener.onReplayClicked(mParams.getId(), mParams.getUser(), false,
                            (Integer) getTag(), -1, mParams.getTitle());
                    break;
                case R.id.content_item_post_share:
                    mListener.onShareClicked(mParams.getId(), (Integer) getTag());
                    break;
                case R.id.content_item_post_more_tv:
                    mListener.onMoreClicked(mParams.getId(), (Integer) getTag(), null);
                    break;
            }
        }
    }

    /**
     * View references and gallery state created on the first updateView; mUrlList is the same list
     * object the gallery adapter reads.
     */
    private class Holder {
        NetworkImageView head;
        TextView tvUserName;
        TextView tvTime;
        TextView tvDesc;
        GalleryFlow gallery;
        GalleryAdapter galleryAdapter;
        ArrayList<String> mUrlList;
        Button btDel;
        Button btLike;
        Button btReplay;
        Button btShare;
        ViewGroup listViewGroup;
        TextView tvMore;
        View contentView;
        CheckBox explodeCb;
        TextView tvLikeCount;
        TextView tvReplayCount;
        View devide2;
        View followView;
    }
}
