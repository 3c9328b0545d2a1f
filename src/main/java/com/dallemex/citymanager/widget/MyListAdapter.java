/*
 * Binds a list of WorkInfo records to ListView rows, each showing the record's type, time, task
 * number and a colored upload status. getView reuses a recycled row when one is given and marks
 * the row at the selected index as selected. It also stores the record in the row's tag, so code
 * holding the row view can read the WorkInfo back with getTag(). The list is held by reference, so
 * reverse() reorders the caller's own list. setList and setIndex change state without a redraw, so
 * the caller must call notifyDataSetChanged afterwards.
 */
package com.dallemex.citymanager.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.entity.UploadText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表适配器
 */
public class MyListAdapter extends BaseAdapter {


    private LayoutInflater mInfalter;
    private List<WorkInfo> mWorkList;
    private int mResource;
    /**
     * Scratch values that getView fills from the current WorkInfo on each call; no state carries
     * between rows.
     */
    private String time, type, renwuH, uploadFlag;
    private int notUploadNumber;

    public MyListAdapter(LayoutInflater mInfalter, int mResource, List<WorkInfo> mWorkList) {
        this.mInfalter = mInfalter;
        this.mWorkList = mWorkList;
        this.mResource = mResource;
    }

    /**
     * Position drawn as selected; it starts at 0, so the first row shows as selected until
     * setIndex is called.
     */
    private int index;

    @Override

    public int getCount() {
        // Expects a non-null list, unlike reverse(), which checks for null first.
        return mWorkList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWorkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change when reverse() reorders the list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; with no view holder, the four findViewById lookups
        // below run on every bind.
        convertView = (null == convertView) ? mInfalter.inflate(mResource, null) : convertView;
        WorkInfo work = mWorkList.get(position);
        TextView tvWorkType = (TextView) convertView.findViewById(R.id.tv_record_type);
        TextView tvTaskId = (TextView) convertView.findViewById(R.id.tv_record_taskId);
        TextView tvAddTime = (TextView) convertView.findViewById(R.id.tv_record_time);
        TextView tvTaskType = (TextView) convertView.findViewById(R.id.tv_record_status);

        // Selection is set on all four views on every call, because a recycled row still carries
        // the state of the row it last showed.
        if (index == position) {
            tvWorkType.setSelected(true);
            tvTaskId.setSelected(true);
            tvAddTime.setSelected(true);
            tvTaskType.setSelected(true);
        } else {
            tvWorkType.setSelected(false);
            tvTaskId.setSelected(false);
            tvAddTime.setSelected(false);
            tvTaskType.setSelected(false);
        }


        time = work.getTime();
        type = work.getType();
        renwuH = String.valueOf(work.getRenWuH());
        uploadFlag = work.getUploadFlag();
        notUploadNumber = work.getNotUploadNumber();

        tvWorkType.setText(type);
        tvAddTime.setText(time);
        tvTaskId.setText(renwuH);

        // Status mapping: "0" gives red 未上报 and "1" gives gray 暂存. "2" gives green 上报中 while
        // notUploadNumber is above 0, and white 已上报 once it is 0 or below. The flag must be
        // non-null, and any other value leaves the status view as the recycled row had it.
        if (uploadFlag.equals("0")) {
            tvTaskType.setText("未上报");
            tvTaskType.setBackgroundColor(Color.RED);
            tvTaskType.setTextColor(Color.WHITE);
        } else if (uploadFlag.equals("1")) {
            tvTaskType.setText("暂存");
            tvTaskType.setBackgroundColor(Color.GRAY);
            tvTaskType.setTextColor(Color.WHITE);
        } else if (uploadFlag.equals("2")) {

            if (notUploadNumber > 0) {
                tvTaskType.setText("上报中");
                tvTaskType.setTextColor(Color.BLACK);
                tvTaskType.setBackgroundColor(Color.GREEN);
            } else {
                tvTaskType.setText("已上报");
                tvTaskType.setTextColor(Color.BLACK);
                tvTaskType.setBackgroundColor(Color.WHITE);
            }
        }


        //将数据对象绑定到条目视图上
        convertView.setTag(work);

        return convertView;
    }

    /**
     * Returns a two-element list: the record's type, then its task number from getRenWuH; the
     * local named time holds that task number.
     */
    public List<String> sendStatus(int position) {
        List<String> status = new ArrayList<>();
        String type = mWorkList.get(position).getType();
        String time = mWorkList.get(position).getRenWuH();
        status.add(type);
        status.add(time);
        return status;
    }

    /**
     * Reverses the shared list in place and redraws; the selected index is not moved, so it then
     * points at whichever record now sits at that position.
     */
    public void reverse() {
        if (mWorkList != null) {
            Collections.reverse(mWorkList);
            notifyDataSetChanged();
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Replaces only the list reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setList(List<WorkInfo> mWorkList) {
        this.mWorkList = mWorkList;
    }

    /**
     * Record with public fields and accessors; the adapter reads type, time, renWuH, uploadFlag
     * and notUploadNumber, and does not read eventId, wenTiFL or uploadText.
     */
    public static class WorkInfo {

        //事件编码ID
        public String eventId;
        //工作类型类型
        public String type;
        //上报时间及文件名
        public String time;
        //问题分类
        public String wenTiFL;
        //任务号
        public String renWuH;
        //确认是否上传
        public String uploadFlag;

        public UploadText uploadText;
        /**
         * Used only when uploadFlag is "2": above 0 shows 上报中, and 0 or below shows 已上报.
         */
        public int notUploadNumber;

        public WorkInfo() {
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getWenTiFL() {
            return wenTiFL;
        }

        public void setWenTiFL(String wenTiFL) {
            this.wenTiFL = wenTiFL;
        }

        public String getRenWuH() {
            return renWuH;
        }

        public void setRenWuH(String renWuH) {
            this.renWuH = renWuH;
        }

        public String getUploadFlag() {
            return uploadFlag;
        }

        public void setUploadFlag(String uploadFlag) {
            this.uploadFlag = uploadFlag;
        }

        public UploadText getUploadText() {
            return uploadText;
        }

        public void setUploadText(UploadText uploadText) {
            this.uploadText = uploadText;
        }

        public int getNotUploadNumber() {
            return notUploadNumber;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setNotUploadNumber(int notUploadNumber) {
            this.notUploadNumber = notUploadNumber;
        }
    }
}
