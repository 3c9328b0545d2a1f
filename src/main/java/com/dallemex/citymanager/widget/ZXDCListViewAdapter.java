/*
 * Backs a ListView of task records whose description holds JSON with content, starttime and
 * endtime fields. getView parses that JSON for each row, shows the start time, title and task id,
 * and sets a warning light from how much of the start-to-end window has passed by the
 * application's time. The row at the stored index is drawn as selected. Tapping a row shows a
 * toast with the time left, computed by calTimeLeft, or says that the task is overdue or has no
 * deadline.
 */
package com.dallemex.citymanager.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.entity.GetTaskResult;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZXDCListViewAdapter extends android.widget.BaseAdapter {

    private List<GetTaskResult> list;
    private Context context;
    private MainApplication mainApplication;
    /**
     * Position of the highlighted row; setIndex changes it without refreshing the list.
     */
    private int index = 0;

    public ZXDCListViewAdapter(List<GetTaskResult> list, Context context, MainApplication mainApplication) {
        this.list = list;
        this.context = context;
        this.mainApplication = mainApplication;
    }

    /**
     * Reverses the list in place and redraws it; an empty list is left alone.
     */
    public void reverseList() {
        if (list.size() <= 0)
            return;
        Collections.reverse(list);
        notifyDataSetChanged();
    }

    /**
     * Only swaps the reference; the list is not redrawn until a change is signalled.
     */
    public void setList(List<GetTaskResult> list) {
        this.list = list;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GetTaskResult bean = list.get(position);
        // A three-character SC code gets a leading zero, and the change is written back onto the
        // record, so the list's data is altered while it is drawn.
        String ss = bean.getmSCCODE();
        if (ss.length() == 3) {
            ss = "0" + ss;
            bean.setmSCCODE(ss);
        }
        Hordle h;
        // Recycled rows carry their Hordle in the view tag, so lookups run only on first
        // inflation.
        if (convertView == null) {
            h = new Hordle();
            convertView = View.inflate(context, R.layout.list_zxdc, null);
            h.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_problem_photo_zxdc);
            h.ll = (LinearLayout) convertView.findViewById(R.id.ll_list_zxdc);
            h.tvTime = (TextView) convertView.findViewById(R.id.list_zxdc_time);
            h.tvNumber = (TextView) convertView.findViewById(R.id.list_zxdc_renwuhao);
            h.tvTitle = (TextView) convertView.findViewById(R.id.list_zxdc_title);
            convertView.setTag(h);
        } else {
            h = (Hordle) convertView.getTag();
        }
        // Both branches set the flag, because a recycled row may still carry the selection from
        // another position.
        if (index == position) {
            h.tvTime.setSelected(true);
            h.tvTitle.setSelected(true);
            h.tvNumber.setSelected(true);
        } else {
            h.tvTime.setSelected(false);
            h.tvTitle.setSelected(false);
            h.tvNumber.setSelected(false);
        }
        String content = null;
        String startTime = null;
        String endtime = null;
        // getString throws on a missing key, so the fields after the failing one stay null;
        // content then falls back to a default label.
        try {
            JSONObject jo = new JSONObject(bean.getmTaskDescription());
            content = jo.getString("content");
            startTime = jo.getString("starttime");
            endtime = jo.getString("endtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (content == null) {
            content = "未知";
        }
        // The first five characters are dropped, which for the "yyyy-MM-dd HH:mm:ss" form removes
        // the "yyyy-" prefix.
        h.tvTime.setText(startTime == null ? "" : startTime.substring(5, startTime.length()));
        final Long endTime = dateToLong(endtime);
        Long start = dateToLong(startTime);
        Long now = mainApplication.getTime();
        // 时限过去65%之前不显示提示灯，超时为红灯，否则为黄灯
        if (now < 0.65 * endTime + 0.35 * start) {
            h.ivPhoto.setBackgroundResource(R.drawable.ic_yellow_light);
            h.ivPhoto.setVisibility(View.INVISIBLE);
        } else {
            if (now > endTime) {
                h.ivPhoto.setVisibility(View.VISIBLE);
                h.ivPhoto.setBackgroundResource(R.drawable.ic_light_red);
            } else {
                h.ivPhoto.setVisibility(View.VISIBLE);
                h.ivPhoto.setBackgroundResource(R.drawable.ic_yellow_light);
            }
        }
        h.tvTitle.setText(content);
        h.tvNumber.setText(bean.getTaskId());
        final String finalEndtime = endtime;
        h.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end time of 0 means the endtime field was missing or could not be parsed.
                if (endTime == 0) {
                    Toast.makeText(context, "本条数据没有截止时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                String time = calTimeLeft(endTime);
                if (time == null) {
                    Toast.makeText(context, "本条数据已超期，截止时间是:" + finalEndtime, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(context, "还有" + time + "超期", Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    class Hordle {
        private ImageView ivPhoto;
        private LinearLayout ll;
        private TextView tvTime;
        private TextView tvNumber;
        private TextView tvTitle;
    }

    /**
     * Returns null once the deadline has passed, otherwise the remaining time with seconds
     * dropped; 90061000 ms left gives days 1, hours 1, minutes 1, formatted as "01天01小时01分钟", and
     * under an hour only minutes are shown.
     */
    public String calTimeLeft(long time) {
        Long now = mainApplication.getTime();
        Long time1 = time - now;
        if (time1 < 0) {
            return null;
        }
        long minutes = time1 / (1000 * 60) % 60;
        long hours = time1 / (1000 * 60 * 60) % 24;
        long days = time1 / (1000 * 60 * 60 * 24);
        if (time1 < 1000 * 60 * 60) {
            return String.format("%02d分钟", minutes);
        } else {
            if (time1 < 1000 * 60 * 60 * 24) {
                return String.format("%02d小时%02d分钟", hours, minutes);
            } else {
                return String.format("%02d天%02d小时%02d分钟", days, hours, minutes);
            }
        }
    }

    /**
     * Same parsing as the time light uses; a null date maps to 0.
     */
    public long dateToLong(String time) {
        Date date = TextUtil.format(time, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }
}
