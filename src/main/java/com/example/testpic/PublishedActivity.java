/*
 * Builds a post of text, up to nine photos or one video, and publishes it in two phases:
 * mAPI.publishData sends the post's data and returns an id, and the image or video files are then
 * uploaded against that id with UploadImage. Photo paths from the camera or album collect in the
 * static Bimp.drr list. GridAdapter.loading decodes them on a worker thread into Bimp.bmp and
 * advances Bimp.max as it goes. A chosen video replaces the grid with a preview and is transcoded
 * before posting. Closing the sending dialog is the cancel path: mUploadingFlag and isCancelFlag
 * decide whether to stop the uploader and delete the server post stored in mCurUploadId.
 */
package com.example.testpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.UploadImage;
import com.android.volley.toolbox.Volley;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.VideoRecodeActivity;
import com.welravio.app.shitai.activity.diagram.VideoAlbumActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.api.Provider;
import com.welravio.app.shitai.base.BaseConfigActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.bean.publish.PublishResult;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemText;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.dialog.CustomCommonDialog;
import com.welravio.app.shitai.widget.dialog.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 	发布文字、图片或视频的界面
 */
public class PublishedActivity extends BaseConfigActivity implements DialogInterface.OnDismissListener {
	private static final String TAG = "PublishedActivity";
	/**
	 * ENCODING_BITRATE_LEVEL_ARRAY[0] = 500 * 1000; // 低 ENCODING_BITRATE_LEVEL_ARRAY[1] = 800 * 1000; //中 ENCODING_BITRATE_LEVEL_ARRAY[2] = 1000 * 1000; //高 ENCODING_BITRATE_LEVEL_ARRAY[3] = 1200 * 1000; ENCODING_BITRATE_LEVEL_ARRAY[4] = 1600 * 1000; ENCODING_BITRATE_LEVEL_ARRAY[5] = 2000 * 1000; 
	 *  ENCODING_BITRATE_LEVEL_ARRAY[6] = 2500 * 1000;  
	 *  ENCODING_BITRATE_LEVEL_ARRAY[7] = 4000 * 1000; 
	 *   ENCODING_BITRATE_LEVEL_ARRAY[8] = 8000 * 1000;
	 */
    public static final int[] ENCODING_BITRATE_LEVEL_ARRAY = new int[] { 500000, 800000, 1000000, 1200000, 1600000, 2000000, 2500000, 4000000, 8000000 };
	    
	/**
	 * Set to null in onDestroy, which is why onStart checks it before reloading.
	 */
	private GridAdapter  adapter;
	/**展示拍摄的图片*/
	private GridView     noScrollgridview;
	/**内容框*/
	protected EditText   mEtContent;
	/**类型选择按钮*/
	protected RadioButton mRbtCategory;
	/**网络队列*/
	protected RequestQueue mQueue;
	/**
	 * Shown during publishing, transcoding and uploading, and mHandler writes progress text into
	 * it. Its dismissal reaches onDismiss, so dismissing it from code also runs the cancel logic.
	 */
	private CustomProgressDialog mSendingDialog;
	/**点击“分类”后弹出对话框*/
	private CustomCommonDialog   mAlertDialog;
	/**用于接受个分类描述*/
	private String[]     mCategorys;
	/**用于接受个分类id*/
	private String[]     mCategoryIds;
	/**当前选择分类id*/
	private String 		 mCateId;
	/**
	 * mMemberId, mContent, mImages and mVideos are kept in fields because the transcoder's success
	 * callback calls doPost with them after onSendClicked has returned.
	 */
	private String       mMemberId;
	private String       mContent;
	private String[]     mImages;
	private String[]     mVideos;
	private EditText 	 mEdPostContent;
	/**
	 * Taken from the intent. 1 opens the album at once, 2 opens the camera at once, 0 and 3 only
	 * change the hint, and 3 also refuses a post with no media.
	 */
	private int 		 mType;
	/**
	 * Set to "text", "image" or "video" in onSendClicked; the post listener's onSuccess branches
	 * on this value.
	 */
	private String       mPostType;
	/**
	 * Sent as the menu id in publishData, and also passed as the category for every upload through
	 * getCategoryId.
	 */
	private String mMenuId;
	/**判断是否从其他界面跳入别的界面操作时，但在最开始取消操作时，重新结束该界面操作，作为正常取消处理*/
	private boolean    finishIfcancel = false;
	/**
	 * Passed to Bimp.setTotal. The add tile is hidden once this many bitmaps are loaded, and
	 * camera results beyond it are dropped.
	 */
	private static final int CAPACITY = 9;
	/**图片上传器*/
	private UploadImage mUploader = new UploadImage();
	/**
	 * Set when the sending dialog is dismissed while no files are uploading. When the publish id
	 * then arrives, retrieveAndUploadImage deletes that post instead of uploading to it.
	 */
	private boolean isCancelFlag = false;
	/**
	 * True only from the start of file uploads until success, failure or a confirmed cancel. It
	 * gates dealUploadOver and the cancel prompt in onDismiss.
	 */
	private boolean mUploadingFlag = false;
	private String mCurUploadId = "";//记录当前上传项目的Id
	
