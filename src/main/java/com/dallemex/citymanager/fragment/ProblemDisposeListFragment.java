/*
 * Shows the current keeper's task list in a RecyclerView, fetched from DataManager with two bit
 * masks: one for who holds the task and one for its disposal status. Both masks are read from the
 * user config in onCreate, decoded into the checkbox arrays for two filter dialogs, and written
 * back when either dialog is confirmed. Each change, pull-to-refresh or bulk delete reloads the
 * list through resetListView, which clears the shared mTasks list before the async fetch refills
 * it. Single deletes remove one row in place. Both kinds of delete broadcast "ACTION_UPDATING" so
 * the task counters elsewhere are updated.
 */
package com.dallemex.citymanager.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ProblemDisposeActivity;
import com.dallemex.citymanager.activity.ProblemDisposeListActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.BaseAdapter;
import com.dallemex.citymanager.widget.OnItemClickListener;
import com.dallemex.citymanager.widget.TaskAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.DeleteAllTask;
import com.dallemex.datautils.entity.DeleteTask;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.TrackPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProblemDisposeListFragment extends ParentFragment implements View.OnClickListener {
    private RecyclerView mDisposeList;
    private SwipeRefreshLayout mRefresh;
    private TextView mDisposeNum;
    private TextView mDisposeType;
    private TextView mDisposePeople;
    /**
     * Backing list shared with mTaskAdapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing the same instance.
     */
    private List<GetTaskResult> mTasks;
    private TaskAdapter mTaskAdapter;
    private AlertDialog mAlertDialog;
    private AlertDialog mPeopleDialog;
    /**
     * Holder bit mask; bit i is value[i] and matches mPeople[i], so the default 0x0F selects all
     * four holder options.
     */
    private int mFilter = 0x0F;
    /**
     * Status bit mask built the same way as mFilter, with bit i matching mType[i] and a default of
     * all four statuses.
     */
    private int mSs = 0x0F;
    private boolean[] mType = { false, false, false, false };
    final String[] string = {"待接单", "待处理", "已处理", "已退单"};
    /**
     * Working copy of the delete choices for one bulk-delete dialog, turned into a bit mask by
     * deleteAllTask.
     */
    private boolean[] mDeleteTemp;
    /**
     * Initial checks for the five deleteCondition entries: the first three are on, giving a mask
     * of 0x07.
     */
    private boolean[] mDeleteDefault = { true, true, true, false, false };
    final String[] strings = {"平台", "本人", "其他人","无人接单"};
    final String[] deleteCondition = {"已退单 & 已上推","已上推","已处理(他人)","已处理(自己)","已接单(他人)"};
    /**
     * Bit weights by checkbox index; only the first four are used for the holder and status
     * filters, while all five indexes match the delete-condition bits.
     */
    private int[] value = {0x01, 0x02, 0x04, 0x08, 0x10};
    private boolean[] mPeople = { false, false, false, false };
    private ProblemDisposeListActivity mProblemDisposeListActivity;
    private ConfigHelper mUserConfigHelper;

    public static ProblemDisposeListFragment newInstance() {
        return new ProblemDisposeListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserConfigHelper = mMainApplication.getUserConfig();
        // A stored value of 15 turns on all four bits, so every checkbox below starts checked. A
        // value of 5 checks only mPeople[0] and mPeople[2].
        mFilter = mUserConfigHelper.getInteger("sys.task_people", 15);
        mSs = mUserConfigHelper.getInteger("sys.task_ss", 15);
        if ((mFilter & 0x01) == 1) mPeople[0] = true;
        if ((mFilter & 0x02) == 2) mPeople[1] = true;
        if ((mFilter & 0x04) == 4) mPeople[2] = true;
        if ((mFilter & 0x08) == 8) mPeople[3] = true;
        if ((mSs & 0x01) == 1) mType[0] = true;
        if ((mSs & 0x02) == 2) mType[1] = true;
        if ((mSs & 0x04) == 4) mType[2] = true;
        if ((mSs & 0x08) == 8) mType[3] = true;
        // Needed so onOptionsItemSelected gets the delete menu item.
        setHasOptionsMenu(true);
        // Assumes the host is always ProblemDisposeListActivity; the cast fails with any other
        // host.
        mProblemDisposeListActivity = ((ProblemDisposeListActivity) getActivity());
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            delete();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_problem_dispose_list,container,false);
        mDisposeNum = (TextView)v.findViewById(R.id.task_number);
        mDisposeType = (TextView)v.findViewById(R.id.dispose_type);
        mDisposeType.setText(getString(R.string.dispose_type));
        mDisposeType.setOnClickListener(this);
        mDisposePeople = (TextView)v.findViewById(R.id.dispose_people);
        mDisposePeople.setOnClickListener(this);
        initListView(v);
        // Loads the list as soon as the views exist. This relies on initListView having created
        // mTasks and mTaskAdapter first.
        resetListView();
        return v;
    }

    private void initListView(View v) {
        mDisposeList = (RecyclerView)v.findViewById(R.id.dispose_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mDisposeList.setLayoutManager(layoutManager);
        mTasks = new ArrayList<>();
        mTaskAdapter = new TaskAdapter(mTasks, mMainApplication);
        mDisposeList.setAdapter(mTaskAdapter);
        mTaskAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(getActivity(), ProblemDisposeActivity.class);
                // Marks the row read locally and redraws just that row, then reports the read
                // state to the application by task id.
                mTasks.get(position).setTaskRead(true);
                mTaskAdapter.notifyItemChanged(position);
                String task = transform(mTasks.get(position));
                intent.putExtra("UPLOAD_TEXT", task);
                mMainApplication.taskReadStateUpdate(mTasks.get(position).getTaskId());
                // Started through the host activity, so the result comes back to
                // ProblemDisposeListActivity, not to this fragment.
                mProblemDisposeListActivity.startActivityForResult(intent, RequestCode.PROBLEM_DISPOSE_LIST_CODE);
            }
        });
        mTaskAdapter.setOnLongClick(new BaseAdapter.OnLongClick() {
            @Override
            public void onClick(View v, final int position) {
                final GetTaskResult task = mTasks.get(position);
                // The description is split on "@". Fewer than three parts means no delete is
                // offered.
                String s[] = task.getmTaskDescription().split("@");
                if (s.length < 3)
                    return;
                // A task whose first part is this keeper's SN can only be deleted when its third
                // part is "2", "3", "12" or "13". Tasks of other keepers can always be deleted.
                if (s[0].equals(mMainApplication.getKeeperSn()) && !s[2].equals("2") &&
                        !s[2].equals("3") && !s[2].equals("12") && !s[2].equals("13"))
                    return;
                SimpleDialog simpleDialog = new SimpleDialog(mProblemDisposeListActivity, R.string.if_delete_task);
                simpleDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle data) {
                        // The position is captured when the long click happens, so the list must
                        // not be reloaded between the long press and the confirmation.
                        deleteTask(position);
                    }
                });
                simpleDialog.show();
            }
        });
        mRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        mRefresh.setColorSchemeResources(R.color.primary_dark);
        mRefresh.setOnRefreshListener(mListener);
    }

    private void delete() {
        // Starts from the defaults each time, so unchecks from an earlier bulk delete are not
        // remembered.
        mDeleteTemp = Arrays.copyOf(mDeleteDefault, mDeleteDefault.length);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("删除条件");
        // The dialog edits mDeleteTemp through this listener, and deleteAllTask reads the final
        // state only after the confirm button.
        builder.setMultiChoiceItems(deleteCondition, mDeleteTemp, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mDeleteTemp[which] = isChecked;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAllTask();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void deleteTask(final int position) {
        GetTaskResult result = mTasks.get(position);
        // The delete is keyed by keeper SN, task id and event id of the row at this position.
        DeleteTask deleteTask = new DeleteTask(mMainApplication.getKeeperSn(), result.getTaskId(), result.getmEventID());
        showProgress(R.string.currently_delete_task);
        DataManager.getInstance().deleteDate2Local(deleteTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                deleteSuccess(position);
            }

            @Override
            public void onSuccess(IResult result) {
                deleteSuccess(position);
            }

            @Override
            public void onFailure(String errMsg) {
                // On failure the row stays and only the progress indicator is hidden.
                hideProgress();
            }
        });
    }

    private void deleteAllTask() {
        int filter = 0;
        // Walks from the last index down, shifting left each time, so index i ends up as bit i.
        // For the defaults {T,T,T,F,F}: 0,0,1,3,7, giving 0x07, which matches the value[] weights.
        for (int i = mDeleteTemp.length - 1; i >= 0; i--) {
            filter = filter << 1;
            if (mDeleteTemp[i])
                filter += 1;
        }
        DeleteAllTask deleteAllTask = new DeleteAllTask(mMainApplication.getKeeperSn());
        deleteAllTask.setFilter(filter);
        showProgress(R.string.currently_delete_task);
        DataManager.getInstance().deleteDate2Local(deleteAllTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                deleteSuccess();
            }

            @Override
            public void onSuccess(IResult result) {
                deleteSuccess();
            }

            @Override
            public void onFailure(String errMsg) {
                hideProgress();
                // The list is unchanged on failure, so the counter is just rewritten with the
                // current size.
                int disposeNum = mTasks.size();
                mDisposeNum.setText("" + disposeNum);
            }
        });
    }
    
    /**
     * Bulk delete reloads the list, and a broadcast asks for the task counts to be refreshed.
     */
    private void deleteSuccess() {
        hideProgress();
        // Reloads from the data source instead of removing rows, because the shown code cannot
        // tell which rows the filter removed.
        resetListView();
        Intent intentRefresh = new Intent();
        intentRefresh.putExtra("REFRESH_TASK_COUNT", true);
        intentRefresh.putExtra("NEW_TASK", false);
        intentRefresh.setAction("ACTION_UPDATING");
        getActivity().sendBroadcast(intentRefresh);
    }

    private void deleteSuccess(int position) {
        hideProgress();
        // Lowers the count for id 1005 by one, matching the single removed task.
        TaskCountHelper.get().addForId(1005, -1);
        Intent intent = new Intent();
        // Uses "UPDATING_TASK_COUNT" here, while bulk delete sends "REFRESH_TASK_COUNT", because
        // only one task is gone and the count was already adjusted above.
        intent.putExtra("UPDATING_TASK_COUNT", true);
        intent.putExtra("NEW_TASK", false);
        intent.setAction("ACTION_UPDATING");
        getActivity().sendBroadcast(intent);
        // The row is removed only after a successful delete. The counter is then set to the new
        // size before the adapter is told.
        mTasks.remove(position);
        int disposeNum = mTasks.size();
        mDisposeNum.setText("" + disposeNum);
        mTaskAdapter.notifyDataSetChanged();
    }

    private void resetListView() {
        GetTask getTask = new GetTask();
        getTask.setKeeperSN(mMainApplication.getKeeperSn());
        // Type 5 selects this list's task category; mFilter and mSs narrow it to the chosen
        // holders and statuses.
        getTask.setType(5);
        getTask.setFilter(mFilter);
        getTask.setSs(mSs);
        showProgress(R.string.getting_data);
        // Clears and redraws before the async call, so old rows vanish even if the fetch fails.
        mTasks.clear();
        mTaskAdapter.notifyDataSetChanged();
        DataManager.getInstance().getTasksByType(getTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                if (results != null && results.size() > 0) {
                    for (IResult result : results) {
                        // Any result that is not a GetTaskResult is skipped. An empty or null
                        // result list leaves the counter at 0.
                        if (result instanceof GetTaskResult) {
                            mTasks.add((GetTaskResult) result);
                        }
                    }
                }
                int disposeNum = mTasks.size();
                mDisposeNum.setText("" + disposeNum);
                mTaskAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(IResult result) {
                // A single result is not added to the list; the progress indicator is only hidden.
                hideProgress();
            }

            @Override
            public void onFailure(String errMsg) {
                // The list was cleared above, so a failed load shows the size of the emptied list.
                int disposeNum = mTasks.size();
                mDisposeNum.setText("" + disposeNum);
                hideProgress();
            }
        });
    }

    //下拉刷新
    private SwipeRefreshLayout.OnRefreshListener mListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Asks the data daemon to download tasks, then waits 2000 ms before reloading, giving
            // the download time to finish before the local query runs.
            Intent taskDaemon = new Intent();
            taskDaemon.putExtra("DOWNLOADING_TASK", "RESULT_SUCCESS");
            taskDaemon.setAction("ACTION_DATA_DAEMON");
            mMainApplication.sendBroadcast(taskDaemon);
            mRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 2000);
        }
    };

    public void refresh() {
        // Stops the pull-to-refresh spinner before reloading; resetListView shows its own progress
        // instead.
        mRefresh.setRefreshing(false);
        resetListView();
    }

    @Override
    public void trackMap() {
        // An empty or not-yet-created list shows a toast and opens no map.
        if (mTasks == null || mTasks.size() <= 0) {
            Toast.makeText(mProblemDisposeListActivity, R.string.text_no_record, Toast.LENGTH_SHORT).show();
            return;
        }
        // The point list is built only when it is still null, so later calls reuse it even after
        // the task list has been reloaded.
        if (trackPointList == null) {
            trackPointList = new ArrayList<>();
            for (GetTaskResult result : mTasks) {
                String taskID = result.getTaskId();
                String eventID = getString(result.getmEventID());
                double coordX = result.getmCoordX();
                double coordY = result.getmCoordY();
                // Tasks with an empty id or invalid coordinates are left off the map.
                if (!TextUtil.isNullOrEmpty(taskID) && isValidCoordinate(coordX, coordY)) {
                    TrackPoint trackPoint = new TrackPoint(taskID, eventID, 2, coordX, coordY);
                    trackPointList.add(trackPoint);
                }
            }
        }
        trackMap(mProblemDisposeListActivity, trackPointList);
    }

    @Override
    public void forward(Intent intent) {
        // Returns without action when there is no intent or the list has not been created.
        if (null == intent || null == mTasks) {
            return;
        }
        Serializable object = intent.getSerializableExtra("trackPoint");
        if (object instanceof TrackPoint) {
            TrackPoint trackPoint = (TrackPoint) object;
            String taskID = trackPoint.getTaskID();
            String eventID = trackPoint.getEventID();
            if (!TextUtil.isNullOrEmpty(taskID) && !TextUtil.isNullOrEmpty(eventID)) {
                for (GetTaskResult result : mTasks) {
                    // Finds the first task whose task id and event id both match the tapped map
                    // point, opens it, and stops searching.
                    if (taskID.equals(result.getTaskId()) && eventID.equals(result.getmEventID())) {
                        Intent intentSend = new Intent(mProblemDisposeListActivity, ProblemDisposeActivity.class);
                        String taskStr = transform(result);
                        intentSend.putExtra("UPLOAD_TEXT", taskStr);
                        mProblemDisposeListActivity.startActivityForResult(intentSend, 344);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dispose_people:
                // Each dialog is built once and reused. The checked state is kept in mPeople and
                // mFilter, not rebuilt from the saved config.
                if (mPeopleDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    builder.setTitle("接单人");
                    builder.setMultiChoiceItems(strings, mPeople, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                // Adding or removing value[which] sets or clears that one bit.
                                // This relies on the listener only firing on a real change of the
                                // box, so each bit is added at most once.
                                mFilter = mFilter + value[which];
                            } else {
                                mFilter = mFilter - value[which];
                            }
                            mPeople[which] = isChecked;
                        }
                    });
                    builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list reloads with the new mask and the mask is saved to config,
                            // but the config is written to disk only in onDestroy.
                            resetListView();
                            mUserConfigHelper.set("sys.task_people", mFilter);
                        }
                    });
                    // Not cancelable, so the dialog closes only through "完成", and every change is
                    // followed by a reload and a save.
                    builder.setCancelable(false);
                    mPeopleDialog = builder.create();
                }
                mPeopleDialog.show();
                break;
            case R.id.dispose_type:
                if (mAlertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    builder.setTitle("处置状态");
                    builder.setMultiChoiceItems(string, mType, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                // Same bit toggling as the holder mask, applied to the status mask
                                // mSs and mType.
                                mSs = mSs + value[which];
                            } else {
                                mSs = mSs - value[which];
                            }
                            mType[which] = isChecked;
                        }
                    });
                    builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetListView();
                            mUserConfigHelper.set("sys.task_ss", mSs);
                        }
                    });
                    builder.setCancelable(false);
                    mAlertDialog = builder.create();
                }
                mAlertDialog.show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the user settings, including both filter masks, to the keeper's settings file when
        // the fragment is destroyed.
        if (mUserConfigHelper != null)
            mUserConfigHelper.writeToFile(ConfigHelper.getUserSettingPath(mMainApplication.getKeeperSn()).getPath());
    }
}
