/*
 * Shows full-screen images for ImageBrowerActivity, reading its URL array and start position in
 * onStart and feeding them to a GalleryAdapter on a PicGallery. Tapping an image finishes the host
 * activity. The "n/total" counter is refreshed whenever the gallery removes a child view. onDetach
 * drops all view and host references.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.diagram.ImageBrowerActivity;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.ui.galleryview.GalleryAdapter;
import com.welravio.app.shitai.ui.galleryview.PicGallery;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowerFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,ViewGroup.OnHierarchyChangeListener {
	
	private PicGallery gallery;
	private int mImageCount;
	private GalleryAdapter mAdapter;
	private String[] imageUrls;
	private ImageBrowerActivity mainActivity;
	private List<String> mListUrl = new ArrayList<String>();
	private int assignCount = -1;
	
	private View mView;
	private RelativeLayout mActionBarLayout;
	private RelativeLayout mContentLayout;
	
	private TextView mBrowerCountText;   //浏览图片的计数器
	private int mPosition;
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be ImageBrowerActivity; any other activity makes this cast throw.
		mainActivity = (ImageBrowerActivity)activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.summary_image_view, null);
		return mView;
	}

	public void onStop() {
		super.onStop();
		
	}
	public void onPause() {
		super.onPause();
	}
	public void onStart() {
		super.onStart();
		// All setup runs in onStart, so every start looks the views up again, re-registers
		// listeners and creates a new adapter.
		imageUrls = mainActivity.getImageUrls();
		initView(mView);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		//双击手势检测
		gallery.setDetector(new GestureDetector(getActivity(), new MySimpleGesture()));
		mAdapter = new GalleryAdapter(getActivity());
		gallery.setAdapter(mAdapter);
		//绑定事件
		gallery.setOnItemClickListener(this);
		gallery.setOnHierarchyChangeListener(this);
		
		showSummary();
	}
	
	public void onDetach() {
		super.onDetach();
		gallery = null;
		mAdapter = null;
		imageUrls = null;
		mainActivity = null;
		mListUrl = null;
		mView = null;
		mActionBarLayout = null;
		mContentLayout = null;
		mBrowerCountText = null;
	}
	
	/**
	 * 组件的初始化
	 */
	private void initView(View view) {
		gallery = (PicGallery) view.findViewById(R.id.pic_summary_gallery);
		// The gallery's size comes from static fields on the activity, not from this view.
		gallery.setScreenWidthAndHeight(ImageBrowerActivity.screenWidth, ImageBrowerActivity.screenHeight);
		mBrowerCountText = (TextView) view.findViewById(R.id.pic_summary_brower_count);
		mBrowerCountText.setVisibility(View.VISIBLE);
		mActionBarLayout = (RelativeLayout) view.findViewById(R.id.pic_summary_image_actionbar);
		// Only the counter is shown; the action bar and content panes start hidden.
		mActionBarLayout.setVisibility(View.GONE);
		mContentLayout = (RelativeLayout) view.findViewById(R.id.pic_summary_image_content);
		mContentLayout.setVisibility(View.GONE);
	}
	public GalleryAdapter getAdapter() {
		return mAdapter;
	}
	private void getImageUrls(String[] objs,List<String> list) {
		for(String obj:objs) {
			list.add(obj);
		}
	}
	

	private void showSummary() {		
		// The image count is the denominator shown in the counter.
		mImageCount = imageUrls.length;
		// The list is filled afresh on every onStart, so a restart shows each URL once.
		mListUrl.clear();
		getImageUrls(imageUrls, mListUrl);
		// -1 means the host gave no start position and the gallery keeps its default selection;
		// the position is applied before the adapter gets its data.
		assignCount = mainActivity.getGalleryPosition();
		if(assignCount != -1) {
			gallery.setSelection(assignCount);
		} 
		mAdapter.setData(mListUrl);
	}


	public void onClick(View v) {
		switch (v.getId()) {
		// The back text finishes the host; other ids are ignored.
		case  R.id.pic_summary_image_back_txt:
			mainActivity.finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mainActivity.finish();
	}


	@Override
	public void onChildViewAdded(View parent, View child) {
	}


	@Override
	public void onChildViewRemoved(View parent, View child) {
		// gallery is null after onDetach, so late callbacks are ignored. Example: selected
		// position 2 of 5 images shows "3/5".
		if(gallery != null) {
			mPosition = gallery.getSelectedItemPosition();
			mBrowerCountText.setText((mPosition+1) + "/" + mImageCount);
		}
	}
	
	/**
	 * 双击事件监听
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener{
		// 双击的第二下Touch down时触发
		public boolean onDoubleTap(MotionEvent e) {
			// Returning true consumes the double tap with no further action.
			return true;
		}
	
	}

}
