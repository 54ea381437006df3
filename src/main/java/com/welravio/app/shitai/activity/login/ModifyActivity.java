/*
 * Lets the user change name, head and signature, then sends them in a chain of requests. Tapping
 * the head opens the gallery, and onActivityResult hands the picked image to saveFace, which
 * scales it, writes it as a JPEG and keeps it in mFaceFile. Saving runs save(), which uploads
 * mFaceFile if there is one. Then save(String) runs with the upload's address, saveSignature runs
 * only if the text changed, and onSaved closes the screen. One progress dialog stays up from the
 * first request to the last, and every ending path dismisses it, while each answer first checks
 * isActivityDestroyed.
 */
package com.welravio.app.shitai.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.UploadImage;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.SendApi;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.AccountParamBean;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.widget.dialog.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged-in user's profile (extra INTENT_KEY_PERSON_ID, the user id): the name and a
 * head picked from the gallery (uploaded first) go through AccountApi's updateAll (API.updateInfo),
 * a changed signature then through updatesignature. The answers are kept in the preferences the
 * other screens read, and the screen closes with RESULT_OK.
 */
public class ModifyActivity extends BaseActivity {

    /** The picked head is scaled down to about this many pixels a side. */
    private static final int FACE_SIZE = 300;

    private ImageView mIvHead;
    private EditText mEtName, mEtSignature;
    private String mUid;
    private String mOldSignature;
    /** The picked head, written as a JPEG; null until one is picked. */
    private File mFaceFile;
    /**
     * Only the signature request goes through this queue; the upload and updateInfo are not given
     * it.
     */
    private RequestQueue mQueue;
    private UploadImage mUploader = new UploadImage();
    /**
     * The one dialog shared by the upload, the update and the signature request.
     */
    private CustomProgressDialog mSendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        mTvTitle.setText(R.string.modify_title);
        mTvTitle.setVisibility(View.VISIBLE);
        // Passed unchanged to the upload and to both requests as the user's id.
        mUid = getIntent().getStringExtra("INTENT_KEY_PERSON_ID");
        mQueue = Volley.newRequestQueue(this);
        mSendingDialog = new CustomProgressDialog(this);

        mIvHead = (ImageView) findViewById(R.id.modify_iv_head);
        mEtName = (EditText) findViewById(R.id.modify_et_name);
        mEtSignature = (EditText) findViewById(R.id.modify_et_signature);
        mIvHead.setOnClickListener(this);
        findViewById(R.id.modify_bt_save).setOnClickListener(this);

