package com.dallemex.citymanager.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块列表适配器: 从三个等长的数组资源(id, 名称, 图标)生成条目, 条目id即模块的动作码(getItemId)
 */
public class MianOrInfoViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Integer> mIds = new ArrayList<>();
    private List<String> mNames = new ArrayList<>();
    private List<Integer> mIcons = new ArrayList<>();

    /**
     * @param hiddenId 不显示的条目id(尚未开放的模块)
     */
    public MianOrInfoViewAdapter(Context context, LayoutInflater inflater, int idsRes, int namesRes, int iconsRes, int hiddenId) {
        this.mInflater = inflater;
        Resources res = context.getResources();
        int[] ids = res.getIntArray(idsRes);
        String[] names = res.getStringArray(namesRes);
        TypedArray icons = res.obtainTypedArray(iconsRes);
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == hiddenId) {
                continue;
            }
            mIds.add(ids[i]);
            mNames.add(names[i]);
            mIcons.add(icons.getResourceId(i, 0));
        }
        icons.recycle();
    }

    @Override
    public int getCount() {
        return mIds.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 平台的单行布局, 根是TextView; 图标画在文字左侧
        TextView textView = (TextView) (convertView == null
                ? mInflater.inflate(android.R.layout.simple_list_item_1, parent, false) : convertView);
        textView.setText(mNames.get(position));
        textView.setCompoundDrawablesWithIntrinsicBounds(mIcons.get(position), 0, 0, 0);
        textView.setCompoundDrawablePadding(textView.getPaddingLeft());
        return textView;
    }
}
