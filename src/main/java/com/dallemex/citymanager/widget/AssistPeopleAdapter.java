/*
 * Shows a RecyclerView list of Values rows, each a name beside a checkbox that mirrors the item's
 * check flag. Row counting and click wiring come from BaseAdapter, so this class only inflates the
 * row and fills it.
 */
package com.dallemex.citymanager.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.datautils.entity.Values;

import java.util.List;

public class AssistPeopleAdapter extends BaseAdapter<AssistPeopleAdapter.AssistViewHolder , Values> {

    public AssistPeopleAdapter(List<Values> data) {
        super(data);
    }

    @Override
    public AssistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AssistViewHolder(inflate(parent , R.layout.item_check));
    }

    @Override
    public void bind(AssistViewHolder holder, int position, Values item) {
        holder.name.setText(item.getName());
        // The checkbox is set on every bind because a recycled holder still shows the previous
        // row's state. Nothing here writes a user's tick back into the item.
        holder.checkBox.setChecked(item.isCheck());
    }

    public class AssistViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView name;

        public AssistViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.check);
        }
    }
}
