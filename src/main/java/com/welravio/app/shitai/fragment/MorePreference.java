/*
 * Shows one settings row whose key picks its behavior: "clean" asks for confirmation and then
 * empties the cache folders, while "feedback" and "about" open their screens. The constructor
 * installs the click listener, onCreateView inflates a custom layout, and onBindView fills in the
 * title and icon. For "clean", onBindView also shows the combined size of the two folders under
 * the app cache directory. That size label is kept in mTv2 at bind time so the dialog's confirm
 * handler can reset it to zero after deleting.
 */
package com.welravio.app.shitai.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.AboutActivity;
import com.welravio.app.shitai.activity.FeedBackActivity;
import com.welravio.app.shitai.common.MomentsDownloadManager;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.common.Util;

import java.io.File;

public class MorePreference extends Preference {
	/**
	 * Folder names under getCacheDir() that onBindView measures and the clean action empties. Both
	 * places must use the same names, or the shown size and the deleted files no longer match.
	 */
	private static final String DEFAULT_CACHE_DIR = "volley";
	private static final String DEFAULT_CACHE_DIR_JSON = "volley_json";
	
    /**
     * Size label of the "clean" row, captured in onBindView. The confirm handler in cleanCahe
     * writes through it, so the row must be bound before that handler runs.
     */
    private TextView mTv2;

    public MorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // getKey() is compared with equals, so every row using this class needs a non-null key.
        setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Any key other than the three below leaves handled false, so the click is
                // reported as not handled.
                boolean handled = false;
                MyLog.d("Prefercnec Clicked");
                if (preference.getKey().equals("clean")) {
                    cleanCahe();
                    handled = true;
                } else if (preference.getKey().equals("feedback")) {
                    getContext().startActivity(new Intent(getContext(), FeedBackActivity.class));
                    handled = true;
                } else if (preference.getKey().equals("about")) {
                    getContext().startActivity(new Intent(getContext(), AboutActivity.class));
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Inflated with a null root, so the layout params of the XML root are not resolved against
        // parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.preference_item_more, null);
        return view;
    }

    private Context mContext;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView tv = (TextView) view.findViewById(R.id.textView1);
        tv.setText(getTitle());
        ImageView iv = (ImageView) view.findViewById(R.id.imageView2);
        Log.d("prefdebug", "this.getIcon()=" + getIcon());
        iv.setImageDrawable(getIcon());
        // The key-specific icons replace the drawable set just above; any other key keeps
        // getIcon().
        if (getKey().equals("feedback")) {
            iv.setImageResource(R.drawable.ic_suggesticon);
        } else if (getKey().equals("about")) {
            iv.setImageResource(R.drawable.ic_abouticon);
        } else if (getKey().equals("clean")) {
            // For "clean", the first image is hidden and the second text shows the bytes of both
            // folders summed, then formatted by Util.getSizeString.
            view.findViewById(R.id.imageView1).setVisibility(View.GONE);
            TextView tv2 = (TextView) view.findViewById(R.id.textView2);
            File cacheDir = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR);
            File cacheDir2 = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR_JSON);
            long size = Util.getDirSize(cacheDir) + Util.getDirSize(cacheDir2);
            tv2.setText(Util.getSizeString(size));
            tv2.setVisibility(View.VISIBLE);
            mTv2 = tv2;
            iv.setImageResource(R.drawable.ic_delicon);
        }
    }

    /**
     * Nothing is deleted until the positive button runs; the negative listener does nothing and
     * the dialog just closes.
     */
    private void cleanCahe() {
        UiUtil.getDialog(mContext, R.string.hint,
                R.string.clean_cache_message,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除网络请求缓存
                        File cacheDir = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR);
                        clearAll(cacheDir);
                        File cacheDir2 = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR_JSON);
                        clearAll(cacheDir2);
                        
                        //删除大图集视频缓存
                        File momentsCacheDir = new File(MyApplication.MOMENTS_VIDEO_CACHE_DIR);
                        clearAll(momentsCacheDir);
                        MomentsDownloadManager.instance(getContext()).deleteAll();
                        
                        // Shows a zero size without measuring the folders again.
                        mTv2.setText(Util.getSizeString(0L));
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    
    /**
     * Deletes each direct entry of dir without descending into subfolders. listFiles returns null
     * for a missing path or a non-directory, which makes the call do nothing. The method is
     * synchronized on this preference, so two calls do not interleave.
     */
    public synchronized void clearAll(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

}
