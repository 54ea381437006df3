/*
 * Shows the first of a set of image URLs as a cover and, when the cover is tapped, opens
 * ImageBrowerActivity with the full URL array so the images can be browsed. The view keeps its
 * laid-out visibility until loadDiagram makes it visible and binds the data.
 */
package com.welravio.app.shitai.UIModule;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.diagram.ImageBrowerActivity;
import com.welravio.app.shitai.utils.UIUtils;

public class NewsDiagram extends LinearLayout {

    private Context mContext;

    private String[] mUrls;

    public NewsDiagram(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_news_diagram, this);
    }

    public NewsDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_news_diagram, this);
    }

    public void loadDiagram(final String[] urls) {
        setVisibility(VISIBLE);
        mUrls = urls;
        ImageView iv = (ImageView) findViewById(R.id.iv_news_diagram_cover);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentImage = new Intent(getContext(), ImageBrowerActivity.class);
                // The whole array travels under this key, not just the cover URL shown here.
                intentImage.putExtra("INTENT_KEY_PARAM", urls);
                getContext().startActivity(intentImage);
            }
        });
        // The same placeholder drawable serves as both the loading image and the failure image.
        UIUtils.display(mContext, iv, urls[0], R.drawable.content_image_test, R.drawable.content_image_test);
    }
}
