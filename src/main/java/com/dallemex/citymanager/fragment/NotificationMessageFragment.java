/*
 * Shows the current keeper's type-10 tasks in a ListView inside NotificationMessageActivity.
 * onCreateView wires the views and attaches an empty adapter, then starts one DataManager request
 * whose success callback fills the list and refreshes the adapter. Tapping the header toggles an
 * icon and reverses the order in the adapter; tapping a row opens SeeMessageActivity with the
 * transformed item, and a long press passes the row index to the adapter.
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
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.NotificationMessageActivity;
import com.dallemex.citymanager.activity.SeeMessageActivity;
import com.dallemex.citymanager.widget.NotificationMessageListViewAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;

import java.util.ArrayList;
import java.util.List;

public class NotificationMessageFragment extends ParentFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private LinearLayout ll;
    private ImageView iv;
    private ListView lv;
    /**
     * Shared with the adapter; the request callback appends to it.
     */
    private List<GetTaskResult> list;
    private NotificationMessageListViewAdapter adapter;
    /**
     * Last tapped row, set in onItemClick.
     */
    private int position;
    private NotificationMessageActivity notificationMessageActivity = null;
    /**
     * Either 0 or 1, starting at 0; each header tap flips it and picks the matching icon.
     */
    private int sortFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires NotificationMessageActivity as the host; any other activity throws
        // ClassCastException here.
        notificationMessageActivity = (NotificationMessageActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: findView sets lv before initData attaches the adapter, listeners are
        // bound next, and resetListView runs last so its callback finds list and adapter in place.
        View view = inflater.inflate(R.layout.fragment_notification_message, container, false);
        findView(view);
        initData();
        bindListener();
        resetListView();
        return view;
    }

    private void bindListener() {
        ll.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
    }

    private void initData() {
        // A fresh list on every view creation, so a recreated view does not show earlier results
        // twice.
        list = new ArrayList<>();
        adapter = new NotificationMessageListViewAdapter(list, notificationMessageActivity);
        lv.setAdapter(adapter);
    }

    private void findView(View view) {
        ll = (LinearLayout) view.findViewById(R.id.ll_notification_message);
        iv = (ImageView) view.findViewById(R.id.iv_notification_message);
        lv = (ListView) view.findViewById(R.id.lv_notification_message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_notification_message) {
            // Only the icon tracks direction; reverseList runs on every tap either way.
            if (sortFlag == 0) {
                sortFlag = 1;
                iv.setImageResource(R.drawable.ic_zxdc_small);
            } else {
                sortFlag = 0;
                iv.setImageResource(R.drawable.ic_zxdc_big);
            }
            adapter.reverseList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        Intent intent = new Intent(notificationMessageActivity, SeeMessageActivity.class);
        // The row's result goes through transform and is sent as the "UPLOAD_TEXT" extra.
        intent.putExtra("UPLOAD_TEXT", transform(list.get(position)));
        notificationMessageActivity.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the index to the adapter and redraws it; returning true consumes the long press,
        // so no item click follows it.
        adapter.setIndex(position);
        adapter.notifyDataSetChanged();
        return true;
    }

    private void resetListView() {
        // Request parameters: the current keeper serial number and task type 10.
        GetTask getTask = new GetTask();
        getTask.setKeeperSN(mMainApplication.getKeeperSn());
        getTask.setType(10);
        showProgress(R.string.getting_data);
        DataManager.getInstance().getTasksByType(getTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                // A null or empty result leaves list and adapter untouched; of the results, only
                // GetTaskResult entries are added and others are skipped.
                if (results != null && results.size() > 0) {
                    for (IResult iResult : results) {
                        if (iResult instanceof GetTaskResult) {
                            list.add((GetTaskResult) iResult);
                        }
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(IResult result) {
                // Every callback hides the progress, so it cannot stay shown. A failure is
                // reported to the user with a toast.
                hideProgress();
            }

            @Override
            public void onFailure(String reason) {
                // Hides the progress and shows a short toast on the activity; the list keeps
                // whatever it already held.
                hideProgress();
                Toast.makeText(notificationMessageActivity, "获取消息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
