/*
 * Renders one feed post: author avatar and name, relative post time, body text, reply and like
 * counts, and then, depending on the item's type, either a single picture, a grid of up to nine
 * thumbnails, or a video cover with a play overlay. The first updateView call looks up the child
 * views once, caches them in a Holder and fills the grid with nine hidden image slots; each later
 * call only rebinds data from mParams. Because the view is reused for different items, each data
 * branch sets visibility and content explicitly.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.TimeUtil;

import java.util.Date;

public class ContentItemPostView3 extends BaseViewGroup<ContentItem> {	
	/**
	 * Width and height in pixels of each grid thumbnail, read in the constructor from
	 * content_post_image_more; it stays -1 only until a constructor runs.
	 */
	private int moreImageW = -1;
	/**
	 * Bottom and right margin in pixels around each grid thumbnail, read from
	 * content_post_gridLayout_margin.
	 */
	private int imageMargin = -1;

    public ContentItemPostView3(Context context) {
        super(context);
        // Both dimensions are read here because updateView uses them to size the grid slots;
        // inflating with this as the root attaches the layout's children directly to this view
        // group.
        moreImageW = context.getResources().getDimensionPixelSize(R.dimen.content_post_image_more);
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.content_post_gridLayout_margin);
        LayoutInflater.from(context).inflate(R.layout.content_item_post_view3,this);
    }

    public ContentItemPostView3(Context context, AttributeSet attrs) {
        // Same setup as the one-argument constructor, for creation from an XML layout with
        // attributes.
        super(context, attrs);
        moreImageW = context.getResources().getDimensionPixelSize(R.dimen.content_post_image_more);
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.content_post_gridLayout_margin);
        LayoutInflater.from(context).inflate(R.layout.content_item_post_view3,this);
    }

    
    
    @Override
	public void updateView() {
		super.updateView();		
		Context context = getContext();
		// Casting the application context requires the app's Application class to be
		// MyApplication; otherwise this throws ClassCastException on every bind.
		ImageLoader imageLoader = ((MyApplication)getContext().getApplicationContext()).getImageLoader();
		// Runs only on the first bind; later binds reuse the cached views and the nine grid slots
		// already added, so the slots are never duplicated.
		if (mHolder == null) {
            mHolder = new Holder();
            
            mHolder.tvContent= (TextView) findViewById(R.id.content_item_post3_content);
            mHolder.tvUserName = (TextView) findViewById(R.id.content_item_post3_username);            
            mHolder.ivHeadImage = (NetworkImageView) findViewById(R.id.content_item_post3_head_image);
            mHolder.ivHeadImage.setDefaultImageResId(R.drawable.btn_usercenter);
            
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_post3_time);
            mHolder.tvReplay = (TextView) findViewById(R.id.content_item_post3_replay);
            mHolder.tvLike = (TextView) findViewById(R.id.content_item_post3_like);
            
         //多图布局   
            mHolder.gridViewGroup = (GridLayout) findViewById(R.id.content_item_post3_gridLayout);
            //创建9个摆放图片的空布局
            for (int i = 0; i < 9; i++) {
                 // Each slot starts GONE and gets both its id and its tag set to its index 0 to 8,
                 // so slot i is the child at position i.
                 NetworkImageView child = new NetworkImageView(context);
                 child.setScaleType(ImageView.ScaleType.CENTER_CROP);                             
                 child.setVisibility(GONE);                  
                 child.setId(i);
                 child.setDefaultImageResId(R.drawable.content_image_test2);                 
                 child.setTag(i);
                 // Every slot is a square of moreImageW on each side, with spacing only on its
                 // bottom and right edges; wrapping the margins in GridLayout.LayoutParams lets
                 // the GridLayout honour them.
                 ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(moreImageW, moreImageW);
                 p.bottomMargin = imageMargin;
                 p.rightMargin = imageMargin;
                GridLayout.LayoutParams params =new GridLayout.LayoutParams(p);                
                child.setLayoutParams(params);
                mHolder.gridViewGroup.addView(child,params);
            }
            mHolder.image = (NetworkImageView) findViewById(R.id.content_item_post3_imageview);            
            mHolder.image.setDefaultImageResId(R.drawable.content_image_test2);
            
            mHolder.videoImage = (NetworkImageView) findViewById(R.id.content_item_post3_video);
            mHolder.videoImage.setDefaultImageResId(R.drawable.content_image_test);
            
            mHolder.viewPlay = (ImageView) findViewById(R.id.id_download_item_play);
           
            mHolder.viewPlay = findViewById(R.id.id_download_item_play);
       
		}
		
		// With no bound item nothing below runs, and every view keeps what the previous item set.
		if (mParams != null) {
		    // A post without a user leaves the avatar and name untouched from the previous bind.
		    if (mParams.getUser() != null) {
    			String userHead =mParams.getUser().getuHead();
    			if( !TextUtils.isEmpty(userHead)) {
    				mHolder.ivHeadImage.setImageUrl(userHead, imageLoader);
    			}
    			else {
    				// An empty head URL shows the same drawable that serves as the avatar's
    				// default image.
    				mHolder.ivHeadImage.setImageResource(R.drawable.btn_usercenter);
    			}
    			
    			String userName = mParams.getUser().getuName();
    			if(userName != null && !"".equals(userName)){
    				mHolder.tvUserName.setVisibility(View.VISIBLE);
    				mHolder.tvUserName.setText(userName);
    			}else{
    				// An empty name writes a single space instead of hiding the view, and its
    				// visibility is left as it was.
    				mHolder.tvUserName.setText(" ");
    			}
		    }
			
		    String time = mParams.getDate();
			if(time != null && !"".equals(time)){
				mHolder.tvTime.setVisibility(View.VISIBLE);
				// A date that TimeUtil can parse is shown through getStandardDate; one it cannot
				// parse is shown as the raw string.
				Date date = TimeUtil.strToDate(time);
				if (date != null) {
				    String str = TimeUtil.getStandardDate(date.getTime());
				    mHolder.tvTime.setText(str);
				}
				else {
					mHolder.tvTime.setText(time);
				}
			}else{
				mHolder.tvTime.setVisibility(View.GONE);
			}
			
			String desc = mParams.getContent();
			if(desc != null && !"".equals(desc)){
				mHolder.tvContent.setVisibility(View.VISIBLE);
				mHolder.tvContent.setText(desc);
			}else{
				mHolder.tvContent.setVisibility(View.GONE);
			}

			String answerNum = mParams.getResponseCount();
			if(!TextUtils.isEmpty(answerNum)){
				mHolder.tvReplay.setVisibility(View.VISIBLE);
				// Counts are shown with a leading space, so a response count of "5" becomes " 5";
				// an empty count hides the view.
				mHolder.tvReplay.setText(" "+answerNum);
			}else{
				mHolder.tvReplay.setVisibility(View.GONE);
			}

			String likeNum = mParams.getLikeCount();
			if(!TextUtils.isEmpty(likeNum)){
				mHolder.tvLike.setVisibility(View.VISIBLE);
				mHolder.tvLike.setText(" "+likeNum);
			}else{
				mHolder.tvLike.setVisibility(View.GONE);
			}

			// A null type takes the text and image branch below; types other than text, image
			// and video leave the media views
			// as the previous item set them.
			if (mParams.getType() == null || mParams.getType().equals("text") || mParams.getType().equals("image")) {
				//移除视频布局
				mHolder.videoImage.setVisibility(GONE);
				String []urls = mParams.getThumbUrls();
				if (urls != null && urls.length >0) {
					//把全部的小图设为不可见
					int childCount = mHolder.gridViewGroup.getChildCount();
					// Every slot is hidden first so an item with fewer images does not show the
					// previous item's extra thumbnails; for example, binding 3 URLs after 6 hides
					// slots 3 to 5.
					for (int i = 0; i < childCount; i++) {
						mHolder.gridViewGroup.getChildAt(i).setVisibility(GONE);
					}
					int imageCount = urls.length;
					if (imageCount == 1) {
						// A single image with no type defaults the type to image.
						if (mParams.getType() == null) {
							mParams.setType("image");
						}
						mHolder.gridViewGroup.setVisibility(GONE);
						mHolder.image.setVisibility(VISIBLE);
						String url = urls[0];
						mHolder.image.setImageUrl(url, imageLoader);
						
					}
					else {
						mHolder.gridViewGroup.setVisibility(VISIBLE);
						mHolder.image.setVisibility(GONE);
						
						// Stops at whichever ends first, so 12 URLs fill slots 0 to 8 and the rest
						// are dropped, while 4 URLs fill slots 0 to 3.
						for(int i = 0; i < imageCount && i < childCount; i++){
							NetworkImageView iv = (NetworkImageView) mHolder.gridViewGroup.getChildAt(i);							
							 String url = urls[i];
							 iv.setImageUrl(url,imageLoader);								
							 iv.setVisibility(VISIBLE);							
						}
					}	
					mHolder.gridViewGroup. setVisibility(VISIBLE);
			
				}else { 
					//没图片的情况下，隐藏图片
					mHolder.gridViewGroup.setVisibility(GONE);
					mHolder.image.setVisibility(GONE);
				}
				// Text and image posts never show the play overlay.
				mHolder.viewPlay.setVisibility(GONE);
			}else if(mParams.getType().equals("video")){
				//显示视频图片
				mHolder.image.setVisibility(GONE);
				mHolder.videoImage.setVisibility(VISIBLE);
				mHolder.gridViewGroup.setVisibility(GONE);
				mHolder.viewPlay.setVisibility(VISIBLE);
				
				String []urls = mParams.getThumbUrls();
				if (urls != null && urls.length >0) {					
					// Only the first thumbnail URL is used as the video cover.
					String pictureUrl = urls[0];
					mHolder.videoImage.setImageUrl(pictureUrl, imageLoader);	
				}
				else {
					mHolder.videoImage.setImageResource(R.drawable.content_image_test);
				}
			}
		}
	}

	/**
	 * Null until the first updateView; it holds the cached child views for every later bind.
	 */
	protected Holder mHolder;
	private class Holder {
	    TextView tvContent;
	    TextView tvUserName;
	    NetworkImageView ivHeadImage;
	    TextView tvTime;
	    TextView tvReplay;
	    TextView tvLike;
	    GridLayout gridViewGroup;
	    NetworkImageView image;
	    NetworkImageView videoImage;
	    View viewPlay;
	}
}
