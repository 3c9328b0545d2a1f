package com.dallemex.citymanager.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.entity.LookGrid;
import com.dallemex.datautils.entity.HistoryResult;

import java.util.List;

/**
 * 网格签到列表: 每行是一对开始/结束记录, 显示两者的上报时间
 */
public class LookGridAdapter extends BaseAdapter<LookGridAdapter.LookViewHolder, LookGrid> {

    public LookGridAdapter(List<LookGrid> data) {
        super(data);
    }

    @Override
    public void bind(LookViewHolder holder, int position, LookGrid data) {
        HistoryResult start = data.getStartHistory();
        HistoryResult end = data.getEndHistory();
        holder.mStart.setText("开始: " + (start == null ? "" : start.getmUploadTime()));
        // 没有结束记录的一对表示尚未结束
        holder.mEnd.setText(end == null ? "未结束" : "结束: " + end.getmUploadTime());
    }

    @Override
    public LookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 平台的两行布局, 文字为 android.R.id.text1 和 text2
        return new LookViewHolder(inflate(parent, android.R.layout.simple_list_item_2));
    }

    public static class LookViewHolder extends RecyclerView.ViewHolder {

        TextView mStart, mEnd;

        public LookViewHolder(View itemView) {
            super(itemView);
            mStart = itemView.findViewById(android.R.id.text1);
            mEnd = itemView.findViewById(android.R.id.text2);
        }
    }
}
