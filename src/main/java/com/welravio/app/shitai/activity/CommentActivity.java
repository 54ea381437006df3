/*
 * One screen for writing a comment. open packs the post, menu and tracking values and the optional
 * reply target into the intent, and onCreate reads them back, sets the reply hint and attaches a
 * FollowListContentFragment that gets the whole extras bundle as its arguments. send posts the
 * text through mAPI.sendExposeComment; on a success status it records a tracking event, clears the
 * box, sets RESULT_OK and has the fragment reload everything. The key strings written in open must
 * match those read in onCreate.
 */
package com.welravio.app.shitai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.fragment.FollowListContentFragment;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;

/**
 * Comments on a post of a report list: the post's comments above a box that comments on the post,
 * or answers a comment's writer. A comment sent refreshes the list; the result is then RESULT_OK.
 */
public class CommentActivity extends BaseActivity {

	/**
	 * Keys used only here; the other keys in open are plain literals, and the fragment receives
	 * all extras as its arguments.
	 */
	private static final String KEY_TO_UID = "INTENT_KEY_COMMENT_TO_UID";
	private static final String KEY_TO_NAME = "INTENT_KEY_COMMENT_TO_NAME";
	private static final String KEY_FLAG = "INTENT_KEY_COMMENT_FLAG";

	private FollowListContentFragment mFragment;
	private EditText mEtContent;
	private String mMenuId;
	private String mId;
	private String mToUid;
	private boolean mFlag;
	private String mTitle;

	/**
	 * @param targetView the post whose comments are listed
	 * @param id         the post commented on
	 * @param to         the writer answered, when flag is true
	 * @param index      the post's place in the caller's list and followIndex the answered
	 *                   comment's place under it; the list here is loaded again instead
	 * @param title      the post's title, for the tracking event
	 */
	public static void open(Context context, CategoryTargetView targetView, String menuId, String page,
			String pageTitle, String tabTitle, String id, User to, boolean flag, int index, int followIndex,
			String title) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", targetView);
		intent.putExtra("INTENT_KEY_MENU_ID", menuId);
		intent.putExtra("page", page);
		intent.putExtra("pagetTitle", pageTitle);
		intent.putExtra("tabTitle", tabTitle);
		intent.putExtra("intent_key_param_id", id);
		// A null User leaves both extras null; onCreate then keeps the default hint and send
		// passes no recipient.
		intent.putExtra(KEY_TO_UID, to == null ? null : to.getuid());
		intent.putExtra(KEY_TO_NAME, to == null ? null : to.getuName());
		intent.putExtra(KEY_FLAG, flag);
		intent.putExtra("INTENT_KEY_TITLE", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mMenuId = intent.getStringExtra("INTENT_KEY_MENU_ID");
		mId = intent.getStringExtra("intent_key_param_id");
		mToUid = intent.getStringExtra(KEY_TO_UID);
		mFlag = intent.getBooleanExtra(KEY_FLAG, false);
		mTitle = intent.getStringExtra("INTENT_KEY_TITLE");
		setContentView(R.layout.activity_comment);
		mEtContent = (EditText) findViewById(R.id.comment_content);
		// The hint names the recipient only for a reply that came with a recipient id; a true flag
		// without one keeps the layout's hint.
		if (mFlag && mToUid != null) {
			mEtContent.setHint(getString(R.string.comment_reply_to, intent.getStringExtra(KEY_TO_NAME)));
		}
		findViewById(R.id.comment_send).setOnClickListener(this);

		// After recreation the fragment manager has already put the old list back in the
		// container, so a new one is added only on a first start; otherwise two lists would stack.
		mFragment = (FollowListContentFragment) getSupportFragmentManager().findFragmentById(R.id.comment_list);
		if (mFragment == null) {
			mFragment = new FollowListContentFragment();
			mFragment.setArguments(intent.getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.comment_list, mFragment).commit();
		}
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setText(R.string.follow);
		mTvTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.comment_send) {
			send();
		}
	}

	private void send() {
		// Trimmed, so input of only spaces or line breaks counts as empty and is not sent.
		String content = mEtContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(this, R.string.comment_content_is_null, R.drawable.ic_toast_happy);
			return;
		}
		UiUtil.hideSoftInput(this);
		// Read at send time, so the id of the login in effect when the button is pressed is the
		// one used.
		String memberId = PreferenceUtil.getInstance(this).getString("preference_user_id");
		// The recipient goes with the request only when the flag is set; a plain comment passes
		// null.
		mAPI.sendExposeComment(mMenuId, mId, memberId, mFlag ? mToUid : null, content,
				new GetJsonListener<Summary>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Summary summary) {
						// The answer may come after the screen has closed; its views are then left
						// alone.
						if (isActivityDestroyed()) {
							return;
						}
						// Only status "success" counts; any other status shows the server's
						// message, and a null summary shows nothing.
						if (summary != null && "success".equals(summary.getStatus())) {
							BuryUtils.buryPoint(CommentActivity.this, "报料", "报料", getIntent().getStringExtra("tabTitle"), "写评论", mTitle);
							ToastUtil.showToast(CommentActivity.this, R.string.comment_success_with_tip, R.drawable.ic_toast_happy);
							mEtContent.setText("");
							// Set only after a successful send, so a caller waiting for a result
							// learns the post's comments changed; closing without sending leaves
							// the default result.
							setResult(RESULT_OK);
							// The list is reloaded from the server rather than having the new
							// comment inserted locally.
							mFragment.forceUpdateAll();
						} else if (summary != null) {
							ToastUtil.showToast(CommentActivity.this, summary.getMessage(), R.drawable.ic_toast_sad);
						}
					}

					@Override
					public void onFailed(ProviderResult result) {
						// Any transport failure shows the same network toast, with no message from
						// the server.
						ToastUtil.showToast(CommentActivity.this, R.string.operater_error_check_net, R.drawable.ic_toast_sad);
					}
				});
	}
}
