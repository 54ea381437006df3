/*
 * Renders one menu row (title, description, credit, left and right icons, and a new-item hint)
 * from a MenuItem. It implements Checkable, so a list can highlight the chosen row through its
 * background colour. The row whose target view has the flavor "login" gets extra avatar styling.
 * That row also drops its cached avatar bitmap once a preference flag reports a face change. The
 * new hint compares the item's code with a code stored in preferences under the menu id, so that
 * preference state links separate binds.
 */
package com.welravio.app.shitai.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.LruImageCache;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.PreferenceUtil;

public class MenuItemView extends BaseViewGroup<MenuItem> implements Checkable
{

    private Holder  mHolder;
    /**
     * Starts unchecked. It changes only through setChecked or toggle, which also update the
     * background.
     */
    private boolean mChecked = false;

    public MenuItemView(Context context)
    {
        super(context);
        init(context);
        LayoutInflater.from(context).inflate(R.layout.menu_list_item, this);
    }

    public MenuItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
        LayoutInflater.from(context).inflate(R.layout.menu_list_item, this);
    }

    private void init(Context context)
    {
        
    }

    @Override
    public void updateView()
    {
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        ImageLoader mImageLoader = app.getImageLoaderJson();
        if (mHolder == null)
        {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.title);
            mHolder.tvDescript = (TextView) findViewById(R.id.descript);
            mHolder.tvCredit = (TextView) findViewById(R.id.credit);
            mHolder.ivNewHint = (ImageView) findViewById(R.id.image_new_hint);
            mHolder.ivLeft = (NetworkImageView) findViewById(R.id.left_icon);
            mHolder.ivRight = (NetworkImageView) findViewById(R.id.right_icon);
            
        }
        // getTargetView() and its flavor must both be non-null, or this line throws. The styling
        // below is reapplied on every bind of a "login" row.
        String flavor = mParams.getTargetView().getFlavor();
        if(flavor.equals("login")){
        	mHolder.ivLeft.setBackgroundResource(R.drawable.photoborder);
        	// The cast requires this view to sit in an Activity context. Example: a density of 2.0
        	// gives padding of 10 px and a 110 px square, i.e. 5 and 55 density-independent units.
        	float density = DeviceUtil.getSreenPerDpi((Activity)getContext());
        	int padding = (int) (5.0f * density);
        	mHolder.ivLeft.setPadding(padding, padding, padding, padding);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHolder.ivLeft.getLayoutParams();
        	params.width = (int)(55 * density);
        	params.height = (int)(55 * density);
        	mHolder.ivLeft.setLayoutParams(params);
        	mHolder.ivLeft.setDefaultImageResId(R.drawable.userdefault);
        	
            PreferenceUtil pu = PreferenceUtil.getInstance(getContext());
            // This runs only after the view has been laid out (width != 0) and while the
            // face-changed flag is set. It removes the bitmap cached for this URL at the size set
            // above, then clears the flag. While the width is still 0 the flag stays set, and the
            // check repeats on the next bind.
            if (pu.getBoolean("preference_users_face_is_changed") && mHolder.ivLeft.getWidth() != 0)
            {
                String cacheKey = ImageLoader.getCacheKey(mParams.getLeftIcon(), params.width, params.height);
               LruImageCache.instance().removeBitmap(cacheKey);
               mHolder.ivLeft.cleanContains();
                pu.setBoolean("preference_users_face_is_changed", false);
            }
        }
        mHolder.tvTitle.setText(mParams.getTitle());
        
        String descript = mParams.getDescription();
        if (descript != null && !descript.equals(""))
        {
            mHolder.tvDescript.setVisibility(View.VISIBLE);
            mHolder.tvDescript.setText(mParams.getDescription());
        }
        else
        {
            mHolder.tvDescript.setVisibility(View.GONE);
        }
        // The subtitle text is shown in the credit view. An empty or null subtitle hides that
        // view.
        if (TextUtils.isEmpty(mParams.getSubTitle()))
        {
            mHolder.tvCredit.setVisibility(View.GONE);
        }
        else
        {
            mHolder.tvCredit.setVisibility(View.VISIBLE);
            mHolder.tvCredit.setText(mParams.getSubTitle());
        }
        
        // This runs after the subtitle logic, so for APP_TYPE 4 the credit view is hidden whatever
        // the subtitle holds.
        if (Constants.APP_TYPE == 4)
        {
            mHolder.tvCredit.setVisibility(View.GONE);         
        }
        
        String leftIcon = mParams.getLeftIcon();
        if (leftIcon != null && !leftIcon.equals(""))
        {
            mHolder.ivLeft.setVisibility(View.VISIBLE);
            // Uses the loader from getImageLoaderJson for both icons. An empty URL hides the view
            // instead of showing a default image.
            mHolder.ivLeft.setImageUrl(leftIcon, mImageLoader);
        }
        else
        {
            mHolder.ivLeft.setVisibility(View.GONE);
        }
        String rightIcon = mParams.getRightIcon();
        if (rightIcon != null && !rightIcon.equals(""))
        {
            mHolder.ivRight.setVisibility(View.VISIBLE);
            mHolder.ivRight.setImageUrl(rightIcon, mImageLoader);
        }
        else
        {
            mHolder.ivRight.setVisibility(View.GONE);
        }
        
        // Without target params there is no menu id to key the stored code, so no hint is shown.
        if (mParams.getTargetView().getParams() == null)
        {
        	mHolder.ivNewHint.setVisibility(View.GONE);
        }
        else
        {
        	String menuId = mParams.getTargetView().getParams().getId();
            PreferenceUtil pu = PreferenceUtil.getInstance(getContext());
            String preCode = pu.getString("preference_menu_hint_" + menuId);
            String curCode = mParams.getCode();
            
            // Trace: no current code hides the hint. A code seen for the first time (nothing
            // stored) is stored and the hint stays hidden. A code equal to the stored one hides
            // it, and a different one shows it. This method never overwrites a stored code, so
            // while the codes differ the hint shows on every bind.
            if (TextUtils.isEmpty(curCode))
            {            
            	mHolder.ivNewHint.setVisibility(View.GONE);
            }
            else if (TextUtils.isEmpty(preCode))
            {
            	mHolder.ivNewHint.setVisibility(View.GONE);
            	PreferenceUtil.getInstance(getContext()).setString("preference_menu_hint_" + menuId, curCode);
            }
            else if (preCode.equals(curCode))
            {
            	mHolder.ivNewHint.setVisibility(View.GONE);
            }
            else
            {
            	mHolder.ivNewHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the six child views so the lookups run once per row view.
     */
    private class Holder
    {
        TextView         tvTitle;
        TextView         tvDescript;
        TextView         tvCredit;
        ImageView        ivNewHint;
        NetworkImageView ivLeft;
        NetworkImageView ivRight;
    }

    // 方便列表里的Item可以改变选中的背景
    @Override
    public boolean isChecked()
    {
        return mChecked;
    }

    // 设置自已的背景，比如改变背景色之类的
    @Override
    public void setChecked(boolean checked)
    {
        // The background is changed only when the state actually flips, so repeated calls with the
        // same value do nothing.
        if (mChecked != checked)
        {
            mChecked = checked;
            if (mChecked)
            {
                // The colour string is ARGB with the alpha first, so the checked highlight is
                // partly transparent over whatever lies behind the row.
                setBackgroundColor(Color.parseColor("#99184754"));
            }
            else
            {
                setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    // 方便Item的改变状态
    @Override
    public void toggle()
    {
        // Goes through setChecked so the background is updated along with the flag.
        setChecked(!mChecked);
    }

}
