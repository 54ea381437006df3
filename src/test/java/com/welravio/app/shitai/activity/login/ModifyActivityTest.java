/*
 * Robolectric tests of ModifyActivity's profile save. A test seeds a signed-in user in
 * PreferenceUtil and opens the activity with that person's id. It may answer the activity's
 * gallery pick with a PNG fetched from the server, then it edits the fields and saves. The results
 * are checked both in the preferences the activity wrote and in what the server returns on a fresh
 * sign-in through OkHttpManager, so a change made only locally would fail. The expired-token case
 * checks that neither side changed and that LoginActivity was started.
 */
package com.welravio.app.shitai.activity.login;

import static com.welravio.app.shitai.activity.login.AccountTesting.awaitFinishing;
import static com.welravio.app.shitai.activity.login.AccountTesting.awaitToast;
import static com.welravio.app.shitai.activity.login.AccountTesting.click;
import static com.welravio.app.shitai.activity.login.AccountTesting.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.AccountApi;
import com.welravio.app.shitai.bean.AccountParamBean;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.request.API;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.request.OkHttpManager;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Supplier;

/** The profile edit, as MainPersonalFragment opens it, against the stand-in account API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ModifyActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * The extra carries u1001, the same id that signedIn stores, so the activity edits the
     * signed-in user.
     */
    private ModifyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyActivity.class);
        intent.putExtra("INTENT_KEY_PERSON_ID", "u1001");
        // setup runs create, start and resume, so the views are ready for type and click.
        return Robolectric.buildActivity(ModifyActivity.class, intent).setup().get();
    }

    /** The user as the server now answers a sign-in. */
    private AccountParamBean signIn() {
        // A one-element array lets the anonymous listener hand its answer back, since a local
        // captured by an inner class must be effectively final.
        final AccountParamBean[] user = new AccountParamBean[1];
        // This signs in as zhangsan with 123456, the user u1001, so the answer shows the profile
        // as the server now holds it.
        OkHttpManager.getInstance().postAsyn(AccountApi.getAcountUrl(),
                API.getPostParam("json", AccountApi.getLoginJsonValue("zhangsan", "123456")),
                new GetJsonListener<AccountParamBean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(AccountParamBean answer) {
                        user[0] = answer;
                    }

                    // A failed call leaves user[0] null, so the wait below never sees its
                    // condition met.
                    @Override
                    public void onFailed(ProviderResult result) {
                    }
                }, AccountParamBean.class);
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return user[0] != null;
            }
        });
        return user[0];
    }

    /** Picks a picture as the gallery would answer ModifyActivity's pick. */
    private void pickHead(ModifyActivity activity) throws Exception {
        // The picture's bytes are fetched once, up front, so the content resolver can serve the
        // same bytes every time the uri is opened.
        final byte[] png = AccountTesting.read(new URL(rule.server.getBaseUrl() + "/files/img/pick.png"));
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The registered supplier builds a new ByteArrayInputStream on each call, so every open of
        // this uri reads the PNG from its start.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(png);
            }
        });
        click(activity, R.id.modify_iv_head);
        // Clicking the head starts a pick activity rather than showing one. The shadow records the
        // intent so the test can check it and answer it.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the result to the activity's onActivityResult as the gallery
        // would, with the registered uri as the data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void theNameHeadAndSignatureReachTheServerAndThePreferences() throws Exception {
        PreferenceUtil sp = AccountTesting.signedIn("u1001", "张三", "热爱这座城市", "tok-u1001");
        ModifyActivity activity = open();
        pickHead(activity);
        type(activity, R.id.modify_et_name, "张三丰");
        type(activity, R.id.modify_et_signature, "太极");
        click(activity, R.id.modify_bt_save);
        awaitFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("张三丰", sp.getString("preference_user_name"));
        assertEquals("太极", sp.getString("preference_users_signature"));
        // A non-empty file at the stored path shows that the picked picture was written to local
        // storage.
        assertTrue(sp.getBoolean("preference_users_face_is_changed"));
        assertTrue(new File(sp.getString("preference_users_face_path")).length() > 0);
        AccountParamBean user = signIn();
        assertEquals("张三丰", user.getNickname());
        assertEquals("太极", user.getSignature());
        // The avatar URL on the server must equal the URL the save stored locally, and it must
        // name a face.jpg file.
        assertEquals(sp.getString("preference_users_face_url"), user.getAvatar());
        assertTrue(user.getAvatar().endsWith("/face.jpg"));
        // the head itself was uploaded and answers at that address
        assertArrayEquals(Files.readAllBytes(new File(sp.getString("preference_users_face_path")).toPath()),
                AccountTesting.read(new URL(user.getAvatar())));
    }

    @Test
    public void anExpiredTokenIsRefusedAndSendsTheUserToSignIn() {
        // The server refuses tok-expired, so the save goes down the refusal path.
        PreferenceUtil sp = AccountTesting.signedIn("u1001", "张三", "热爱这座城市", "tok-expired");
        ModifyActivity activity = open();
        type(activity, R.id.modify_et_name, "张三丰");
        click(activity, R.id.modify_bt_save);
        // The expected text is the app's own constant for an invalid token, not a server message.
        awaitToast(Constants.INEFFECTIVE_TOKEN);

        // The activity stays open and starts LoginActivity instead.
        assertFalse(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The old name is still in the preferences and on the server, so the refused save changed
        // neither side.
        assertEquals("张三", sp.getString("preference_user_name"));
        assertEquals("张三", signIn().getNickname());
    }
}
