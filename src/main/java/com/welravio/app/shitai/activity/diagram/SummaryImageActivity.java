/*
 * Shows a PictureViewFragment for a summary, opened through gotoSummaryImageActivity. That
 * launcher packs a summary id, menu id, page and two titles into the intent. onCreate reads them
 * back, and initFragment then hands the menu id, page and titles to the fragment as arguments. The
 * activity also keeps the display size in static fields and serves a fixed list of image URLs
 * through getImageUrls.
 */
package com.welravio.app.shitai.activity.diagram;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseConfigActivity;
import com.welravio.app.shitai.fragment.PictureViewFragment;
import com.welravio.app.shitai.utils.StatusBarTools;

public class SummaryImageActivity extends BaseConfigActivity {

    /**
     * Static, so these reflect the display measured by the latest onCreate of any instance.
     */
    public static int screenWidth;
    public static int screenHeight;
    private android.support.v4.app.FragmentManager mFmanager;
    /**
     * Stays null until onCreate reads the intent extra, and is only exposed through getSummaryId,
     * never passed to the fragment.
     */
    private String summaryId = null;
    private String mMenuId;
    /**
     * onCreate overwrites these dashes with the intent extras, so a missing extra leaves null
     * rather than "-".
     */
    private String mBasePage = "-";
    private String mPageTitle = "-";
    private String mTabTitle = "-";

    public String getSummaryId() {
        return summaryId;
    }

    /**
     * Fixed list served by getImageUrls, with no link to summaryId. onDestroy clears it, so the
     * getter returns null afterwards.
     */
    private String[] imageUrls = {"http://f.hiphotos.baidu.com/image/pic/item/c75c10385343fbf25f57e7abb27eca8065388f3b.jpg",
            "http://g.hiphotos.baidu.com/image/pic/item/fd039245d688d43fd1eed3007f1ed21b0ff43bf8.jpg",
            "http://f.hiphotos.baidu.com/image/pic/item/78310a55b319ebc4327336118026cffc1e17162a.jpg"};

    public String[] getImageUrls() {
        return imageUrls;
    }

    /**
     * Every key written here is read back in onCreate under the same spelling, including
     * "pagetTitle".
     */
    public static void gotoSummaryImageActivity(Context context,String summaryId,String menuId,String page,String pagetTitle,String tabTitle){
        Intent intent= new Intent(context, SummaryImageActivity.class);
        intent.putExtra("intent_key_param_id", summaryId);
        intent.putExtra("INTENT_KEY_MENU_ID",menuId);
        intent.putExtra("page", page);
        intent.putExtra("pagetTitle", pagetTitle);
        intent.putExtra("tabTitle", tabTitle);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_image_activity,true);

        // Status bar handling runs before the display size is read.
        StatusBarTools.dealStatusBar(this);

        Point outSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
        screenWidth = outSize.x;
        screenHeight = outSize.y;
        summaryId = getIntent().getStringExtra("intent_key_param_id");
        mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
        mBasePage = getIntent().getStringExtra("page");
        mPageTitle = getIntent().getStringExtra("pagetTitle");
        mTabTitle = getIntent().getStringExtra("tabTitle");

        // Runs after the extras are read, because initFragment copies mMenuId, mBasePage,
        // mPageTitle and mTabTitle into the fragment arguments.
        initFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageUrls = null;
    }


    private void initFragment(){
        mFmanager = getSupportFragmentManager();
        // A fragment restored into pic_content after recreation keeps its own arguments, so no
        // second one is added.
        if (mFmanager.findFragmentById(R.id.pic_content) != null) {
            return;
        }
        android.support.v4.app.FragmentTransaction ft = mFmanager.beginTransaction();
        PictureViewFragment pf = new PictureViewFragment();
        // Only these four values reach the fragment; summaryId must be fetched from the activity.
        Bundle bd = new Bundle();
        bd.putString("INTENT_KEY_MENU_ID",mMenuId);
        bd.putString("page",mBasePage);
        bd.putString("pagetTitle",mPageTitle);
        bd.putString("tabTitle",mTabTitle);
        pf.setArguments(bd);
        ft.add(R.id.pic_content,pf);
        ft.commit();
    }

}
