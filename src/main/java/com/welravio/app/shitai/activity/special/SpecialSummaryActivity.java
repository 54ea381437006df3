/*
 * Shows one special topic: a top image, a title, a grid of its tags, and one section per tag
 * listing that tag's content items. getData loads the topic and dealData fills the page, with each
 * tag section appended to mLLContainer and its view recorded in tagViews in tag order. Tapping a
 * grid tag scrolls to its section, and iv_display toggles the grid between the first four tags and
 * all of them. Tapping an item in a section opens a detail page chosen by toSummaryActivity from
 * the item's target type.
 */
package com.welravio.app.shitai.activity.special;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.WebViewActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.activity.polling.PollingSummaryActivity;
import com.welravio.app.shitai.activity.video.VodMultiSummaryActivity;
import com.welravio.app.shitai.activity.video.VodSingleSummaryActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.special.SpecialSummary;
import com.welravio.app.shitai.bean.special.Tags;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItem_news_1;
import com.welravio.app.shitai.ui.TagsItemSpecial;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.MyFixedListView;
import com.welravio.app.shitai.widget.MyGridView;

import java.util.ArrayList;

/**
 * 专题详情页
 * 
 */
public class SpecialSummaryActivity extends BaseActivity {

	private LoadingView mLoadingView; // 1、统一使用该界面管理页面的状态
	private NetworkImageView mIvTop; // 顶部大图
	private TextView tvTitle;
	private LinearLayout mLLContainer;
	private MyGridView mGvTags; // tags的网格视图
	private ScrollView mScrollView;
	private ImageView mIvTagDisplay;
	/**
	 * Grid adapter built over mPartTagsList; updateTags refills that list in place and notifies
	 * it, so the list must not be reassigned.
	 */
	private MyListAdapter mTagsAdapter;
	private ArrayList<Tags> mTagsList; // 专题的所有标签
	/**
	 * Always a leading slice of mTagsList, so a grid position is also an index into mTagsList and
	 * tagViews.
	 */
	private ArrayList<Tags> mPartTagsList;// 展示的部分标签
	/**
	 * Section view for each tag, in the same order as mTagsList.
	 */
	private ArrayList<View> tagViews; // tags对应的视图

	private String id; // 专题的id
	private String mBasePage = "";// 父页面名称
	private String mPageTitle = "-";// 父TAB栏目来源

