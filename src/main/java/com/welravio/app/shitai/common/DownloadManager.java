/*
 * Runs video downloads in sequence: items stored with type video are loaded and split into
 * finished and unfinished lists, and the fetch started last is tracked in fileFetch and
 * mCurDownItem. doDownloadTask picks the first loading item, else the first waiting one, then
 * either marks it finished when the file on disk already matches its total size, or starts a fetch
 * whose callbacks save progress and, when done, move the item to the finished list and chain to
 * the next item. The status strings over, loading, pause and wait drive each choice, and every
 * change is written back through DBUtil.
 */
package com.welravio.app.shitai.common;

import android.content.Context;
import android.util.Log;

import com.welravio.app.shitai.bean.DownLoadItem;
import com.yanjun.framework.download.SiteFileFetch;
import com.yanjun.framework.download.SiteInfoBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 管理下载
 * 
 */
public class DownloadManager {

	private static DownloadManager mDownManager;
	protected SiteFileFetch fileFetch;
	protected DownLoadItem mCurDownItem;
	protected DBUtil db;

	/**
	 * mList holds every video item; mOverList and mNotOverList split those same objects by whether
	 * status is over, so every change of status or membership has to update them together.
	 */
	protected List<DownLoadItem> mList;
	protected List<DownLoadItem> mOverList;
	protected List<DownLoadItem> mNotOverList;

	public static DownloadManager instance(Context context) {
		if (mDownManager == null) {
			mDownManager = new DownloadManager(context);
		}
		return mDownManager;
	}

	protected DownloadManager(Context context) {
		db = new DBUtil(context);

		mList = db.findAllWithType("video");
		if (mList == null) {
			mList = new ArrayList<DownLoadItem>();
		}

		Log.d("yanjun", "down video item = "+mList.size());
		// find over
		mOverList = new ArrayList<DownLoadItem>();
		mNotOverList = new ArrayList<DownLoadItem>();
		// The split is made once here; later moves between the two lists happen in doDownloadTask
		// and in the done callback.
		for (int i = 0; i < mList.size(); i++) {
			DownLoadItem item = mList.get(i);
			if (item.getStatus().equalsIgnoreCase("over")) {
				mOverList.add(item);
			} else {
				mNotOverList.add(item);
			}
		}

	}

	public List<DownLoadItem> getDownloadVideoList() {
		return mList;
	}

	public List<DownLoadItem> getDownloadOverList() {
		return mOverList;
	}

	public List<DownLoadItem> getDownloadNotOverList() {
		return mNotOverList;
	}

	/**
	 * The duplicate check asks the database by key, so an item already stored is ignored. New
	 * items join the unfinished list, but nothing starts downloading here.
	 */
	public void addDownloadItem(final DownLoadItem item) {
		DownLoadItem dl = db.findItemByKey(item.getKey());
		if (dl == null) {
			db.add(item);
			mList.add(item);
			mNotOverList.add(item);
		}
	}

	/**
	 * Works as a toggle: if a fetch is running for the same path it pauses it; if one is running
	 * for another path it does nothing; otherwise it marks the item loading and calls
	 * doDownloadTask, which takes the first loading item in mList, and that may be a different
	 * one.
	 */
	public void downLoadItem(final DownLoadItem item) {
		if (fileFetch != null) {
			// 当前正在下载
			if (mCurDownItem.getPath().equals(item.getPath())) {
				// 同一个位置
				fileFetch.siteStop();
				mCurDownItem.setStatus("pause");
				db.updateDownloadItemStatus(mCurDownItem);
				fileFetch = null;
				mCurDownItem = null;
			}
		} else {
			item.setStatus("loading");
			db.updateDownloadItemStatus(item);
			doDownloadTask();
		}
	}

