/*
 * Draws one row of a download list from a DownLoadItem and supports the Checkable contract for
 * multi-select deletion. updateView maps the status string to overlays and a progress label, shows
 * downloaded/total sizes, loads the thumbnail and shows the checkbox only while
 * DownloadContentFragment reports delete mode. The checked state lives in mChecked and is mirrored
 * onto the Holder's checkbox, so updateView must run once before setChecked. Two static helpers
 * decode a local image file at reduced size using a bounds-only first pass.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.DownLoadItem;
import com.welravio.app.shitai.common.Util;
import com.welravio.app.shitai.fragment.DownloadContentFragment;

public class ContentItemImageDownload extends BaseViewGroup<DownLoadItem> implements Checkable {

    private Holder mHolder;

    /**
     * This is the selection state returned by isChecked. It is kept apart from the CheckBox
     * widget, which only mirrors it.
     */
    private boolean mChecked;

    public ContentItemImageDownload(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.content_item_image_download, this);
    }

    public ContentItemImageDownload(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.content_item_image_download, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
                .getImageLoader();

        if (null == mHolder) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.id_download_item_title);
            mHolder.ivImage = (NetworkImageView) findViewById(R.id.id_download_item_image);
            mHolder.tvInfo1 = (TextView) findViewById(R.id.id_download_item_title_tv1);
            mHolder.tvInfo2 = (TextView) findViewById(R.id.id_download_item_title_tv2);
            mHolder.viewMask = findViewById(R.id.id_download_item_image_mask);
            mHolder.viewPlay = findViewById(R.id.id_download_item_play);
            mHolder.viewInfo = findViewById(R.id.id_download_item_info);
            mHolder.checkbox = (CheckBox) findViewById(R.id.id_checkbox);
        }

        String status = mParams.getStatus();

        // The status "over" (in any letter case) shows the play view and hides the mask and info
        // overlays. Every other status shows the mask and info and hides play.
        if (status.equalsIgnoreCase("over")) {
            mHolder.viewPlay.setVisibility(View.VISIBLE);
            mHolder.viewMask.setVisibility(View.INVISIBLE);
            mHolder.viewInfo.setVisibility(View.INVISIBLE);
        } else {
            mHolder.viewPlay.setVisibility(View.INVISIBLE);
            mHolder.viewMask.setVisibility(View.VISIBLE);
            mHolder.viewInfo.setVisibility(View.VISIBLE);
        }

        // Only "pause", "wait" and "loading" change tvInfo1. For any other status it keeps the
        // text from the previous bind.
        if (status.equalsIgnoreCase("pause")) {
            mHolder.tvInfo1.setText("暂停");
        }
        if (status.equalsIgnoreCase("wait")) {
            mHolder.tvInfo1.setText("等待");
        }
        if (status.equalsIgnoreCase("loading")) {
            // A zero total would make the division below throw, so the item's total is replaced
            // with 100 * 1024 and written back into mParams. That value then also appears in the
            // size text.
            if (mParams.getTotalSize() == 0) {
                mParams.setTotalSize(100 * 1024); // default 100KB
            }
            // The percentage uses integer arithmetic. Example: downloaded 51200 of 102400 gives
            // 51200 * 100 / 102400 = 50, shown as "50%".
            mHolder.tvInfo1.setText(mParams.getDownloadSize() * 100 / mParams.getTotalSize() + "%");
        }

        String size = Util.getSizeString(mParams.getDownloadSize());
        String total = Util.getSizeString(mParams.getTotalSize());
        // The text reads as downloaded size followed by total size, each formatted by
        // Util.getSizeString.
        mHolder.tvInfo2.setText(size + "/" + total);

        String imageName = mParams.getThumbnails();
        if (imageName != null && !imageName.equals("")) {
            mHolder.ivImage.setImageUrl(imageName, imageLoader);
        } else {
            // For an empty thumbnail, the default is set and the URL cleared. Volley's
            // NetworkImageView then drops any earlier request for this view, and the drawable is
            // set directly.
            mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImage.setImageUrl(null, imageLoader);
            mHolder.ivImage.setImageResource(R.drawable.content_image_test);
        }

        String title = mParams.getTitle();
        if (null != title && (!"".equals(title))) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        
        // Delete mode is read from static state in the fragment, so every row shows or hides its
        // checkbox on each bind.
        if (DownloadContentFragment.isDelMode()){
            mHolder.checkbox.setVisibility(View.VISIBLE);
        }
        else{
            mHolder.checkbox.setVisibility(View.GONE);
        }
    }

    private class Holder {
        NetworkImageView ivImage;
        TextView tvTitle;
        TextView tvInfo1;
        TextView tvInfo2;
        View viewPlay;
        View viewMask;
        View viewInfo;
        
        CheckBox checkbox;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            
            if (mChecked){
                mHolder.checkbox.setChecked(true);
            }
            else{
                mHolder.checkbox.setChecked(false);
            }
        }
    }

    @Override
    public void toggle() {
        // This flips the state through setChecked, so the checkbox stays in sync.
        setChecked(!mChecked);
    }

    /**
     * Returns 1 unless both dimensions exceed the request. Otherwise it returns the larger rounded
     * ratio. Example: 4000x3000 asked for 800x600 gives round(5.0) and round(5.0), so 5.
     * BitmapFactory may round this down to a power of two when decoding.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth && height > reqHeight) {

            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);

            // Use the larger ratio as inSampleSize value
            inSampleSize = Math.max(widthRatio, heightRatio);
        }

        return inSampleSize;
    }

    /**
     * The first decodeFile with inJustDecodeBounds only fills outWidth and outHeight without
     * allocating pixels. The second decodes at the computed sample size and returns null if the
     * file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathName,
            int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

        return bitmap;
    }
}
