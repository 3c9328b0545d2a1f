/*
 * Lists inspection tasks for the current keeper, with a light marker showing how close each task
 * is to its end time. On creation, it sends a GetTask request through DataManager.deleteTask with
 * the application's current time and collects the returned GetTaskResult entries into mList. It
 * keeps the TaskCountHelper count for id 1008 equal to the list size, broadcasting ACTION_UPDATING
 * when that count changes. Each row parses its task description JSON for start, end and content. A
 * tap opens TaskDetailsActivity with the value transform returns for the task, and a long click
 * moves the row highlight.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.DistrictInspectActivity;
import com.dallemex.citymanager.activity.TaskDetailsActivity;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.BaseViewHolder;
import com.dallemex.citymanager.widget.CommonAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictInspectFragment extends ParentFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView listView = null;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is drawn selected until a
     * long click moves the highlight.
     */
    private int index;
    private MyAdapter adapter;
    private DistrictInspectActivity superVisionActivity;
    private MainApplication mainApplication = null;
    /**
     * Shared with the adapter through its constructor and setList, and indexed by list position in
     * onItemClick.
     */
    private List<GetTaskResult> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superVisionActivity = (DistrictInspectActivity) getActivity();
        mainApplication = (MainApplication) superVisionActivity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_district_inspect, container, false);
        listView = (ListView) view.findViewById(R.id.lv_district_inspect);
        mList = new ArrayList<>();
        adapter = new MyAdapter(superVisionActivity.getApplicationContext(), mList, R.layout.item_district_inspect);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Runs on each view creation; mList was just created above, so results never append to an
        // earlier list.
        deleteTimeOutTasks();
        return view;
    }

    private void deleteTimeOutTasks() {
        GetTask data = new GetTask();
        data.setEndTime(mainApplication.getTime());
        data.setKeeperSN(mainApplication.getKeeperSn());
        data.setType(9);
        showProgress(R.string.synchronizing_data);
        DataManager.getInstance().deleteTask(data, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();
                // A null or empty response leaves mList empty, yet the count check below still
                // runs, so a stored nonzero count drops to 0 and is broadcast.
                if (result != null && result.size() > 0) {
                    for (IResult res : result) {
                        if (res instanceof GetTaskResult) {
                            mList.add((GetTaskResult) res);
                        }
                    }
                    adapter.setList(mList);
                    adapter.notifyDataSetChanged();
                }
                // The broadcast is sent only when the stored count differs, so repeated loads with
                // the same number of tasks stay silent.
                if (TaskCountHelper.get().getCountWithId(1008) != mList.size()) {
                    TaskCountHelper.get().setForId(1008, mList.size());
                    Intent inten = new Intent();
                    inten.putExtra("UPDATING_TASK_COUNT", true);
                    inten.putExtra("NEW_TASK", false);
                    inten.setAction("ACTION_UPDATING");
                    mMainApplication.sendBroadcast(inten);
                }
            }
            @Override
            public void onSuccess(IResult result) {
                hideProgress();
            }
            @Override
            public void onFailure(String msg) {
                hideProgress();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
        intent.putExtra("UPLOAD_TEXT", transform(mList.get(position)));
        superVisionActivity.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        index = position;
        // Returning true consumes the long press so no click follows; redrawing lets convert
        // compare each row with the new index.
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Turns timestamp text into epoch milliseconds. Null or empty text yields the current
     * application time. Text that TextUtil.format cannot turn into a Date yields 0, which as an
     * end time makes the row red at once.
     */
    private long dateToLong(String src) {
        if (TextUtil.isNullOrEmpty(src)) {
            return mMainApplication.getTime();
        }
        Date date = TextUtil.format(src, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }

    public class MyAdapter extends CommonAdapter<GetTaskResult> {

        public MyAdapter(Context context, List<GetTaskResult> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(BaseViewHolder holder, GetTaskResult t) {
            // holder.getPosition is the row being bound, so only the row at index gets the
            // selected state; reused views are reset in the other branch.
            if (index == holder.getPosition()) {
                setSelected(holder, true);
            } else {
                setSelected(holder, false);
            }

            String taskDescription = t.getmTaskDescription();
            JSONObject jsonObject;
            String content = null;
            long starttime = 0;
            long endtime = 0;
            // A description that isn't JSON or lacks starttime, endtime or content sets both times
            // to now and leaves content null. An empty start or end string falls back to now
            // inside dateToLong.
            try {
                jsonObject = new JSONObject(taskDescription);
                String start = jsonObject.getString("starttime");
                String end = jsonObject.getString("endtime");
                content = jsonObject.getString("content");
                starttime = dateToLong(start);
                endtime = dateToLong(end);
            } catch (JSONException e) {
                e.printStackTrace();
                starttime = mainApplication.getTime();
                endtime = mainApplication.getTime();
            }
            // red light once overdue, yellow light after 65% of the planned period
            long current = mainApplication.getTime();
            if (current >= endtime) {
                holder.setImageResource(R.id.iv_item_district_inspect, R.drawable.ic_light_red);
                holder.setVisibility(R.id.iv_item_district_inspect, View.VISIBLE);
            } else if (current >= (0.35 * starttime + 0.65 * endtime)) {
                holder.setImageResource(R.id.iv_item_district_inspect,
                        R.drawable.ic_yellow_light);
                holder.setVisibility(R.id.iv_item_district_inspect, View.VISIBLE);
            } else {
                // Early tasks still get the yellow image but hidden; INVISIBLE keeps its space, so
                // the row layout doesn't shift between states.
                holder.setImageResource(R.id.iv_item_district_inspect,
                        R.drawable.ic_yellow_light);
                holder.setVisibility(R.id.iv_item_district_inspect, View.INVISIBLE);
            }


            String time = t.getmTaskTime();
            // Drops the first five and last three characters; on text laid out as yyyy-MM-dd
            // HH:mm:ss this leaves MM-dd HH:mm. The text needs at least eight characters or
            // substring throws.
            holder.setText(R.id.tv_item_district_inspect_time, time.substring(5, time.length() - 3));
            holder.setText(R.id.tv_item_district_inspect_plan_name, "计划名称");
            holder.setText(R.id.tv_item_district_inspect_content, content);
        }

        /**
         * Sets the selected flag on the marker and all three text views together, so the whole row
         * shows the highlight.
         */
        private void setSelected(BaseViewHolder holder, boolean isSelected) {
            holder.getView(R.id.iv_item_district_inspect).setSelected(isSelected);
            holder.getView(R.id.tv_item_district_inspect_time).setSelected(isSelected);
            holder.getView(R.id.tv_item_district_inspect_plan_name).setSelected(isSelected);
            holder.getView(R.id.tv_item_district_inspect_content).setSelected(isSelected);

        }

        /**
         * Replaces the adapter's data reference and redraws; here it is given mList, the list the
         * adapter already holds.
         */
        public void setList(List<GetTaskResult> datas) {
            mDatas = datas;
            notifyDataSetChanged();
        }
    }

}
