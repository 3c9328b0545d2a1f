/*
 * Generic RecyclerView adapter over a list whose rows subclasses fill in through bind.
 * onBindViewHolder first attaches click and long-click listeners to the row's root view, then
 * passes the holder, position and list element to bind. The listeners read the holder's adapter
 * position at click time and forward it to whichever callbacks are set. setNewData swaps the list
 * reference as a whole, and the inflate and Glide helpers give subclasses a shorter way to build
 * rows and load images.
 */
package com.dallemex.citymanager.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public List<T> mData;
    OnChildClick mOnChildClick;
    public OnItemClickListener mOnItemClickListener;
    public OnLongClick mOnLongClick;

    public abstract void bind(VH holder, int position, T data);

    public BaseAdapter(List<T> data) {
        this.mData = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return mData == null ? 0 : mData.size();
    }

    public OnChildClick getOnChildClick() {
        return mOnChildClick;
    }

    /**
     * 设置点击事件
     *
     * @param onItemClick
     */
    public void setOnChildClick(OnChildClick onItemClick) {
        this.mOnChildClick = onItemClick;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row. Later edits to
     * the passed list appear only after another notify call.
     */
    public void setNewData(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public T getData(int position) {
        return mData.get(position);
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.mOnItemClickListener = onItemClick;
    }

    public void setOnLongClick(OnLongClick onLongClick) {
        this.mOnLongClick = onLongClick;
    }

    // attachToRoot 被忽略，始终不附加到 parent
    public View inflate(ViewGroup parent, int layoutId, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public View inflate(ViewGroup parent, int layoutId) {
        return inflate(parent, layoutId, false);
    }

    public void setDefaultClick(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is read when the click happens, not the bind-time
                    // position, so the index stays right after inserts or removals. It can be
                    // NO_POSITION (-1) while the row is being removed.
                    mOnItemClickListener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnLongClick != null) {
                    mOnLongClick.onClick(v, holder.getAdapterPosition());
                    // Returning true consumes the long press so no normal click follows. With no
                    // callback set, returning false lets the event continue.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // Listeners are set again on every bind, and each one replaces the previous listener on
        // that itemView.
        setDefaultClick(holder);
        bind(holder, position, mData.get(position));
    }

    public interface OnChildClick {
        void onClick(View v, int position);
    }

    public interface OnLongClick {
        void onClick(View v, int position);
    }

    public void setImage(ImageView imageView, String url){
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public void setImage(ImageView imageView, int res){
        Glide.with(imageView.getContext()).load(res).into(imageView);
    }

}
