package com.dallemex.citymanager.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallemex.baseui.WorkModule;

/**
 * 模块列表适配器: 条目由三个等长的数组资源(id, 名称, 图标)经 WorkModule.create 生成, 条目id即模块的动作码(getItemId)
 */
public class MianOrInfoViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private SparseArray<WorkModule> mModules;

    /**
     * @param hiddenId 不显示的条目id(尚未开放的模块)
     */
    public MianOrInfoViewAdapter(Context context, LayoutInflater inflater, int idsRes, int namesRes, int iconsRes, int hiddenId) {
        this.mInflater = inflater;
        this.mModules = WorkModule.create(context, idsRes, namesRes, iconsRes);
        mModules.remove(hiddenId);
    }

    @Override
    public int getCount() {
        return mModules.size();
    }

    @Override
    public Object getItem(int position) {
        return mModules.valueAt(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return mModules.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 平台的单行布局, 根是TextView; 图标画在文字左侧
        TextView textView = (TextView) (convertView == null
                ? mInflater.inflate(android.R.layout.simple_list_item_1, parent, false) : convertView);
        textView.setText(mModules.valueAt(position).getName());
        textView.setCompoundDrawablesWithIntrinsicBounds(mModules.valueAt(position).getIcon(), 0, 0, 0);
        textView.setCompoundDrawablePadding(textView.getPaddingLeft());
        return textView;
    }
}
