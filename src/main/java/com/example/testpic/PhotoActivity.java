/*
 * Shows the picture at index "ID" of Bimp.bmp and lets the user remove it. The delete button drops
 * the same index from bmp and drr and lowers Bimp.max, keeping the shared lists aligned.
 */
package com.example.testpic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welravio.app.shitai.R;

/**
 * One chosen picture of the publish screen (extra "ID", its index in Bimp), shown whole; delete
 * takes it out of the choice.
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// A missing extra gives 0, the first picture.
		final int id = getIntent().getIntExtra("ID", 0);
		// The index is checked against bmp; an index out of range closes the screen before
		// anything is shown.
		if (id < 0 || id >= Bimp.bmp.size()) {
			finish();
			return;
		}
		((ImageView) findViewById(R.id.photo_image)).setImageBitmap(Bimp.bmp.get(id));
		findViewById(R.id.photo_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(int) removes by index; the same index in drr keeps path and bitmap
				// paired.
				Bimp.bmp.remove(id);
				Bimp.drr.remove(id);
				Bimp.max--;
				finish();
			}
		});
	}
}
