package com.dallemex.citymanager.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用于构建ListView的Item
 *
 */
public interface IViewBuilder {


    /**
     * 构建view
     *
     * @param context
     * @param layoutInflater
     * @param convertView
     * @param parent
     * @param object
     * @param position
     * @return
     */
    public View build(Context context, LayoutInflater layoutInflater, View convertView,
                      ViewGroup parent, Object object, int position);
}
