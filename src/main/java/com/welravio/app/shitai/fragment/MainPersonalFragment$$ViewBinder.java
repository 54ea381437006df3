/*
 * Binds seven views of a MainPersonalFragment to its fields and sends every click on them to the
 * fragment's single onViewClicked method, which tells them apart by view id. Each listener is
 * ButterKnife's DebouncingOnClickListener, which drops a repeat click that lands before the first
 * has been handled; unbind clears the seven fields.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.CircleNetworkImageView;

public class MainPersonalFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.MainPersonalFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The description names both the field and the click method, so a missing view fails with
		// a message saying what needed it.
		view = finder.findRequiredView(source, R.id.iv_personnal_head, "field 'mIvPersonnalHead' and method 'onViewClicked'");
		target.mIvPersonnalHead = finder.castView(view, R.id.iv_personnal_head, "field 'mIvPersonnalHead'");
		// The listener captures the final target, so each click calls that fragment instance; p0
		// is the clicked view, whose id onViewClicked switches on.
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onViewClicked(p0);
				}
			});
		// Same pattern as the head image: look up, cast into the field, route clicks to
		// onViewClicked.
		view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname' and method 'onViewClicked'");
		target.mTvNickname = finder.castView(view, R.id.tv_nickname, "field 'mTvNickname'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onViewClicked(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.lay_shoucang, "field 'mLayShoucang' and method 'onViewClicked'");
		target.mLayShoucang = finder.castView(view, R.id.lay_shoucang, "field 'mLayShoucang'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onViewClicked(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.lay_baoliao, "field 'mLayBaoliao' and method 'onViewClicked'");
		target.mLayBaoliao = finder.castView(view, R.id.lay_baoliao, "field 'mLayBaoliao'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onViewClicked(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.lay_share, "field 'mLayShare' and method 'onViewClicked'");
		target.mLayShare = finder.castView(view, R.id.lay_share, "field 'mLayShare'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onViewClicked(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.lay_jubao, "field 'mLayJubao' and method 'onViewClicked'");
		target.mLayJubao = finder.castView(view, R.id.lay_jubao, "field 'mLayJubao'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onViewClicked(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.lay_setting, "field 'mLaySetting' and method 'onViewClicked'");
		target.mLaySetting = finder.castView(view, R.id.lay_setting, "field 'mLaySetting'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onViewClicked(p0);
				}
			});
	}

	/**
	 * Only the fields are cleared here; the fragment calls this from onDestroyView.
	 */
	@Override public void unbind(T target) {
		target.mIvPersonnalHead = null;
		target.mTvNickname = null;
		target.mLayShoucang = null;
		target.mLayBaoliao = null;
		target.mLayShare = null;
		target.mLayJubao = null;
		target.mLaySetting = null;
	}
}
