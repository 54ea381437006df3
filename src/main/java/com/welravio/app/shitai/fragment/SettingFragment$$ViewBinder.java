/*
 * Binds SettingFragment's views for ButterKnife. bind looks up each id in the source, casts and
 * assigns it to the matching field, and attaches a debouncing listener that forwards clicks to the
 * fragment's single onClick. Two ids get only a listener and no field, and one gets only a field.
 * unbind nulls the seven fields but leaves the listeners on the views.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravio.app.shitai.R;

public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout lacking one of these ids fails binding; the
        // description string is used only in that failure message.
        view = finder.findRequiredView(source, R.id.setting_wifi_bt, "field 'mBtWifi' and method 'onClick'");
        target.mBtWifi = finder.castView(view, R.id.setting_wifi_bt, "field 'mBtWifi'");
        // The debouncing listener drops a click that arrives before it is re-enabled, so a quick
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.setting_push_message_bt, "field 'mBtPush' and method 'onClick'");
        target.mBtPush = finder.castView(view, R.id.setting_push_message_bt, "field 'mBtPush'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The cache-size text gets a field but no listener; its clicks are bound through
        // setting_clean_cache_ll instead.
        view = finder.findRequiredView(source, R.id.setting_clean_cache_bt, "field 'mTvCache'");
        target.mTvCache = finder.castView(view, R.id.setting_clean_cache_bt, "field 'mTvCache'");
        view = finder.findRequiredView(source, R.id.setting_clean_cache_ll, "field 'mLlCleanCache' and method 'onClick'");
        target.mLlCleanCache = finder.castView(view, R.id.setting_clean_cache_ll, "field 'mLlCleanCache'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.setting_feedback_ll, "field 'mLlFeedback' and method 'onClick'");
        target.mLlFeedback = finder.castView(view, R.id.setting_feedback_ll, "field 'mLlFeedback'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.setting_about_ll, "field 'mLlAbout' and method 'onClick'");
        target.mLlAbout = finder.castView(view, R.id.setting_about_ll, "field 'mLlAbout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_login_out, "field 'tvLoginOut' and method 'onClick'");
        target.tvLoginOut = finder.castView(view, R.id.tv_login_out, "field 'tvLoginOut'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // No field exists for this id; only the click is routed to onClick.
        view = finder.findRequiredView(source, R.id.tv_fuwu, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_celue, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only fields are cleared here; the click listeners set in bind stay attached to the views.
     */
    @Override public void unbind(T target) {
        target.mBtWifi = null;
        target.mBtPush = null;
        target.mTvCache = null;
        target.mLlCleanCache = null;
        target.mLlFeedback = null;
        target.mLlAbout = null;
        target.tvLoginOut = null;
    }
}
