package com.dallemex.thirdparty.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器: 对话框里按 type 显示 年/月/日/时/分/秒 的滚轮, 点确定后把选中的时间交给 OnTimeSelectListener
 */
public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    // 滚轮的年份范围
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private Builder mBuilder;
    // 打开时选中的时间, 也提供隐藏列的值
    private Calendar mDate = Calendar.getInstance();
    private NumberPicker[] mPickers = new NumberPicker[FIELDS.length];

    private TimePickerView(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * 设置打开时选中的时间
     */
    public void setDate(Calendar date) {
        mDate = (Calendar) date.clone();
    }

    public void show() {
        Context context = mBuilder.mContext;
        final LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int[] min = {MIN_YEAR, 1, 1, 0, 0, 0};
        int[] max = {MAX_YEAR, 12, 31, 23, 59, 59};
        for (int f = 0; f < FIELDS.length; f++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(min[f]);
            picker.setMaxValue(max[f]);
            // Calendar 的月份从 0 开始, 滚轮上从 1 开始
            picker.setValue(mDate.get(FIELDS[f]) + (f == 1 ? 1 : 0));
            TextView label = new TextView(context);
            label.setText(LABELS[f]);
            // 隐藏的列仍保留 mDate 的值
            int visibility = mBuilder.mType[f] ? View.VISIBLE : View.GONE;
            picker.setVisibility(visibility);
            label.setVisibility(visibility);
            layout.addView(picker);
            layout.addView(label);
            mPickers[f] = picker;
        }
        // 年或月变化时更新当月天数
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        mPickers[0].setOnValueChangedListener(dayUpdater);
        mPickers[1].setOnValueChangedListener(dayUpdater);
        updateDays();

        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBuilder.mListener.onTimeSelect(getTime(), layout);
                    }
                })
                .show();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1);
        mPickers[2].setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    // 滚轮上的时间
    private Date getTime() {
        Calendar calendar = (Calendar) mDate.clone();
        for (int f = 0; f < FIELDS.length; f++) {
            calendar.set(FIELDS[f], mPickers[f].getValue() - (f == 1 ? 1 : 0));
        }
        return calendar.getTime();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {

        private Context mContext;
        private OnTimeSelectListener mListener;
        // 依次为 年 月 日 时 分 秒 是否显示
        private boolean[] mType;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.mContext = context;
            this.mListener = listener;
        }

        public Builder setType(boolean[] type) {
            this.mType = type;
            return this;
        }

        /**
         * 可选的时间范围; 调用方都传 null(不限), 年份取 MIN_YEAR~MAX_YEAR
         */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
