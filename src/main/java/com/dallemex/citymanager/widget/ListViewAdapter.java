package com.dallemex.citymanager.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.datautils.entity.GetTaskResult;

import java.util.Collections;
import java.util.List;

/**
 * 任务列表(ListView)适配器: 行布局与 TaskAdapter 相同(item_pda_task), 由 TaskAdapter 绑定
 */
public class ListViewAdapter extends BaseAdapter {

    private List<GetTaskResult> mTaskList;
    private TaskAdapter mTaskAdapter;
    //选中位置, -1 为无
    private int mIndex = -1;

    public ListViewAdapter(List<GetTaskResult> taskList, MainApplication mainApplication) {
        this.mTaskList = taskList;
        this.mTaskAdapter = new TaskAdapter(taskList, mainApplication);
    }

    @Override
    public int getCount() {
        return mTaskList == null ? 0 : mTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskAdapter.TaskViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pda_task, parent, false);
            holder = mTaskAdapter.new TaskViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskAdapter.TaskViewHolder) convertView.getTag();
        }
        mTaskAdapter.bind(holder, position, mTaskList.get(position));
        // 核实/核查任务没有处置状态, 说明即任务要求
        holder.taskState.setText("");
        holder.taskDes.setText(mTaskList.get(position).getmTaskDescription());
        // 复用的行也要重新设置选中状态
        convertView.setSelected(mIndex == position);
        return convertView;
    }

    /**
     * 设置选中位置
     */
    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * 替换列表, 调用方负责 notifyDataSetChanged
     */
    public void setTaskList(List<GetTaskResult> taskList) {
        this.mTaskList = taskList;
    }

    /**
     * 原地反转列表(与调用方共用同一个list)
     */
    public void reverseList() {
        if (mTaskList != null) {
            Collections.reverse(mTaskList);
            notifyDataSetChanged();
        }
    }
}
