/*
 * View-holder helper for ListView-style adapters that caches the child views of one inflated item.
 * getHolder either builds a new holder or recovers one from a recycled view's tag. Building a
 * holder inflates the layout and stores the holder as that view's tag. Callers then reach children
 * through getView, which calls findViewById once per id and serves repeat lookups from a
 * SparseArray. The setters return the holder so calls can be chained.
 */
package com.dallemex.citymanager.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder {
    private final SparseArray<View> mViews;// 子View缓存
    private int mPosition;
    private View mConvertView;// item 的view

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);// attachToRoot: false
        mConvertView.setTag(this);// 在加载的view上设置一个tag
    }

    /**
     * convertView must come from this class, since its tag is cast back to BaseViewHolder. The
     * position argument is stored only when a new holder is created.
     */
    public static BaseViewHolder getHolder(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        BaseViewHolder holder;
        if (convertView == null) {// 复用问题
            holder = new BaseViewHolder(context, parent, layoutId, position);// 创建调用私有的构造方法 ，传入Adapter中item的view
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        return holder;// 返回ViewHolder
    }

    public <T extends View> T getView(int viewId) {// T 基于View的泛型方法
        View view = mViews.get(viewId);// 验证集合（SparseArray）中是否有这个资源
        if (view == null) {// 集合中没有这个资源
            view = mConvertView.findViewById(viewId);// 从item的view中取该ID的对象， 即 itemView.findViewById(viewId)
            mViews.put(viewId, view);// 加入缓存
        }
        // Unchecked cast: the caller's target type decides T, so asking for the wrong widget type
        // fails with a ClassCastException at the assignment.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    // 以下是常用的事件
    public BaseViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }
}
