/*
 * Binds task records into rows of a RecyclerView list, showing id, type name, address, a
 * description field, a status label, the deadline and who holds the task. For each row, bind
 * compares the task's end time with the time from MainApplication to choose a red or green light.
 * It resolves the type name through the application's type-config helper, and it maps status codes
 * and lock-user values to fixed labels. The adapter reads the clock, the helper and the user
 * identity from the MainApplication it is given.
 */
package com.dallemex.citymanager.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.entity.GetTaskResult;

import java.util.Date;
import java.util.List;

public class TaskAdapter extends BaseAdapter<TaskAdapter.TaskViewHolder,GetTaskResult>{
    /**
     * Shared application object, used for the current time, the type lookup, the keeper serial
     * number and the user name.
     */
    private MainApplication mainApplication;

    public TaskAdapter(List<GetTaskResult> dataSet, MainApplication mainApplication) {
        super(dataSet);
        this.mainApplication = mainApplication;
    }

    /**
     * Fills one row in a fixed order: read marker, id, time light, type, raw end time, address,
     * description, then status. If the status is present, it goes on to the formatted end time and
     * the handler label.
     */
    @Override
    public void bind(final TaskViewHolder holder, int position, final GetTaskResult result) {
        // 处理阅读状态
        if (result.getTaskRead() == null || result.getTaskRead()) {
            // A null read flag counts as read, so the unread marker is shown only when the flag is
            // explicitly false.
            holder.taskRead.setVisibility(View.GONE);
        } else {
            holder.taskRead.setVisibility(View.VISIBLE);
        }
        holder.taskId.setText(result.getTaskId());
        String feedbackWay = result.getFeedbackWay();
        // An end time that fails to parse becomes 0, so any positive application time makes that
        // row show the red light.
        Long mEndTime = dateToLong(result.getmEndTime());
        if (mainApplication.getTime() > mEndTime) {
            //红灯
            setImage(holder.taskTimeState, R.drawable.ic_light_red);
        } else {
            //绿灯
            setImage(holder.taskTimeState, R.drawable.ic_light_green);
        }
        // The lookup uses both the info type and the SC code, and a missing match falls back to a
        // fixed label.
        String typeName = mainApplication.getTypeConfigHelper().selectSingleSNameById(result.getmInfoType(), result.getmSCCODE());
        if (typeName == null) {
            typeName = "未知";
        }
        // This raw end-time string is replaced by the formatted time later in bind, unless the
        // empty-status return cuts the method short.
        holder.taskTime.setText(result.getmEndTime());
        holder.taskType.setText(typeName);
        // The description is an @-separated record whose sixth part is shown; for example
        // "a@b@c@d@e@text" gives "text", and anything with fewer than six parts shows empty text.
        String[] arr = result.getmTaskDescription().split("@");
        holder.taskAddress.setText(result.getmAddress());
        if (arr.length < 6) {
            holder.taskDes.setText("");
        } else {
            holder.taskDes.setText(arr[5]);
        }
        String solveStatues = result.getSolveStatues();
        if (TextUtils.isEmpty(solveStatues)) {
            holder.taskState.setText("案件损坏长按删除");
            // Returning here skips the formatted time and the handler label for a record that has
            // no status.
            return;
        } else {
            // The checks are independent ifs over exact strings, so a code not listed here leaves
            // the status text as it was.
            if (solveStatues.equals("-6")) {
                holder.taskState.setText("申请上交中");
            }
            if (solveStatues.equals("-5")) {
                holder.taskState.setText("申请上推中");
            }
            if (solveStatues.equals("-4")) {
                holder.taskState.setText("处置中(不允许退单)");
            }
            if (solveStatues.equals("-2")) {
                holder.taskState.setText("处置上报中");
            }
            if (solveStatues.equals("-1")) {
                holder.taskState.setText("接单中");
            }
            if (solveStatues.equals("0")) {
                holder.taskState.setText("待接单");
            }
            if (solveStatues.equals("1")) {
                holder.taskState.setText("待处理");
            }
            if (solveStatues.equals("2")) {
                holder.taskState.setText("已处理");
            }
            if (solveStatues.equals("3")) {
                // For status 3, a three-character feedback way picks the first label and any other
                // length picks the second.
                if (feedbackWay.length() == 3) {
                    holder.taskState.setText("已上推");
                } else {
                    holder.taskState.setText("已退单");
                }
            }
            if (solveStatues.equals("4")) {
                holder.taskState.setText("申请缓办");
            }
            if (solveStatues.equals("5")) {
                holder.taskState.setText("已缓办");
            }
            if (solveStatues.equals("6")) {
                holder.taskState.setText("申请延期中");
            }
            if (solveStatues.equals("7")) {
                holder.taskState.setText("已延期");
            }
            if (solveStatues.equals("8")) {
                holder.taskState.setText("缓办批准中间态");
            }
            if (solveStatues.equals("9")) {
                holder.taskState.setText("延期批准中间态");
            }
            if (solveStatues.equals("10")) {
                holder.taskState.setText("申请退单中");
            }
            if (solveStatues.equals("11")) {
                holder.taskState.setText("退单批准中间态");
            }
            if (solveStatues.equals("12")) {
                holder.taskState.setText("网格上推中");
            }
            if (solveStatues.equals("13")) {
                holder.taskState.setText("已上交");
            }
        }
        holder.taskTime.setText(TextUtil.format(mEndTime, "yyyy-MM-dd HH:mm"));
        String lockuser = result.getLockUser();
        // Task state "-1" or "6" decides the label before the lock user is looked at; only after
        // that does the lock user pick platform, waiting, the current user by keeper serial, or
        // someone else.
        String taskstatus = result.getTaskState();
        //根据任务状态显示接单中
        if (taskstatus.equals("-1")) {
            holder.taskHandler.setText("接单中");
        } else if (taskstatus.equals("6")) {
            holder.taskHandler.setText("接单中");
        //根据锁定人员显示处理人
        } else if (lockuser.equals("99")) {
            holder.taskHandler.setText("平台接单");
        } else if (lockuser.equals("0")) {
            holder.taskHandler.setText("等待接单");
        } else if (lockuser.equals(mainApplication.getKeeperSn())) {
            holder.taskHandler.setText(mainApplication.getUserName());
        } else {
            holder.taskHandler.setText("其他人员");
        }
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflate(parent, R.layout.item_pda_task);
        return new TaskViewHolder(v);
    }

    /**
     * Holds the row's views, found once per inflated item so that bind can reuse them.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView taskTimeState;
        ImageView taskRead;
        TextView taskId;
        TextView taskType;
        TextView taskAddress;
        TextView taskDes;
        TextView taskState;
        TextView taskTime;
        TextView taskHandler;

        public TaskViewHolder(View itemView) {
            super(itemView);
            taskTimeState = (ImageView) itemView.findViewById(R.id.task_time_state);
            taskRead = (ImageView) itemView.findViewById(R.id.task_read_state);
            taskId = (TextView) itemView.findViewById(R.id.task_id);
            taskType = (TextView) itemView.findViewById(R.id.task_type);
            taskAddress = (TextView) itemView.findViewById(R.id.task_address);
            taskDes = (TextView) itemView.findViewById(R.id.task_des);
            taskState = (TextView) itemView.findViewById(R.id.task_state);
            taskTime = (TextView) itemView.findViewById(R.id.task_time);
            taskHandler = (TextView) itemView.findViewById(R.id.task_handler);
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds and returns 0 when TextUtil
     * gives no date.
     */
    private long dateToLong(String time) {
        Date date = TextUtil.format(time, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }
}
