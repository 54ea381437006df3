/*
 * Binds one EpisodeItem to a list row: an episode label, an optional subtitle, text enabled only
 * for playable episodes, and, for some APP_TYPE values, a button that queues the episode's video
 * with DownloadManager. updateView creates the Holder on its first call, so it must run before
 * setChecked, which reads it. The button state depends on whether DownloadManager already holds an
 * item keyed by the video's file name, which is the key downloadItem stores.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.DownLoadItem;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.common.DownloadManager;

public class EpisodeItemView2 extends BaseViewGroup<EpisodeItem> implements Checkable{

	private boolean mChecked = false;
	
	private Holder mHolder;
	
	public EpisodeItemView2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.episode_list_item_2, this);
	}
	
	public EpisodeItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.episode_list_item_2, this);
	}

	public void updateView() {
		super.updateView();

		// Views are looked up and the listener attached only once. The listener reads mParams when
		// clicked, so it acts on whichever item is bound at that moment.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvEpisode = (TextView) findViewById(R.id.textView1);
			mHolder.tvTitle = (TextView) findViewById(R.id.textView2);
			mHolder.view = findViewById(R.id.line_episode_list_item);
			mHolder.button = (Button) findViewById(R.id.button1);
			mHolder.button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String fileName = mParams.getVideoName();
					// Strips the directory part, so "a/b/ep1.mp4" becomes "ep1.mp4". A name
					// without "/" stays whole, because lastIndexOf returns -1.
					if (Constants.APP_TYPE != 3) {
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
					downloadItem(fileName, mParams.getVideoSize());
					// Disabled at once so a second tap cannot queue the file again; the next
					// updateView enables it only if no item has that key.
					mHolder.button.setEnabled(false);
				}
			});
		}

		if (TextUtils.isEmpty(mParams.getTime())) {
			// Falls back to the row's tag, read as an Integer holding the zero-based position.
			Integer pos = (Integer) getTag();
			if (pos != null) {
				// Positions 0 to 8 get a leading zero: position 4 shows " No.05 " and position 9
				// shows " No.10 ".
				if (pos >= 0 && pos <= 8) {
					mHolder.tvEpisode.setText(" No." + "0" + (pos + 1) + " ");
				} else {
					mHolder.tvEpisode.setText(" No." + (pos + 1) + " ");
				}
			} else {
				mHolder.tvEpisode.setText(" No." + "?");
			}
		} else {
			mHolder.tvEpisode.setText(mParams.getTime());
		}

		String title = mParams.getSubtitle();

		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}

		// Both texts are set on every bind, enabled only when isPlay is true, so a reused row does
		// not keep the previous item's state.
		if(mParams.isPlay()){
			mHolder.tvEpisode.setEnabled(true);
			mHolder.tvTitle.setEnabled(true);
		}else{
			mHolder.tvEpisode.setEnabled(false);
			mHolder.tvTitle.setEnabled(false);
		}
		// The download button exists only for APP_TYPE values other than 0, 3, 4 and 6; there it
		// is enabled only while the manager holds no item under the video's file name.
		if (Constants.APP_TYPE != 3 && Constants.APP_TYPE != 0 && Constants.APP_TYPE != 4 && Constants.APP_TYPE != 6) {
			DownloadManager dm = DownloadManager.instance(getContext());
			String key = mParams.getVideoName();
			if (key != null) {
				key = key.substring(key.lastIndexOf("/") + 1);
			}
			if (dm.findItemByKey(key) == null) {
				mHolder.button.setEnabled(true);
			} else {
				mHolder.button.setEnabled(false);
			}
		} else {
			mHolder.button.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		
		// Only a real change updates the selected state of the two texts and the
		// line_episode_list_item view.
		if(mChecked != checked){
			mChecked = checked;
			if(mChecked){
				mHolder.tvEpisode.setSelected(true);
				mHolder.tvTitle.setSelected(true);
				mHolder.view.setSelected(true);
			}else{
				mHolder.tvEpisode.setSelected(false);
				mHolder.tvTitle.setSelected(false);
				mHolder.view.setSelected(false);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);	
	}
	
	
	/**
	 * Creates a download record in "wait" status with 0 bytes done, stored as fileName under the
	 * video download directory, and adds it to DownloadManager. With id 12 and "ep1.mp4", the URL
	 * is the "feed.download.video" prefix followed by
	 * "?id=12&file_name=ep1.mp4&category_id=video".
	 */
	public void downloadItem(String fileName, long totalSize) {

        String urlPrefix = ConfigManager.instance().getUrlById(
                "feed.download.video");
        DownLoadItem newDownloadItem = new DownLoadItem();
        newDownloadItem.setKey(fileName);
        newDownloadItem.setPath(MyApplication.VIDEO_DOWNLOAD_DIR + "/"
                + fileName);
        newDownloadItem.setStatus("wait");
        newDownloadItem.setDownloadSize(0L);
        newDownloadItem.setTotalSize(totalSize);
        newDownloadItem.setThumbnails("http://");
        newDownloadItem.setTitle(mParams.getSubtitle());
        newDownloadItem.setUrl(urlPrefix + "?id=" + mParams.getId() + "&file_name=" + fileName + "&category_id=video");
        newDownloadItem.setType("video");

        DownloadManager manager = DownloadManager.instance(getContext());
        manager.addDownloadItem(newDownloadItem);
	}

	private class Holder{
		Button button;
		TextView tvEpisode;
		TextView tvTitle;
		View view;
	}
}