        // The fields start from what earlier saves left in the preferences. mOldSignature is kept
        // to decide later whether the signature must be sent at all.
        PreferenceUtil sp = PreferenceUtil.getInstance(this);
        mOldSignature = sp.getString("preference_users_signature");
        mEtName.setText(sp.getString("preference_user_name"));
        mEtSignature.setText(mOldSignature);
        // The default head shows while the saved URL loads and stays if that load fails.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.userdefault)
                .error(R.drawable.userdefault).centerCrop();
        Glide.with(this).load(sp.getString("preference_users_face_url")).apply(options).into(mIvHead);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.modify_iv_head:
                // The picked image comes back to onActivityResult under REQUEST_CODE_PIC_SELECT.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, Constants.REQUEST_CODE_PIC_SELECT);
                break;
            case R.id.modify_bt_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, keeps the current head and leaves mFaceFile as it
        // was.
        if (requestCode == Constants.REQUEST_CODE_PIC_SELECT && resultCode == RESULT_OK && data != null) {
            saveFace(data.getData());
        }
    }

    /**
     * Writes the picked picture, scaled down, to the cache as FACE_NAME and shows it.
     */
    private void saveFace(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image's size, without allocating pixels.
            opts.inJustDecodeBounds = true;
            decode(uri, opts);
            // The sample size divides the short side by FACE_SIZE. A 1200×900 photo gives 900 /
            // 300 = 3, while a 200×150 picture gives 0, which max raises to 1 (full size).
            opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / FACE_SIZE);
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, opts);
            // An image the decoder cannot read gives null and the pick is dropped without a
            // message.
            if (bitmap == null) {
                return;
            }
            // Every pick overwrites the same cache file.
            File file = new File(getCacheDir().getPath() + Constants.FACE_NAME);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The finally closes the stream even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            // mFaceFile is set only after the file has been fully written, so save() never uploads
            // a half-written head.
            mFaceFile = file;
            // The path is stored as soon as the file is written, before anything reaches the
            // server.
            PreferenceUtil.getInstance(this).setString("preference_users_face_path", file.getPath());
            Glide.with(this).load(file).apply(new RequestOptions().centerCrop()).into(mIvHead);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * A picked head is first uploaded (feed.upload.image, as the user's file) and the address the
     * upload answers is sent as the avatar.
     */
    private void save() {
        // With no head picked, the upload is skipped and the update goes out with a null avatar.
        if (mFaceFile == null) {
            save(null);
            return;
        }
        // Shown here for the upload. save(String)'s onStart shows it again, so it stays up through
        // both requests.
        mSendingDialog.show();
        // A one-element array lets the anonymous listener pass the parsed address from onAnswer to
        // onSuccess, since a captured local must be final.
        final String[] address = new String[1];
        mUploader.upload(ConfigManager.instance().getUrlById(Constants.FEED_UPLOAD_IMAGE), mFaceFile,
                new UploadImage.OnUploadAnswerListener() {
                    @Override
                    public void onAnswer(String answer) {
                        try {
                            // The answer must look like {"content":{"url":…}}. Text that is not
                            // JSON, or that lacks either key, leaves address null.
                            address[0] = new JSONObject(answer).getJSONObject("content").getString("url");
                        } catch (JSONException e) {
                            address[0] = null;
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // If onSuccess comes without a usable address, it is handled exactly like
                        // a failed upload.
                        if (address[0] == null) {
                            onError();
                        } else if (!isActivityDestroyed()) {
                            save(address[0]);
                        }
                    }

                    @Override
                    public void onError() {
                        if (!isActivityDestroyed()) {
                            mSendingDialog.dismiss();
                            toast(getString(R.string.login_net_error));
                        }
                    }
                }, mUid, mFaceFile.getName(), null, null);
    }

    /**
     * updateAll leaves out an empty name or a head that was not picked; a signature that did not
     * change is not sent.
     */
    private void save(final String avatar) {
        // Both fields are trimmed, so text of only spaces is sent as "".
        final String name = mEtName.getText().toString().trim();
        final String signature = mEtSignature.getText().toString().trim();
        mAPI.updateInfo(mUid, name, null, avatar, new GetJsonListener<AccountParamBean>() {
            @Override
            public void onStart() {
                // The dialog may already be up from the upload.
                mSendingDialog.show();
            }

            @Override
            public void onSuccess(AccountParamBean user) {
                if (isActivityDestroyed()) {
                    return;
                }
                // Any status other than "success" counts as a refusal. The dialog is closed and
                // the server's message is shown.
                if (!"success".equals(user.getStatus())) {
                    mSendingDialog.dismiss();
                    onRefused(user.getMessage());
                    return;
                }
                PreferenceUtil sp = PreferenceUtil.getInstance(ModifyActivity.this);
                // The name and head URL are stored as the server answers them, not as typed. They
                // are written before the signature request, so they stay even if that request
                // fails and the screen remains open.
                sp.setString("preference_user_name", user.getNickname());
                sp.setString("preference_users_face_url", user.getAvatar());
                if (avatar != null) {
                    // The flag is only ever set here, and only when a new head was sent.
                    sp.setBoolean("preference_users_face_is_changed", true);
                }
                // The comparison uses the signature loaded in onCreate. An unchanged one ends the
                // save without a second request.
                if (signature.equals(mOldSignature)) {
                    onSaved();
                } else {
                    saveSignature(signature);
                }
            }

            @Override
            public void onFailed(ProviderResult result) {
                if (!isActivityDestroyed()) {
                    mSendingDialog.dismiss();
                    toast(result.getMessage());
                }
            }
        });
    }

    private void saveSignature(final String signature) {
        SendApi.sendSignature(mQueue, new GetDataListener<ResultBean>() {
            @Override
            public void onGetStarted() {
            }

            @Override
            public void onGetCompleted(GetDataResult result, ResultBean data) {
                if (isActivityDestroyed()) {
                    return;
                }
                // A failed transport shows the generic network error. A transport that succeeds
                // but carries a status other than "success" shows the server's message.
                if (!result.isSuccess()) {
                    mSendingDialog.dismiss();
                    toast(getString(R.string.login_net_error));
                } else if (!"success".equals(data.getStatus())) {
                    mSendingDialog.dismiss();
                    onRefused(data.getMessage());
                } else {
                    // The stored signature changes only after the server accepts it.
                    PreferenceUtil.getInstance(ModifyActivity.this).setString("preference_users_signature", signature);
                    onSaved();
                }
            }
        }, mUid, signature);
    }

    private void onSaved() {
        mSendingDialog.dismiss();
        toast(getString(R.string.modify_saved));
        // Lets the caller know the profile changed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the server's message; an expired token sends the user to sign in again.
     */
    private void onRefused(String message) {
        toast(message);
        // The whole message must equal INEFFECTIVE_TOKEN. This screen is not finished, so it stays
        // under the sign-in screen.
        if (Constants.INEFFECTIVE_TOKEN.equals(message)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate once the screen is gone.
        mQueue.stop();
    }
}
