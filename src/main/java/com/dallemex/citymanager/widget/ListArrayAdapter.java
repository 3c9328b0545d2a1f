package com.dallemex.citymanager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallemex.citymanager.R;
import com.dallemex.datautils.entity.Values;

import java.util.List;

/**
 * 字典项(Values)的下拉框适配器: 显示 name, 调用方按位置取 value
 */
public class ListArrayAdapter extends BaseAdapter {

    private List<Values> mList;
    private Context mContext;

    public ListArrayAdapter(List<Values> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 下拉列表也用同一布局(BaseAdapter.getDropDownView 调用 getView), 布局的根是TextView
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView == null
                ? LayoutInflater.from(mContext).inflate(R.layout.simple_spinner_item, parent, false) : convertView);
        textView.setText(mList.get(position).getName());
        return textView;
    }
}
