package com.welravio.app.shitai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.MapsInitializer;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.common.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the bus and route tests share: the position setting of the AMap location stand-in, a
 * screen hosting one fragment, the main looper run until the AMap stand-ins have answered, and
 * the texts of the app's toast and of list rows.
 */
public final class RouteTesting {

    private static final int HOST_ID = 0x7f0a7001;

    private RouteTesting() {
    }

    /** Sets the position the location stand-in reports ("lat,lng"), or the data set's with null. */
    public static void setPosition(String latLng) {
        if (latLng == null) {
            System.clearProperty(AMapLocationClient.POSITION_PROPERTY);
        } else {
            System.setProperty(AMapLocationClient.POSITION_PROPERTY, latLng);
        }
        // the 2D map asks its maker's servers for tiles unless told not to
        MapsInitializer.setNetworkEnable(false);
    }

    /** Drops the location singleton, so that the next test starts with a fresh one. */
    public static void reset() {
        System.clearProperty(AMapLocationClient.POSITION_PROPERTY);
        GetGPS.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    /** A PreferenceUtil on this test's application, so no history leaks between tests. */
    public static void freshPreferences() {
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A started screen showing the fragment. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(HOST_ID);
        activity.setContentView(root);
        activity.getSupportFragmentManager().beginTransaction().add(HOST_ID, fragment).commitNow();
        return activity;
    }

    /** Runs what is posted to the main looper, the stand-ins' answers and what they post. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the last toast shown with ToastUtil, or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** The text of the TextView textId in each row of the list. */
    public static String[] rowTexts(ListView list, int textId) {
        if (list.getAdapter() == null) {
            return new String[0];
        }
        String[] texts = new String[list.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) (textId == 0 ? row : row.findViewById(textId));
            texts[i] = text.getText().toString();
        }
        return texts;
    }

    public static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
