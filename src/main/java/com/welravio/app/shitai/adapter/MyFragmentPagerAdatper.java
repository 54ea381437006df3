/*
 * A FragmentPagerAdapter over a given fragment list and title list. It gives each fragment a
 * stable id from its hashCode, cached in a map, and reports each fragment's current index. This
 * lets the pager follow fragments by identity when the list is reordered or entries are removed.
 */
package com.welravio.app.shitai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragmentPagerAdatper extends FragmentPagerAdapter {
    private List<Fragment> mListFragment;
    private Map<Object, Long> map;
    private List<String> mTitles;

    public MyFragmentPagerAdatper(FragmentManager fm, List<Fragment> items, List<String> titles) {
        super(fm);
        mListFragment = items;
        mTitles = titles;
        map = new HashMap<Object, Long>();
    }
    @Override
    public long getItemId(int position) {
        Fragment f = mListFragment.get(position);
        Long id = map.get(f);
        if (id == null) {
            id = Long.decode("" + f.hashCode());
            map.put(f, id);
        }
        return id;
    }
    @Override
    public Fragment getItem(int arg0) {
        return mListFragment.get(arg0);
    }
    @Override
    public int getCount() {
        return mListFragment.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
    @Override
    public int getItemPosition(Object object) {
        // 得到当前fragment的位置（以便更新界面）
        if (mListFragment.contains(object)) {
            return mListFragment.indexOf(object);
        } else {
            // 已不在列表中的fragment返回POSITION_NONE
            return POSITION_NONE;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
