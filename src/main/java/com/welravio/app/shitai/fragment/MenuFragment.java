/*
 * Shows a list of menu items passed in by the host and reports item clicks to the host activity,
 * which has to implement MenuItemClickListern. The items and the menu type come from the saved
 * state if there is one, otherwise from the arguments. onActivityCreated styles the list by type,
 * sets the click handler, and builds the adapter in updateView. On first creation it also checks
 * the default item and reports it to the host. onStart then refreshes the login item from
 * preferences each time the fragment starts. Subclasses can replace the adapter through
 * reSetAdapter and shift click positions through getOffset.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.ui.MenuItemView;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment{

    protected MenuItemClickListern listern;
    protected MyListAdapter<MenuItem> mAdapter;
    protected AbsListView mListView;
    protected TextView mTitle;
    protected String mType;
    protected MenuItem mLoginMenuItem;
    /**
     * These hold the login item's signed-out title, icon and description. updateView replaces the
     * defaults when it finds a login item, and onStart puts them back when the user is not signed
     * in.
     */
    protected String oldTitle = "登录账号";
    protected String oldLeftIconUrl = "http:null";
    protected String oldDes = "";

    protected ArrayList<MenuItem> mParams;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement the listener
        // interface.
        listern = (MenuItemClickListern) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes priority. On first creation the arguments must be set, otherwise
        // reading them throws NullPointerException.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getString("FRAGMENT_KEY_MENU_TYPE");
            mParams = (ArrayList<MenuItem>) savedInstanceState.getSerializable("INTENT_KEY_PARAM");
        } else {
            Bundle bundle = getArguments();
            mParams = (ArrayList<MenuItem>) bundle.getSerializable("INTENT_KEY_PARAM");
            mType = bundle.getString("FRAGMENT_KEY_MENU_TYPE");
        }

        View layout = inflater.inflate(R.layout.menu_list, null);

        mListView = (ListView) layout.findViewById(android.R.id.list);
        mListView.setSelected(true);
        // Single choice lets setItemChecked highlight exactly one row. The "RIGHT" type turns
        // choice off later in setViewStyle.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mTitle = (TextView) layout.findViewById(R.id.id_menu_title);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("INTENT_KEY_PARAM", mParams);
        outState.putString("FRAGMENT_KEY_MENU_TYPE", mType);
    }

    public interface MenuItemClickListern {
        public void onMenuItemclicked(MenuTargetView view, String TYPE, String code);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setViewStyle(mType);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getOffset maps a list row to an index in mParams. It is 0 here; an override that
                // returns 1 would map row 0 to the second parameter.
                position = position + getOffset();
                if (MenuFragment.this.listern != null) {
                    MenuFragment.this.listern.onMenuItemclicked(mParams.get(position).getTargetView(), mType, mParams.get(position).getCode());
                }
            }
        });

        updateView();

        // This is skipped on recreation, when savedInstanceState is non-null, so the host is not
        // told about the default item a second time.
        if (savedInstanceState == null && listern != null) {
            int index = getDefaultItemIndex();
            if (index != -1) {
                MenuItem item = mParams.get(index);
                mListView.setItemChecked(index, true);
                if (item != null) listern.onMenuItemclicked(item.getTargetView(), mType, item.getCode());
            }
        }
    }

    @Override
    public void onStart() {
        MyLog.d("onStart MenuFragment ... ");
        // mLoginMenuItem is set only when updateView finds an item whose flavor is "login".
        // Without one, this refresh does nothing.
        if (mLoginMenuItem != null) {
            final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getActivity());
            final boolean isLogin = preferenceUtil.getBoolean("preference_key_is_login");
            final boolean isChanged = preferenceUtil.getBoolean("preference_users_face_is_changed");
            MyLog.d("onStart MenuFragment ... isLogin, isChanged" + isLogin + isChanged);
            if (isLogin) {
                MyLog.d("onStart MenuFragment ... update head");
                String title = preferenceUtil.getString("preference_user_name");
                String imageUrl = preferenceUtil.getString("preference_users_face_url");
                String about = preferenceUtil.getString("preference_users_signature");
                // The credit subtitle is not set when APP_TYPE is 4 or 6.
                if (Constants.APP_TYPE != 4 && Constants.APP_TYPE != 6) {
                    int credit = preferenceUtil.getInt("preference_users_credit");
                    mLoginMenuItem.setSubTitle("积分: " + credit);
                }
                mLoginMenuItem.setTitle(title);
                mLoginMenuItem.setLeftIcon(imageUrl);
                // An empty signature keeps the description the item already had.
                if (!TextUtils.isEmpty(about)) {
                    mLoginMenuItem.setDescription(about);
                }
            } else {
                // When signed out, the saved values are put back and the subtitle is cleared.
                mLoginMenuItem.setTitle(oldTitle);

                mLoginMenuItem.setLeftIcon(oldLeftIconUrl);
                mLoginMenuItem.setDescription(oldDes);
                mLoginMenuItem.setSubTitle("");
            }
            mAdapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listern = null;
        mAdapter = null;
        mListView = null;
        mTitle = null;
        mType = null;
        mLoginMenuItem = null;
        oldTitle = null;
        oldLeftIconUrl = null;
        oldDes = null;
    }

    public void updateView() {
        List<MenuItem> arr = new ArrayList<>();
        // Every item is kept in the list. If several items have the "login" flavor, the last one
        // wins, because each match overwrites the fields. Each item must have a non-null target
        // view.
        for (MenuItem item : mParams) {
            String flavor = item.getTargetView().getFlavor();
            if (flavor != null && flavor.equals("login")) {
                mLoginMenuItem = item;
                oldTitle = mLoginMenuItem.getTitle();
                oldLeftIconUrl = mLoginMenuItem.getLeftIcon();
                oldDes = mLoginMenuItem.getDescription();
            }
            arr.add(item);
        }

        mAdapter = new MyListAdapter<MenuItem>(getActivity(), MenuItemView.class, arr);
        // reSetAdapter returns null here, so the default adapter is kept. An override that returns
        // an adapter replaces it.
        MyListAdapter<MenuItem> newAdapter = reSetAdapter(arr);
        if (newAdapter != null) mAdapter = newAdapter;
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public MyListAdapter<MenuItem> reSetAdapter(List<MenuItem> arr) {
        return null;
    }

    public int getOffset() {
        return 0;
    }

    /**
     * Checks the first row and reports it to the host. This needs at least one parameter and an
     * attached listener.
     */
    public void checkHomeItem() {
        if (mListView != null) {
            mListView.setItemChecked(0, true);
            listern.onMenuItemclicked(mParams.get(0).getTargetView(), mType, mParams.get(0).getCode());
        }
    }

    protected void setViewStyle(String type) {
        // The type must be non-null. "LEFT" gives a transparent divider 2 pixels high, "RIGHT"
        // hides the title and turns choice off, and any other value leaves the defaults.
        if (type.equals("LEFT")) {
            if (mListView instanceof ListView) {
                ListView lv = (ListView) mListView;
                lv.setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
                lv.setDividerHeight(2);
            }
        } else if (type.equals("RIGHT")) {
            mTitle.setVisibility(View.GONE);
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    public void update() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first item marked default, or -1 when no item is marked.
     */
    private int getDefaultItemIndex() {
        for (int i = 0; i < mParams.size(); i++) {
            if (mParams.get(i).isDefault()) return i;
        }
        return -1;
    }
}