	/**
	 * Target file of the last camera launch. It must be set before the camera starts because
	 * result code 8 adds it to Bimp.drr.
	 */
	private String path = "";
	/**
	 * Index into mCategorys and mCategoryIds. It starts at -1 when the intent gives no position,
	 * and onSendClicked refuses out-of-range values when categories exist.
	 */
	private int mPos;
	/**
	 * Null means no video is attached. After transcoding it points to the compressed copy, and
	 * that copy is what uploadVideo sends.
	 */
	private String videoPath = null;
	private ImageView mIvPreview;
	private View mVideoView;
	/**
	 * Chooses "video" over "image" in onSendClicked, even if photo paths are still held in
	 * Bimp.drr.
	 */
	private boolean isVideo = false;
	/**
	 * Shown only while Bimp.bmp is empty, as toggled by the adapter's handler.
	 */
	private TextView mTvPostButtonTip;
	
	/**
	 * Carries progress from the transcoder and uploader callbacks to the main thread. what 100
	 * means transcoding and what 101 means uploading, with the percent in arg1.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 100:
				if(mSendingDialog!=null){
					mSendingDialog.setMessage("正在处理视频  "+msg.arg1+"%");
				}
				break;
			case 101:
				if(mSendingDialog!=null){
					mSendingDialog.setMessage("正在上传视频  "+msg.arg1+"%");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		// Opens login with request code 2; onActivityResult closes this screen unless login
		// returns RESULT_OK. The layout is still set below, so the views exist when login returns.
		if (!PreferenceUtil.getInstance(this).getBoolean("preference_key_is_login")) {
            startActivityForResult(new Intent(this,LoginActivity.class),2);
        }
		
		toSetContentView();
		mQueue = Volley.newRequestQueue(this);
		//获取菜单ID
		mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		mType = getIntent().getIntExtra("INTENT_KEY_POST_TYPE",-1);
		mCategorys = getIntent().getStringArrayExtra("INTENT_KEY_PARAM");
		mCategoryIds = getIntent().getStringArrayExtra("INTENT_KEY_PARAM_2");
		// For types 1 and 2 the picker or camera starts before the views are built, and
		// finishIfcancel makes a cancelled first result close the screen.
		switch (mType) {
		case 1:
			goToPicSelect(7);
			finishIfcancel = true;
			break;
		case 2:
			goToCapture();
			finishIfcancel = true;
            break;
        default:
            break;
        }
		
		
		// initView copies mCategorys into the category dialog, so INTENT_KEY_PARAM has to supply
		// an array at this point.
		initView();
		
		//清除SD卡中多余的图片
		FileUtils.deleteDir();
		
		// Must run after initView, because onCategorySelected uses mRbtCategory and mAlertDialog.
		mPos = getIntent().getIntExtra("INTENT_KEY_POS",-1);
		if(mPos!=-1){
			onCategorySelected(mPos);
		}
		//把图片的张数改为可选则9张
		Bimp.setTotal(CAPACITY);
	}
	
	/**
	 * Protected so a subclass can supply another layout; initView still looks up the same view ids
	 * in it.
	 */
	protected void toSetContentView() {
		setContentView(R.layout.activity_publish);//发布界面
	}

