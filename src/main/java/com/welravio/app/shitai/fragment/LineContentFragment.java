/*
 * Lets the user type a line name and search it, then shows the title and description of each match
 * as plain text. The find button leads to dealOnFindBuClicked, which validates the input and calls
 * search; the provider callback shows and hides a progress dialog and hands the data to
 * dealSearchResult. The Volley queue lives from onCreate to onDestroy.
 */
package com.welravio.app.shitai.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.model.DataProviderSearchContent;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.utils.ToastUtil;

public class LineContentFragment extends BaseFragment {
	private EditText mEtLine;
	private View mBtFind;
	private TextView mTvContent;
	private Dialog mLoadingDg;

	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All searches from this fragment share this queue; it is cancelled and stopped in
		// onDestroy.
		mQueue = Volley.newRequestQueue(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_line, null);
		mEtLine = (EditText) view.findViewById(R.id.content_line_et);
		mBtFind = view.findViewById(R.id.content_line_bt_find);
		mTvContent = (TextView) view.findViewById(R.id.content_line_tv_content);
		mLoadingDg = UiUtil.getProgressDialog(getActivity(), R.string.loading_wait);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mBtFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealOnFindBuClicked();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each start clears both the query and the previous result.
		mTvContent.setText("");
		mEtLine.setText("");
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled before the queue stops, so no callback reaches the views
		// nulled below.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;

		super.onDestroy();

		mEtLine = null;
		mTvContent = null;
		mBtFind = null;
		mLoadingDg = null;
	}

	private void dealOnFindBuClicked() {
		String line = mEtLine.getText().toString();
		// Empty input only shows a hint toast; no request is made.
		if(TextUtils.isEmpty(line)) {
			ToastUtil.showToast(mActivity, R.string.line_input, R.drawable.ic_toast_happy);
		} else {
			UiUtil.hideSoftInput(getActivity());

			search(line);

			// Clears old results right after the request is queued; the response callback later
			// fills it in.
			mTvContent.setText("");
		}
	}

	private void search(String line) {
		CategoryTargetView targ = new CategoryTargetView();
		// The search always uses the fixed menu id "traffic"; the typed line is passed separately.
		targ.setMenuId("traffic");

		// Requests page 0 with the flag set to true and the typed line as the query.
		DataProviderSearchContent.getInstance().getContent(mQueue, new DataProviderListener<Content>() {
			@Override
			public void onGetStarted() {
				mLoadingDg.show();
			}

			@Override
			public void onGetCompleted(GetDataResult result, Content data) {
				// The dialog closes before the result is checked, so it goes away on failure too.
				mLoadingDg.dismiss();

				if(result.isSuccess()) {
					dealSearchResult(data);
				} else {
					ToastUtil.showToast(mActivity, R.string.net_error, R.drawable.ic_toast_sad);
				}
			}
		}, targ, 0, true, line);
	}

	private void dealSearchResult(Content data) {
		// A null content object and an empty item array both give the same not-found toast.
		if(data.getContent() == null) {
			ToastUtil.showToast(mActivity, R.string.no_this_line, R.drawable.ic_toast_sad);
		} else {
			ContentItem[] items = data.getContent().getItems();
			if(items == null || items.length == 0) {
				ToastUtil.showToast(mActivity, R.string.no_this_line, R.drawable.ic_toast_sad);

			} else {
				ContentItem item = null;
				StringBuilder sb = new StringBuilder();
				// Each item becomes its title, a blank line, its description and a newline; items
				// "A"/"B" then "C"/"D" give "A\n\nB\nC\n\nD\n".
				for(int i=0; i<items.length; i++) {
					item = items[i];
					sb.append(item.getTitle());
					sb.append("\n\n");
					sb.append(item.getDescription());
					sb.append("\n");
				}
				mTvContent.setText(sb.toString());
			}
		}
	}
}
