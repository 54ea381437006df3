/*
 * A PagerAdapter with one program-guide page per GetEpgParam. Each page inflates a list, posts a
 * request for its channel and day through a Volley queue shared by every adapter instance, and
 * fills the list when the response arrives. Programs are converted to EpisodeItem rows, only rows
 * marked playable are enabled, and a click passes the item and the page's day to the listener.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.GetEpgParam;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.bean.video.Epg;
import com.welravio.app.shitai.bean.video.Program;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;
import com.welravio.app.shitai.ui.EpisodeItemView;

import java.util.ArrayList;
import java.util.List;

public class LiveEpgPageAdapter extends PagerAdapter {
	/**
	 * 节目单条目点击回调接口
	 */
	public interface  onEpgItemClickListener{
		void onEpgItemClick(EpisodeItem item, int day);
	}
	private ArrayList<GetEpgParam> mList;
	private Context mContext;
	private RequestQueue mQueue;
	/**
	 * Created once from the application context, not from the context of the first caller.
	 */
	private static RequestQueue sSharedQueue;
	private onEpgItemClickListener mOnEpgItemClickListener;
	public LiveEpgPageAdapter(Context context,ArrayList<GetEpgParam> list, onEpgItemClickListener onEpgItemClickListener) {
		// All adapters use one shared request queue, which all of their pages share.
		mQueue = getSharedQueue(context);
		mContext = context;
		mList = list;
		mOnEpgItemClickListener = onEpgItemClickListener;
	}

	/**
	 * Synchronized so that concurrent first calls still create a single queue.
	 */
	private static synchronized RequestQueue getSharedQueue(Context context) {
		if (sSharedQueue == null) {
			sSharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sSharedQueue;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The object returned by instantiateItem is the page's root view, so an identity check is
		// enough.
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup view, int position,Object object) {
		view.removeView((View) object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position).getTitle();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent and added to the container at the end of this method.
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_epg_page, null);
		final ListView lv = (ListView)view.findViewById(R.id.lv);
		GetJsonData<Epg> gjd = new GetJsonData<Epg>();
		gjd.setOnGetDataListener(new DataProviderListener<Epg>() {

			@Override
			public void onGetStarted() {
			}

			@Override
			public void onGetCompleted(GetDataResult result, Epg data) {
				// A failed response leaves the page's list empty.
				if(result.isSuccess()) {
					final ArrayList<EpisodeItem>  episodeItems = new ArrayList<EpisodeItem>();
					episodeItems.addAll(pragramToEplisode(data.getPrograms(), null));
					MyEpiosdeListAdapter  myEpiosdeListAdapter = new MyEpiosdeListAdapter(mContext, EpisodeItemView.class, episodeItems);
					lv.setAdapter(myEpiosdeListAdapter);

					
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							// position is final, so each click reports the day of the page the
							// list belongs to.
							mOnEpgItemClickListener.onEpgItemClick(episodeItems.get(pos), mList.get(position).getDay());
						}
					});
				}
			}
			
		});		
		String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
		//body参数
		String value = FeedApi.getEpgJsonValue(mList.get(position).getChannel(), mList.get(position).getDay());
		// The request body is posted under the key "json" to the URL configured under
		// "feed.pre.api.url".
		gjd.post(mQueue, url, GetJsonData.getPostParam("json", value), Epg.class);
		container.addView(view);
		return view;
	}
	private List<EpisodeItem> pragramToEplisode(Program[] programs, String liveUrl) {
		List<EpisodeItem> items = new ArrayList<EpisodeItem>();
		// A null programs array throws here.
		for(Program p : programs) {
			EpisodeItem item = new EpisodeItem();
			item.setSubtitle(p.getName());
			String pString = p.getPpt();
			// The only call passes null as liveUrl, so each item takes the program's own URL; with
			// a live URL, ".m3u8" would be replaced by the ppt value, for example "a/b.m3u8" with
			// "x" gives "a/bx".
			if(liveUrl != null && pString != null) {
				
				item.setVideoPlayUrl(liveUrl.replace(".m3u8", pString));
			} else {
				item.setVideoPlayUrl(p.getVideoPlayUrl());
			}
			
			// A start value without a space makes index 1 out of range.
			item.setTime(p.getStart().split(" ")[1]);//时间“20160105 09:02” 返回 09:02
			item.setPlay(p.isPlay());
			items.add(item);
		}
		return items;
	}
	class MyEpiosdeListAdapter extends MyListAdapter<EpisodeItem> {
		public MyEpiosdeListAdapter(Context context, Class<? extends BaseViewGroup<EpisodeItem>> myEpisodeItemClass, List<EpisodeItem> list) {
			super(context, myEpisodeItemClass, list);
		}
		@Override
		public boolean isEnabled(int pos) {
			// mList here is the row adapter's own EpisodeItem list; rows that are not playable are
			// disabled and ignore clicks.
			EpisodeItem item = mList.get(pos);
			return item.isPlay();
		}
	}

}
