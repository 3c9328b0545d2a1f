package com.dallemex.baseui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseArray;

/**
 * 首页的一个工作模块：名称和图标
 */
public class WorkModule {
    private final String mName;
    private final int mIcon;

    private WorkModule(String name, int icon) {
        mName = name;
        mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * 由三个等长数组生成模块，以模块id为键：ids为integer-array，names为string-array，
     * icons为drawable引用的array
     */
    public static SparseArray<WorkModule> create(Context context, int idsRes, int namesRes, int iconsRes) {
        Resources resources = context.getResources();
        int[] ids = resources.getIntArray(idsRes);
        String[] names = resources.getStringArray(namesRes);
        TypedArray icons = resources.obtainTypedArray(iconsRes);
        SparseArray<WorkModule> modules = new SparseArray<>();
        for (int i = 0; i < ids.length; i++) {
            modules.put(ids[i], new WorkModule(names[i], icons.getResourceId(i, 0)));
        }
        icons.recycle();
        return modules;
    }
}
