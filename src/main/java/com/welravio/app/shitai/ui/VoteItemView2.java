/*
 * Draws one vote result row: the option title, its percentage as text, and a colored bar whose
 * width is scaled to the screen width. The bar color comes from the rainbow resource array,
 * indexed by the Integer position stored in the view tag.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.summary.Item;

public class VoteItemView2 extends BaseViewGroup<Item>{

	private Holder mHolder;
	private int[] rainbow;

	public VoteItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.vote_list_item2, this);
		rainbow = context.getResources().getIntArray(R.array.rainbow);
	}

	public VoteItemView2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.vote_list_item2, this);
		rainbow = context.getResources().getIntArray(R.array.rainbow);
	}

	private class Holder {
		 LinearLayout resultLayout;
		 TextView voteText;
		 TextView votePercent;
		 View mSlipView;
	}

	@Override
	public void updateView() {
		super.updateView();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.mSlipView = (View)  findViewById(R.id.summary_news_vote_result_slip);
			mHolder.voteText = (TextView)  findViewById(R.id.summary_news_vote_result_text);
			mHolder.resultLayout = (LinearLayout)  findViewById(R.id.summary_news_vote_result_layout);
			mHolder.votePercent = (TextView)  findViewById(R.id.summary_news_vote_result_percent);
		}

		mHolder.resultLayout.setVisibility(View.VISIBLE);
		String s = mParams.getTitle();
		if (!TextUtils.isEmpty(s)) {
			mHolder.voteText.setVisibility(View.VISIBLE);
			mHolder.voteText.setText(s);
			// The percentage is shown with a percent sign appended, and only when a title exists.
			mHolder.votePercent.setText(mParams.getPercent() + "%");
		} else {
			mHolder.resultLayout.setVisibility(View.GONE);
		}

		int position = (Integer) getTag();
		// The screen width is divided by 100 first, in integer arithmetic. With a 1080-pixel width
		// and 40 percent, 10 times 40 gives 400 pixels, and the remainder of the division is
		// dropped.
		int precent = (MyApplication.SCREEN_WIDTH / 100) * Integer.valueOf(mParams.getPercent()).intValue();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHolder.mSlipView.getLayoutParams();
		// At 100% the slip keeps its layout weight and fills the row
		if (Integer.valueOf(mParams.getPercent()).intValue() != 100) {
			// Zeroing the weight makes the fixed pixel width take effect instead of weighted
			// sizing.
			lp.width = precent;
			lp.weight = 0;
		}
		mHolder.mSlipView.setLayoutParams(lp);
		// The position wraps around the palette: with seven colors, position 9 uses index 2.
		mHolder.mSlipView.setBackgroundColor(rainbow[position%rainbow.length]);

	}

}
