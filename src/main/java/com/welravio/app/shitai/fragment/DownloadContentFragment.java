/*
 * Shows the shared DownloadManager's unfinished or finished downloads in a grid; the
 * "INTENT_KEY_PARAM" argument picks which. While the fragment is started, a one-second repeating
 * post refreshes the loading state and redraws the grid. Tapping a finished item opens it as
 * video, and tapping an unfinished one hands it back to the manager. The single menu item toggles
 * a multiple-choice delete mode, and pressing it again deletes the checked items through the
 * manager after a confirmation. The static delMode is always written together with mDelMode, so
 * isDelMode() reflects the last change made by any instance.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.DownLoadItem;
import com.welravio.app.shitai.common.DownloadManager;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.ui.ContentItemImageDownload;
import com.welravio.app.shitai.widget.LoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadContentFragment extends BaseFragment {
	private final static int MENU_DEL = 0x02;
	// 是否处于删除模式
	private static boolean delMode = false;
	private boolean mDelMode = false;
	private GridView mGridView;
	private MyListAdapter<DownLoadItem> mGirdAdapter;
	private List<DownLoadItem> mGridItems;
	private String mFlavor;
	private LoadingView mLoadingView;
	/**
	 * True between onStart and onStop. The refresh runnable checks it before posting itself again.
	 */
	private boolean updateFlag;

	public static boolean isDelMode() {
		return delMode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Requires arguments that contain this key. A value other than "downloading" or
		// "downloaded" leaves mGridItems null, and the grid then shows its no-data state.
		mFlavor = getArguments().getString("INTENT_KEY_PARAM");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_download, null);
		mLoadingView = (LoadingView) view.findViewById(R.id.id_content_loading_view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		View view = getView();

		initRefreshGridView(view);

		updateData();

		// Called after the list is loaded, because onCreateOptionsMenu hides the menu while the
		// list is null or empty.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		updateFlag = true;
		updateView();
	}

	@Override
	public void onStop() {
		super.onStop();
		updateFlag = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mGridItems == null || mGridItems.size() == 0) {
			return;
		}
		if (mDelMode) {
			MenuItem item = menu.add(3, MENU_DEL, 3, R.string.done);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			MenuItem item = menu.add(3, MENU_DEL, 3, R.string.delete);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(R.drawable.icon_del);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DEL:
			if (mDelMode) {
				deleteFile();
			} else {
				// Entering delete mode starts with no choices and allows several checks.
				// Invalidating the menu rebuilds the item as "done".
				delMode = mDelMode = true;
				mGridView.clearChoices();
				mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				mGirdAdapter.notifyDataSetChanged();
				getActivity().supportInvalidateOptionsMenu();
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	private void initRefreshGridView(View view) {
		mGridView = (GridView) view.findViewById(R.id.id_content_gridview);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				dealItemClicked(position);
			}
		});
		DownloadManager dm = DownloadManager.instance(getActivity());
		if (mFlavor.equalsIgnoreCase("downloading")) {
			mGridItems = dm.getDownloadNotOverList();
		} else if (mFlavor.equalsIgnoreCase("downloaded")) {
			mGridItems = dm.getDownloadOverList();
		}
		// The adapter gets the list returned by the manager, and refreshes only notify it. New
		// entries therefore show only through changes made to this same list object.
		mGirdAdapter = new MyListAdapter<DownLoadItem>(getActivity(), ContentItemImageDownload.class, mGridItems);
		mGridView.setAdapter(mGirdAdapter);
		
	}

	private void updateData() {

		if (mGridItems == null || mGridItems.size() == 0) {
			mLoadingView.setStatus(LoadingView.STATUS_NODATA);
		} else {
			mLoadingView.setStatus(LoadingView.STATUS_NULL);
		}
		mGirdAdapter.notifyDataSetChanged();
	}

	private void updateView() {
		// The first run comes after one second, and each run posts itself again only while
		// updateFlag is set. After onStop, at most one more run happens.
		mGridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateData();
				if (updateFlag) {
					mGridView.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	private void dealItemClicked(int position) {
		// Taps in delete mode do nothing here; the grid's choice mode handles the checking.
		if (!mDelMode) {
			DownLoadItem item = mGridItems.get(position);
			// Items with status "over" are opened by any app that views "video/mp4" files. Every
			// other status is passed to the manager's downLoadItem.
			if (item.getStatus().equalsIgnoreCase("over")) {
				Uri uri = Uri.fromFile(new File(item.getPath()));
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			} else {
				DownloadManager.instance(getActivity()).downLoadItem(item);
			}
		}
	}

	private void deleteFile() {
		// When nothing is checked, pressing "done" simply leaves delete mode.
		if (mGridView.getCheckedItemCount() > 0) {
			UiUtil.getDialog(getActivity(), "删除", "确定删除已选项？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doDeleteFile();
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The negative button leaves delete mode and deletes nothing.
					mGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
					mGridView.clearChoices();
					delMode = mDelMode = false;
					getActivity().supportInvalidateOptionsMenu();
					mGirdAdapter.notifyDataSetChanged();

				}
			}).show();
		} else {
			delMode = mDelMode = false;
			getActivity().supportInvalidateOptionsMenu();
			mGirdAdapter.notifyDataSetChanged();
			mGridView.clearChoices();
		}

	}

	private void doDeleteFile() {
		// The checked-positions array can keep entries whose value is false, so valueAt is tested.
		// For example, keys {2:true, 5:false} delete only item 2.
		SparseBooleanArray checks = mGridView.getCheckedItemPositions();
		int leng = checks.size();
		// All items are collected before any deletion, so every position still indexes the
		// unchanged list while it is being read.
		List<DownLoadItem> listToDel = new ArrayList<DownLoadItem>();
		for (int i = 0; i < leng; i++) {
			if (checks.valueAt(i)) {
				int p = checks.keyAt(i);
				listToDel.add(mGridItems.get(p));
			}

		}
		for (DownLoadItem item : listToDel) {
			DownloadManager.instance(getActivity()).deleteItem(item);
		}
		delMode = mDelMode = false;
		getActivity().supportInvalidateOptionsMenu();
		mGirdAdapter.notifyDataSetChanged();
		mGridView.clearChoices();

	}
}
