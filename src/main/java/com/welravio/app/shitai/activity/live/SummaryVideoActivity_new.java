/*
 * Plays a video stream and shows, below the player, a paged list of items that change what is
 * played. The intent's menu id picks the path. On "live", a summary request starts the channel
 * stream and sends seven program-guide requests, one per day offset from -6 to 0, each filling its
 * own list page. On "vod", an episode request fills an episode page and an introduction page, then
 * plays the first episode. Clicking a row stores its URL and subtitle, and play() hands them to
 * the controller 50 ms later. The field type, set only from a live summary, decides which views
 * the pager and the click handler use; orientation changes swap between two layout sets unless the
 * player is in full screen.
 */
package com.welravio.app.shitai.activity.live;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flyco.tablayout.SlidingTabLayout;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.MediaStrategy;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.NotificationInstance;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.DeviceManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.base.BaseConfigActivity;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.bean.video.Epg;
import com.welravio.app.shitai.bean.video.Program;
import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;
import com.welravio.app.shitai.ui.EpisodeItemView;
import com.welravio.app.shitai.ui.EpisodeItemView2;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.VolumnController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SummaryVideoActivity_new extends BaseConfigActivity implements AdapterView.OnItemClickListener{
	public static final String EXTRA_VIDEO_REQUEST = "com.garlavo.media.control.activity.NLVideoPlayerActivity.extra.VIDEO_REQUEST";

    /**
     * When non-null, initComponent parses this into mMediaStrategy and gives it to the controller;
     * while null, that block is skipped.
     */
    private final static String DEFAULT_PLAYER_STRATEGY = null;
    private final MediaStrategy mMediaStrategy = new MediaStrategy();
    private LayoutHelper mHelper;
	private CommonVideoController mController;
	private LoadingView mLoadingView;
	private View mContentView;
	private TextView mBtTrunLive;
	private View mIntroductionView;
	private TextView mIntroductionTv;
	private View mDescView;
	private TextView mDescTextView;
	
	private ViewPager mPage;
	private SlidingTabLayout tabLayout;
	private MyViewPageAdapter mViewPageAdapter;
	private List<String> mPageTitle;
	private View mEpisodeView;
	private ListView mEpisodeListView;
	private  MyListAdapter<EpisodeItem> mListAdapter;
	private List<EpisodeItem> mEpisodeItems;
	/**
	 * Index 0 is Sunday through 6 for Saturday, which is Calendar.DAY_OF_WEEK minus one, so
	 * initLivePageView can name past days by offset.
	 */
	private String[] week = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	/**
	 * Each day page below has four parts: the inflated page, its ListView, an adapter and the item
	 * list that adapter wraps. dealEpg refills the list in place and notifies the adapter, so
	 * these list objects must not be replaced once an adapter holds them.
	 */
	private View mEpisodeYesterDayView;
	private ListView mEpisodeYesterDayListView;
	private  MyListAdapter<EpisodeItem> mListAdapterYesterDay;
	private List<EpisodeItem> mEpisodeItemsYesterDay;
	
	private View mEpisodeDay1View;
	private ListView mEpisodeDay1ListView;
	private  MyListAdapter<EpisodeItem> mListAdapterDay1;
	private List<EpisodeItem> mEpisodeItems1;
	
	private View mEpisodeDay2View;
	private ListView mEpisodeDay2ListView;
	private  MyListAdapter<EpisodeItem> mListAdapterDay2;
	private List<EpisodeItem> mEpisodeItems2;	
	
	private View mEpisodeDay3View;
	private ListView mEpisodeDay3ListView;
	private  MyListAdapter<EpisodeItem> mListAdapterDay3;
	private List<EpisodeItem> mEpisodeItems3;
	
	private View mEpisodeDay4View;
	private ListView mEpisodeDay4ListView;
	private  MyListAdapter<EpisodeItem> mListAdapterDay4;
	private List<EpisodeItem> mEpisodeItems4;	

	
	/**
	 * Filled by dealEpg with offset -1 and shown at pager position 5, under the sixth title.
	 */
	private View mEpisodeTodayView;
	private ListView mEpisodeTodayListView;
	private  MyListAdapter<EpisodeItem> mListAdapterToday;
	private List<EpisodeItem> mEpisodeItemsToday;
	
	/**
	 * Filled with offset 0 and shown at pager position 6, the tab that dealSummary selects.
	 */
	private View mEpisodeTomorrowView;
	private ListView mEpisodeTomorrowListView;
	private  MyListAdapter<EpisodeItem> mListAdapterTomorrow;
	private List<EpisodeItem> mEpisodeItemsTomorrow;	
	
	private String title;	//选集的视频节目标题
	private VolumnController mVolumnController;
	
    private RequestQueue mQueue;
    /**
     * URL that play() sends to the controller; set from the live summary or from the clicked row.
     */
    private String path="" ;
    private String mSpecilUrl;
    private String mLiveUrl;
    /**
     * Stays empty on the vod path, because only dealSummary assigns it; MyViewPageAdapter and
     * onItemClick branch on it.
     */
    private String type="" ;		//视频类型 vod 选集视频   live 直播 
    private String summaryId="" ;	//选集内容ID
    private String mMenuId;
	private boolean hasMoreFlag=true;
	/**
	 * Page count read by MyViewPageAdapter.getCount. It is 2 for the episode and introduction
	 * pages, and dealSummary raises it to 7 before the live pager is built.
	 */
	private int mPageCount=2;
	
	private String mCurVideoUrl;		//点击列表选集标题时用于分享的视频文件地址
	private RelativeLayout mRlShare;	//分享按钮的布局

	private String mSummary;
	private String mCoverImage;
	
    /**
     * When non-null, onStreamSelected plays this instead of the requested URL.
     */
    private static final String TEST_URL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before initComponent and initPageView look up
        // views, and mQueue must exist before any request is posted.
        super.onCreate(savedInstanceState);
        MediaLog.setLogger(new DemoMediaLogger());
        MediaLog.setDebugging(true);
        DeviceManager.createInstance(this);
        DeviceManager.getInstance().setScreenOrientation(this);
        setContentView(R.layout.summary_video_activity3, true);
		setOrientation(getResources().getConfiguration());
        mQueue = Volley.newRequestQueue(this);
		// Intent extras: the content id, the menu id that picks live or vod loading, and an
		// optional URL. When that URL is non-empty, it replaces every stream opened by
		// onStreamSelected.
		summaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		mSpecilUrl = getIntent().getStringExtra("INTENT_KEY_VIDEO_URL");
    	initComponent();
    	initPageView();
    	mVolumnController = new VolumnController(this);

        // onCreate runs on the main thread, so runOnUiThread runs this at once. A menu id other
        // than live or vod loads nothing.
        runOnUiThread(new Runnable() {
            public void run() {
          if (mMenuId.equalsIgnoreCase("live")) {
              getSummary();
          } else if (mMenuId.equalsIgnoreCase("vod")) {
              getVodEplisodeContent();
          }
            }}
        );
    }
    
    protected void onStart() {
        // The notification is cancelled unless APP_TYPE is 4. The background audio service is
        // stopped while this player is in front, and onStop starts it again.
        if (Constants.APP_TYPE!=4) {
            NotificationInstance.getInstance(getApplicationContext()).cancelNotification();
        }
        AudioService.stopService(getApplicationContext());
        super.onStart();
    }
	
	@Override
	protected void onResume() {
		super.onResume();

        // Advertisement playback follows the activity: it resumes here and pauses in onPause.
        if (mController != null) {
            mController.resumeAdvertisement();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();

        if (mController != null) {
            mController.pauseAdvertisement();
        }
	}
	
    protected void onStop() {
        super.onStop();
        AudioService.startService(getApplicationContext(), true);
    }

    protected void onDestroy() {
        // Media is released and pending requests are cancelled before the views and lists are set
        // to null, since request callbacks write into those fields.
        if(mController!=null){
        	mController.releaseMedia();
        }
        mQueue.cancelAll();
        mQueue.stop();
        mQueue = null;
        super.onDestroy();
        mMediaStrategy.clean();
        mHelper = null;

        path = null;
        type = null;
        summaryId = null;
        mMenuId = null;
        mController = null;
        mLoadingView = null;
        mContentView = null;
        mIntroductionView = null;
        mIntroductionTv = null;
        mDescView = null;
        mDescTextView = null;
        mPage = null;
        tabLayout = null;
        mViewPageAdapter = null;
        mPageTitle = null;
        mEpisodeView = null;
        mEpisodeListView = null;
        mListAdapter = null;
        mEpisodeItems = null;
        mEpisodeYesterDayView = null;
        mEpisodeYesterDayListView = null;
        mListAdapterYesterDay = null;
        mEpisodeItemsYesterDay = null;
        mEpisodeItems1=null;
        mEpisodeItems2=null;
        mEpisodeItems3=null;
        mEpisodeItems4=null;
        mEpisodeTodayView = null;
        mEpisodeTodayListView = null;
        mListAdapterToday = null;
        mEpisodeItemsToday = null;
        mEpisodeTomorrowView = null;
        mEpisodeTomorrowListView = null;
        mListAdapterTomorrow = null;
        mEpisodeItemsTomorrow = null;
        mVolumnController = null;
        mBtTrunLive = null;
        mRlShare = null;
        mCurVideoUrl = null;
    	mVideoView = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
	private void initComponent(){
    	View ll = findViewById(R.id.d_video_view);
    	RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ll.getLayoutParams();
    	// The video view gets a 16:9 height from the screen width using integer math: a 1080-pixel
    	// width gives 1080*9/16 = 607.
    	param.height = DeviceUtil.getSreenWidth(this)*9/16;
    	ll.setLayoutParams(param);
    	
        CommonVideoController controller = (CommonVideoController) findViewById(R.id.d_video_controller);
        // When playback completes, the player leaves full screen and pins the control bar so the
        // user can replay or pick another item.
        controller.setOnCompletionListener(new MediaControl.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if(mController != null){
                	mController.setFullScreen(false);
                	mController.setKeepControlBar(true);
                }
            }
        });
        controller.setOnPreparedListener(new MediaControl.OnPreparedListener() {

            @Override
            public void onPrepared() {
            	// Once media is ready, the pinned bar is released and hidden. mController is
            	// assigned below, before any media is opened.
            	mController.setKeepControlBar(false);
            	mController.hideControlBar();
            }
        	
        });
        // Only a non-null strategy string is parsed. clean() empties the shared strategy first, so
        // nothing from an earlier parse remains.
        if (DEFAULT_PLAYER_STRATEGY != null) {
            MediaStrategy strategy = mMediaStrategy;
            strategy.clean();
            strategy.fromString(DEFAULT_PLAYER_STRATEGY);
            controller.setMediaStrategy(strategy);
        }
        controller.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        mController = controller;
        mController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {
            
            @Override
            public void onScrollVertically(float persent, int event) {
                // A vertical drag reports a fraction, and the overlay takes a percentage, so 0.35
                // shows as 35.
                if (mVolumnController != null) {
                    mVolumnController.show(persent * 100);
                }
            }
        });
        // The same d_video_view id is looked up again, now as the player view whose
        // full-screen-on-landscape flag is set once data arrives.
        mVideoView = (CommonVideoView) findViewById(R.id.d_video_view);
        mRlShare = (RelativeLayout) findViewById(R.id.rl_activity_video_share);
        mLoadingView = (LoadingView)findViewById(R.id.id_content_loading_view);
        mContentView = findViewById(R.id.id_summary_video_content_view);
        mBtTrunLive =  (TextView)findViewById(R.id.id_summary_video_trunlive_bt); 
        mIntroductionView = findViewById(R.id.id_content_introduction_view);
        mIntroductionTv = (TextView) findViewById(R.id.id_content_introduction_tv);
    }
    
    private void initPageView(){
    	mPage = (ViewPager)findViewById(R.id.pager);
    	tabLayout = (SlidingTabLayout)findViewById(R.id.tab_layout);
    }
    
    private void initVideoPageView(){	//选集的初始化显示内容
    	// Two pages: the episode list at position 0 and the introduction text at position 1. This
    	// matches the default mPageCount of 2 and the two titles added here.
    	mPageTitle = new ArrayList<String>();
    	mPageTitle.add(getResources().getString(R.string.episode));
    	mPageTitle.add(getResources().getString(R.string.introduction));
    	LayoutInflater inflater = LayoutInflater.from(this);
    	mDescView = inflater.inflate(R.layout.episode_desc_view, null);
    	mDescTextView = (TextView)mDescView.findViewById(R.id.textView1);
    	
    	mEpisodeView = inflater.inflate(R.layout.episode_list_view, null);
    	mEpisodeListView = (ListView)mEpisodeView.findViewById(R.id.listView1);

    	// The adapter wraps this same list, so dealVodEplisode fills it with addAll and a notify
    	// instead of replacing it.
    	mEpisodeItems = new ArrayList<EpisodeItem>();

    	mListAdapter =  new MyListAdapter<EpisodeItem>(this,
    			EpisodeItemView2.class, mEpisodeItems);
    	mEpisodeListView.setAdapter(mListAdapter);
    	mEpisodeListView.setOnItemClickListener(this);

    	// The adapter must be on the pager before the tab layout binds to it, since the tabs read
    	// the count and titles through the pager.
    	mViewPageAdapter = new MyViewPageAdapter();
    	mPage.setAdapter(mViewPageAdapter);
    	tabLayout.setViewPager(mPage);
    	tabLayout.setCurrentTab(0);

    	tabLayout.notifyDataSetChanged();
    	mViewPageAdapter.notifyDataSetChanged();
    }
    
    private void initLivePageView(){
    	// Seven tab titles run from six days ago to today. DAY_OF_WEEK is 1 for Sunday to 7 for
    	// Saturday, and day minus 7, wrapped into 0..6, names the day six back. On a Tuesday (3),
    	// 3-7 = -4 becomes 3, Wednesday, and the next three steps give Thursday, Friday and
    	// Saturday. The last three tabs use fixed labels for two days ago, yesterday and today.
    	Date date = new Date();
    	Calendar   calendar   =   Calendar.getInstance();   
    	calendar.setTime(date);
    	int day = calendar.get(Calendar.DAY_OF_WEEK);
    	mPageTitle = new ArrayList<String>();
    	
    	int index = day-7;
    	// day is at least 1 and each subtraction is at most 7, so one +7 always brings the index
    	// into 0..6.
    	if(index<0){
    		index+=7;
    	}
    	mPageTitle.add(week[index]);
    	index = day-6;
    	if(index<0){
    		index+=7;
    	}
    	mPageTitle.add(week[index]);
    	index = day-5;
    	if(index<0){
    		index+=7;
    	}
    	mPageTitle.add(week[index]);
    	index = day-4;
    	if(index<0){
    		index+=7;
    	}
    	mPageTitle.add(week[index]);
    	
    	
    	mPageTitle.add("前天");
    	mPageTitle.add("昨天");
    	
    	
    	
    	mPageTitle.add("今天");
    	
    	
    	LayoutInflater inflater = LayoutInflater.from(this);
    	
    	
    	// Day pages use MyEpiosdeListAdapter, so rows that cannot be played are disabled. All
    	// seven lists share this activity as click listener, and onItemClick tells them apart by
    	// the pager's current page.
    	mEpisodeDay1View = inflater.inflate(R.layout.episode_list_view, null);
    	mEpisodeDay1ListView = (ListView)mEpisodeDay1View.findViewById(R.id.listView1);
    	mEpisodeItems1 = new ArrayList<EpisodeItem>();
    	mListAdapterDay1 = new MyEpiosdeListAdapter(this, EpisodeItemView.class,
    			mEpisodeItems1);
    	mEpisodeDay1ListView.setAdapter(mListAdapterDay1);
    	mEpisodeDay1ListView.setOnItemClickListener(this);
    	
    	mEpisodeDay2View = inflater.inflate(R.layout.episode_list_view, null);
    	mEpisodeDay2ListView = (ListView)mEpisodeDay2View.findViewById(R.id.listView1);
    	mEpisodeItems2= new ArrayList<EpisodeItem>();
    	mListAdapterDay2 = new MyEpiosdeListAdapter(this, EpisodeItemView.class,
    			mEpisodeItems2);
    	mEpisodeDay2ListView.setAdapter(mListAdapterDay2);
    	mEpisodeDay2ListView.setOnItemClickListener(this);
    	
    	mEpisodeDay3View = inflater.inflate(R.layout.episode_list_view, null);
    	mEpisodeDay3ListView = (ListView)mEpisodeDay3View.findViewById(R.id.listView1);
    	mEpisodeItems3= new ArrayList<EpisodeItem>();
    	mListAdapterDay3 = new MyEpiosdeListAdapter(this, EpisodeItemView.class,
    			mEpisodeItems3);
    	mEpisodeDay3ListView.setAdapter(mListAdapterDay3);
    	mEpisodeDay3ListView.setOnItemClickListener(this);
    	
    	mEpisodeDay4View = inflater.inflate(R.layout.episode_list_view, null);
    	mEpisodeDay4ListView = (ListView)mEpisodeDay4View.findViewById(R.id.listView1);
    	mEpisodeItems4= new ArrayList<EpisodeItem>();
    	mListAdapterDay4 = new MyEpiosdeListAdapter(this, EpisodeItemView.class,
    			mEpisodeItems4);
    	mEpisodeDay4ListView.setAdapter(mListAdapterDay4);
    	mEpisodeDay4ListView.setOnItemClickListener(this);   	
    	
    	
    	mEpisodeYesterDayView = inflater.inflate(R.layout.episode_list_view, null);
    	mEpisodeYesterDayListView = (ListView)mEpisodeYesterDayView.findViewById(R.id.listView1);
    	mEpisodeItemsYesterDay = new ArrayList<EpisodeItem>();
    	mListAdapterYesterDay = new MyEpiosdeListAdapter(this, EpisodeItemView.class,
    			mEpisodeItemsYesterDay);
    	mEpisodeYesterDayListView.setAdapter(mListAdapterYesterDay);
    	mEpisodeYesterDayListView.setOnItemClickListener(this);
    	
    	mEpisodeTodayView = inflater.inflate(R.layout.episode_list_view, null);
    	mEpisodeTodayListView = (ListView)mEpisodeTodayView.findViewById(R.id.listView1);
    	mEpisodeItemsToday = new ArrayList<EpisodeItem>();
    	mListAdapterToday = new MyEpiosdeListAdapter(this, EpisodeItemView.class,
    			mEpisodeItemsToday);
    	mEpisodeTodayListView.setAdapter(mListAdapterToday);
    	mEpisodeTodayListView.setOnItemClickListener(this);
    	
    	mEpisodeTomorrowView = inflater.inflate(R.layout.episode_list_view, null);
    	mEpisodeTomorrowListView = (ListView)mEpisodeTomorrowView.findViewById(R.id.listView1);
    	mEpisodeItemsTomorrow = new ArrayList<EpisodeItem>();
    	mListAdapterTomorrow = new MyEpiosdeListAdapter(this, EpisodeItemView.class,
    			mEpisodeItemsTomorrow);
    	mEpisodeTomorrowListView.setAdapter(mListAdapterTomorrow);
    	mEpisodeTomorrowListView.setOnItemClickListener(this);
    	

    	// A new adapter reads mPageCount and type whenever the pager asks, so dealSummary sets
    	// both before calling here.
    	mViewPageAdapter = new MyViewPageAdapter();
    	mPage.setAdapter(mViewPageAdapter);
    	tabLayout.setViewPager(mPage);
    	// Tab 1 is selected here; dealSummary moves to tab 6 right after.
    	tabLayout.setCurrentTab(1);
    	tabLayout.notifyDataSetChanged();
    }

    /**
     * Set when setOrientation is called during full screen. The full-screen listener then
     * reapplies the layout once full screen changes.
     */
    private boolean mRequestedChangeOrientation;
    private final MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener() {

        @Override
        public void onFullScreenChanged(boolean fullscreen) {
            MyLog.d("play OnFullScreenChangedListener fullScreen=" + fullscreen + " mRequestedChangeOrientation=" + mRequestedChangeOrientation);
            // Only a deferred request is replayed. The configuration is read fresh, because the
            // device may have rotated again meanwhile.
            if (mRequestedChangeOrientation) {
                SummaryVideoActivity_new.this.setOrientation(SummaryVideoActivity_new.this.getResources().getConfiguration());
            }
        }
    };
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyLog.d("play onConfigurationChanged...");

         // Each configuration change reapplies the landscape or portrait parameters, and this is
         // deferred while in full screen.
         setOrientation(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves full screen; only a second one leaves the activity.
        if (mController != null && mController.isFullScreen()) {
            mController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

	public void onBackClicked(View view) {
		finish();
	}

	// 以下是直播
	private int totalPage=0;
	private int curPage=0;
	private CommonVideoView mVideoView;

	/**
	 * Posts the live summary request as a form field named json. The loader shows and the content
	 * hides until the reply arrives. On success, mBtTrunLive is hidden and dealSummary builds the
	 * pages.
	 */
	private void getSummary() {
		GetJsonData<Summary> gjd = new GetJsonData<Summary>();
		gjd.setOnGetDataListener(new DataProviderListener<Summary>(){

			@Override
			public void onGetStarted() {
				mLoadingView.setStatus(LoadingView.STATUS_LOADING);
				mContentView.setVisibility(View.GONE);
			}

			@Override
			public void onGetCompleted(GetDataResult result, Summary data) {
				if(result.isSuccess()){
					mLoadingView.setStatus(LoadingView.STATUS_NULL);
					mContentView.setVisibility(View.VISIBLE);
					mBtTrunLive.setVisibility(View.GONE);
					dealSummary(data);
				}else{
					mLoadingView.setStatus(LoadingView.STATUS_ERROR);
				}
			}
		});
		// All three request methods post to this one configured endpoint and differ only in the
		// JSON that FeedApi builds.
		String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
		String jsonValue = FeedApi.getLiveSummaryJsonValue(mMenuId, summaryId);
		gjd.post(mQueue, url,GetJsonData.getPostParam("json", jsonValue), Summary.class);
	}
	
	private void dealSummary(Summary data){
		// A reply without content shows the no-data state and builds nothing.
		if(data.getContent()==null){
			mLoadingView.setStatus(LoadingView.STATUS_NODATA);
			return;
		}
				title = data.getContent().getTitle();
				type = data.getContent().getType();
				// Only the live type builds pages and starts playback; any other type leaves the
				// content area visible but without a pager.
				if(type !=null && type.equals("live")){
					// mPageCount and type must be set before initLivePageView creates the adapter,
					// because getCount and instantiateItem read them.
					mPageCount = 7;
					initLivePageView();
					tabLayout.setCurrentTab(6);

					// The stream starts at once with the channel's live URL. The same URL seeds
					// every program's URL in the guide replies.
					path = data.getContent().getVideoUrl();
					mLiveUrl = path;
					play();
					
					String channel = data.getContent().getChannel();
					getAllEPG(channel,data.getContent().getVideoUrl());

					mBtTrunLive.setVisibility(View.GONE);
					mSummary = data.getContent().getSummary();
					mIntroductionTv.setText(mSummary);
				}
	}
	
	private void getAllEPG(String channel,String liveUrl){
		// Sends seven independent requests for offsets -6 through 0. Replies may arrive in any
		// order, since each callback carries its own offset and writes only its own list.
		getEPG(channel,-6,liveUrl);
		getEPG(channel,-5,liveUrl);
		getEPG(channel,-4,liveUrl);
		getEPG(channel,-3,liveUrl);
		getEPG(channel,-2,liveUrl);
		getEPG(channel,-1,liveUrl);
		getEPG(channel,0,liveUrl);
	}
	
	private void getEPG(String channel,final int day,final String liveUrl){
		GetJsonData<Epg> gjd = new GetJsonData<Epg>();
		gjd.setOnGetDataListener(new DataProviderListener<Epg>(){

			@Override
			public void onGetStarted() {
				// Each of the seven requests sets the shared loader to loading when it starts and
				// clears it when it succeeds.
				mLoadingView.setStatus(LoadingView.STATUS_LOADING);
			}

			@Override
			public void onGetCompleted(GetDataResult result, Epg data) {
				if(result.isSuccess()){
					mLoadingView.setStatus(LoadingView.STATUS_NULL);
					mContentView.setVisibility(View.VISIBLE);
					dealEpg(data,day,liveUrl);
				}else{
					// A failed day only reveals the introduction view; the other days are
					// unaffected.
					mIntroductionView.setVisibility(View.VISIBLE);
				}
			}
		});
		String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
		String jsonValue = FeedApi.getEpgJsonValue(channel, day);
		gjd.post(mQueue, url,GetJsonData.getPostParam("json", jsonValue), Epg.class);
	}
	
	private void dealEpg(Epg data,int day,String liveUrl){
		// A null program array reveals the introduction view and leaves that day's list untouched.
		// Offsets -6 to -2 refill the five oldest pages only when the array has entries, while -1
		// and 0 refill the last two pages whatever the length.
		if(data.getPrograms() == null){
			mIntroductionView.setVisibility(View.VISIBLE);
		}else if(day == -6){
			
			mEpisodeItems1.clear();
			if(data.getPrograms() == null || data.getPrograms().length>0){
				mEpisodeItems1.addAll(pragramToEplisode(data.getPrograms(),liveUrl));
				mListAdapterDay1.notifyDataSetChanged();
			}
		}else if(day == -5){
			mEpisodeItems2.clear();
			if(data.getPrograms() == null || data.getPrograms().length>0){
				mEpisodeItems2.addAll(pragramToEplisode(data.getPrograms(),liveUrl));
				mListAdapterDay2.notifyDataSetChanged();
			}
		}else if(day == -4){
			mEpisodeItems3.clear();
			if(data.getPrograms() == null || data.getPrograms().length>0){
				mEpisodeItems3.addAll(pragramToEplisode(data.getPrograms(),liveUrl));
				mListAdapterDay3.notifyDataSetChanged();
			}
		}else if(day == -3){
			mEpisodeItems4.clear();
			if(data.getPrograms() == null || data.getPrograms().length>0){
				mEpisodeItems4.addAll(pragramToEplisode(data.getPrograms(),liveUrl));
				mListAdapterDay4.notifyDataSetChanged();
			}
		}else if(day == -2){
			mEpisodeItemsYesterDay.clear();
			if(data.getPrograms() == null || data.getPrograms().length>0){
				mEpisodeItemsYesterDay.addAll(pragramToEplisode(data.getPrograms(),liveUrl));
				mListAdapterYesterDay.notifyDataSetChanged();
			}
		}else if(day == -1){
			mEpisodeItemsToday.clear();
			mEpisodeItemsToday.addAll(pragramToEplisode(data.getPrograms(),liveUrl));
			mListAdapterToday.notifyDataSetChanged();			
		}else if(day == 0){
			mEpisodeItemsTomorrow.clear();
			mEpisodeItemsTomorrow.addAll(pragramToEplisode(data.getPrograms(),liveUrl));
			mListAdapterTomorrow.notifyDataSetChanged();
			// Full screen on landscape is enabled only when the offset-0 page arrives.
			mVideoView.setFullScreenOnLandscape(true);
		}
	}
	
	/**
	 * Builds one row per program, so programs must be non-null, which dealEpg checks. The row URL
	 * is the live URL with each .m3u8 replaced by the program's ppt value: live.m3u8 with ppt
	 * _p1.m3u8 gives live_p1.m3u8. If either value is null, the row has no URL. The time is the
	 * second space-separated token of the start value, so a start with no space throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private List<EpisodeItem> pragramToEplisode(Program[]  programs,String liveUrl){
		List<EpisodeItem>  items = new  ArrayList<EpisodeItem>();
		for (Program p : programs) {
			EpisodeItem item = new EpisodeItem();
			item.setSubtitle(p.getName());
			String pString = p.getPpt();
			if (liveUrl != null && pString != null)
				item.setVideoUrl(liveUrl.replace(".m3u8",pString));
			
			item.setTime(p.getStart().split(" ")[1]);
			item.setPlay(p.isPlay());
			items.add(item);
		}
		return items;
	}
	
    /**
     * Plays whatever path holds, so callers set path and title first.
     */
    private void play() {
        onStreamSelected(path);
    }

    public void onStreamSelected(String url) {
        // Nothing opens until initComponent has stored the controller.
        CommonVideoController controller = mController;
        if (controller != null) {
            mController.setKeepControlBar(false);
        	if(TEST_URL != null)
        		url = TEST_URL;

            // The title overlay shows the current title, and the description is cleared; commit
            // applies both edits together.
            CommonVideoController.CommonTextsEditor editor = controller.editTexts();
            editor.setTitleText(title);
            editor.setDescriptionText(null);
            editor.commit();

            MyLog.d("play url=" + url);      		
            String mediaUrl=url;
            // A non-empty URL from the intent wins over the requested one, so every click plays
            // that same video.
            if(mSpecilUrl !=null && mSpecilUrl.length()>0){
            	//播放指定视频
            	mediaUrl=mSpecilUrl;
            }
            MediaRequest request = new MediaRequest(mediaUrl);
            controller.openMedia(request);
        }
    }

    private void setOrientation(Configuration config) {
        // While in full screen, the layout is left alone and only the flag is set. The full-screen
        // listener applies the layout once the player leaves full screen.
        if (mController != null && mController.isFullScreen()) {
            mRequestedChangeOrientation = true;
            return;
        }
        mRequestedChangeOrientation = false;
        View player = findViewById(R.id.d_player);
        View content = findViewById(R.id.d_content);
        if (player != null && content != null) {
            LayoutHelper helper = mHelper;
            // Parameters are built once from dimension resources and reused on each rotation.
            if (helper == null) {
                helper = new LayoutHelper(getResources());
                mHelper = helper;
            }
            // Landscape puts the content column beside a full-height player; any other orientation
            // stacks a fixed-height player above the content.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                player.setLayoutParams(helper.landPlayer);
                content.setLayoutParams(helper.landContent);
            } else {
                player.setLayoutParams(helper.portPlayer);
                content.setLayoutParams(helper.portContent);
            }
        }
    }

    /**
     * Holds four parameter sets. In landscape, the content takes d_land_content_width at full
     * height, and the player fills the rest to its right, one pixel apart via rightMargin. In
     * portrait, the player takes d_port_player_height at full width, and the content fills the
     * space below it after a one-pixel bottomMargin.
     */
    private static class LayoutHelper {

        final RelativeLayout.LayoutParams landPlayer = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        final RelativeLayout.LayoutParams landContent;
        final RelativeLayout.LayoutParams portPlayer;
        final RelativeLayout.LayoutParams portContent;

        LayoutHelper(Resources res) {
            landPlayer.addRule(RelativeLayout.RIGHT_OF, R.id.d_content);

            landContent = new RelativeLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.d_land_content_width),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            landContent.rightMargin = 1;

            portPlayer = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    res.getDimensionPixelSize(R.dimen.d_port_player_height));
            portPlayer.bottomMargin = 1;

            portContent = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            portContent.addRule(RelativeLayout.BELOW, R.id.d_player);
        }
    }

    /**
     * Sends the media library's log calls to logcat under one fixed tag and ignores the tag passed
     * in. isEnabled always returns true, so every message is written.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EpisodeItem item=null;
		// On a live summary, the clicked list is found from the pager's current page, not from
		// parent, and position indexes that page's list. Page 0 holds offset -6 and page 6 holds
		// offset 0. A row that is not playable shows a wait message and stops.
		if(type.equals("live")){
			int index = mPage.getCurrentItem();
			switch (index) {
			case 0:
				item = mEpisodeItems1.get(position);
				break;
			case 1:
				item = mEpisodeItems2.get(position);
				break;
			case 2:
				item = mEpisodeItems3.get(position);
				break;
			case 3:
				item = mEpisodeItems4.get(position);
				break;
			case 4:
				item = mEpisodeItemsYesterDay.get(position);
				break;
			case 5:
				item = mEpisodeItemsToday.get(position);
				break;
			case 6:
				item = mEpisodeItemsTomorrow.get(position);
				break;
			default:
				break;
			}
			if(item==null)
				return;
			//节目是不是播？
			if(!item.isPlay()){
				Toast.makeText(this, "节目时间未到，请等候!", Toast.LENGTH_SHORT).show();
				return;
			}
			path = item.getVideoUrl();
		}else{
			// Off the live path, both branches play the row URL; every type except tmc also keeps
			// it in mCurVideoUrl for sharing.
			if(type.equals("tmc")){
				item = mEpisodeItems.get(position);
				if(item==null)
					return;
				path = item.getVideoUrl();
			}else{
				item = mEpisodeItems.get(position);
				if(item==null)
					return;
				mCurVideoUrl=item.getVideoUrl();
				path = item.getVideoUrl();
			}			
		}
		
		// The row's subtitle becomes the player title. play() runs 50 ms later through the content
		// view's message queue rather than inside the click callback.
		title = item.getSubtitle();
		mContentView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				play();
			}
		}, 50);
	}
	
	/**
	 * Returns the same stored view for each position, so the view itself is the page key and
	 * isViewFromObject compares identity. destroyItem removes the view, and a later
	 * instantiateItem adds it again. A live type maps positions 0 to 6 to the day pages; any other
	 * type maps 0 to the episode list and 1 to the description. Other positions return null.
	 */
	class MyViewPageAdapter extends PagerAdapter {

    	@Override
    	public Object instantiateItem(ViewGroup container, int position) {
    		if(type.equals("live")){
	    		if (position == 0) {
	    			container.addView(mEpisodeDay1View);
	    			return mEpisodeDay1View;
	    		} else if (position == 1) {
	    			container.addView(mEpisodeDay2View);
	    			return mEpisodeDay2View;
	    		}else if (position == 2) {
	    			container.addView(mEpisodeDay3View);
	    			return mEpisodeDay3View;
	    		}else if (position == 3) {
	    			container.addView(mEpisodeDay4View);
	    			return mEpisodeDay4View;
	    		}else if (position == 4) {
	    			container.addView(mEpisodeYesterDayView);
	    			return mEpisodeYesterDayView;
	    		} else if (position == 5) {
	    			container.addView(mEpisodeTodayView);
	    			return mEpisodeTodayView;
	    		} else if (position == 6) {
	    			container.addView(mEpisodeTomorrowView);
	    			return mEpisodeTomorrowView;
	    		} else
	    			return null;
    		}else{
	    		if (position == 0) {
	    			container.addView(mEpisodeView);
	    			return mEpisodeView;
	    		} else if (position == 1) {
	    			container.addView(mDescView);
	    			return mDescView;
	    		} else
	    			return null;
    		} 
    	}

    	@Override
    	public int getCount() {
    		return mPageCount;
    	}

    	@Override
    	public boolean isViewFromObject(View view, Object object) {
    		return view == object;
    	}

    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		container.removeView((View) object);
    	}

    	@Override
    	public CharSequence getPageTitle(int position) {
    		// mPageTitle must have at least getCount entries: seven titles on the live path, two
    		// on the vod path.
    		return mPageTitle.get(position);
    	}
    }
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Volume keys return true and move the controller's volume by a tenth: 0.5 becomes 0.6
		 // and the overlay shows 60. Other keys go to the default handling.
		 boolean ret = true;
		 float percent = mController.getVolumePercent();
		 switch (keyCode) {
		 case KeyEvent.KEYCODE_VOLUME_UP:
			 percent += 0.1;
			 mVolumnController.show(percent * 100);
			 mController.setVolumePercent(percent);
			 break;
		 case KeyEvent.KEYCODE_VOLUME_DOWN:
			 percent -= 0.1;
			 mVolumnController.show(percent * 100);
			 mController.setVolumePercent(percent);
			 break;

		 default:
			 ret = super.onKeyDown(keyCode, event);
			 break;
		 }
		 return ret;
	}
	
	// 只有可播放的节目才能点击
	class MyEpiosdeListAdapter extends MyListAdapter<EpisodeItem>{

		public MyEpiosdeListAdapter(Context context, Class<? extends BaseViewGroup<EpisodeItem>> type,
				List<EpisodeItem> list) {
			super(context, type, list);
		}
		/**
		 * The row's playable flag decides isEnabled, so the ListView does not send clicks for
		 * programs that cannot be played yet.
		 */
		public boolean isEnabled(int position) {
			EpisodeItem item = mList.get(position);
			return  item.isPlay();
		}
	}
	
	/**
	 * Same request flow as getSummary, but with the episode JSON built with a null third argument;
	 * success goes to dealVodEplisode.
	 */
	private void getVodEplisodeContent(){
		GetJsonData<Summary> gjd = new GetJsonData<Summary>();
		gjd.setOnGetDataListener(new DataProviderListener<Summary>(){

			@Override
			public void onGetStarted() {
				mLoadingView.setStatus(LoadingView.STATUS_LOADING);
				mContentView.setVisibility(View.GONE);
			}

			@Override
			public void onGetCompleted(GetDataResult result, Summary data) {
				if(result.isSuccess()){
					mLoadingView.setStatus(LoadingView.STATUS_NULL);
					mContentView.setVisibility(View.VISIBLE);
					dealVodEplisode(data);
				}else{
					mLoadingView.setStatus(LoadingView.STATUS_ERROR);
				}
			}
		});
		String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
		String jsonValue = FeedApi.getSummaryJsonValue(mMenuId, summaryId, null);
		gjd.post(mQueue, url,GetJsonData.getPostParam("json", jsonValue), Summary.class);
	}
	
	private void dealVodEplisode(Summary data){
		// Content that is present builds the two vod pages even without episodes. Null content
		// leaves the loader cleared and no pager.
		if(data.getContent() != null){
			//视频内容
			mRlShare.setVisibility(View.VISIBLE);
			mCoverImage = data.getContent().getVideoCoverImgUrl();
			initVideoPageView();
			mViewPageAdapter.notifyDataSetChanged();
			tabLayout.notifyDataSetChanged();
			mSummary = data.getContent().getSummary();
			if(mSummary != null){
				mDescTextView.setText(mSummary);
			}
			
			EpisodeItem[] items = data.getContent().getEpisodes();
			if(items != null && items.length >0){
				// Episodes are appended to the list the adapter already wraps. The first one is
				// played by calling onItemClick directly with position 0. Its id argument is not
				// read, and type is still empty here, so the branch that records the share URL
				// runs.
				mEpisodeItems.addAll(Arrays.asList(items));
				mListAdapter.notifyDataSetChanged();
				tabLayout.setCurrentTab(0);
				onItemClick(mEpisodeListView, null, 0, 3);
				// Marks row 0 as checked, so the list shows which episode is playing.
				mEpisodeListView.setItemChecked(0, true);
				mVideoView.setFullScreenOnLandscape(true);
				mBtTrunLive.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Copies the id, title and video URL of each content item into a new row; a null array throws
	 * NullPointerException in the loop.
	 */
	private List<EpisodeItem> covertToEpisode(ContentItem[] items){
		List<EpisodeItem> eis = new ArrayList<EpisodeItem>();
		for(ContentItem item:items){
			EpisodeItem ei = new EpisodeItem();
			ei.setId(item.getId());
			ei.setSubtitle(item.getTitle());
			ei.setVideoUrl(item.getVideoUrl());
			eis.add(ei);
		}
		return eis;
	}


	/**
	 * 分享按钮事件
	 * @param  view 分享按钮的响应
	 */
	public void onShare(View view) {
 		//设置分享内容的地址
 		if(mSpecilUrl !=null && mSpecilUrl.length()>0){	//有指定视频时分享指定视频地址
 			mCurVideoUrl=mSpecilUrl;
 		}
 		// The tap ends with this log of the title, the menu id and the chosen share URL.
 		MyLog.d("title:"+title+" menuid:"+mMenuId+" videoUrl:"+mCurVideoUrl);
    }
}
