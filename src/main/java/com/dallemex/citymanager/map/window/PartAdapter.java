/*
 * RecyclerView adapter over PartData that shows each feature's "标识码" attribute and tracks one
 * activated row by index. setNewData activates the first item and reports it. A tap moves
 * activation to the tapped row and reports it too, and getSelect returns the item currently
 * activated.
 */
package com.dallemex.citymanager.map.window;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.widget.BaseAdapter;
import com.dallemex.citymanager.widget.OnItemClickListener;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.map.PartData;

import java.util.List;

//部件list提示框适配器
public class PartAdapter extends BaseAdapter<PartAdapter.VH, PartData> implements OnItemClickListener {
    /**
     * Index of the activated row in mData; -1 means none.
     */
    private int activatedPos = -1;
    public OnSelectListener mOnSelectListener;

    public PartAdapter(List<PartData> partDataList) {
        super(partDataList);
        // Registers itself, so taps on rows arrive at onClick below.
        setOnItemClick(this);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_part_view, viewGroup, false);
        return new VH(view);
    }

    @Override
    public void bind(VH vh, int i, PartData data) {
        String ps = (String) data.getFeature().getAttributeValue("标识码");
        vh.mTextView.setText(ps);
        // The activated flag drives the row's activated visual state.
        vh.mTextView.setActivated(data.isActivated());
    }

    public PartData getSelect() {
        // Returns null when there is no data or no row is activated.
        if (mData == null || mData.size() == 0 || activatedPos < 0) {
            return null;
        } else {
            return mData.get(activatedPos);
        }
    }

    @Override
    public void setNewData(List<PartData> data) {
        if (data == null || data.size() < 1) {
            activatedPos = -1;
        } else {
            activatedPos = 0;
            PartData partData = data.get(0);
            partData.setActivated(true);
            // The listener hears about the first item before the new list is handed to the base
            // class.
            poll(partData);
        }
        super.setNewData(data);
    }

    public static class VH extends RecyclerView.ViewHolder {
        TextView mTextView;

        public VH(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.part_sn);
        }
    }

    private void poll(PartData partData) {
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelect(partData);
        }
    }

    @Override
    public void onClick(View itemView, int position) {
        // Tapping the already-activated row does nothing, so a row can't be deselected by tapping
        // it again.
        if (position == activatedPos) {
            return;
        }
        // Example: with row 0 activated, tapping row 2 turns row 0 off and row 2 on, sets
        // activatedPos to 2, rebinds both rows and reports row 2.
        if (activatedPos >= 0) {
            PartData activated = mData.get(activatedPos);
            activated.setActivated(!activated.isActivated());
            notifyItemChanged(activatedPos);
        }
        PartData current = mData.get(position);
        current.setActivated(!current.isActivated());
        activatedPos = position;
        notifyItemChanged(position);
        poll(current);
    }
    //定义OnSelectListener接口
    public interface OnSelectListener {
        void onSelect(PartData partData);
    }

}
