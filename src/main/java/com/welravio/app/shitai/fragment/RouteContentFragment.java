/*
 * Lets the user enter a start and end place, swap them, and open RouteActivity with both, keeping
 * a history of searches. The history lives in mAdapterData, which backs mLvAdapter. onStart
 * reloads it from preferences and onStop writes it back, so edits made while the screen is visible
 * persist. Tapping a history entry splits it back into the two fields, a long press deletes it,
 * and the clean button clears all entries after a confirmation dialog.
 */
package com.welravio.app.shitai.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.route.RouteActivity;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RouteContentFragment extends BaseFragment {
    // 控件
    private EditText mEtStartPlace;
    private EditText mEtStopPlace;
    private View mBtFind;
    private View mBtChange;
    private View mBtClean;
    private ListView mLvHistory;
    // 数据
    private ArrayAdapter<String> mLvAdapter;
    /**
     * Backing list of mLvAdapter with entries shaped "start → stop"; it is changed in place and
     * each change is followed by notifyDataSetChanged, since the adapter works on this same list.
     */
    private List<String> mAdapterData;

    public RouteContentFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the XML root are not applied
        // against a container.
        View view = inflater.inflate(R.layout.content_fragment_route, null);
        mEtStartPlace = (EditText) view.findViewById(R.id.content_route_et_start);
        mEtStopPlace = (EditText) view.findViewById(R.id.content_route_et_stop);
        mLvHistory = (ListView) view.findViewById(R.id.content_route_listview);
        mBtChange = view.findViewById(R.id.content_route_bt_change);
        mBtClean = view.findViewById(R.id.content_route_bt_clean);
        mBtFind = view.findViewById(R.id.content_route_bt_find);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBtFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.hideSoftInput(getActivity());
                // Only a search with both fields non-empty is recorded and launched; the entry is
                // added before navigation so the onStop that follows saves it.
                if (checkInputData()) {
                    addAdapterData();
                    toMapActivity();
                }
            }
        });
        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealCleanClicked();
            }
        });
        mBtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealChangeClicked();
            }
        });
        // List and adapter are created here, before onStart, whose readAdapterData fills them.
        mAdapterData = new ArrayList<String>();
        mLvAdapter = new ArrayAdapter<String>(getActivity(), R.layout.content_item_route_history,
                mAdapterData);
        mLvHistory.setAdapter(mLvAdapter);
        mLvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dealItemClicked(position);
            }
        });
        mLvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                dealItemLongClicked(position);
                // Returning true consumes the long press, so the entry is removed without a normal
                // click also being delivered.
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        readAdapterData();
    }

    @Override
    public void onStop() {
        super.onStop();
        saveAdapterData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEtStartPlace = null;
        mEtStopPlace = null;
        mBtFind = null;
        mBtClean = null;
        mBtChange = null;
        mLvHistory = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLvAdapter = null;
        mAdapterData = null;

    }

    private void dealItemClicked(int pos) {
        String item = mAdapterData.get(pos);
        // Entries built by addAdapterData look like "A → B", which splits into "A " and " B" and
        // is trimmed; a place name containing the arrow yields more than two parts, and only the
        // first two are used.
        String[] items = item.split("→");
        if (items.length >= 2) {
            mEtStartPlace.setText(items[0].trim());
            mEtStopPlace.setText(items[1].trim());
        }
    }

    private void dealItemLongClicked(int pos) {
        // Removes by list position; the deletion reaches preferences only at the next onStop.
        mAdapterData.remove(pos);
        mLvAdapter.notifyDataSetChanged();
    }

    private void dealCleanClicked() {
        UiUtil.getDialog(getActivity(), R.string.notice, R.string.route_clean_history_config, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cleanAllData();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void dealChangeClicked() {
        // Swaps the current texts of the two fields, including empty ones.
        String start = mEtStartPlace.getEditableText().toString();
        String stop = mEtStopPlace.getEditableText().toString();
        mEtStartPlace.setText(stop);
        mEtStopPlace.setText(start);
    }

    // 搜索数据列表相关操作
    private void addAdapterData() {
        String start = mEtStartPlace.getEditableText().toString();
        String stop = mEtStopPlace.getEditableText().toString();
        // The spaced arrow format is what dealItemClicked splits back into start and stop.
        String item = start + " → " + stop;
        // An exactly equal entry is not added again, so repeating the same search keeps one
        // history line.
        if (!checkIsAdded(item)) {
            mAdapterData.add(item);
            mLvAdapter.notifyDataSetChanged();
        }
    }

    private void cleanAllData() {
        mAdapterData.clear();
        mLvAdapter.notifyDataSetChanged();
    }

    private void readAdapterData() {
        // Cleared first so that each onStart rebuilds the list from preferences rather than
        // appending to the entries already shown.
        mAdapterData.clear();
        PreferenceUtil sp = PreferenceUtil.getInstance(getActivity());
        // The entry count sits under its own key, and the entries sit under index-suffixed keys 0
        // to num-1.
        int num = sp.getInt("preference_route_history_num");
        for (int i = 0; i < num; i++) {
            String item = sp.getString("preference_route_history_" + i);
            mAdapterData.add(item);
        }
        mLvAdapter.notifyDataSetChanged();
    }

    private void saveAdapterData() {
        PreferenceUtil sp = PreferenceUtil.getInstance(getActivity());
        // Count is written first, then the entries; after saving 2 entries over an earlier 5, keys
        // 2 to 4 remain stored but are never read, because the count limits the read loop.
        sp.setInt("preference_route_history_num", mAdapterData.size());
        for (int i = 0; i < mAdapterData.size(); i++) {
            sp.setString("preference_route_history_" + i, mAdapterData.get(i));
        }
    }

    private boolean checkIsAdded(String item) {
        boolean flag = false;
        // Linear scan with string equality, so the cost grows with the history length.
        for (String str : mAdapterData) {
            if (str.equals(item)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private boolean checkInputData() {
        boolean flag = false;
        String start = mEtStartPlace.getEditableText().toString();
        // Start is checked before stop, so only one toast is shown, for the first empty field;
        // text made only of spaces passes both checks.
        if (start == null || start.equals("")) {
            ToastUtil.showToast(mActivity, R.string.bus_input_start_point, R.drawable.ic_toast_happy);
        } else {
            String stop = mEtStopPlace.getEditableText().toString();
            if (stop == null || stop.equals("")) {
                ToastUtil.showToast(mActivity, R.string.bus_input_end_point, R.drawable.ic_toast_happy);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private void toMapActivity() {
        Intent intent = new Intent(getActivity(), RouteActivity.class);
        // Passes the raw, untrimmed field text under the two extra keys.
        intent.putExtra("INTENT_KEY_MAP_START", mEtStartPlace.getEditableText().toString());
        intent.putExtra("INTENT_KEY_MAP_END", mEtStopPlace.getEditableText().toString());
        getActivity().startActivity(intent);
    }
}