	public static void gotoSpecialSummaryActivity(Context context,
			String mId, String page, String title) {
		Intent intent = new Intent(context, SpecialSummaryActivity.class);
		intent.putExtra("intent_key_param_id", mId);
		intent.putExtra("page", page);
		intent.putExtra("pagetTitle", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_summary);
		mPartTagsList = new ArrayList<Tags>();
		mTagsList = new ArrayList<Tags>();
		tagViews = new ArrayList<View>();
		id = getIntent().getStringExtra("intent_key_param_id");
		mBasePage = getIntent().getStringExtra("page");
		mPageTitle = getIntent().getStringExtra("pagetTitle");
		initView();
		getData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLLContainer=(LinearLayout) findViewById(R.id.ll_container);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mIvTop = (NetworkImageView) findViewById(R.id.iv_top);
		mIvTop.setDefaultImageResId(R.drawable.content_image_test);
		mIvTop.setErrorImageResId(R.drawable.content_image_test);
		mGvTags = (MyGridView) findViewById(R.id.gv_tags);
		mTagsAdapter = new MyListAdapter<Tags>(SpecialSummaryActivity.this,
				TagsItemSpecial.class, mPartTagsList);
		mGvTags.setAdapter(mTagsAdapter);
		mGvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第一个参数代表x坐标,第二个参数代表y坐标
				mScrollView.smoothScrollTo(0, tagViews.get(position).getTop());
			}
		});
		mIvTagDisplay = (ImageView) findViewById(R.id.iv_display);
		mIvTagDisplay.setOnClickListener(this);
	}

	/**
	 * 获取专题数据
	 */
	private void getData() {
		// STATUS_NULL follows any success, including an empty body. Failure statuses other than
		// no_data and net_error leave the loading state unchanged.
		mAPI.getSpecialSummary(id,
				new GetJsonListener<SpecialSummary>() {
					public void onStart() {
						mLoadingView.setStatus(LoadingView.STATUS_LOADING);
					}

					@Override
					public void onSuccess(SpecialSummary bean) {
						if (bean != null && bean.getContent() != null) {
							dealData(bean); // 展示数据
						}
						mLoadingView.setStatus(LoadingView.STATUS_NULL);
					}

					@Override
					public void onFailed(ProviderResult error) {
						if (error.getStatus().equals("no_data")) {
							mLoadingView.setStatus(LoadingView.STATUS_NODATA);
						} else if (("net_error").equals(error.getStatus())) {
							mLoadingView.setStatus(LoadingView.STATUS_ERROR);
						}
					}
				});
	}

	/**
	 * 展示服务器获取的数据
	 */
	private void dealData(SpecialSummary bean) {
		UIUtils.loadImage(mIvTop,
				bean.getContent().getTopBigUrl());
		if (!TextUtils.isEmpty(bean.getContent().getTitle())) {
			tvTitle.setText(bean.getContent().getTitle());
		}
		// mTagsList is replaced by the server's list. With no tags the method returns before the
		// grid, the toggle icon and the sections are set up.
		mTagsList = bean.getContent().getTags();
		if (mTagsList == null || mTagsList.size() == 0) {
			return;
		}

		// The page starts collapsed: not selected, so updateTags(false) shows at most four tags.
		mIvTagDisplay.setSelected(false);
		mIvTagDisplay.setVisibility(View.VISIBLE);
		updateTags(false);

		for (int i = 0; i < mTagsList.size(); i++) {
			// 加载专题每一项的内容
			View tagView = loadTagContent(mTagsList.get(i));
			tagViews.add(tagView);
		}
	}

	/**
	 * 根据item的xml向容器中添加view
	 */
	private View loadTagContent(Tags tag) {
		// Builds one section: its number, its "/total" count, its title, and a list of its items,
		// added to the end of mLLContainer. For example, tag number "2" of total "5" reads "2" and
		// "/5".
		View mView = LayoutInflater.from(SpecialSummaryActivity.this).inflate(
				R.layout.layout_special_content, null);
		TextView tvTagNum = (TextView) mView.findViewById(R.id.tv_tagNumber); // tag的序号
		TextView tvTagTotal = (TextView) mView.findViewById(R.id.tv_tagTotal);// tag详情页中的id值共几个分类
		TextView tvTagTitle = (TextView) mView.findViewById(R.id.tv_title); // 右侧的标题
		final MyFixedListView listView = (MyFixedListView) mView.findViewById(R.id.lv_special_content);

		if (tag.getTitle() != null) {
			tvTagTitle.setText(tag.getTitle());
		}
		if (tag.getTagNumber() != null) {
			tvTagNum.setText(tag.getTagNumber());
		}
		if (tag.getTagTotal() != null) {
			tvTagTotal.setText("/" + tag.getTagTotal());
		}

		// Each section gets its own copy of the tag's items, which the click handler indexes after
		// removing header rows.
		final ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		if (tag.getItems() != null) {
			list.addAll(tag.getItems());
		}
		final MyListAdapter<ContentItem> adapter = new MyListAdapter<ContentItem>(
				SpecialSummaryActivity.this, ContentItem_news_1.class,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toSummaryActivity(list.get(position - listView.getHeaderViewsCount()));
				// Records the click with the parent page and column names, event "点击" and the item
				// title.
				BuryUtils.buryPoint(SpecialSummaryActivity.this, mBasePage,
						mPageTitle, "-", "点击", list.get(position - listView.getHeaderViewsCount()).getTitle());
				Log.d("flag--", "onItemClick(SpecialSummaryActivity.java:189)-->>页面："
								+ mBasePage + " 栏目：" + mPageTitle + " 事件名称："
										+ list.get(position - listView.getHeaderViewsCount()).getTitle());
			}
		});
		mLLContainer.addView(mView);
		return mView;
	}

	/**
	 * 在展示部分和展示全部之间切换
	 * 
	 * @param isSelected
	 *            为true则展示全部，false则展示部分
	 */
	public void updateTags(boolean isSelected) {
		// false copies at most the first four tags into the grid (6 tags show 4, 3 tags show all
		// 3). true copies all of them.
		if (isSelected == false) {
			mPartTagsList.clear();
			for (int i = 0; i < mTagsList.size(); i++) {
				if (i == 4) {
					break;
				}
				mPartTagsList.add(mTagsList.get(i));
			}
			mTagsAdapter.notifyDataSetChanged();
		} else {
			mPartTagsList.clear();
			mPartTagsList.addAll(mTagsList);
			mTagsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_display: // 展示部分/完整
			// The selected state means "showing all". The tags are updated from the current state
			// before it is flipped: from unselected, updateTags(true) runs, and then the icon
			// becomes selected.
			updateTags(!mIvTagDisplay.isSelected());
			mIvTagDisplay.setSelected(!mIvTagDisplay.isSelected());
			break;
		default:
			break;
		}
	}

	/**
	 * 进入具体的新闻/网大内容页面
	 */
	protected void toSummaryActivity(ContentItem mItem) {
		// Chooses the page by target type, ignoring case, except "web", which must match exactly.
		// A null or unknown type opens nothing.
		ContentTargetView targetView = mItem.getTargetView();

		String id = targetView.getId();
		String type = targetView.getType();
		String menuId = targetView.getMenuId();
		if (type != null) {
			if (type.equalsIgnoreCase("news")) {
				SummaryNewsActivity1.gotoSummaryNewsActivity(
						SpecialSummaryActivity.this, id, menuId, mBasePage, mPageTitle, "-", false);
			} else if (type.equalsIgnoreCase("photo")) {
				SummaryImageActivity.gotoSummaryImageActivity(
						SpecialSummaryActivity.this, id, menuId, mBasePage, mPageTitle, "-");
			} else if (type.equalsIgnoreCase("player")) {
				// A player item opens the single or multi video page by its show type. Any other
				// show type opens nothing.
				if ("video".equals(mItem.getShowType())) {
					VodSingleSummaryActivity.goToVodSingleActivity(
							SpecialSummaryActivity.this, menuId, id, mBasePage, mPageTitle, "-");
				} else if ("multiVideo".equals(mItem.getShowType())) {
					VodMultiSummaryActivity.goToVodMultiActivity(
							SpecialSummaryActivity.this, menuId, id, mBasePage, mPageTitle, "-");
				}
			} else if (type.equals("web")) {
				// Only the first thumbnail URL is passed on, if there is one.
				String logoUrl = mItem.getFirstThumbUrl(); // 目前只取第一个logo图标
				String title = mItem.getTitle();
				String url = targetView.getLinkUrl();
				WebViewActivity.gotoWebActivity(SpecialSummaryActivity.this,
						logoUrl, title, url, targetView.getId(), true, mBasePage, mPageTitle, "-");
			} else if (type.equalsIgnoreCase("spotlight")) { // 专题
				// A nested topic opens another instance of this activity.
				SpecialSummaryActivity.gotoSpecialSummaryActivity(
						SpecialSummaryActivity.this, id, mBasePage, mPageTitle);
			} else if (type.equalsIgnoreCase("polling")) { // 投票

				PollingSummaryActivity.gotoPollingSummaryActivity(
						SpecialSummaryActivity.this, id, menuId, mBasePage, mPageTitle, "-");
			}
		}

	}
}
