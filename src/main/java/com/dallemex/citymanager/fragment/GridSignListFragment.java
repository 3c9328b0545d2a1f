/*
 * Lists one day's grid sign records as start/end pairs and lets the user change the day or begin a
 * new sign. setTime turns mInstance into a date label and a whole-day time range, and shows either
 * the add button or a back-to-today button depending on whether that day is today. It then calls
 * getHistoryList, which queries DataManager for this keeper's records in that range. process pairs
 * the results in order into LookGrid items. The add button and list rows open GridSignActivity
 * with a "state" extra and request code 1, and a RESULT_OK return reloads the list. mInstance is
 * first set in onActivityCreated, and the click handlers read it afterwards.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.GridSignActivity;
import com.dallemex.citymanager.dialog.DateDialog;
import com.dallemex.citymanager.entity.LookGrid;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.TimeUtil;
import com.dallemex.citymanager.widget.LookGridAdapter;
import com.dallemex.citymanager.widget.OnItemClickListener;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * description：网格签到列表界面
 */
public class GridSignListFragment extends ParentFragment {
    private TextView mChangeToday;
    private TextView mCurrentTimeTv;
    private FloatingActionButton mFab;
    private RecyclerView mGridListView;


    /**
     * The selected day; the date dialog changes it in place and the today button replaces it with
     * the current time.
     */
    private Calendar mInstance;
    /**
     * Query bounds for the selected day, rebuilt by setTime on every day change.
     */
    private String startTime;
    private String endTime;
    private LookGridAdapter mLookAdapter;
    /**
     * Same list instance handed to the adapter, so it is cleared and refilled instead of
     * reassigned.
     */
    private ArrayList<LookGrid> mLookGrids;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_list, container, false);
        mChangeToday = (TextView) view.findViewById(R.id.change_today);
        mCurrentTimeTv = (TextView) view.findViewById(R.id.current_time);
        mFab = (FloatingActionButton) view.findViewById(R.id.fab_edit_sign);
        mGridListView = (RecyclerView) view.findViewById(R.id.grid_list_view);
        mChangeToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to the current time and calling setTime also reloads today's records.
                mInstance = Calendar.getInstance();
                setTime();
            }
        });
        view.findViewById(R.id.choose_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = mInstance.get(Calendar.YEAR);
                int month = mInstance.get(Calendar.MONTH);
                int day = mInstance.get(Calendar.DAY_OF_MONTH);
                DateDialog dateDialog = new DateDialog(getActivity(), year, month, day);
                dateDialog.setDateChoose(new DateDialog.DateChoose() {
                    @Override
                    public void onOk(int year, int month, int day) {
                        // Month is passed through in Calendar's zero-based form, matching what was
                        // read from mInstance when the dialog opened; only the date part matters
                        // to setTime.
                        mInstance.set(year, month, day);
                        setTime();
                    }
                });
                dateDialog.show();
            }
        });
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the newest pair has no end record, jump opens it with its task IDs; otherwise
                // a new sign starts with state 0.
                if (mLookGrids.size() > 0) {
                    LookGrid lookGrid = mLookGrids.get(mLookGrids.size() - 1);
                    HistoryResult endGrid = lookGrid.getEndHistory();
                    if (endGrid == null) {
                        jump(lookGrid);
                    } else {
                        Intent intent = new Intent(getActivity(), GridSignActivity.class);
                        intent.putExtra("state", 0);
                        startActivityForResult(intent, 1);
                    }

                } else {
                    // With no records, a new sign is only started when the shown date is today;
                    // setTime already hides this button on other days.
                    String s = mCurrentTimeTv.getText().toString();
                    if (!TimeUtil.isToday(s)) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), GridSignActivity.class);
                    intent.putExtra("state", 0);
                    startActivityForResult(intent, 1);
                }

            }
        });
        mGridListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLookGrids = new ArrayList<>();
        mLookAdapter = new LookGridAdapter(mLookGrids);
        mLookAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                LookGrid lookGrid = mLookGrids.get(position);
                jump(lookGrid);
            }
        });
        mGridListView.setAdapter(mLookAdapter);
        return view;
    }

    private void jump(LookGrid lookGrid) {
        Intent intent = new Intent(getActivity(), GridSignActivity.class);
        String s = mCurrentTimeTv.getText().toString();
        // Any day other than today forces state 2; today passes the item's own state through.
        if (!TimeUtil.isToday(s)) {
            intent.putExtra("state", 2);
        } else {
            intent.putExtra("state", lookGrid.getState());
        }
        HistoryResult start = lookGrid.getStartHistory();
        // Task IDs are added only for the records that exist, so a pair without an end record
        // sends only "task_start".
        if (start != null) {
            intent.putExtra("task_start", start.getmTaskID());
        }
        HistoryResult end = lookGrid.getEndHistory();
        if (end != null) {
            intent.putExtra("task_end", end.getmTaskID());
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateView; setTime needs the views and starts the first
        // load.
        mInstance = Calendar.getInstance();
        setTime();
    }

    private void setTime() {
        String format = TextUtil.format(mInstance.getTime(), "yyyy-MM-dd");
        mCurrentTimeTv.setText(format);
        // A day string D becomes the range "D 00:00:00" to "D 23:59:59", covering the whole day.
        startTime = format + " 00:00:00";
        endTime = format + " 23:59:59";
        if (TimeUtil.isToday(format)) {
            mFab.setVisibility(View.VISIBLE);
            mChangeToday.setVisibility(View.GONE);
        } else {
            mFab.setVisibility(View.GONE);
            mChangeToday.setVisibility(View.VISIBLE);
        }
        getHistoryList();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful return reloads the list; the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            getHistoryList();
        }
    }

    public void getHistoryList() {
        HistoryCondition hCondition = new HistoryCondition();
        hCondition.setCondition(HistoryCondition.Condition.GRID_SEARCH);
        hCondition.setmKeeperSN(mMainApplication.getKeeperSn());
        hCondition.setStartTime(getStartTime());
        hCondition.setEndTime(getEndTime());
        // The progress indicator is shown before the asynchronous call, and each of the three
        // callbacks hides it.
        showProgress(R.string.getting_data);
        DataManager.getInstance().getHistories(hCondition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> list) {
                hideProgress();
                process(list);
            }

            @Override
            public void onSuccess(IResult iResult) {
                // A single-result callback only hides progress and leaves the list as it was.
                hideProgress();
            }

            @Override
            public void onFailure(String s) {
                hideProgress();
                // On failure the list is emptied rather than left showing the previous day's
                // records.
                mLookGrids.clear();
                mLookAdapter.notifyDataSetChanged();
            }
        });
    }

    //解析
    private void process(List<IResult> list) {
        //防止单元数少于2条
        int size = list.size();
        // Pair count is size rounded up to a whole number of pairs: size 5 gives 2+1=3 items,
        // (0,1), (2,3) and (4, no end); size 0 gives an empty list.
        int length = size / 2 + size % 2;
        List<LookGrid> lookGrids = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Every element is cast to HistoryResult; even positions become starts and odd
            // positions become ends.
            HistoryResult start = (HistoryResult) list.get(i * 2);
            LookGrid lookGrid = new LookGrid();
            lookGrid.setStartHistory(start);
            // Only the last item of an odd-sized list fails this test and stays without an end
            // record.
            if (list.size() > (i * 2 + 1)) {
                HistoryResult end = (HistoryResult) list.get(i * 2 + 1);
                lookGrid.setEndHistory(end);
            }
            lookGrids.add(lookGrid);
        }
        //数组拷贝
        mLookGrids.clear();
        mLookGrids.addAll(lookGrids);
        mLookAdapter.notifyDataSetChanged();
    }

    public String getStartTime() {
        // Fallback when setTime has not filled the range yet: it rebuilds the label and both
        // bounds from mInstance, the same way setTime does.
        if (TextUtils.isEmpty(startTime)) {
            String format = TextUtil.format(mInstance.getTime(), "yyyy-MM-dd");
            mCurrentTimeTv.setText(format);
            startTime = format + " 00:00:00";
            endTime = format + " 23:59:59";
        }
        return startTime;
    }

    public String getEndTime() {
        // Mirrors getStartTime, so whichever getter runs first fills both bounds.
        if (TextUtils.isEmpty(endTime)) {
            String format = TextUtil.format(mInstance.getTime(), "yyyy-MM-dd");
            mCurrentTimeTv.setText(format);
            startTime = format + " 00:00:00";
            endTime = format + " 23:59:59";
        }
        return endTime;
    }
}
