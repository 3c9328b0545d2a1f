package com.dallemex.citymanager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallemex.citymanager.dialog.IViewBuilder;

import java.util.List;

/**
 * 简单的列表适配器: 每行的View交给 IViewBuilder 构建
 */
public class SimpleArrayAdapter<T> extends BaseAdapter {

    private Context mContext;
    private IViewBuilder mViewBuilder;
    private List<T> mData;
    private LayoutInflater mInflater;

    public SimpleArrayAdapter(Context context, IViewBuilder viewBuilder, List<T> data) {
        this.mContext = context;
        this.mViewBuilder = viewBuilder;
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mViewBuilder.build(mContext, mInflater, convertView, parent, getItem(position), position);
    }
}
