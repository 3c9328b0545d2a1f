/*
 * Feeds a RecyclerView with UploadText rows followed by one footer row holding a loading spinner.
 * Each item row shows a type name built by UploadTextType from four codes, the task time with
 * everything up to its first hyphen removed, the task id and a colored upload status. The row at
 * the selected index is highlighted. Item rows send clicks and long presses to this adapter, which
 * reads the row's position from a view tag set in onBindViewHolder and passes it to the registered
 * listeners. setList, setIndex and setHidenProgress do not redraw; reverse() does.
 */
package com.dallemex.citymanager.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.entity.UploadText;

import java.util.Collections;
import java.util.List;

public class RecyclerRefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private List<UploadText> list;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * When true the footer spinner is INVISIBLE; it starts true.
     */
    private boolean hidenProgress;
    //判断选中位置
    private int index;
    /**
     * Flipped by every reverse() call, even when the list is null, and settable directly through
     * setIsReverse; the adapter itself only reports it.
     */
    private boolean isReverse;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Inside this class this nested type shadows the package-level OnItemClickListener; both take
     * a view and an index, but they are distinct types, so callers must implement this one.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int index);
    }

    public boolean isHidenProgress() {
        return hidenProgress;
    }

    public void setHidenProgress(boolean hidenProgress) {
        this.hidenProgress = hidenProgress;
    }

    public RecyclerRefreshAdapter(List<UploadText> list) {
        this.list = list;
        hidenProgress = true;
        isReverse = false;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still yields one row; the list must be
        // non-null.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; with 3 items the count is 4 and position 3 is the
        // footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * 设置选中位置
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置list
     */
    public void setList(List<UploadText> list) {
        this.list = list;
    }

    /**
     * 获取list
     */
    public List<UploadText> getList() {
        return this.list;
    }

    public void reverse() {
        if (list != null) {
            Collections.reverse(list);
            notifyDataSetChanged();
        }
        isReverse = !isReverse;
    }

    /**
     * 是否反序
     */
    public boolean isReverse() {
        return this.isReverse;
    }

    public void setIsReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            // Positions below list.size() map straight to list entries, because the footer takes
            // only the final slot.
            UploadText workInfo = list.get(position);

            // Selection is set on every bind, because a recycled holder keeps the state of the row
            // it last showed.
            if (index == position) {
                itemViewHolder.tvType.setSelected(true);
                itemViewHolder.tvTaskId.setSelected(true);
                itemViewHolder.tvTime.setSelected(true);
                itemViewHolder.tvStatus.setSelected(true);
            } else {
                itemViewHolder.tvType.setSelected(false);
                itemViewHolder.tvTaskId.setSelected(false);
                itemViewHolder.tvTime.setSelected(false);
                itemViewHolder.tvStatus.setSelected(false);
            }

            int uploadFlag = workInfo.getUploadFalg();
            int notUploadNumber = workInfo.getNotUploadNumber();
            String time = workInfo.getmTaskTime();
            String type = UploadTextType.Type.getTypeName(workInfo.getmTaskType(), workInfo.getmInfoType(), workInfo.getmBCCODE(), workInfo.getmSCCODE());

            // Drops everything up to and including the first hyphen, so "ab-cd-ef" becomes
            // "cd-ef"; a time with no hyphen is shown whole, and the time must be non-null.
            int i = time.indexOf("-");
            if (i != -1) {
                time = time.substring(i + 1);
            }

            itemViewHolder.tvType.setText(type);
            itemViewHolder.tvTime.setText(time);
            itemViewHolder.tvTaskId.setText(workInfo.getTaskId());

            // Same mapping as the ListView rows: 0 gives red 未上报, 1 gives gray 暂存, and 2 gives
            // green 上报中 while notUploadNumber is above 0, otherwise white 已上报. Other values leave
            // the status view as the recycled holder had it.
            if (uploadFlag == 0) {
                itemViewHolder.tvStatus.setText("未上报");
                itemViewHolder.tvStatus.setBackgroundColor(Color.RED);
                itemViewHolder.tvStatus.setTextColor(Color.WHITE);
            } else if (uploadFlag == 1) {
                itemViewHolder.tvStatus.setText("暂存");
                itemViewHolder.tvStatus.setBackgroundColor(Color.GRAY);
                itemViewHolder.tvStatus.setTextColor(Color.WHITE);
            } else if (uploadFlag == 2) {
                if (notUploadNumber > 0) {
                    itemViewHolder.tvStatus.setText("上报中");
                    itemViewHolder.tvStatus.setTextColor(Color.BLACK);
                    itemViewHolder.tvStatus.setBackgroundColor(Color.GREEN);
                } else {
                    itemViewHolder.tvStatus.setText("已上报");
                    itemViewHolder.tvStatus.setTextColor(Color.BLACK);
                    itemViewHolder.tvStatus.setBackgroundColor(Color.WHITE);
                }
            }

            // The adapter is each row's click and long-click listener. The item goes under tag key
            // Integer.MAX_VALUE and the bound position under Integer.MIN_VALUE, which onClick and
            // onLongClick read back. Rebinding after notifyDataSetChanged refreshes these tags.
            itemViewHolder.view.setOnClickListener(this);
            itemViewHolder.view.setOnLongClickListener(this);
            itemViewHolder.view.setTag(Integer.MAX_VALUE, workInfo);
            itemViewHolder.view.setTag(Integer.MIN_VALUE, position);

        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            // INVISIBLE rather than GONE keeps the footer's height while the spinner is hidden.
            if (hidenProgress) {
                footerViewHolder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            // Inflating with a null parent drops the layout root's layout params, so full width
            // and wrap-content height are set here explicitly.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_refresh, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);

            holder = new ItemViewHolder(view);

        } else if (viewType == TYPE_FOOTER) {

            View footerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_refresh_foot, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);

            holder = new FooterViewHolder(footerView);
        }

        return holder;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The cast expects an Integer under key MIN_VALUE, which onBindViewHolder sets on
            // every item row it gives this listener.
            onItemClickListener.onItemClick(v, (int) v.getTag(Integer.MIN_VALUE));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(v, (int) v.getTag(Integer.MIN_VALUE));
        }
        // The press is consumed even with no listener set, and the listener's own boolean result
        // is ignored.
        return true;
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Holds the four text views plus the root view, which carries the click listeners and the two
     * tags.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvType, tvTaskId, tvTime, tvStatus;
        private View view;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tvType = (TextView) itemView.findViewById(R.id.tv_record_type);
            tvTaskId = (TextView) itemView.findViewById(R.id.tv_record_taskId);
            tvTime = (TextView) itemView.findViewById(R.id.tv_record_time);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_record_status);
            view = itemView;
        }
    }

    /**
     * Footer holder; only the spinner's visibility changes on each bind.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private ContentLoadingProgressBar progressBar;

        public FooterViewHolder(View footerView) {
            super(footerView);

            progressBar = (ContentLoadingProgressBar) footerView.findViewById(R.id.cp_recycler_refresh);
        }
    }
}
