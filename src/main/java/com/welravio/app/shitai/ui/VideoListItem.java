/*
 * Presents one video in a list: a cover image with a play button, an optional description, and an
 * embedded CommonVideoController that plays the URL in place. updateView must run before playVideo
 * or stopVideo, because it finds the child views and reads videoUrl from the bound
 * MultiVideoItems. A tap on play is reported to the registered listener, which decides when to
 * call playVideo. Vertical drags on the controller change the volume through a VolumnController,
 * and detaching from the window stops playback.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.summary.MultiVideoItems;
import com.welravio.app.shitai.widget.VolumnController;

public class VideoListItem extends BaseViewGroup<MultiVideoItems> {

	private NetworkImageView ivCover;
	private TextView tvDesc;
	private ImageView ivPlay;
	/**
	 * Must be set before the play button can be tapped, because the click handler calls it
	 * directly.
	 */
	private OnVideoItemClickListener listener;
	private CommonVideoController videoController;
	/**
	 * Captured in updateView and used by playVideo. An empty value makes playVideo only hide the
	 * cover.
	 */
	private String videoUrl;
	private VolumnController mVolumnController;

	public interface OnVideoItemClickListener {
		public void onVideoItemClick(VideoListItem item);

	}

	public void setOnVideoItemClickListener(OnVideoItemClickListener l) {
		this.listener = l;
	}

	public VideoListItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.video_list_item, this);
		mVolumnController = new VolumnController(context);
	}

	public VideoListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_list_item, this);
		mVolumnController = new VolumnController(context);
	}

	@Override
	public void updateView() {
		super.updateView();
		final ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		// Views and listeners are looked up and attached again on every call, so rebinding a
		// recycled item replaces the earlier handlers.
		tvDesc = (TextView) findViewById(R.id.video_list_item_desc_iv);
		ivCover = (NetworkImageView) findViewById(R.id.video_list_item_cover_iv);
		ivCover.setDefaultImageResId(R.drawable.content_image_test);

		ivPlay = (ImageView) findViewById(R.id.video_list_item_play_iv);
		ivPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onVideoItemClick(VideoListItem.this);
			}
		});
		videoController = (CommonVideoController) findViewById(R.id.video_view_controller);
		videoController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {

			@Override
			public void onScrollVertically(float distanceY, int index) {
				if (mVolumnController != null) {
					// The drag distance is scaled by 100 before reaching the volume overlay; for
					// example, a distanceY of 0.5 becomes 50.
					mVolumnController.show(distanceY * 100);
				}
			}
		});

		String desc = mParams.getDescription();
		if (!TextUtils.isEmpty(desc)) {
			tvDesc.setText(desc);
			tvDesc.setVisibility(View.VISIBLE);
		} else {
			tvDesc.setVisibility(View.GONE);
		}

		// The cover and play button are shown again on each bind because playVideo hides them.
		ivPlay.setVisibility(View.VISIBLE);
		ivCover.setVisibility(View.VISIBLE);
		String coverImageUrl = mParams.getVideoCoverImgUrl();
		if (!TextUtils.isEmpty(coverImageUrl)) {
			ivCover.setImageUrl(coverImageUrl, imageLoader);
		} else {
			// An empty URL makes the NetworkImageView drop any earlier cover and fall back to the
			// content_image_test default set above.
			ivCover.setImageUrl("", imageLoader);
		}
		videoUrl = mParams.getVideoUrl();

	}

	public CommonVideoController getVideoController() {
		return videoController;
	}

	public void playVideo() {
		ivPlay.setVisibility(View.GONE);
		ivCover.setVisibility(View.GONE);
		if (videoController != null && !TextUtils.isEmpty(videoUrl)) {
			CommonVideoController.CommonTextsEditor e = videoController.editTexts();
			e.setDescriptionText(null);
			e.commit();
			MediaRequest request = new MediaRequest(videoUrl);
			videoController.openMedia(request);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releasing on detach stops playback once the item leaves the window.
		stopVideo();
	}

	public void stopVideo() {
		ivPlay.setVisibility(View.VISIBLE);
		ivCover.setVisibility(View.VISIBLE);
		if (videoController != null) {
			videoController.releaseMedia();
		}
	}
}
