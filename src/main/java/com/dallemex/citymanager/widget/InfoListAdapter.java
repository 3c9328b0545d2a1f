/*
 * RecyclerView adapter that shows each WriteItem as a two-line row, title over subhead, using the
 * platform's simple_list_item_2 layout.
 */
package com.dallemex.citymanager.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.entity.WriteItem;

import java.util.List;

public class InfoListAdapter extends BaseAdapter<InfoListAdapter.InfoViewHolder , WriteItem> {

    public InfoListAdapter(List<WriteItem> data) {
        super(data);
    }

    @Override
    public void bind(InfoViewHolder holder, int position, WriteItem data) {
        holder.mTitle.setText(data.title);
        holder.mSubhead.setText(data.subhead);
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform layout supplies the text1 and text2 ids that InfoViewHolder looks up.
        return new InfoViewHolder(inflate(parent , android.R.layout.simple_list_item_2));
    }

    /**
     * Static, since it needs nothing from the adapter instance.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle, mSubhead;

        public InfoViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(android.R.id.text1);
            mSubhead = itemView.findViewById(android.R.id.text2);
        }
    }
}
