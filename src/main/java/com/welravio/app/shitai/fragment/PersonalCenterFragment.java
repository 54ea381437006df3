/*
 * Shows one person's profile page: a header with avatar, name, follow and fan counts, credit and
 * an editable signature, above a list of that person's posts. The person id comes from the
 * fragment arguments in onAttach, and onStart issues the first load through getAllData.
 * dealGetAllData stamps each returned item with the page owner, fills the list through the
 * superclass, and then fills the header. The header buttons route through onClick to follow or
 * unfollow, save the signature, open credit, or open fan and attention lists, and the back key
 * first cancels an unsaved signature edit.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SlideContentActivity;
import com.welravio.app.shitai.activity.UserHomepageActivity;
import com.welravio.app.shitai.activity.WebViewActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.SendApi;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.bean.menu.Params;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderPersonCenterContent;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.ui.ContentItem_news_1;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.RoundNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterFragment extends PostListContentFragment implements View.OnClickListener {
    private View mHeadView;
    private RoundNetworkImageView mImageHead;
    private EditText mEditSignature;
    private TextView mBtSave, mTvName, mBtAttent, mBtAttentions, mBtFans, mBtCredit;
    /**
     * Counts are held locally so a follow or unfollow can redraw the labels without reloading the
     * profile.
     */
    private int mAttentionCount = 0, mFanCount = 0;
    private String personId;
    protected Dialog mSendingDialog;
    /**
     * Captured when the signature field gains focus, and written back by onBackKeyDown when an
     * edit is abandoned.
     */
    private String oldSignature;
    /**
     * Becomes true only once a load request is actually sent, so later onStart calls do not
     * refetch. If the user is logged out or mParams is null it stays false, and the next onStart
     * tries again.
     */
    private boolean loadFlag = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        // The fragment must be created with an arguments bundle, because getArguments is
        // dereferenced without a check.
        personId = args.getString("INTENT_KEY_PERSON_ID");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!loadFlag) {
            getAllData(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Constants.APP_TYPE == 1) {
            setListViewDividerHeight(0);
        }
        // One progress dialog is shared by the follow and signature requests, which show it on
        // start and dismiss it on completion.
        mSendingDialog = UiUtil.getProgressDialog(getActivity());
        setPullToRefreshEnable(false);
    }

    @Override
    public View reloadListHeadView() {
        // Each call inflates a fresh header with no parent and rebinds every header field to the
        // new views, so the fields always point at the most recent header.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_center_view, null);
        initHeadView(mHeadView);
        return mHeadView;
    }

    private void initHeadView(View v) {
        mImageHead = (RoundNetworkImageView) v.findViewById(R.id.personal_center_head);
        mImageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
                // The avatar opens the homepage screen, with request code 4, only when the
                // logged-in user is viewing their own page. On other pages the tap does nothing.
                if (uid.equals(personId)) {
                    getActivity().startActivityForResult(new Intent(getActivity(), UserHomepageActivity.class), 4);
                }
            }
        });
        mTvName = (TextView) v.findViewById(R.id.personal_center_name);
        mBtAttent = (TextView) v.findViewById(R.id.personal_center_attent);
        mBtFans = (TextView) v.findViewById(R.id.personal_center_bt_fans);
        mBtAttentions = (TextView) v.findViewById(R.id.personal_center_bt_attentions);
        mBtSave = (TextView) v.findViewById(R.id.personal_center_bt_save);
        mBtCredit = (TextView) v.findViewById(R.id.personal_center_bt_credit);
        // Credit is hidden for app types 4 and 6. updatePersonView also skips setting the credit
        // text for the same two types.
        if (Constants.APP_TYPE == 4 || Constants.APP_TYPE == 6) {
            mBtCredit.setVisibility(View.GONE);
        }
        mEditSignature = (EditText) v.findViewById(R.id.personal_center_signature_edit);
        mEditSignature.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus reveals the save button and snapshots the current text, so that
                // back can restore it.
                if (hasFocus) {
                    mBtSave.setVisibility(View.VISIBLE);
                    oldSignature = mEditSignature.getEditableText().toString();
                }
            }
        });

        // All five header buttons share this fragment's onClick, which dispatches on the view id.
        mBtFans.setOnClickListener(this);
        mBtAttentions.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
        mBtAttent.setOnClickListener(this);
        mBtCredit.setOnClickListener(this);
    }

    @Override
    public DataProviderContent getDataProvider() {
        return DataProviderPersonCenterContent.getInstance();
    }

    @Override
    public void getAllData(boolean update) {
        // No request is made without params or a login, and loadFlag is then left false.
        if (mParams != null) {
            boolean islogin = PreferenceUtil.getInstance(getActivity()).getBoolean(
                    "preference_key_is_login");
            if (islogin) {
                loadFlag = true;
                // The first page is 0, and personId scopes the provider's request to this person's
                // posts.
                getDataProvider().getContent(mQueue, getAllListener(), mParams, 0, update, personId);
            }
        }
    }

    @Override
    public void getMoreData() {
        // The flag prevents a second page request while one is pending. The page asked for is one
        // past mCurPage.
        if (!isGetingMoreFlag) {
            isGetingMoreFlag = true;
            getDataProvider().getContent(mQueue, getMoreListener(), mParams, mCurPage + 1, false,
                    personId);
        }
    }

    @Override
    public void dealGetAllData(Content data) {
        if (data != null && data.getContent() != null) {
            User user = data.getContent().getUser();
            // Only when the response carries a user is every item given that user, so each row
            // shows the page owner. Its head click is disabled because the profile is already
            // open.
            if (user != null) {
                ContentItem[] items = data.getContent().getItems();
                if (items != null) {
                    for (ContentItem item : items) {
                        item.setUser(user);
                        item.setHeadClickEnable(false);
                    }
                }
            }

            // The superclass runs after the stamping, so the list is built from items that already
            // carry the user.
            super.dealGetAllData(data);
            setEnableGallery(true);
            updatePersonView(data);

            ContentItem[] items = data.getContent().getItems();
            // With no items, an empty status and an empty adapter are installed, so the list shows
            // the empty state rather than leftover rows.
            if (items == null || items.length <= 0) {
                setLoadingStatus(LoadingView.STATUS_NULL);
                List<ContentItem> it = new ArrayList<ContentItem>();
                MyListAdapter<ContentItem> mListAdapter = new MyListAdapter<ContentItem>(
                        getActivity(), ContentItem_news_1.class, it);
                setListViewAdapter(mListAdapter);

                updateDataChanged();
            }
        }
    }

    private void updatePersonView(Content data) {
        User user = data.getContent().getUser();
        if (user != null) {
            mTvName.setText(user.getuName());
            ImageLoader imageLoader = ((MyApplication) getActivity().getApplicationContext())
                    .getImageLoader();
            mImageHead.setDefaultImageResId(R.drawable.icon_personal_center);
            String imageName = user.getuHead();
            // A null or empty avatar name is passed on as an empty URL, after the default drawable
            // has been set.
            if (imageName == null || imageName.equals("")) {
                mImageHead.setImageUrl("", imageLoader);
            } else {
                mImageHead.setImageUrl(imageName, imageLoader);
            }
            mAttentionCount = user.getAttentionCount();
            mFanCount = user.getFansCount();
            updateAttentsFansText();
            mEditSignature.setText(user.getSignature());
            String uid = PreferenceUtil.getInstance(getActivity()).getString(
                    "preference_user_id");
            // When the viewer is logged out or viewing someone else, the follow button shows that
            // user's follow state and the signature is locked. If the signature is empty, a
            // placeholder hint appears. On the viewer's own page the follow button is hidden and
            // the signature stays editable.
            if (TextUtils.isEmpty(uid) || !uid.equals(user.getuid())) {
                setAttentBtText(user.isAttention());
                mEditSignature.setEnabled(false);
                if (TextUtils.isEmpty(mEditSignature.getEditableText().toString())) {
                    mEditSignature.setHint("该用户没有签名！");
                }
            } else {
                mBtAttent.setVisibility(View.GONE);
            }
            if (Constants.APP_TYPE != 4 && Constants.APP_TYPE != 6) {
                mBtCredit.setText("积分 " + user.getCredit());
                // The credit is cached in preferences only when the profile belongs to the
                // logged-in user.
                if (!TextUtils.isEmpty(uid) && uid.equals(user.getuid())) {
                    PreferenceUtil.getInstance(getActivity()).setInt("preference_users_credit",
                            user.getCredit());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_center_attent:
                onAttentBtClicked();
                break;
            case R.id.personal_center_bt_fans:
                toActivity("fanslist", "粉丝");
                break;
            case R.id.personal_center_bt_attentions:
                toActivity("followlist", "关注");
                break;
            case R.id.personal_center_bt_credit:
                WebViewActivity.gotoWebActivity(getActivity(), ConfigManager.instance().getUrlById("feed.credit.html"));
                break;
            case R.id.personal_center_bt_save:
                onSaveBtClicked();
                break;
        }
    }

    private void onAttentBtClicked() {
        // The tag is set only by setAttentBtText, which runs for other users' pages after data
        // loads; clicking before that does nothing.
        Object tag = mBtAttent.getTag();
        if (tag == null) {
            return;
        }
        final boolean isAtt = (Boolean) tag;
        final String s;
        // The action sent is the opposite of the current state: a tag of true (already following)
        // sends "unfollow".
        if (isAtt) {
            s = "unfollow";
        } else {
            s = "follow";
        }
        PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
        String followMemberId = util.getString("preference_user_id");
        String followedMemberId = personId;
        SendApi.attentUser(mQueue, new GetDataListener<ResultBean>() {

            @Override
            public void onGetStarted() {
                mSendingDialog.show();
            }

            @Override
            public void onGetCompleted(GetDataResult result, ResultBean data) {
                mSendingDialog.dismiss();

                // On success the fan count moves by one locally instead of reloading. For example,
                // with 10 fans and not following, a follow makes it 11, and the tag flips to true
                // so the next tap unfollows.
                if (result.isSuccess()) {
                    if (!isAtt) {
                        mFanCount++;
                    } else {
                        mFanCount--;
                    }
                    updateAttentsFansText();
                    setAttentBtText(!isAtt);
                } else {
                    ToastUtil.showToast(mActivity, R.string.net_error, R.drawable.ic_toast_sad);
                }
            }
        }, s, followMemberId, followedMemberId);
    }

    /**
     * The tag stores the current follow state as a Boolean, and onAttentBtClicked reads it to pick
     * the next action.
     */
    private void setAttentBtText(boolean falg) {
        if (falg) {
            mBtAttent.setText("取消关注");
        } else {
            mBtAttent.setText("关注");
        }
        mBtAttent.setTag(falg);
    }

    private void onSaveBtClicked() {
        final String signature = mEditSignature.getEditableText().toString();
        final String uid = PreferenceUtil.getInstance(getActivity()).getString(
                "preference_user_id");

        // An empty signature is never sent. A prompt toast is shown instead.
        if (TextUtils.isEmpty(signature)) {
            ToastUtil.showToast(mActivity, R.string.personal_input_sign, R.drawable.ic_toast_happy);
        } else {
            SendApi.sendSignature(mQueue, new GetDataListener<ResultBean>() {
                @Override
                public void onGetStarted() {
                    mSendingDialog.show();
                }

                @Override
                public void onGetCompleted(GetDataResult result, ResultBean data) {
                    mSendingDialog.dismiss();

                    // After a successful save, focus, the save button and the keyboard are
                    // dismissed, and the new signature is cached in preferences.
                    if (result.isSuccess()) {
                        mEditSignature.clearFocus();
                        mBtSave.setFocusable(true);
                        mBtSave.setVisibility(View.GONE);
                        UiUtil.hideSoftInput(mEditSignature);
                        PreferenceUtil.getInstance(getActivity()).setString(
                                "preference_users_signature", signature);
                    } else {
                        ToastUtil
                                .showToast(mActivity, R.string.net_error, R.drawable.ic_toast_sad);
                    }
                }
            }, uid, signature);
        }
    }

    /**
     * Builds a native menu target for a user-list screen. The same menuId ("fanslist" or
     * "followlist") serves as both the params id and an extra, and personId makes the list belong
     * to this profile rather than the viewer.
     */
    private void toActivity(String menuId, String title) {
        Params p = new Params();
        p.setId(menuId);
        p.setFlavor("userListContent");
        MenuTargetView tv = new MenuTargetView();
        tv.setType("native");
        tv.setTitle(title);
        tv.setFlavor("content");
        tv.setParams(p);

        Intent intent = new Intent(getActivity(), SlideContentActivity.class);
        intent.putExtra("INTENT_KEY_MENU_TARGETVIEW", tv);
        intent.putExtra("INTENT_KEY_MENU_ID", menuId);
        intent.putExtra("INTENT_KEY_PERSON_ID", personId);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onBackKeyDown() {
        boolean flag = false;
        // While a signature edit is pending, back restores the text captured on focus, hides save
        // and consumes the event by returning true. Otherwise the superclass decides.
        if (mBtSave != null && mBtSave.getVisibility() == View.VISIBLE) {
            mBtSave.setVisibility(View.GONE);
            mEditSignature.clearFocus();
            mEditSignature.setText(oldSignature);
            oldSignature = "";
            flag = true;
        } else {
            flag = super.onBackKeyDown();
        }
        return flag;
    }

    private void updateAttentsFansText() {
        int attentionCount = mAttentionCount;
        int fansCount = mFanCount;
        // both labels have the same length, so the coloured count starts at the same offset
        int start = "关注".length();
        // With 12 attentions the text is "关注12" and start is 2, so the span covers indices 2 to 4
        // and colours only "12".
        String text1 = "关注" + attentionCount;
        SpannableStringBuilder style1 = new SpannableStringBuilder(text1);
        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme)),
                start, text1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBtAttentions.setText(style1);

        // The same start offset is reused here because "粉丝" is also two characters long.
        String text2 = "粉丝" + fansCount;
        SpannableStringBuilder style2 = new SpannableStringBuilder(text2);
        style2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme)),
                start, text2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBtFans.setText(style2);
    }

    @Override
    public void onDetach() {
        // Detaching drops the view and dialog references and the person id. loadFlag and the two
        // counts keep their values.
        super.onDetach();
        mHeadView = null;
        mImageHead = null;
        mEditSignature = null;
        mBtSave = null;
        mTvName = null;
        mBtAttent = null;
        mBtAttentions = null;
        mBtFans = null;
        mBtCredit = null;
        personId = null;
        mSendingDialog = null;
        oldSignature = null;
    }
}
