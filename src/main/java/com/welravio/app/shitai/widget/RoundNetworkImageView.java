/*
 * Sets up rounded corners once, through init, in every constructor; drawing is left entirely to
 * NetworkImageView.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.R;

/**
 * NetworkImageView with all four corners rounded by round_image_radius.
 */
public class RoundNetworkImageView extends NetworkImageView {

    public RoundNetworkImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // getDimension gives the radius in pixels for this screen; it goes to the inherited
        // setRoundConer together with true.
        setRoundConer(true, context.getResources().getDimension(R.dimen.round_image_radius));
    }
}
