/*
 * Loads one content summary, picked by the id in the fragment arguments and the fixed
 * "leaderspeech" menu id, through a Volley queue. It then shows the title, date, source link and
 * Base64-decoded HTML body, plus an image cover or a video player. onCreate reads the id and
 * builds the queue. onActivityCreated binds the views and then either fetches (after a fresh
 * attach) or redraws the cached mSummary. Tapping the image or play icon either opens the URL in
 * the video controller or launches the image browser with the stored URL array. Later lifecycle
 * calls pause or resume controller adverts, stop audio on stop, and release the media and queue on
 * destroy.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.MediaStrategy;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.NotificationInstance;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.diagram.ImageBrowerActivity;
import com.welravio.app.shitai.api.Base64Coder;
import com.welravio.app.shitai.api.DeviceManager;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.common.Util;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.model.DataProviderSummary;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.VolumnController;

public class FunanLeaderSpeech extends BaseFragment implements View.OnClickListener{
	/**
	 * Left null, so initComponent skips the strategy block; a non-null string would be parsed into
	 * mMediaStrategy and handed to the controller.
	 */
	private static final String DEFAULT_PLAYER_STRATEGY=null;
    private CommonVideoController mController;
	private TextView mTitleTV;
	private TextView mDateTV;
	private TextView mOriginUrlTV;
	private WebView mSummaryWV;
	private NetworkImageView mImageView;
	private String mId;
	/**
	 * Sent as the menu id with every summary request.
	 */
	private String mMenuId="leaderspeech";
	private TextView mOriginTV;
	/**
	 * Number of image URLs in the last image or ad content; a value of 1 hides the multi-image
	 * icon.
	 */
	private int mImageUrlsSize=0;
	private String[] mImageUrls=null;
	private ImageView mImageIcon;
	private ImageView mImagePlayIcon;
	protected RequestQueue mQueue;
	private boolean hasVideo = false;
    private final MediaStrategy mMediaStrategy = new MediaStrategy();
    /**
     * True only if the controller reported full screen the last time setOrientation ran.
     */
    private boolean mRequestedChangeOrientation;
    /**
     * URL passed to play(); playVideo copies mVideoUrl here first.
     */
    private String  path = "";
    private String mVideoUrl =null;;
    private CommonVideoView mVideoView;
    private VolumnController mVolumnController;
    /**
     * Last successfully loaded summary, redrawn by onActivityCreated when the view is rebuilt
     * without a new attach.
     */
    private Summary mSummary;
    private LayoutHelper mHelper;
    /**
     * Set by onAttach and onDetach, cleared once showSummary renders real content;
     * onActivityCreated uses it to choose between fetching and reusing mSummary.
     */
    private boolean mFirstAttachFlag=false;
	protected LoadingView mLoadingView;
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFirstAttachFlag=true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	Bundle bundle=getArguments();
    	if(bundle!=null)
    	{
    		mId=bundle.getString("INTENT_KEY_PARAM");
    	}
        // One queue per fragment instance; it is stopped in onDestroy.
        mQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view=inflater.inflate(R.layout.fragment_funan_leader_speech, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
        // After an attach the summary is fetched again; otherwise, such as a view rebuilt while
        // still attached, the cached mSummary is shown without a network call.
        if(mFirstAttachFlag){
    		getSummary();
        }else{
        	showSummary(mSummary);
        }
	}
	private void initView()
	{
		View view=this.getView();
		
		mLoadingView = (LoadingView) view.findViewById(R.id.fragment_leader_speech_loading_view);
		mTitleTV=(TextView)view.findViewById(R.id.summary_news_title);
		mDateTV=(TextView)view.findViewById(R.id.summary_news_date);
		mOriginTV=(TextView)view.findViewById(R.id.summary_news_origin);
		mOriginUrlTV=(TextView)view.findViewById(R.id.summary_news_origin_url);
		mSummaryWV=(WebView)view.findViewById(R.id.summary_news_content_txt);
		/*取消网页点击以后背景出现的黑色和背景色变成白色*/
		mSummaryWV.setBackgroundColor(0); 
		mSummaryWV.setClickable(false);
		mSummaryWV.setDrawingCacheBackgroundColor(0);
		mSummaryWV.setDrawingCacheEnabled(false);
		mImageView=(NetworkImageView)view.findViewById(R.id.summary_news_content_image);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		// Gives the image a 16:9 box from the screen width, e.g. 1080 px wide gives 1080*9/16 =
		// 607 px with integer division.
		param.height = DeviceUtil.getSreenWidth(getActivity())*9/16;
		mImageView.setLayoutParams(param);
		mImageView.setOnClickListener(this);
		mImageIcon=(ImageView)view.findViewById(R.id.summary_news_image_icon);
		mImagePlayIcon=(ImageView)view.findViewById(R.id.summary_news_image_play_icon);
		mImagePlayIcon.setOnClickListener(this);
		mVideoView = (CommonVideoView) view
				.findViewById(R.id.d_video_view);
	}
	
	
	protected void getSummary() {
		// Request descriptor: the argument id, this fragment's menu id and a handle flag of "1".
		ContentTargetView item = new ContentTargetView();
		item.setId(mId);
		item.setMenuId(mMenuId);
		item.setHandleFlag("1");
    	DataProviderSummary.getInstance().getSummary(mQueue,
				new DataProviderListener<Summary>() {
			/***
			 * 加载开始
			 */
			@Override
			public void onGetStarted() {
				mLoadingView.setStatus(LoadingView.STATUS_LOADING);
			}

			/***
			 * 加载结束
			 */
			@Override
			public void onGetCompleted(GetDataResult result, Summary data) {
				// Results that arrive after the view is gone are dropped, because the bound views
				// may already be nulled by onDestroy.
				if(!isViewDestroyed()){
					if (result.isSuccess()) {
						mLoadingView.setStatus(LoadingView.STATUS_NULL);
						showSummary(data);
						// The data is cached only on success, so a failed load leaves any earlier
						// summary in place for a later redraw.
						mSummary=data;
					} else {
						mLoadingView.setStatus(LoadingView.STATUS_ERROR);
					}
				}
			}
		}, item);
    }
    

	public void showSummary(Summary data) {
		Summary.ContentData content=data.getContent();
		// Missing content hides all media and shows the no-data state; the attach flag stays set,
		// so the next view rebuild fetches again.
		if(content==null){
			mImageView.setVisibility(View.GONE);
			mImageIcon.setVisibility(View.GONE);
			mImagePlayIcon.setVisibility(View.GONE);
			mLoadingView.setStatus(LoadingView.STATUS_NODATA);
		}else{
			// Content is present, so later view rebuilds reuse mSummary instead of refetching.
			mFirstAttachFlag=false;
			mTitleTV.setText(content.getTitle());
			mDateTV.setText(content.getDate());
        	String url = content.getLinkUrl();
        	if(!TextUtils.isEmpty(url)){
        		mOriginUrlTV.setText("源地址：" +content.getLinkUrl());
        	}else{
        		mOriginUrlTV.setVisibility(View.GONE);
        	}
			mVideoUrl=content.getVideoUrl();
	        // A non-empty video URL sets hasVideo and sizes the player before the type switch
	        // below, so setContentVideo sees the flag.
	        if (mVideoUrl != null && !mVideoUrl.equals(""))
	        {
	        	// The notification is cancelled for every app type except 4.
	        	if(Constants.APP_TYPE != 4){//含有视频时取消通知
					NotificationInstance.getInstance(
							getActivity().getApplicationContext())
							.cancelNotification();			
				}
	        	hasVideo = true;
	        	initComponent();
	        }
			String summary=content.getSummary();
			if(summary!=null){
                String htmlContent = summary;
                // The body arrives Base64-encoded; after decoding, text not starting with "<p" is
                // wrapped by Util.getHtmlContent.
                htmlContent =  Base64Coder.decodeString(htmlContent) ;
				if(!htmlContent.startsWith("<p")){
					htmlContent = Util.getHtmlContent(htmlContent);
				}
				int len = htmlContent.length();
				ViewGroup.LayoutParams lp = mSummaryWV.getLayoutParams();
				// Below API 19 the WebView gets a fixed height chosen by HTML length, e.g. 250
				// characters gives 600 px; 500 or more falls back to WRAP_CONTENT.
				if (Build.VERSION.SDK_INT < 19) {
					mSummaryWV.getSettings().getDefaultFontSize();
					if (len < 50) {
						lp.height = 100;
					}
					else if (len < 100) {
						lp.height = 150;
					}
					else if (len < 200) {
						lp.height = 400;
					}
					else if (len < 300) {
						lp.height = 600;
					}
					else if (len < 400) {
						lp.height = 700;
					}
					 else if (len < 500) {
						 lp.height = 1000;
					 } else {
						 lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					 }
					mSummaryWV.setLayoutParams(lp);
				}
				// App type 3 loads with a UTF-8 default encoding and single-column fitting; other
				// types load the same HTML with only the UTF-8 encoding.
				if(Constants.APP_TYPE == 3){
					WebSettings settings = mSummaryWV.getSettings();
					settings.setDefaultTextEncodingName("UTF-8");
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					settings.setUseWideViewPort(true);
					settings.setLoadWithOverviewMode(true);
					mSummaryWV.loadDataWithBaseURL(null,  htmlContent,  "text/html", "utf-8", null);
				}else{
					mSummaryWV.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
				}
			}
			/*多媒体，展示不同的多媒体*/
			String type=content.getType();
			// The type picks the media area: "text" hides it, "image" or "ad" shows pictures,
			// "video" shows a cover; any other value leaves visibility as the layout had it.
			if(type!=null){
				if(type.equalsIgnoreCase("text")){
					mImageView.setVisibility(View.GONE);
					mImageIcon.setVisibility(View.GONE);
					mImagePlayIcon.setVisibility(View.GONE);
				}else if(type.equalsIgnoreCase("image") || type.equalsIgnoreCase("ad")){
					setContentImage(content);
				}else if(type.equalsIgnoreCase("video")){
					setContentVideo(content);
				}
			}else{
				mImageView.setVisibility(View.GONE);
				mImageIcon.setVisibility(View.GONE);
				mImagePlayIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置视频封面
	 * @param content
	 */
	private void setContentVideo(Summary.ContentData content) {
		// hasVideo comes from a non-empty video URL, so content typed "video" without one has all
		// media hidden.
		if (hasVideo) {
			mImageIcon.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			mImagePlayIcon.setVisibility(View.VISIBLE);
			String imageName = "";
			// Cover source order is the dedicated cover URL, then the first image URL; if neither
			// exists the view stays visible but no image is requested.
			if (!TextUtils.isEmpty(content.getVideoCoverImgUrl())) {
				imageName = content.getVideoCoverImgUrl();
			} else if (content.getImageUrls() != null
					&& content.getImageUrls().length > 0
					&& !TextUtils.isEmpty(content.getImageUrls()[0])) {
				imageName = content.getImageUrls()[0];
			}
			if (imageName != null && !"".equals(imageName)) {
				mImageView.setVisibility(View.VISIBLE);
				mImageView
						.setImageUrl(
								imageName,
								((MyApplication) mActivity.getApplication())
										.getImageLoader());
			}
		} else {
			mImageIcon.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			mImagePlayIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置内容图片
	 * @param content
	 */
	private void setContentImage(Summary.ContentData content) {
		// With e.g. 3 URLs the image and multi-image icon show and the first URL loads; the whole
		// array is kept for the image browser opened in onClick.
		if(content.getImageUrls()!=null&&content.getImageUrls().length!=0)
		{
			mImageUrlsSize=content.getImageUrls().length;
			mImageView.setVisibility(View.VISIBLE);
			mImagePlayIcon.setVisibility(View.GONE);
			if(mImageUrlsSize==1)
			{
				mImageIcon.setVisibility(View.GONE);
			}else{
				mImageIcon.setVisibility(View.VISIBLE);
			}
			mImageUrls=content.getImageUrls();
			String imageName=content.getImageUrls()[0];
			if(imageName!=null&&!"".equals(imageName))
			{
				mImageView.setVisibility(View.VISIBLE);
				mImageView.setImageUrl(imageName, ((MyApplication)mActivity.getApplication()).getImageLoader());	
			}else{
				mImageView.setVisibility(View.GONE);
			}
		}else{
			mImageView.setVisibility(View.GONE);
			mImageIcon.setVisibility(View.GONE);
			mImagePlayIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化播放及其它组件
	 */
    private void initComponent() {
    	
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
		// Same 16:9 sizing as the image, so the player takes the cover's place.
		param.height = DeviceUtil.getSreenWidth(getActivity())*9/16;
		mVideoView.setLayoutParams(param);
    	
        MediaLog.setLogger(new DemoMediaLogger());
        // The device manager is created and the screen orientation applied before the full-screen
        // state is recorded.
        DeviceManager.createInstance(getActivity());
        DeviceManager.getInstance().setScreenOrientation(getActivity());
        // On the first run mController is still null, so this records false.
        setOrientation(getResources().getConfiguration());

        // The controller is looked up from the fragment view, so this must run after
        // onActivityCreated has a view.
        final CommonVideoController controller = (CommonVideoController) getView().findViewById(R.id.d_video_controller);
        if(DEFAULT_PLAYER_STRATEGY!=null) {
          final MediaStrategy strategy = mMediaStrategy;
          strategy.clean();
          strategy.fromString(DEFAULT_PLAYER_STRATEGY);
          controller.setMediaStrategy(strategy);
        }
        controller.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        this.mController = controller;
        // A vertical drag percentage is scaled to 0–100 for the volume overlay; the null check
        // covers drags before mVolumnController is created below.
        controller.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {

			@Override
			public void onScrollVertically(float percent, int rorate) {
				if(mVolumnController != null){
					mVolumnController.show(100.0F * percent);
				}
			}
			
        });
        mVolumnController = new VolumnController(getActivity());
    }
    /**
     * 记录控制器当前是否处于全屏状态
     * @param configuration
     */
    private void setOrientation(Configuration configuration) {
        if (mController != null && mController.isFullScreen()){
        //全屏状态
            mRequestedChangeOrientation = true;
        }else{
            mRequestedChangeOrientation = false;
        }
    }
    /**
     * 监听控制器的全屏切换消息
     */
    private final MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener
    	= new MediaControl.OnFullScreenChangedListener() {

        @Override
        public void onFullScreenChanged(final boolean isFullScreen) {
            // The state is re-read only when it was last recorded as full screen, so leaving full
            // screen resets the flag to false.
            if (mRequestedChangeOrientation) {
                setOrientation(getResources().getConfiguration());
            } 
        }
    };
 
    /**
     * 播放当前路径的视频
     */
    private void play() {
        onStreamSelected(path);
    }
    //在点击播放视频时调用
    private void onStreamSelected(String url) {
        // Does nothing if initComponent never ran, that is, when the content had no video URL.
        final CommonVideoController controller = mController;
        if(controller != null) {
            final CommonVideoController.CommonTextsEditor editor = controller.editTexts();
            // Clears the description text and commits the edit before the new media request opens.
            editor.setDescriptionText(null);
            editor.commit();
            //初始化MediaRequest对象 
            controller.openMedia(new MediaRequest(url));
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The controller exists only after video content was shown, hence the null checks here and
        // in onPause and onDestroy.
        if(mController != null){
        	mController.resumeAdvertisement();
            }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mController != null){
        	mController.pauseAdvertisement();
        }
       
    }
    @Override
	public void onStop() {
		super.onStop();
		// Shared playback is paused and the audio service stopped each time the fragment stops,
		// not only on destroy.
		ShareCommon.getInstance().statusChange2Pause();
		AudioService.stopService(getActivity());
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Media is released and the queue stopped before the view fields are cleared.
		if(mController != null){
        	mController.releaseMedia();
        }
		if(mQueue != null){
			mQueue.stop();
		}
		mImagePlayIcon=null;
		mTitleTV=null;
		mDateTV=null;
		mOriginTV=null;
		mSummaryWV=null;
		mImageView=null;
		mMenuId=null;
		mImageUrls=null;
		mImageIcon=null;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// A later reattach will fetch the summary again rather than reuse the cache.
		mFirstAttachFlag=true;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.summary_news_image_play_icon:
		case R.id.summary_news_content_image:
			// With video, the player replaces the cover, which turns INVISIBLE so it keeps its
			// space, and playback starts; otherwise the image browser gets mImageUrls, which stays
			// null unless image or ad content set it.
			if(hasVideo){
				mVideoView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.INVISIBLE);
				playVideo();
			}else{
				mVideoView.setVisibility(View.GONE);
				Intent intentImage = new Intent(getActivity(),ImageBrowerActivity.class);
				intentImage.putExtra("INTENT_KEY_PARAM", mImageUrls);
				startActivity(intentImage);
			}
			break;
		}
	}

	private void playVideo() {
		// The video URL is copied into path because play() reads path.
		path = mVideoUrl;
		play();
	}

    /**
     * Sends every media log line to Logcat under one fixed tag, ignoring the tag argument;
     * isEnabled always reports true.
     */
    private static class DemoMediaLogger implements MediaLog.MediaLogger {

        private static final String TAG = "NeuPlayer";

        @Override
        public boolean isEnabled() {
          return true;
        }

        @Override
        public void i(String tag, CharSequence msg) {
          Log.i(TAG, msg.toString());
        }

        @Override
        public void d(String tag, CharSequence msg) {
          Log.d(TAG, msg.toString());
        }

        @Override
        public void e(String tag, CharSequence msg) {
          Log.e(TAG, msg.toString());
        }
    }
    /**
     * Holds four RelativeLayout parameter sets, where -1 means MATCH_PARENT. In landscape the
     * player sits right of the content, which has a fixed width from resources and a 1 px right
     * margin. In portrait the player is full width with a fixed height and a 1 px bottom margin,
     * and the content fills the space below it.
     */
    static private class LayoutHelper {

    	final RelativeLayout.LayoutParams landPlayer;
    	final RelativeLayout.LayoutParams landContent;
    	final RelativeLayout.LayoutParams portPlayer;
    	final RelativeLayout.LayoutParams portContent;

    	LayoutHelper(final Resources res) {
    		final RelativeLayout.LayoutParams landPlayer = new RelativeLayout.LayoutParams(-1, -1);
    		landPlayer.addRule(RelativeLayout.RIGHT_OF, R.id.d_content);
    		this.landPlayer = landPlayer;
    		final RelativeLayout.LayoutParams landContent = new RelativeLayout.LayoutParams(
    				res.getDimensionPixelSize(R.dimen.d_land_content_width), -1);
    		landContent.rightMargin = 1;
    		this.landContent = landContent;
    		final RelativeLayout.LayoutParams portPlayer = new RelativeLayout.LayoutParams(-1,
    				res.getDimensionPixelSize(R.dimen.d_port_player_height));
    		portPlayer.bottomMargin = 1;
    		this.portPlayer = portPlayer;
    		final RelativeLayout.LayoutParams portContent = new RelativeLayout.LayoutParams(-1, -1);
    		portContent.addRule(RelativeLayout.BELOW, R.id.d_player);
    		this.portContent = portContent;
    	}
    	
    }
}
