package com.dallemex.baseui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.widget.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页模块：style为1时按列表显示，否则按宫格显示；有待办数时显示红色角标。
 * 点击时回传的是模块id，不是行号。
 */
public class StyleChangeAdapter extends RecyclerView.Adapter<StyleChangeAdapter.ViewHolder> {
    private final SparseArray<WorkModule> mModules;
    private final List<Integer> mIds = new ArrayList<>();
    private final TaskCountHelper mTaskCountHelper;
    private int mStyle;
    private OnItemClickListener mOnItemClickListener;

    /**
     * permission为登录返回的权限串（逗号分隔的模块id），只显示其中的模块；为空时全部显示
     */
    public StyleChangeAdapter(SparseArray<WorkModule> modules, TaskCountHelper taskCountHelper, String permission) {
        mModules = modules;
        mTaskCountHelper = taskCountHelper;
        List<String> permitted = Arrays.asList(permission == null ? new String[0] : permission.split(","));
        for (int i = 0; modules != null && i < modules.size(); i++) {
            if (permitted.isEmpty() || permitted.get(0).isEmpty() || permitted.contains(String.valueOf(modules.keyAt(i)))) {
                mIds.add(modules.keyAt(i));
            }
        }
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public void setOnItemClick(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return mStyle == 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mIds.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        boolean isList = viewType == 1;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(isList ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.setGravity(isList ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(context);
        int size = (int) (48 * density);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));

        TextView name = new TextView(context);
        name.setPadding(padding, padding / 2, padding, padding / 2);
        layout.addView(name, isList ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setPadding(padding / 2, 0, padding / 2, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(padding);
        badge.setBackground(background);
        layout.addView(badge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(layout, icon, name, badge);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int id = mIds.get(position);
        WorkModule module = mModules.get(id);
        holder.mIcon.setImageResource(module.getIcon());
        holder.mName.setText(module.getName());
        int count = mTaskCountHelper.getCountWithId(id);
        holder.mBadge.setText(String.valueOf(count));
        holder.mBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, id);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mName;
        final TextView mBadge;

        ViewHolder(View itemView, ImageView icon, TextView name, TextView badge) {
            super(itemView);
            mIcon = icon;
            mName = name;
            mBadge = badge;
        }
    }
}
