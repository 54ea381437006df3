/*
 * Hosts an ImageBrowerFragment in the pic_content container and holds the image URLs and gallery
 * position from its launching intent, which it exposes through getters. onCreate sets the layout
 * and adds the fragment first, then records the display size and reads the intent extras.
 */
package com.welravio.app.shitai.activity.diagram;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseConfigActivity;
import com.welravio.app.shitai.fragment.ImageBrowerFragment;

public class ImageBrowerActivity extends BaseConfigActivity {


    private android.support.v4.app.FragmentManager mFmanager;

    private String[] imageUrls;

    /**
     * Static, so these hold the size measured by the most recent onCreate of any instance of this
     * class.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Stays -1 when the intent has no INTENT_KEY_GALLERY_POSITION extra.
     */
    private int galleryPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_image_activity,true);

        Log.d("wenhao","onCreate...");
        initFragment();

        Point outSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
        screenWidth = outSize.x;
        screenHeight = outSize.y;
        // Null when the launching intent carries no INTENT_KEY_PARAM string array.
        imageUrls = getIntent().getStringArrayExtra("INTENT_KEY_PARAM");
        galleryPosition = getIntent().getIntExtra("INTENT_KEY_GALLERY_POSITION",-1);

    }

    private void initFragment(){
        mFmanager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = mFmanager.beginTransaction();
        if (mFmanager.findFragmentById(R.id.pic_content) != null) {
            return;
        }
        ImageBrowerFragment pf = new ImageBrowerFragment();

        ft.add(R.id.pic_content,pf);
        // The fragment is added only when none was restored after recreation.
        ft.commit();
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public int getGalleryPosition() {
        return galleryPosition;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
