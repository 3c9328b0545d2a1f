/*
 * Loads a list of task results through DataManager when the view is built, and lets the user open
 * one in a detail screen, highlight one with a long press, or reverse the list order. onCreate
 * caches the host activity. onCreateView then runs initListView, bindListener and resetListView in
 * that order, because the listeners and the request both use the views, list and adapter that
 * initListView creates. The fetched results fill the shared list that both the adapter and the
 * item click handler read. After a successful multi-result load, the stored task count under id
 * 1006 is synced and a broadcast is sent if it changed.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ZXDCActivity;
import com.dallemex.citymanager.activity.ZXDC_RWXQActivity;
import com.dallemex.citymanager.widget.ZXDCListViewAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;

import java.util.ArrayList;
import java.util.List;

public class ZXDCFragment extends ParentFragment {
    private ListView lv = null;
    private ZXDCActivity mZXDCActivity = null;

    private List<GetTaskResult> list;

    private ZXDCListViewAdapter adapter;
    /**
     * Holds 0 or 1 and only decides which sort icon is shown; each header click flips it and
     * reverses the adapter's order.
     */
    private int sortFlag = 0;
    private LinearLayout ll;
    private ImageView iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the activity is cached before initListView hands
        // it to the adapter; a host that is not a ZXDCActivity throws ClassCastException here.
        mZXDCActivity = (ZXDCActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zxdc, container, false);
        initListView(v);
        bindListener();
        resetListView();

        return v;
    }

    private void bindListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mZXDCActivity, ZXDC_RWXQActivity.class);
                // The tapped position indexes this fragment's list, which the fetch fills in
                // result order, and transform turns that result into the UPLOAD_TEXT extra for the
                // detail screen.
                GetTaskResult bean = list.get(position);
                String text = ZXDCFragment.this.transform(bean);
                intent.putExtra("UPLOAD_TEXT", text);
                mZXDCActivity.startActivity(intent);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the long-pressed row in the adapter and redraws it; returning true
                // consumes the event, so the normal item click does not also fire.
                adapter.setIndex(position);// 设置索引
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle example: the first click moves the flag from 0 to 1 and shows the small
                // icon, and the next click moves it back to 0 with the big icon; every click
                // reverses the list.
                if (0 == sortFlag) {
                    sortFlag = 1;
                    iv.setBackgroundResource(R.drawable.ic_zxdc_small);
                } else {
                    sortFlag = 0;
                    iv.setBackgroundResource(R.drawable.ic_zxdc_big);
                }
                adapter.reverseList();
            }
        });
    }

    private void initListView(View v) {
        lv = (ListView) v.findViewById(R.id.zxdc_lv);
        ll = (LinearLayout) v.findViewById(R.id.zxdc_linearSort);
        iv = (ImageView) v.findViewById(R.id.zxdc_sort);
        // The list starts empty, so the list view shows nothing until the asynchronous fetch fills
        // it.
        list = new ArrayList<>();
        adapter = new ZXDCListViewAdapter(list, mZXDCActivity, mMainApplication);
        lv.setAdapter(adapter);
    }

    private void resetListView()
    {
        // The request carries the application's current time as the end time, the keeper serial
        // number, and type 8.
        GetTask task = new GetTask();
        task.setEndTime(mMainApplication.getTime());
        task.setKeeperSN(mMainApplication.getKeeperSn());
        task.setType(8);

        // Shown before the asynchronous call; each of the three callbacks hides it.
        showProgress(R.string.synchronizing_data);

        DataManager.getInstance().deleteTask(task, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result)
            {

                hideProgress();

                // A null or empty result keeps the previous contents, and items that are not
                // GetTaskResult are skipped.
                if (null != result && result.size()>0)
                {
                    list.clear();
                    for (IResult r : result)
                    {
                        if (r instanceof GetTaskResult)
                        {
                            list.add((GetTaskResult)r);
                        }
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
                // The comparison uses list.size() even when the result was empty, so a first empty
                // load syncs the count to 0. For example, a stored count of 3 and 5 fetched
                // results set the count to 5 and send ACTION_UPDATING with UPDATING_TASK_COUNT
                // true and NEW_TASK false.
                int counts = TaskCountHelper.get().getCountWithId(1006);
                if (counts != list.size()) {
                    TaskCountHelper.get().setForId(1006, list.size());
                    //发送ACTION
                    Intent intent = new Intent();
                    intent.putExtra("UPDATING_TASK_COUNT", true);
                    intent.putExtra("NEW_TASK", false);
                    intent.setAction("ACTION_UPDATING");
                    mMainApplication.sendBroadcast(intent);
                }
            }

            // A single-result success and a failure only dismiss the progress; the list and the
            // stored count stay unchanged.
            @Override
            public void onSuccess(IResult result)
            {
                hideProgress();
            }

            @Override
            public void onFailure(String error)
            {
                hideProgress();
            }
        });
    }

}
