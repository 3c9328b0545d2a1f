/*
 * Lets the user register a leave period on the current day. It shows today's date, uses the
 * current time as the default start, lets the user pick start and end times through two
 * time-picker dialogs, and shows the span between them. Both dialogs' listeners read and write the
 * shared start/end hour and minute fields, and each rejects a pick that would put the end at or
 * before the start. The report button joins the date text with each time text, reformats the
 * result and sends a LeaveInfo through DataManager; it finishes the host activity when the reply
 * reads "True".
 */
package com.dallemex.citymanager.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.LeaveInfo;
import com.dallemex.datautils.entity.LeaveResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LeaveFragment extends ParentFragment {

    private TextView mCurrentTime;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mAllTime;

    private Button reportBtn;

    private int mStartHour;
    private int mStartMin;
    /**
     * -1 means no end time has been picked yet; pickStartTime skips its order check and duration
     * while it holds, and pickEndTime opens at the start time instead.
     */
    private int mEndHour = -1;
    private int mEndMin = -1;

    private TimePickerDialog mTimePickerDialog;
    private TimePickerDialog mEndTimeDialog;

    private SimpleDateFormat mFormat;
    private SimpleDateFormat mParseFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(container.getContext(), R.layout.fragment_leave, null);
        mCurrentTime = (TextView) view.findViewById(R.id.data_time);
        mStartTime = (TextView) view.findViewById(R.id.start_time);
        mEndTime = (TextView) view.findViewById(R.id.end_time);
        mAllTime = (TextView) view.findViewById(R.id.all_time);
        reportBtn = (Button) view.findViewById(R.id.leave_report);

        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickStartTime();
            }
        });

        mEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickEndTime();
            }
        });

        // The parse pattern has no separator between date and time because it reads the date text
        // glued directly to a picker text, e.g. "yyyy-MM-dd" + "9:05"; mFormat then writes it back
        // with a space and ":00" seconds.
        mParseFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.CHINA);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(R.string.text_reporting);
                LeaveInfo info = new LeaveInfo();
                info.setKeeperSN(mMainApplication.getKeeperSn());
                String startTime = mCurrentTime.getText().toString() + mStartTime.getText().toString();
                String endTime = mCurrentTime.getText().toString() + mEndTime.getText().toString();

                // The end text only parses once an end time has been picked, so a report without
                // one fails here and never reaches the server.
                try {
                    info.setStartTime(mFormat.format(mParseFormat.parse(startTime)));
                    info.setEndTime(mFormat.format(mParseFormat.parse(endTime)));
                } catch (ParseException e) {
                    e.printStackTrace();
                    hideProgress();
                    Toast.makeText(mMainApplication, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the first list entry is read; success requires a LeaveResult whose result
                // string equals "True", and a non-LeaveResult entry only hides the progress.
                DataManager.getInstance().leave(info, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> results) {
                        hideProgress();
                        IResult result = results.get(0);
                        if (result == null) {
                            Toast.makeText(mMainApplication, "登记失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            if (result instanceof LeaveResult) {
                                if (((LeaveResult) result).getResult().equals("True")) {
                                    Toast.makeText(mMainApplication, "登记成功", Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                } else {
                                    Toast.makeText(mMainApplication, "登记失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        hideProgress();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        hideProgress();
                        Toast.makeText(mMainApplication, "登记失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The date is fixed when the view is created, so both start and end fall on that day and a
        // leave cannot cross midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String currentTime = sdf.format(new Date());
        Calendar ca = Calendar.getInstance();
        mStartHour = ca.get(Calendar.HOUR_OF_DAY);
        mStartMin = ca.get(Calendar.MINUTE);

        mCurrentTime.setText(currentTime);
        // %02d pads the minute, so 9 h 5 min shows as "9:05", a form mParseFormat accepts.
        mStartTime.setText(String.format(Locale.CHINA, "%d:%02d", mStartHour, mStartMin));

        return view;
    }

    /**
     * 选择开始时间
     */
    public void pickStartTime() {
        // The dialog is built once and reused, so it starts at the start time current when it was
        // first opened.
        if (mTimePickerDialog == null) {
            mTimePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Compares times as minutes since midnight: end 10:30 is 630, so a start of
                    // 10:30 (630) or later is rejected.
                    if (mEndHour != -1 && hourOfDay * 60 + minute >= mEndHour * 60 + mEndMin) {
                        Toast.makeText(getContext(), "开始时间必须早于结束时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mStartHour = hourOfDay;
                    mStartMin = minute;
                    mStartTime.setText(String.format(Locale.CHINA, "%d:%02d", mStartHour, mStartMin));
                    if (mEndHour != -1) {
                        // The minute part may be negative and borrows from the hours: 9:45 to
                        // 11:10 gives 2*60 + (-35) = 85, shown as 1 hour 25 minutes.
                        int min = (mEndHour - mStartHour) * 60 + (mEndMin - mStartMin);
                        mAllTime.setText(String.format(Locale.CHINA, "%d 小时 %d 分钟", min / 60, min % 60));
                    }
                }
            }, mStartHour, mStartMin, true);
        }
        mTimePickerDialog.show();
    }

    /**
     * 选择结束时间
     */
    public void pickEndTime() {
        if (mEndTimeDialog == null) {
            // Opens at the start time until an end has been chosen, then at the last chosen end.
            mEndTimeDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Together the two branches require the end to be strictly later: the same
                    // hour needs a larger minute, and an earlier hour is always refused.
                    if (hourOfDay == mStartHour && minute <= mStartMin) {
                        Toast.makeText(getContext(), "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (hourOfDay < mStartHour) {
                        Toast.makeText(getContext(), "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mEndHour = hourOfDay;
                    mEndMin = minute;

                    mEndTime.setText(String.format(Locale.CHINA, "%d:%02d", mEndHour, mEndMin));

                    int min = (mEndHour - mStartHour) * 60 + (mEndMin - mStartMin);
                    mAllTime.setText(String.format(Locale.CHINA, "%d 小时 %d 分钟", min / 60, min % 60));
                }
            }, mEndHour == -1 ? mStartHour : mEndHour, mEndMin == -1 ? mStartMin : mEndMin, true);
        }
        mEndTimeDialog.show();
    }
}
