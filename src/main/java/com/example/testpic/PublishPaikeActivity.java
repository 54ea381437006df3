/*
 * Reuses PublishedActivity's screen unchanged, except that linearLayout2 is looked up after the
 * parent's onCreate has run and hidden with GONE.
 */
package com.example.testpic;

import android.os.Bundle;
import android.view.View;

import com.welravio.app.shitai.R;

public class PublishPaikeActivity extends PublishedActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    findViewById(R.id.linearLayout2).setVisibility(View.GONE);
    }
}
