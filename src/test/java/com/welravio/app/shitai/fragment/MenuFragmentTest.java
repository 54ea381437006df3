/*
 * Tests MenuFragment against menus fetched from the rule's server. menu() loads a Menu through
 * DataProviderMenu and blocks until it arrives. show() packs one side's items and a type into the
 * fragment's arguments and attaches the fragment to a Host. Host records the ids the fragment
 * reports as clicked. The first test checks the row count, the entry reported on creation and a
 * tapped row. The second checks that the login row shows the signed-in name and credit and reverts
 * after sign-out once the host restarts.
 */
package com.welravio.app.shitai.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.welravio.app.shitai.activity.PersonalTesting;
import com.welravio.app.shitai.bean.menu.Menu;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.model.DataProviderMenu;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The menu list (mode mainmenu): its rows, its default entry and its login row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MenuFragmentTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /** A host of the menu, as MainActivity is, that keeps the entries it is told of. */
    public static class Host extends FragmentActivity implements MenuFragment.MenuItemClickListern {
        /**
         * Ids in the order the fragment reported them. The fragment reaches this list through the
         * MenuItemClickListern interface the activity implements.
         */
        final List<String> clicked = new ArrayList<String>();

        @Override
        public void onMenuItemclicked(MenuTargetView view, String TYPE, String code) {
            // Only the target's id is kept; TYPE and code are ignored.
            clicked.add(view.getParams().getId());
        }
    }

    private Menu.ContentData menu() {
        // A one-element array, so the anonymous listener can store the result from inside its
        // callback.
        final Menu[] got = new Menu[1];
        DataProviderMenu.getInstance().getMenu(rule.queue, new DataProviderListener<Menu>() {
            @Override
            public void onGetStarted() {
            }

            @Override
            public void onGetCompleted(GetDataResult result, Menu data) {
                got[0] = data;
            }
        }, true);
        // The answer arrives through the rule's queue, so this polls until onGetCompleted has
        // stored non-null data.
        StubServerRule.await(() -> got[0] != null);
        return got[0].getContent();
    }

    private static MenuFragment show(Host host, MenuItem[] items, String type) {
        MenuFragment fragment = new MenuFragment();
        Bundle b = new Bundle();
        // The keys must match the ones the fragment reads from its arguments. The items are
        // wrapped in a java.util.ArrayList, which is Serializable, for putSerializable.
        b.putSerializable("INTENT_KEY_PARAM", new ArrayList<MenuItem>(Arrays.asList(items)));
        b.putString("FRAGMENT_KEY_MENU_TYPE", type);
        fragment.setArguments(b);
        // commitNow creates the fragment's view before returning, so callers can read getView at
        // once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void theMenuListsTheServersEntriesPicksItsDefaultAndPassesTaps() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MenuFragment fragment = show(host, menu().getLeftItems(), "LEFT");
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The server's left menu yields eight rows.
        assertEquals(8, list.getAdapter().getCount());
        // Before any tap, the fragment has already reported news once, as the entry it selects on
        // creation.
        assertEquals(Arrays.asList("news"), host.clicked);
        // Position 2 is the third row, whose target id is live. It is appended after the default
        // news.
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("news", "live"), host.clicked);
    }

    @Test
    public void theLoginRowShowsTheSignedInUserAndGoesBackOnSignOut() {
        PreferenceUtil sp = PersonalTesting.signedIn("u1001", "张三");
        // A credit of 120 should show as the subtitle "积分: 120".
        sp.setInt("preference_users_credit", 120);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        MenuFragment fragment = show(controller.get(), menu().getRightItems(), "RIGHT");
        // Holds the fragment's own MenuItem object, so the later asserts see changes the fragment
        // makes to it in place.
        MenuItem login = fragment.mLoginMenuItem;
        assertEquals("张三", login.getTitle());
        assertEquals("积分: 120", login.getSubTitle());

        sp.setBoolean("preference_key_is_login", false);
        // Restarting and starting, without resuming, is enough for the row to switch to "登录" with
        // an empty subtitle.
        controller.pause().stop().restart().start();
        assertEquals("登录", login.getTitle());
        assertEquals("", login.getSubTitle());
    }
}
