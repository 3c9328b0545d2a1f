/*
 * Builds a form for recording how a case was handled: arrival and finish time pickers, people
 * fields, a spinner of process reasons and a checkable list of assist people. The assist list
 * comes from a comma-separated string held by the application. getUploadText reads every field in
 * a fixed order and stops with null at the first one isInvalid rejects. Otherwise it joins all
 * seven parts with '@', with the checked assist values comma-joined as the last part. mValues is
 * shared between the row click handler and getUploadText, so toggled checks are what gets
 * uploaded.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.baseui.widget.UiLabel;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.AssistPeopleAdapter;
import com.dallemex.citymanager.widget.ListArrayAdapter;
import com.dallemex.citymanager.widget.OnItemClickListener;
import com.dallemex.datautils.entity.Values;
import com.dallemex.thirdparty.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * description：处理结果
 */
public class GridInfoFragment extends InfoFragment implements View.OnClickListener {

    private UiLabel mArrivePeople;
    private TextView mArriveTimeTv;
    private TextView mFinishTimeTv;
    private UiLabel mFinishPeople;
    private Spinner mProcessResultSp;
    private UiLabel mProcessSituation;
    RecyclerView mAssistPeopleView;
    private String mGrid;
    private List<Values> processReasonList;
    private List<Values> mValues;
    private AssistPeopleAdapter mAssistPeopleAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_process_grid, container, false);
        mArriveTimeTv = (TextView) inflate.findViewById(R.id.arrive_time);
        mArrivePeople = (UiLabel) inflate.findViewById(R.id.arrive_people);
        mFinishTimeTv = (TextView) inflate.findViewById(R.id.finish_time);
        mFinishPeople = (UiLabel) inflate.findViewById(R.id.finish_people);
        mProcessResultSp = (Spinner) inflate.findViewById(R.id.process_result);
        mProcessSituation = (UiLabel) inflate.findViewById(R.id.process_situation);
        mAssistPeopleView = (RecyclerView) inflate.findViewById(R.id.assist_people);
        // Kept as a field because getUploadText looks it up by spinner position; the same list
        // backs the spinner adapter, so the positions line up.
        processReasonList = mMainApplication.getDic().getConfig().getProcessReason();
        mProcessResultSp.setAdapter(new ListArrayAdapter(processReasonList, getActivity()));
        mArriveTimeTv.setOnClickListener(this);
        mFinishTimeTv.setOnClickListener(this);
        mGrid = mMainApplication.getGrid();
        if (!TextUtils.isEmpty(mGrid)) {
            // The string is read as consecutive pairs: "a,1,b,2" splits into [a,1,b,2], then i=0
            // builds Values(a,1) and i=2 builds Values(b,2).
            String[] parts = mGrid.split(",");
            mValues = new ArrayList<>();
            for (int i = 0; i < parts.length; i += 2) {
                mValues.add(new Values(parts[i], parts[i + 1]));
            }
            mAssistPeopleAdapter = new AssistPeopleAdapter(mValues);
            mAssistPeopleAdapter.setOnItemClick(new OnItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Flips the check flag on the shared list element and redraws only that row;
                    // getUploadText later reads the same flag.
                    Values values = mValues.get(position);
                    values.setCheck(!values.isCheck());
                    mAssistPeopleAdapter.notifyItemChanged(position);
                }
            });
            mAssistPeopleView.setAdapter(mAssistPeopleAdapter);
            mAssistPeopleView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        } else {
            // With no grid string, mValues stays null and the empty-state view is shown;
            // getUploadText's null check then yields an empty assist part.
            inflate.findViewById(R.id.assist_null).setVisibility(View.VISIBLE);
        }
        return inflate;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrive_time:
                // The boolean array enables the first five picker columns and disables the sixth,
                // and the chosen date is written back at minute precision in the same pattern used
                // for parsing below.
                TimePickerView timeTv = new TimePickerView.Builder(getActivity(), (date, v1) -> {
                    String text = TextUtil.format(date, "yyyy-MM-dd HH:mm");
                    mArriveTimeTv.setText(text);
                }).setType(new boolean[]{true, true, true, true, true, false})
                        .setRangDate(null, null).build();
                // Preselects the picker with the time already shown when it passes isDate, so
                // reopening starts from the previous choice; otherwise the picker keeps its
                // default.
                String text = mArriveTimeTv.getText().toString();
                if (!TextUtils.isEmpty(text) && isDate(text)) {
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(TextUtil.format(text, "yyyy-MM-dd HH:mm"));
                    timeTv.setDate(instance);
                }
                timeTv.show();
                break;
            // Same flow as the arrival case, but reading and writing the finish time view.
            case R.id.finish_time:
                TimePickerView timePickerView = new TimePickerView.Builder(getActivity(), (date, v1) -> {
                    String text1 = TextUtil.format(date, "yyyy-MM-dd HH:mm");
                    mFinishTimeTv.setText(text1);
                }).setType(new boolean[]{true, true, true, true, true, false})
                        .setRangDate(null, null).build();
                String timeText = mFinishTimeTv.getText().toString();
                if (!TextUtils.isEmpty(timeText) && isDate(timeText)) {
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(TextUtil.format(timeText, "yyyy-MM-dd HH:mm"));
                    timePickerView.setDate(instance);
                }
                timePickerView.show();
                break;
        }
    }

    @Override
    public String getUploadText() {
        // Checks run in display order, so the first failing field decides the outcome and the
        // later fields are not read.
        String arriveTime = mArriveTimeTv.getText().toString();
        if (isInvalid("到场时间", arriveTime)) return null;
        String arrivePeople = mArrivePeople.getText().toString();
        if (isInvalid("到场人员", 20, arrivePeople)) return null;
        String finishTime = mFinishTimeTv.getText().toString();
        if (isInvalid("完成时间", finishTime)) return null;
        String finishPeople = mFinishPeople.getText().toString();
        if (isInvalid("完成人员", 20, finishPeople)) return null;
        // Uploads the getValue of the selected reason from processReasonList rather than the
        // spinner's displayed text.
        String result = processReasonList.get(mProcessResultSp.getSelectedItemPosition()).getValue();
        String situation = mProcessSituation.getText().toString();
        if (isInvalid("处理情况", 2000, situation)) return null;
        // Stays empty when there is no assist list or no row is checked.
        String assist = "";
        if (mValues != null && mValues.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (Values value : mValues) {
                if (value.isCheck()) {
                    buffer.append(value.getValue()).append(",");
                }
            }
            if (buffer.length() > 0) {
                // drop the trailing separator
                buffer.deleteCharAt(buffer.length() - 1);
            }
            assist = buffer.toString();
        }
        // Two checked rows whose values are 1 and 2 give "1,2" as the seventh '@'-separated part;
        // with none checked the string ends in '@'.
        return String.format("%s@%s@%s@%s@%s@%s@%s", arriveTime, arrivePeople,
                finishTime, finishPeople, result, situation, assist);
    }
}
