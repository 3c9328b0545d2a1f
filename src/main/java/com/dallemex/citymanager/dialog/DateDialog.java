/*
 * Shows a date picker in a title-less dialog capped at the current date and, on OK, passes the
 * last picked year, month and day to a registered DateChoose callback. The constructor seeds the
 * three date fields, onCreate feeds them to the picker, whose change listener keeps them current,
 * and onOk reads them after dismissing.
 */
package com.dallemex.citymanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.dallemex.citymanager.R;

import java.util.Calendar;

public class DateDialog extends Dialog {

    private DatePicker mDatePicker;
    private int mYear;
    private int mMonth;
    private int mDay;
    private DateChoose mDateChoose;


    /**
     * monthOfYear is passed straight to DatePicker.init, so it uses the picker's zero-based
     * months, where 0 is January.
     */
    public DateDialog(Context context, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.mYear = year;
        this.mMonth = monthOfYear;
        this.mDay = dayOfMonth;
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置无标题
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置布局
        setContentView(R.layout.date_dialog);
        // 查询控件
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;

            }
        });

        Calendar lastData = Calendar.getInstance();
        long timeInMillis0 = lastData.getTimeInMillis();



        // Caps selection at the moment the dialog is built, so future dates cannot be picked.
        mDatePicker.setMaxDate(timeInMillis0);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        Button btnOk = (Button) findViewById(R.id.btn_ok);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_ok) {
                    onOk(v);
                } else if (id == R.id.btn_cancel) {
                    onCancel(v);
                }

            }
        };

        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
    }


    /**
     * Returns this so it can be chained after the constructor; without a callback, OK only closes
     * the dialog.
     */
    public DateDialog setDateChoose(DateChoose dateChoose) {
        this.mDateChoose = dateChoose;
        return this;
    }


    private void onOk(View view) {
        dismiss();
        if (mDateChoose != null) {

            mDateChoose.onOk(mYear,
                    mMonth, mDay);
        }
    }


    /**
     * Cancel, like a touch outside the dialog, closes it without notifying the callback.
     */
    private void onCancel(View view) {
        dismiss();
    }


    public interface DateChoose {

        public void onOk(int year, int month, int day);
    }


}
