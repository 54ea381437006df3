/*
 * Manages downloads of items stored with type moments, and lets several run at once because each
 * item holds its own SiteFileFetch instead of one shared fetch. Starting an item either marks it
 * finished when the file on disk already matches its total size, or creates a fetch whose
 * callbacks save progress and the final status. Pausing, deleting and clearing stop an item's
 * fetch when it holds one, and keep mList and the database in step.
 */
package com.welravio.app.shitai.common;

import android.content.Context;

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
public class MomentsDownloadManager {

	private static MomentsDownloadManager mDownManager;

	private DBUtil db;

	private List<DownLoadItem> mList;

	public static MomentsDownloadManager instance(Context context) {
		if (mDownManager == null) {
			mDownManager = new MomentsDownloadManager(context);
		}
		return mDownManager;
	}

	private MomentsDownloadManager(Context context) {
		db = new DBUtil(context);

		mList = db.findAllWithType("moments");
		if (mList == null) {
			mList = new ArrayList<DownLoadItem>();
		}

	}

	public List<DownLoadItem> getDownloadList() {
		return mList;
	}

	/**
	 * The duplicate check looks only in mList, unlike the video manager, which asks the database.
	 */
	public void addDownloadItem(final DownLoadItem item) {
		DownLoadItem dl = getItem(item.getKey());
		if (dl == null) {
			mList.add(item);
			db.add(item);
		}
	}

	/**
	 * Items that are already over or loading are ignored, so calling this twice does not start a
	 * second fetch for the same item.
	 */
	public void downLoadItem(final DownLoadItem item) {

		String status = item.getStatus();
		if (status.equalsIgnoreCase("over")||status.equalsIgnoreCase("loading")) {
		} else {
			download(item);
		}

	}

	private void download(final DownLoadItem item) {

		File file = new File(item.getPath());
		// Same test as the video manager: when the file length equals totalSize the item is
		// finished and no fetch is created.
		if (file.length() == item.getTotalSize()) {
			item.setStatus("over");
			db.updateDownloadItemStatus(item);

		} else {
			// download
			SiteFileFetch fileFetch;
			try {
				fileFetch = new SiteFileFetch(getSiteBean(item));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			fileFetch
					.setOnDowningListerner(new SiteFileFetch.OnDowningListerner() {

						@Override
						public void doPrecess(String path, long len, long total) {
							DownLoadItem item = findItemByPath(path);
							item.setDownloadSize(len);
							item.setTotalSize(total);
							db.updateDownloadItemSize(item);
						}

						@Override
						public void doDone(String path) {
							// On completion the item drops its fetch, so a later pause or delete
							// has nothing to stop.
							DownLoadItem item = findItemByPath(path);
							item.setStatus("over");
							item.setFileFetch(null);
							db.updateDownloadItemStatus(item);
						}
					});

			// The item holds its fetch before the fetch starts, so pauseItem and deleteItem can
			// reach it.
			item.setStatus("loading");
			item.setFileFetch(fileFetch);
			db.updateDownloadItemStatus(item);

			fileFetch.start();

		}
	}

	/**
	 * Pauses every loading item. Pause is neither over nor loading, so downLoadItem will start
	 * such an item again.
	 */
	public void stopDownload() {
		for (int i = 0; i < mList.size(); i++) {
			DownLoadItem item = mList.get(i);
			if (item.getStatus().equalsIgnoreCase("loading")) {
				pauseItem(item);
			}
		}

	}

	public void pauseItem(DownLoadItem item) {
		item.setStatus("pause");
		// Items reloaded from the database may have status loading but hold no fetch.
		if (item.getFileFetch() != null) {
			item.getFileFetch().siteStop();
		}
		item.setFileFetch(null);
		db.updateDownloadItemStatus(item);

	}

	public DownLoadItem getItem(final String key) {

		Iterator<DownLoadItem> iterator = mList.iterator();
		DownLoadItem item;
		while (iterator.hasNext()) {
			item = (DownLoadItem) iterator.next();
			if (item.getKey().equals(key))
				return item;
		}
		return null;
	}

	/**
	 * Stops every running fetch, then empties mList and removes all moments rows; downloaded files
	 * stay on disk.
	 */
	public void deleteAll() {

		for (DownLoadItem item : mList) {
			if (item.getFileFetch() != null) {
				item.getFileFetch().siteStop();
				item.setFileFetch(null);
			}
		}
		mList.clear();
		db.deleteAllByType("moments");

	}

	/**
	 * Unlike the video manager, this leaves the downloaded file on disk.
	 */
	public void deleteItem(DownLoadItem item) {

		if (item.getFileFetch() != null) {
			item.getFileFetch().siteStop();
			item.setFileFetch(null);
		}
		mList.remove(item);
		db.deleteByKey(item.getKey());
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
	 * Splits the path at its last slash into directory and file name, creating the directory if
	 * needed; the path must contain a slash.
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
