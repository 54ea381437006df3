/*
 * Shows a plain layout under an action bar whose title is the "title" intent extra, drawn as a
 * centered white custom view, and finishes when the up button is tapped.
 */
package com.welravio.app.shitai;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.welravio.app.shitai.base.BaseActivity;

public class BlankActivity extends BaseActivity{
	
	private TextView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		// The extra is used as is; if it is absent, the text view gets null and shows no text.
		String titleString = getIntent().getStringExtra("title");
		initActionBar(titleString);
	}
	
	protected void initActionBar(String titlString) {
		ActionBar bar = getActionBar();
		// Options are cleared first. DISPLAY_SHOW_HOME is in the value but not in the mask, so
		// only up, title and custom view end up enabled.
		bar.setDisplayOptions(0);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		// The built-in title is a single full-width space, so the readable title comes from the
		// custom view below.
		bar.setTitle("　");
		mTitle = new TextView(this);
		mTitle.setText(titlString);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		mTitle.setTextColor(Color.WHITE);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		bar.setCustomView(mTitle, params);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
            	finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