	public void doDownloadTask() {
		DownLoadItem item = findLoadingItem();
		if (item == null) {
			item = findWaitItem();
		}
		if (item != null) {

			File file = new File(item.getPath());
			// Example: a file of 1048576 bytes on disk with totalSize 1048576 counts as complete
			// and no request is made. A missing file has length 0, so an item whose totalSize is
			// still 0 also counts as complete.
			if (file.length() == item.getTotalSize()) {
				item.setStatus("over");
				db.updateDownloadItemStatus(item);

				// The item moves to the finished list; with status "over" it is not picked again by
				// the recursion below.
				mNotOverList.remove(item);
				mOverList.add(item);

				doDownloadTask();

			} else {
				// download
				try {
					// On IOException nothing starts and mCurDownItem keeps its previous value.
					fileFetch = new SiteFileFetch(getSiteBean(item));
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				fileFetch
						.setOnDowningListerner(new SiteFileFetch.OnDowningListerner() {

							@Override
							public void doPrecess(String path, long len,
									long total) {
								// Progress is copied onto the item found by path, and its two size
								// columns are saved.
								DownLoadItem item = findItemByPath(path);
								item.setDownloadSize(len);
								item.setTotalSize(total);
								db.updateDownloadItemSize(item);
							}

							@Override
							public void doDone(String path) {
								DownLoadItem item = findItemByPath(path);
								item.setStatus("over");
								db.updateDownloadItemStatus(item);

								mNotOverList.remove(item);
								mOverList.add(item);

								// Clearing the current fetch before recursing lets the next
								// loading or waiting item start.
								fileFetch = null;
								mCurDownItem = null;

								doDownloadTask();
							}
						});
				fileFetch.start();
				item.setStatus("loading");
				db.updateDownloadItemStatus(item);

				// Set only after the fetch starts; downLoadItem and stopDownload read mCurDownItem
				// whenever fileFetch is non-null.
				mCurDownItem = item;
				
				Log.d("yanjun", "start download : "+item.getPath()+" "+item.getUrl());
			}
		} else {
			mCurDownItem = null;
		}
	}

	/**
	 * Only rewrites statuses in memory and in the database; unlike stopDownload it does not stop a
	 * running fetch.
	 */
	public void pauseAllItem() {
		for (int i = 0; i < mList.size(); i++) {
			DownLoadItem item = mList.get(i);
			if (item.getStatus().equals("loading")) {
				item.setStatus("pause");
				db.updateDownloadItemStatus(item);
			}
		}

	}

	public void stopDownload() {
		if (fileFetch != null) {
			fileFetch.siteStop();
			mCurDownItem.setStatus("pause");
			db.updateDownloadItemStatus(mCurDownItem);
			fileFetch = null;
			mCurDownItem = null;
		}
	}

	/**
	 * Removes the item from the lists, the database and disk, including the .info file kept beside
	 * the download. If the item was loading, the current fetch is stopped and the next candidate
	 * is started.
	 */
	public void deleteItem(DownLoadItem item) {

		if (item.getStatus().equalsIgnoreCase("over")) {
			mOverList.remove(item);
		} else {
			mNotOverList.remove(item);
		}
		mList.remove(item);

		db.deleteByKey(item.getKey());
		File file = new File(item.getPath());
		file.delete();
		File file2 = new File(item.getPath() + ".info");
		file2.delete();

		if (item.getStatus().equalsIgnoreCase("loading")) {
			mCurDownItem = null;
			if (fileFetch != null) {
				fileFetch.siteStop();
			}
			fileFetch = null;
			doDownloadTask();
		}
	}

	private DownLoadItem findLoadingItem() {
		Iterator<DownLoadItem> iterator = mList.iterator();
		DownLoadItem item;
		while (iterator.hasNext()) {
			item = (DownLoadItem) iterator.next();
			if (item.getStatus().equalsIgnoreCase("loading"))
				return item;
		}
		return null;
	}

	private DownLoadItem findWaitItem() {
		Iterator<DownLoadItem> iterator = mList.iterator();
		DownLoadItem item;
		while (iterator.hasNext()) {
			item = (DownLoadItem) iterator.next();
			if (item.getStatus().equalsIgnoreCase("wait"))
				return item;
		}
		return null;
	}

	public DownLoadItem findItemByKey(String key) {
		Iterator<DownLoadItem> iterator = mList.iterator();
		DownLoadItem item;
		while (iterator.hasNext()) {
			item = (DownLoadItem) iterator.next();
			if (item.getKey().equals(key))
				return item;
		}
		return null;
	}

	private DownLoadItem findItemByPath(final String path) {
		Iterator<DownLoadItem> iterator = mList.iterator();
		DownLoadItem item;
		while (iterator.hasNext()) {
			item = (DownLoadItem) iterator.next();
			if (item.getPath().equals(path))
				return item;
		}
		return null;
	}

	/**
	 * Splits the path at its last slash: for /sdcard/v/a.mp4, dir is /sdcard/v and fileName is
	 * a.mp4, and the directory is created if it is missing. The path must contain a slash.
	 */
	private SiteInfoBean getSiteBean(final DownLoadItem item) {
		String path = item.getPath();
		String dir = path.substring(0, path.lastIndexOf("/"));
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		File file = new File(dir);
		if (!file.exists())
			file.mkdirs();
		SiteInfoBean bean = new SiteInfoBean(item.getUrl(), dir, fileName, 1);
		return bean;
	}
}
