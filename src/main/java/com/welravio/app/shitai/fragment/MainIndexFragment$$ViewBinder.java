/*
 * Copies eleven views of the home news fragment's layout into that fragment's fields, and clears
 * them again. bind looks up each view by resource id in the given source, checks its type and
 * assigns it to the matching field on the target. unbind sets the same eleven fields back to null.
 * The fragment triggers bind through ButterKnife.bind in onActivityCreated and unbind through
 * ButterKnife.unbind in onDestroyView, so these fields hold views only between those two calls.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.MyFixedListView;
import com.welravio.app.shitai.widget.PageGridView;
import com.welravio.app.shitai.widget.RoundNetworkImageView;
import com.viewpagerindicator.CirclePageIndicator;

// Generated code from Butter Knife. Do not modify!
public class MainIndexFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.MainIndexFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds a view by id and then casts it. The quoted text names the target
   * field and is used in the error Butter Knife raises when the view is missing or has the wrong
   * type. A layout change that drops or retypes one of these ids therefore fails here, at bind
   * time.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each value is needed only until its cast on the next
    // line.
    View view;
    // Lookups run one after another, so if one throws, the fields before it stay assigned and the
    // fields after it keep their old values.
    view = finder.findRequiredView(source, R.id.ll_fragment_main_index_container, "field 'llContainer'");
    target.llContainer = (LinearLayout) finder.castView(view, R.id.ll_fragment_main_index_container, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.fragment_index_pullscrollview, "field 'pullScrollview'");
    target.pullScrollview = (PullToRefreshScrollView) finder.castView(view, R.id.fragment_index_pullscrollview, "field 'pullScrollview'");
    view = finder.findRequiredView(source, R.id.gallery_viewpage, "field 'mGallayViewPage'");
    target.mGallayViewPage = (AutoScrollViewPager) finder.castView(view, R.id.gallery_viewpage, "field 'mGallayViewPage'");
    view = finder.findRequiredView(source, R.id.gallery_viewpage_indicator, "field 'mGallayIndicator'");
    target.mGallayIndicator = (CirclePageIndicator) finder.castView(view, R.id.gallery_viewpage_indicator, "field 'mGallayIndicator'");
    view = finder.findRequiredView(source, R.id.fragment_index_list, "field 'mRecommendFixListView'");
    target.mRecommendFixListView = (MyFixedListView) finder.castView(view, R.id.fragment_index_list, "field 'mRecommendFixListView'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = (LoadingView) finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.iv_left, "field 'mIvLiveLeft'");
    target.mIvLiveLeft = (RoundNetworkImageView) finder.castView(view, R.id.iv_left, "field 'mIvLiveLeft'");
    view = finder.findRequiredView(source, R.id.tv_left, "field 'mTvLeft'");
    target.mTvLeft = (TextView) finder.castView(view, R.id.tv_left, "field 'mTvLeft'");
    view = finder.findRequiredView(source, R.id.iv_right, "field 'mIvLiveRight'");
    target.mIvLiveRight = (RoundNetworkImageView) finder.castView(view, R.id.iv_right, "field 'mIvLiveRight'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'mTvRight'");
    target.mTvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'mTvRight'");
    view = finder.findRequiredView(source, R.id.pageGrid, "field 'mPageGrid'");
    target.mPageGrid = (PageGridView) finder.castView(view, R.id.pageGrid, "field 'mPageGrid'");
  }

  /**
   * Clears exactly the fields that bind sets, so the fragment keeps no view references after its
   * view is destroyed. Any field added to bind must also be cleared here.
   */
  @Override
  public void unbind(T target) {
    target.llContainer = null;
    target.pullScrollview = null;
    target.mGallayViewPage = null;
    target.mGallayIndicator = null;
    target.mRecommendFixListView = null;
    target.loadingView = null;
    target.mIvLiveLeft = null;
    target.mTvLeft = null;
    target.mIvLiveRight = null;
    target.mTvRight = null;
    target.mPageGrid = null;
  }
}
