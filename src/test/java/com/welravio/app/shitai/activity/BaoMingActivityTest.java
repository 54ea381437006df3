/*
 * Runs BaoMingActivity's sign-up form against the test server. fill() sets all four fields and
 * presses submit, and awaitToast polls until the expected toast has shown. One test reaches the
 * form from a poll page's sign-up link. The server takes the first sign-up and then refuses a
 * second one with the same phone. The other test covers the checks on empty fields, which stop
 * before any request is made.
 */
package com.welravio.app.shitai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.polling.PollTesting;
import com.welravio.app.shitai.activity.polling.PollingSummaryActivity;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The event sign-up form against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class BaoMingActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Opens the form without the poll page, passing the poll id as the summaryId extra.
     */
    private static BaoMingActivity open(String summaryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaoMingActivity.class)
                .putExtra("summaryId", summaryId);
        return Robolectric.buildActivity(BaoMingActivity.class, intent).setup().get();
    }

    private static void fill(Activity a, String phone, String name, String num, String other) {
        ((EditText) a.findViewById(R.id.activity_bao_ming_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.activity_bao_ming_name)).setText(name);
        ((EditText) a.findViewById(R.id.activity_bao_ming_num)).setText(num);
        ((EditText) a.findViewById(R.id.activity_bao_ming_other)).setText(other);
        // Submit runs the field checks at once. Only a form that passes them sends a request, and
        // the server's answer arrives later.
        a.findViewById(R.id.activity_bao_ming_submit).performClick();
    }

    private static void awaitToast(final String text) {
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    @Test
    public void aSignUpFromThePollPageReachesTheServerAndTheSamePhoneIsThenRefusedAsTheServerSays() {
        PollingSummaryActivity poll = PollTesting.openPoll("p4001");
        poll.findViewById(R.id.tv_baoming).performClick();
        // The poll page starts the form for a result under the polling request code, and the
        // result later brings num back.
        ShadowActivity.IntentForResult started = shadowOf(poll).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_POLLING_RETURN, started.requestCode);
        BaoMingActivity form = Robolectric.buildActivity(BaoMingActivity.class, started.intent).setup().get();
        // The remark is left empty; phone, name and count are the fields the checks require.
        fill(form, "13912345678", "王五", "3", "");
        awaitToast("报名成功.");
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The count entered comes back as a string extra named num.
        assertEquals("3", shadowOf(form).getResultIntent().getStringExtra("num"));

        // A new form for the same poll and phone. The refusal comes from the server, so the form
        // stays open.
        BaoMingActivity again = open("p4001");
        fill(again, "13912345678", "王五", "1", "再报一次");
        awaitToast("该手机号已经报名");
        assertFalse(again.isFinishing());
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedInOrderAndNothingIsSent() {
        BaoMingActivity a = open("p4001");
        // A phone of one space is refused as empty, so blanks do not count as input.
        fill(a, " ", "", "", "");
        assertTrue(ShadowToast.showedToast("请输入联系电话"));
        // Each call fills the field refused before and leaves the next one empty, so the toasts
        // show the order of checks: phone, then name, then count.
        fill(a, "13912345678", "   ", "2", "");
        assertTrue(ShadowToast.showedToast("请输入姓名"));
        fill(a, "13912345678", "王五", "", "备注");
        assertTrue(ShadowToast.showedToast("请输入人数"));
        // The sending dialog only shows once a request goes out.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }
}