	public void initView() {
		mEdPostContent =(EditText) findViewById(R.id.content_post_activity_editText);
		MyLog.d("mType =="+mType);
		if(mType==0){
			mEdPostContent.setHint(R.string.post_moments_hint);
		}else if(mType ==3){
			mEdPostContent.setHint(R.string.post_paikder_hint);
		}
		
		noScrollgridview = (GridView) findViewById(R.id.content_post_activity_gridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starts the loading thread before the adapter is attached; the thread's messages call
		// notifyDataSetChanged once the images are ready.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position equal to bmp.size() is the trailing add tile and opens the source
				// popup. Any other position opens PhotoActivity with that index as "ID".
				if (position == Bimp.bmp.size()) {
					new PopupWindows(PublishedActivity.this, noScrollgridview);
				} else {
					Intent intent = new Intent(PublishedActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
				UiUtil.hideSoftInput(PublishedActivity.this);
			}
		});
		mRbtCategory = (RadioButton)findViewById(R.id.content_post_activity_rbt_category);

		// The dialog lists the category labels, and a tap passes the row index to
		// onCategorySelected, which also dismisses the dialog.
		CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(this);
			ArrayList<String> list = new ArrayList<String>();
			
			list.addAll(Arrays.asList(mCategorys));
			MyListAdapter<String> listAdapter = new MyListAdapter<String>(this, ContentItemText.class, list);
			builder.setTitle(R.string.pelease_select)
			.setAdapter(listAdapter)
			.setOnClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int which,	long id) {
					onCategorySelected(which);
				}
			}).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			mAlertDialog = builder.create();
			
			mEtContent = (EditText)findViewById(R.id.content_post_activity_editText);
			mSendingDialog = UiUtil.getCustomProgressDialog1(this, R.string.sending);
			// Routes every dismissal of the sending dialog, whether by the user or from code, to
			// onDismiss.
			mSendingDialog.setOnDismissListener(this);
			mIvPreview = (ImageView)findViewById(R.id.content_post_activity_preview);
			mVideoView = findViewById(R.id.content_post_video_view);
			mTvPostButtonTip = (TextView)findViewById(R.id.post_pic_and_video_tips_tv);
	}
	
	
	
	
	/**Activity重新启动时，更新gridView*/
	@Override
	protected void onStart() {
		super.onStart();
		// loading resumes at index Bimp.max, so paths that are already decoded are not decoded
		// again. Only paths added since the last load are processed.
		if (adapter != null) {
			adapter.update();
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**清空已选图片并释放资源*/
	public void onReset(){
		// Performs the same clearing as onDestroy.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		noScrollgridview = null;
		adapter = null;
		mRbtCategory = null;
		mEtContent = null;
		mCategorys = null;
		mCategoryIds = null;
		mAlertDialog = null;// 弹窗对话框
		mSendingDialog = null;
		mUploader = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's lists are static and would carry over to the next screen. max is reset together
		// with drr because loading treats max as the index of the next path in drr.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		noScrollgridview = null;
		adapter = null;
		mRbtCategory = null;
		mEtContent = null;
		mCategorys = null;
		mCategoryIds = null;
		mAlertDialog = null;// 弹窗对话框
		mSendingDialog = null;
		mUploader = null;
	}

 
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; 		// 视图容器
		private boolean shape;
		private int selectedPosition = -1;	// 选中的位置

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**更新适配器界面*/
		public void update() {
			loading();
		}

		public int getCount() {
			// The extra item is the add tile.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent,false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {				
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Example: with a total of 9 and nine bitmaps, position 9 is the add tile and is set
			// to GONE.
			if	(position ==Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				if (position == Bimp.getTotal()) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created when the adapter is built in initView, so it handles messages on the main
		 * thread. That makes it safe to change views from the loading thread's messages.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if(Bimp.bmp.size()==0){
						mTvPostButtonTip.setVisibility(View.VISIBLE);
					}else{
						mTvPostButtonTip.setVisibility(View.GONE);
					}
					GridAdapter.this.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Each pass of the loop decodes drr[max], appends the bitmap to bmp, saves a copy,
		 * increments max and posts a refresh. When max equals drr.size(), it posts a final refresh
		 * and exits. Example: with three paths and max 1, it decodes indexes 1 and 2, then posts
		 * the final message.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {//逐个加载图片，全部加载完成后退出循环；图片无效时直接结束线程
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						}else {
							try {
								if(Bimp.drr.size()>0){
									String path = Bimp.drr.get(Bimp.max);
									if(path!=null){
										Bitmap bm = Bimp.revitionImageSize(path);
										if(bm!=null){
											Bimp.bmp.add(bm);
										}else{
											// A path that fails to decode ends the thread with no
											// final message, and max stays on that index.
											return;
										}
										// retrieveAndUploadImage later looks for the uploaded file
										// under FileUtils.SDPATH, using this name lowercased.
										String newStr =path.substring(path.lastIndexOf("/") + 1);
										FileUtils.saveBitmap(bm, ""+ newStr);
										Bimp.max += 1;
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}else{
										return;
									}
								}
							} catch (IOException e) {
								// Removing the entry at max moves the next path into the same
								// index, so the loop tries it without advancing max.
								Bimp.drr.remove(Bimp.max);//如果这个文件出错，则删除该文件地址
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	
	

	/**显示POP窗口*/
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set along with focusable and outside-touchable, so that
			// taps outside the popup and the back key dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);//这里作用是弹出后，从底部滑进去
			update();
			
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_video);
			Button bt5 = (Button) view.findViewById(R.id.item_popupwindows_videofromphoto);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToCapture();//相机
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToPicSelect(7);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			bt4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToVideoSelect();//录制视频
					dismiss();
				}
			});
			bt5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToVideoAlbum();//本地视频
					dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies only to the first result after a source was opened automatically in onCreate.
		// The flag is cleared so later cancels from the popup keep the screen open. finish() does
		// not return, so the switch below still runs.
		if(finishIfcancel){
			finishIfcancel = false;
			if(resultCode!=Activity.RESULT_OK){
				finish();
			}
		}
		switch (requestCode) {
		case 2:
			if (resultCode != Activity.RESULT_OK) {
				finish();
			}
			break;
		// A camera photo switches back to photo mode and clears any chosen video. The path is
		// appended only while Bimp.drr is below the total.
		case 8:
			mVideoView.setVisibility(View.GONE);
			noScrollgridview.setVisibility(View.VISIBLE);
			videoPath=null;
			isVideo = false;
			if (resultCode == Activity.RESULT_OK) {
				//直接把拍摄的图片保存到drr数组中，调用loading()检查，排列出来
				if(Bimp.drr.size()<Bimp.getTotal() && resultCode == Activity.RESULT_OK){//不超过可选图片总数
					Bimp.drr.add(path);
				}
			}
			break;
		// The recorder returns its file in the "path" extra. The preview is a thumbnail made with
		// size 400.
		case 9:
			if (resultCode == Activity.RESULT_OK) {
				mVideoView.setVisibility(View.VISIBLE);
				noScrollgridview.setVisibility(View.GONE);
				//获取到录制的视频路径
				videoPath = data.getStringExtra("path");
				//获取该视频的预览图
				Bitmap bitmap = VideoRecodeActivity.createVideoThumbnail(videoPath, null, 400);
				//显示
				mIvPreview.setImageBitmap(bitmap);
				isVideo = true;
			}
			break;
			// The local video album returns its file in the "videoPath" extra.
			case 16:
			if (resultCode == Activity.RESULT_OK) {
				mVideoView.setVisibility(View.VISIBLE);
				noScrollgridview.setVisibility(View.GONE);
				videoPath = data.getStringExtra("videoPath");
				Bitmap bitmap = VideoRecodeActivity.createVideoThumbnail(data.getStringExtra("videoPath"), null, 400);
				mIvPreview.setImageBitmap(bitmap);
				isVideo = true;
			}
			break;
		default:
			break;
		}
	}
	
	
	/**点击按钮后拿到类别*/
	public void onSelectCategoryClicked(View v){
		// Shows the category dialog built in initView.
		mAlertDialog.show();
	}
	/**选中所选类别后，进行改变*/
	public void onCategorySelected(int pos){
		// pos must be a valid index into mCategorys, or the label lookup throws.
		mPos = pos;
		mRbtCategory.setText(mCategorys[pos]);
		mAlertDialog.dismiss();
	}
	/**
	 * 点击“确定按钮后”开始进行准备工作，包括处理数据
	 * @param v
	 */
	public void onSendClicked(View v){
	
		// Validation happens before any request is made. Each refusal returns with a toast and
		// leaves the flags and dialog untouched.
		mContent = mEtContent.getText().toString();
		// The publish request carries index-based names rather than the local paths. For example,
		// "/a/IMG_B.JPG" at index 0 is sent as "0.jpg", which matches the names uploadImages gives
		// the files.
		mImages = retrieveImagesName(getImagesName());
		
		
        
		if(TextUtils.isEmpty(mContent)&&mImages.length==0&&videoPath==null){
			ToastUtil.showToast(PublishedActivity.this,R.string.publish_content_is_null,R.drawable.ic_toast_happy);
			return;
		}
		
		//判断分类id集合是否为空
		if(mCategorys==null||mCategoryIds==null){
			mCateId ="";
		}else{// 取到的分类ID集合，并且拿了当前点击的分类名
			// With categories present, an unselected position (-1) or one past the id array is
			// refused.
			if(mPos<0||mPos>=mCategoryIds.length){
				ToastUtil.showToast(PublishedActivity.this,R.string.publish_type_is_selected_wrongly,R.drawable.ic_toast_sad);
				return;
			}
			mCateId =mCategoryIds[mPos];	
		}
		// Resets the flags for a new attempt, so a cancel from an earlier attempt is not applied
		// to this one.
		mUploadingFlag = false;
		isCancelFlag = false;
		mSendingDialog.setMessage(getString(R.string.sending));
		
		mMemberId = PreferenceUtil.getInstance(this).getString("preference_user_id");
		
	
		
		// Any image or video makes this a media post, and isVideo chooses between video and image.
		// A post with neither is text-only, which type 3 does not allow.
		if(!(mImages.length==0&&videoPath==null)){
			if(isVideo){
				mPostType = "video";
			}else{
				mPostType = "image";
			}
		}else{
			if(mType==3){
				ToastUtil.showToast(PublishedActivity.this,R.string.publish_add_video,R.drawable.ic_toast_happy);
				return;
			}
			mPostType = "text";
		}
		
        
		// Always has one element, which stays null unless a video path exists.
		mVideos =new String[1];
		if(videoPath!=null){
			mVideos[0] = videoPath.substring(videoPath.lastIndexOf("/") + 1);
		}
		
		
		// A video post is only sent from the transcoder's success callback, after compression;
		// text and image posts are sent straight away.
		if("video".equals(mPostType)){  //视频
			compressVideoResouce(this,videoPath);
		}else{
			doPost(mCateId, mMemberId,mContent, mImages,mVideos,mPostType);  //文本 图片
		}
	}
    
	
	/**点击发送后，此函数开始进行发送*/
	public void doPost(String cateId, String memberId, String content,String[] images,String[] videos,String type){
		// The response is handled by getPostListener, which starts the file uploads once it has
		// the id.
		mAPI.publishData(mMenuId,cateId, memberId, content,  images,videos,type,getPostListener());
	}
	
	protected GetJsonListener<PublishResult> getPostListener() {
		// onStart shows the dialog. A "success" status continues according to mPostType: it
		// finishes a text post, uploads images or uploads the video. Any other status reports the
		// server message as a failure. onFailed reports a network error and closes the dialog.
		return new GetJsonListener<PublishResult>(){
			@Override
			public void onStart() {
				if(mSendingDialog!=null){
					mSendingDialog.show();
				}
			}
			@Override
			public void onSuccess(PublishResult result) {
				if(result!=null&&"success".equals(result.getStatus())){
					if (mPostType.equals("text")) {
						//文字已经发布成功，此方法用于释放，关闭资源
						dealSendSuccess();
					} else if (mPostType.equals("image")) {
						// Reads the paths again from Bimp.drr, because retrieveAndUploadImage
						// rewrites the array it receives.
						String[] mImages = getImages();
						retrieveAndUploadImage(mImages, result.getId());
					}else if(mPostType.equals("video")){
						uploadVideo(result.getId());
						Log.d(TAG, "onSuccess: 视频上传Id"+result.getId());
					}
				}else{
					dealSendFailue(result.getMessage());
				}
			}
			@Override
			public void onFailed(ProviderResult result) {
				ToastUtil.showToast(PublishedActivity.this,R.string.operater_error_check_net,R.drawable.ic_toast_sad);
				if(mSendingDialog!=null){
					mSendingDialog.dismiss();
				}
			}
		};
	}
	
	/*
	 * 校验发布返回的id后，把本地图片路径换成已保存到SD卡目录中的小写文件名路径，再逐张上传
	 */
	private void  retrieveAndUploadImage(String[] images, String id){
		try{
			Integer.parseInt(id);
		} catch (NumberFormatException e){
			dealSendFailue("上传出错");
			return;
		}
		mCurUploadId = id;
		if(isCancelFlag) {
			deletePost(mCurUploadId);
		}else {
			mUploadingFlag = true;
			for(int i=0;i<images.length;i++){//把拿到的本地路径变为小写形式
				String image = images[i];
				String name = image.substring(image.lastIndexOf("/") + 1);
				images[i] = FileUtils.SDPATH + name.toLowerCase(Locale.getDefault());
			}
			
			uploadImages(images, id);
		}
	}
	
	/**
	 * Reset at the start of each batch and incremented by the upload callbacks.
	 */
	private int uploadSuccessNum;
	private int uploadErrorNum;
	
	
	/**
	 * Every file is uploaded under its index plus its extension, lowercased. For example,
	 * images[1] ending ".png" is sent as "1.png", which matches the names from retrieveImagesName.
	 * All uploads share one listener.
	 */
	private void uploadImages(final String[] images,String id){
		uploadSuccessNum = 0;
		uploadErrorNum = 0;
		String url = ConfigManager.instance().getUrlById("feed.upload.image");
		UploadImage.OnUploadResultListener listener = new UploadImage.OnUploadResultListener(){
			@Override
			public void onSuccess() {
				uploadSuccessNum++;
				dealUploadOver(images.length,true);
			}
			@Override
			public void onError() {
				uploadErrorNum++;
				dealUploadOver(images.length,false);
			}
		};
		for(int i=0;i<images.length;i++){
				String name = images[i];
		        String newName = "" + i + name.substring(name.lastIndexOf("."));
			    mUploader.upload(url, images[i], listener,id,newName.toLowerCase(Locale.getDefault()),getCategoryId(),null);
		}
	}
	
	/**
	 * Callbacks that arrive after a failure or cancel are ignored because mUploadingFlag is then
	 * false. Once success plus error equals size, the batch ends. Example: size 3 with 2 successes
	 * and 1 error shows "共 3 张: 成功上传 2 张,失败1张" and then calls dealSendFailue.
	 */
	private void dealUploadOver(int size, boolean isSuccess){
		if(mUploadingFlag) {
			String success = "成功上传 " + uploadSuccessNum + " 张" ;
			String error = "";
			if(uploadErrorNum>0) error = ",失败"+uploadErrorNum+"张";
			mSendingDialog.setMessage("共 "+size+" 张: " + success + error);
			//如果是所有上传成功，则释放资源，如果有出现错误的，提示后，将id从服务器删除
			int total = uploadSuccessNum + uploadErrorNum;
			if(total==size){
				if(uploadSuccessNum==size){
					dealSendSuccess();
				}else{
					dealSendFailue("上传出错");
				}
			}
		}
	}
	
	
	/**上传视频**/
	private void uploadVideo(String id){
		// Setting the flag first makes closing the dialog ask about cancelling. Progress goes
		// through mHandler as what 101, and the file is sent under its own name with
		// getUploadVideoFlag as the extra argument.
		mUploadingFlag = true;
		mCurUploadId = id;
		String url = ConfigManager.instance().getUrlById("feed.upload.video");
		UploadImage.OnUploadResultListener listener = new UploadImage.OnUploadResultListener2(){
			@Override
			public void onSuccess() {
				dealSendSuccess();
			}
			@Override
			public void onError() {
				dealSendFailue("上传出错");
			}

			@Override
			public void proecss(int percent) {
				Message message = new Message();
				message.arg1 = percent;
				message.what=101;
				mHandler.sendMessage(message);
			}
		};
		String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
		mUploader.upload(url, videoPath, listener,id,fileName, getCategoryId(), getUploadVideoFlag());
	}
	
	
	/** 返回的类别ID号***/
	public String getCategoryId(){
		// Both upload paths send the menu id here as the category.
		return mMenuId;
	}
	public String getUploadVideoFlag(){
		return "video";
	}

	
	
	
	
	/**
	 * 上传失败后调用
	 */
	private void dealSendFailue(String message) {
		// Besides the toast, it deletes the server post named by mCurUploadId. The exact
		// expired-token message also opens the login screen.
		if (mSendingDialog != null) {
			mSendingDialog.dismiss();
		}
		mUploadingFlag = false;
		deletePost(mCurUploadId);
		ToastUtil.showToast(PublishedActivity.this,message,R.drawable.ic_toast_sad);
		if("Token已过期，请重新登录！".equals(message)){
			startActivity(new Intent(this,LoginActivity.class));
		}
	}

	/***
	 * 上传成功后执行此方法 1、把准备的资源释放，关闭 ； 2、退出当前界面；
	 *
	 */
	private void dealSendSuccess() {
		// Finishing leads to onDestroy, which clears the static Bimp state for the next screen.
		mUploadingFlag = false;
		if (mSendingDialog != null) {
			mSendingDialog.dismiss();
		}
		
		ToastUtil.showToast(PublishedActivity.this,R.string.publish_success,R.drawable.ic_toast_happy);
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private String[] getImages(){
		String[] images = new String[Bimp.drr.size()];
		for(int i=0;i<images.length;i++){
			// Copies the paths, so the in-place rewrite in retrieveAndUploadImage leaves Bimp.drr
			// unchanged.
			images[i] = new String(Bimp.drr.get(i));
		}
		return images;
	}
	
	
	private String[] retrieveImagesName(String[] images){
        String[] newName = new String[images.length];
		for(int i=0; i<images.length;i++){
			String name = images[i];
		    // Each name must contain a '.', or substring receives -1 and throws.
		    String name2 = i + name.substring(name.lastIndexOf("."));
		    newName[i] = name2.toLowerCase(Locale.getDefault());
		}
		return newName;
	}
	
	
	private String[] getImagesName(){
		String[] images = new String[Bimp.drr.size()];
		for(int i=0;i<images.length;i++){
			String p = Bimp.drr.get(i);
			File file = new File(p);
			images[i] = "" + file.getName();
		}
		return images;
	}

	/**
	 * Builds the request body with FeedApi.getdeletePostJsonValue and sends it through mQueue to
	 * the "feed.pre.api.url" address.
	 */
	private void deletePost(String id){
		Provider<ResultBean> pd = new Provider<ResultBean>();
		String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
		String jsonValue = FeedApi.getdeletePostJsonValue(id);
		pd.get(mQueue,url,jsonValue, ResultBean.class);
	}
	
	/**
	 * Overloads Context.getString, so calls with a resource id still use the int version. This
	 * overload returns "" for null input and null otherwise; the loop reads characters without
	 * using them.
	 */
	public String getString(String s) {
		String path = null;
		if (s == null)	return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}
	
	/**
	 * 去本地视频库函数
	 */
	public void goToVideoAlbum(){
		Intent intent = new Intent(this,VideoAlbumActivity.class);
		// The result arrives as request code 16 with a "videoPath" extra.
		startActivityForResult(intent,16);
	}

	/**
	 * 	播放函数
	 */
	public void onPlayClicked(View v){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type="video/mp4";
		// Requires a chosen video, because videoPath is null otherwise.
		Uri uri = Uri.parse(videoPath);
		intent.setDataAndType(uri,type);
		startActivity(intent);
	}

	/**
	 * 	此函数的作用是删除。
	 */
	public void onDelClicked(View v){
		// Returns to photo mode without touching Bimp.drr.
		isVideo = false;
		mVideoView.setVisibility(View.GONE);
		noScrollgridview.setVisibility(View.VISIBLE);
		mIvPreview.setImageBitmap(null);
		videoPath = null;
	}
	
	/**选择本地图片*/
	private void goToPicSelect(int code) {
		// Uses the given request code; no case in onActivityResult handles 7, so that result only
		// goes through the finishIfcancel check.
		Intent intent = new Intent(this, ImageBucketActivity.class);
        startActivityForResult(intent,code);
    }
	
	/**此方法用于调用快速拍照方式去拍照*/
	private void goToCapture(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates the app folder on external storage when it is missing and names the photo by
		// timestamp. path is stored before launch because the result intent is not read for code
		// 8.
		path=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name1)+"/";
		File dirPath=new File(path);
		if (!dirPath.exists()){
			dirPath.mkdirs();
		}
		File f=new File(path,String.valueOf(System.currentTimeMillis()) + ".jpg");
		path=f.getPath();
        Uri u=Uri.fromFile(f);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
	    startActivityForResult(openCameraIntent, 8);
	}
	
	private void goToVideoSelect(){
		Intent openCameraIntent = new Intent(this, VideoRecodeActivity.class);
		// The recorder is not given this file; the video's location comes back in the result's
		// "path" extra.
		path=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name1)+"/";
		File dirPath=new File(path);
		if (!dirPath.exists()){
			dirPath.mkdirs();
		}
		File f=new File(path,String.valueOf(System.currentTimeMillis()) + ".mp4");
		path=f.getPath();
	    startActivityForResult(openCameraIntent, 9);
	}

	/***
	 *  发送对话框关闭时：若正在上传，询问是否取消上传；否则标记为已取消
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// During uploads, confirming stops the uploader and deletes the post, while declining
		// shows the dialog again so uploading continues. Before uploads begin, the close is only
		// recorded, and the pending publish response acts on it.
		if(mUploadingFlag){
			UiUtil.getDialog(this, R.string.hint, R.string.notice_cancel_upload, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mSendingDialog != null) {
						mSendingDialog.dismiss();
					}
					mUploader.cancel();
					mUploadingFlag = false;
					deletePost(mCurUploadId);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mSendingDialog != null) {
						mSendingDialog.show();
					}
				}
			}).show();
		}else{
			isCancelFlag = true;
		}
	}

	/**	压缩视频*/
	public void compressVideoResouce(final Context mContext ,String filepath) {
		// A path is required; an empty one only shows a toast.
		if(TextUtils.isEmpty(filepath)){
			Toast.makeText(mContext,"请先选择转码文件",Toast.LENGTH_SHORT).show();
		}else{	
			
			mSendingDialog.show();
			mSendingDialog.setMessage("正在处理视频  ");

				
			//由于从相册，从拍摄选择时，压缩的存放路径一样，因此，限定在同一路径
			String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/"
					+ this.getPackageName()+ "/files/videoCompress";
				
			if(!new File(dir).exists()){
				new File(dir).mkdirs();
			}
				
			//压缩后的文件名使用当前时间
			PLShortVideoTranscoder mShortVideoTranscoder = new PLShortVideoTranscoder(mContext, filepath, dir + File.separator + System.currentTimeMillis()+".mp4");
		
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			retr.setDataSource(filepath);
			// Both values can be null for a file without video metadata, which the parse below
			// turns into a refusal.
			String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
			String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 视频宽度
			retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);// 视频旋转角度
				
			// Integer.parseInt throws if the retriever returned no width or height; a file without
			// video metadata is then refused here with the message of the transcoder's error code 13.
			int dstWidth;
			int dstHeight;
			try {
				dstWidth  = Integer.parseInt(width);
				dstHeight = Integer.parseInt(height);
			} catch (NumberFormatException e) {
				mSendingDialog.dismiss();
				Toast.makeText(PublishedActivity.this,"该文件没有视频信息",Toast.LENGTH_SHORT).show();
				return;
			}
			// Index 3 selects 1,200,000 bits per second from ENCODING_BITRATE_LEVEL_ARRAY.
			int transcodingBitrateLevel = 3;
			boolean previewSwitch = false;
				
			mShortVideoTranscoder.transcode(dstWidth, dstHeight, getEncodingBitrateLevel(transcodingBitrateLevel), previewSwitch, new PLVideoSaveListener() {
				@Override
				public void onSaveVideoSuccess(String path) {
					// Switches videoPath to the compressed file so that uploadVideo sends that
					// file instead of the source.
					videoPath = path;
					if(videoPath!=null){
						mVideos[0] = videoPath.substring(videoPath.lastIndexOf("/") + 1);
					}
					doPost(mCateId, mMemberId,mContent, mImages,mVideos,mPostType);
				}

				@Override
				public void onSaveVideoFailed(final int errorCode) {
						
					// Toasts are shown through runOnUiThread because this callback is not assumed
					// to run on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (errorCode){
							case 13:
								Toast.makeText(PublishedActivity.this,"该文件没有视频信息",Toast.LENGTH_SHORT).show();
								break;
							case 14:
								Toast.makeText(PublishedActivity.this,"源文件路径和目标路径不能相同",Toast.LENGTH_SHORT).show();
								break;
							case 15:
								Toast.makeText(PublishedActivity.this, "手机内存不足",Toast.LENGTH_SHORT).show();
								break;
							default:
								Toast.makeText(PublishedActivity.this,
										"转码错误码：" + errorCode+ " 请重新选择视频文件！",
										Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
				}

				@Override
				public void onSaveVideoCanceled() {
				}

				@Override
				public void onProgressUpdate(float percentage) {
					// percentage runs from 0 to 1; for example, 0.375 is sent as 37. A value of 0
					// sends nothing.
					int progress = (int)(percentage * 100.0F);
					if(percentage * 100.0F>0){
						Message message = new Message();
						message.what =100;
						message.arg1 =progress ;
						mHandler.sendMessage(message);
					}
				}
			});
		}
	}
	
	private int getEncodingBitrateLevel(int position) {
		// position must be between 0 and 8, or the array access throws.
		return ENCODING_BITRATE_LEVEL_ARRAY[position];
	}
}
