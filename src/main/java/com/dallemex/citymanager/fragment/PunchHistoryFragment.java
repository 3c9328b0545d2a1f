/*
 * Lists one day's grid punch records. On activity creation it takes the current date and builds
 * that day's range, 00:00:00 to 23:59:59. It then queries history with GRID_SEARCH for the keeper.
 * process pairs consecutive results into start/end LookGrid rows and refills the list shared with
 * the adapter. A RESULT_OK return from a started activity reloads the day.
 */
package com.dallemex.citymanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.GridSignActivity;
import com.dallemex.citymanager.entity.LookGrid;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.LookGridAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 打卡记录
 */
public class PunchHistoryFragment extends ParentFragment {
    private RecyclerView mGridListView;
    private LookGridAdapter mLookAdapter;
    /**
     * This list instance is handed to the adapter in onCreateView, so it is refilled in place and
     * never reassigned.
     */
    private List<LookGrid> mLookGrids = new ArrayList<>();
    private Calendar mInstance;
    private TextView mCurrentTimeTv;
    private String startTime;
    private String endTime;
    
    /**
     * Compares a "yyyy-MM-dd" string with today's date in the device's default time zone. date
     * must be non-null because equals is called on it.
     */
    public boolean isToday(String date){//判断是否是当天
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = sdf.format(calendar.getTime());
        if (date.equals(nowTime)) {
            return true;
        }
        return false;
    }

    private void jump(LookGrid grid) {
        Intent intent = new Intent(getActivity(), GridSignActivity.class);
        if (!isToday(mCurrentTimeTv.getText().toString())){//非当天
            intent.putExtra("state",2);
        }else{
            intent.putExtra("state",grid.getState());
        }
        HistoryResult start = grid.getStartHistory();
        if (start!=null){
            String gridStartId = start.getmTaskID();
            intent.putExtra("task_start",gridStartId);
        }
        HistoryResult end = grid.getEndHistory();
        if (end!=null){
            String gridEndId = end.getmTaskID();
            intent.putExtra("task_end",gridEndId);
        }
        startActivityForResult(intent,1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_punch_history, container, false);
        mCurrentTimeTv = (TextView) view.findViewById(R.id.current_time);
        mGridListView = (RecyclerView) view.findViewById(R.id.grid_list_view);
        mGridListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLookAdapter = new LookGridAdapter(mLookGrids);
        mGridListView.setAdapter(mLookAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mInstance must be set before getStartTime or getEndTime runs, since both read it when
        // their field is empty.
        mInstance = Calendar.getInstance();
        setTime();
    }

    private void setTime(){

        // For example, a date of 2020-05-01 gives the range "2020-05-01 00:00:00" to "2020-05-01
        // 23:59:59".
        String time = TextUtil.format(mInstance.getTime(), "yyyy-MM-dd");
        mCurrentTimeTv.setText(time);
        startTime = time + " 00:00:00";
        endTime = time + " 23:59:59";
        isToday(time);

        getHistoryList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from any started activity triggers a
        // reload.
        if (resultCode==Activity.RESULT_OK){
            // 刷新页面数据
            getHistoryList();
        }
    }

    public void getHistoryList() {
        HistoryCondition historyCondition = new HistoryCondition();
        historyCondition.setCondition(HistoryCondition.Condition.GRID_SEARCH);
        historyCondition.setmKeeperSN(mMainApplication.getKeeperSn());
        historyCondition.setStartTime(getStartTime());
        historyCondition.setEndTime(getEndTime());
        showProgress(R.string.getting_data);
        DataManager.getInstance().getHistories(historyCondition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                // Only the list form of onSuccess fills the rows; the single-result form and
                // failure just close the progress dialog.
                process(results);
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
            }

            @Override
            public void onFailure(String message) {
                hideProgress();
            }
        });
    }
    private void process(List<IResult> results) {
        int size = results.size();
        List<LookGrid> dataList = new ArrayList<>();
        // This is the ceiling of size/2. For example, 5 results give 3 rows: (0,1), (2,3) and (4
        // with no end).
        int countSize=size/2+size%2;
        for (int i = 0; i < countSize; i++) {
            int j = i * 2;
            // Pairing is by position only, so results are expected in the order start, end, start,
            // end.
            HistoryResult start = (HistoryResult) results.get(j);
            LookGrid lookGrid = new LookGrid();
            lookGrid.setStartHistory(start);
            if (results.size()>j+1) {
                HistoryResult end = (HistoryResult) results.get(j + 1);
                lookGrid.setEndHistory(end);
            }
            dataList.add(lookGrid);
        }
        // The list is filled only after the whole batch is built, so the adapter is never notified
        // with a half-built list.
        mLookGrids.clear();
        mLookGrids.addAll(dataList);
        mLookAdapter.notifyDataSetChanged();
    }

    /**
     * When the field is empty it builds the range from mInstance. It fills both startTime and
     * endTime and updates the date label. getEndTime does the same, so either getter can run
     * first.
     */
    public String getStartTime() {
        if (TextUtils.isEmpty(startTime)){
            String time = TextUtil.format(mInstance.getTime(), "yyyy-MM-dd");
            mCurrentTimeTv.setText(time);
            startTime = time + " 00:00:00";
            endTime = time + " 23:59:59";
        }
        return startTime;
    }

    public String getEndTime() {

        if (TextUtils.isEmpty(endTime)){
            String time = TextUtil.format(mInstance.getTime(), "yyyy-MM-dd");
            mCurrentTimeTv.setText(time);
            startTime = time + " 00:00:00";
            endTime = time + " 23:59:59";
        }
        return endTime;
    }
}
