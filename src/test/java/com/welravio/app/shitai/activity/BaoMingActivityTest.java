package com.welravio.app.shitai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The event sign-up form against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaoMingActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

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
        a.findViewById(R.id.activity_bao_ming_submit).performClick();
    }

    private static void awaitToast(final String text) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    @Test
    public void aSignUpReachesTheServerAndTheSamePhoneIsThenRefusedAsTheServerSays() {
        BaoMingActivity first = open("p4001");
        fill(first, "13912345678", "王五", "3", "");
        awaitToast("报名成功.");
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals("3", shadowOf(first).getResultIntent().getStringExtra("num"));

        BaoMingActivity second = open("p4001");
        fill(second, "13912345678", "王五", "1", "再报一次");
        awaitToast("该手机号已经报名");
        assertFalse(second.isFinishing());
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedInOrderAndNothingIsSent() {
        BaoMingActivity a = open("p4001");
        fill(a, " ", "", "", "");
        assertTrue(ShadowToast.showedToast("请输入联系电话"));
        fill(a, "13912345678", "   ", "2", "");
        assertTrue(ShadowToast.showedToast("请输入姓名"));
        fill(a, "13912345678", "王五", "", "备注");
        assertTrue(ShadowToast.showedToast("请输入人数"));
        // The sending dialog only shows once a request goes out.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }
}
