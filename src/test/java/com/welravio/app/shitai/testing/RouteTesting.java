/*
 * Shared setup for the bus and route tests. setPosition and reset control the position the AMap
 * location client reports, through a system property. openSection launches the app, finds the 分类
 * grid holding a MenuItem with the given title, taps it and starts the SubMainActivity it opens.
 * page then waits for and shows one of that section's pages. The rest run the looper and read
 * toast and row texts for assertions.
 */
package com.welravio.app.shitai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.bean.menu.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the bus and route tests share, under HostedApplication: the position setting of the AMap
 * location stand-in, the app launched and a section opened from its 分类 tab as a user does, a
 * page of that section, the main looper run until the AMap stand-ins have answered, and the texts
 * of the app's toast and of list rows.
 */
public final class RouteTesting {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private RouteTesting() {
    }

    /** Sets the position the location stand-in reports ("lat,lng"), or the data set's with null. */
    public static void setPosition(String latLng) {
        if (latLng == null) {
            // Clearing the property makes the location client fall back to the data set's
            // position.
            System.clearProperty(AMapLocationClient.POSITION_PROPERTY);
        } else {
            System.setProperty(AMapLocationClient.POSITION_PROPERTY, latLng);
        }
    }

    /** Drops the position setting and the location singleton the app made. */
    public static void reset() {
        System.clearProperty(AMapLocationClient.POSITION_PROPERTY);
        // Destroys the app's GetGPS singleton, so the next test's app does not inherit its
        // location client.
        GetGPS.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    /**
     * Launches the app, taps its 分类 tab and there the entry titled title, and starts the
     * section that opens.
     */
    public static ActivityController<SubMainActivity> openSection(final String title) {
        // Only the launched MainActivity is kept; its controller is dropped.
        final MainActivity main = AppRunner.launch(null).get();
        AppRunner.find(main, R.id.fl_tab_3).performClick();
        final AdapterView<?>[] found = new AdapterView<?>[1];
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // Searches the whole window again on each round, because the menu grids appear
                // only once their data has loaded.
                found[0] = gridHolding(main.getWindow().getDecorView(), title);
                return found[0] != null;
            }
        });
        AdapterView<?> grid = found[0];
        // Clicks every position whose title matches, not only the first.
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(((MenuItem) grid.getItemAtPosition(i)).getTitle())) {
                // Passes no view and uses the position as the id, so the item listener must not
                // depend on the clicked view.
                grid.performItemClick(null, i, i);
            }
        }
        // The section's Intent is taken from MainActivity's started-activity queue, and the
        // section is built from it.
        Intent section = AppRunner.awaitStarted(main);
        return Robolectric.buildActivity(SubMainActivity.class, section).setup();
    }

    private static AdapterView<?> gridHolding(View view, String title) {
        // Skips hidden subtrees, so only a grid the user could see is chosen.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A menu grid is recognised by its first item being a MenuItem. Other adapter views are
        // searched through as ordinary containers.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 0
                && ((AdapterView<?>) view).getItemAtPosition(0) instanceof MenuItem) {
            AdapterView<?> grid = (AdapterView<?>) view;
            for (int i = 0; i < grid.getCount(); i++) {
                if (title.equals(((MenuItem) grid.getItemAtPosition(i)).getTitle())) {
                    return grid;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> grid = gridHolding(((ViewGroup) view).getChildAt(i), title);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** Swipes the section to its page at index, once the section has its pages, and shows it. */
    public static Fragment page(final SubMainActivity section, final int index) {
        final ViewPager pager = (ViewPager) section.findViewById(R.id.pager);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // Waits until the pager has at least index + 1 pages; for example, index 2 needs a
                // count of 3.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > index;
            }
        });
        // Switches page without animation, so the page is attached without any scrolling to run.
        pager.setCurrentItem(index, false);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                Fragment f = pageAt(section, index);
                // A page counts as shown only once its fragment is added and has created its view.
                return f != null && f.getView() != null;
            }
        });
        return pageAt(section, index);
    }

    private static Fragment pageAt(SubMainActivity section, int index) {
        ViewPager pager = (ViewPager) section.findViewById(R.id.pager);
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // Returns null while the fragment from getItem is not yet added to the activity.
        return f.isAdded() ? f : null;
    }

    /** Runs what is posted to the main looper, the stand-ins' answers and what they post. */
    public static void idle() {
        // Five passes give work posted by answers, and the work that posts in turn, a chance to
        // run. No clock time passes, so delayed messages stay queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the last toast shown with ToastUtil, or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown, or when the latest toast has no custom view of its
        // own.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        // Reads only the latest toast, unlike Community.toastShown, which searches all of them.
        return ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** The text of the TextView textId (0: the row itself) in each row of the list. */
    public static String[] rowTexts(ListView list, int textId) {
        // A list without an adapter gives an empty array.
        if (list.getAdapter() == null) {
            return new String[0];
        }
        String[] texts = new String[list.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows outside the
            // laid-out area are included too.
            View row = list.getAdapter().getView(i, null, list);
            // With textId 0, the row itself must be the TextView.
            TextView text = (TextView) (textId == 0 ? row : row.findViewById(textId));
            texts[i] = text.getText().toString();
        }
        return texts;
    }

    /**
     * Looks up a string resource in the running application's resources.
     */
    public static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
