/*
 * Fills and clears the three view fields of ContentItemChannel.ViewHolder by view id for
 * ButterKnife. bind finds each required view under source and casts it into the matching field.
 * unbind sets the same fields to null so the holder drops its view references.
 */
package com.welravio.app.shitai.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.R;

public class ContentItemChannel$ViewHolder$$ViewBinder<T extends ContentItemChannel.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is missing from the inflated layout, findRequiredView fails with an error naming
    // the quoted field.
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'mIvPic'");
    target.mIvPic = finder.castView(view, R.id.iv_pic, "field 'mIvPic'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_descript, "field 'mTvDescript'");
    target.mTvDescript = finder.castView(view, R.id.tv_descript, "field 'mTvDescript'");
  }

  @Override public void unbind(T target) {
    target.mIvPic = null;
    target.mTvTitle = null;
    target.mTvDescript = null;
  }
}
