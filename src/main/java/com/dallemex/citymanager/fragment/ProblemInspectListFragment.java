/*
 * Loads the keeper's type-1 tasks from DataManager into a list that can be opened, deleted,
 * reversed and shown on a map. Opening a row, directly or from a map point, starts
 * ProblemInspectActivity and stores the row index in position. refresh() can then drop that row
 * once the host activity gets a result. A long press asks for confirmation and then deletes the
 * task locally. trackMap builds its points from the list only once and reuses them after that.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ProblemInspectActivity;
import com.dallemex.citymanager.activity.ProblemInspectListActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.ListViewAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.DeleteTask;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.TrackPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProblemInspectListFragment extends ParentFragment {

    private ListView lv;
    private ListViewAdapter adapter;
    private List<GetTaskResult> list;
    private ImageView iv;
    private LinearLayout ll;

    private ProblemInspectListActivity mProblemInspectListActivity = null;
    private MainApplication mMainApplication = null;
    private int sortFlag = 0;
    private int position;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ProblemInspectListActivity, and the application must be a
        // MainApplication, or these casts throw.
        mProblemInspectListActivity = (ProblemInspectListActivity) getActivity();
        mMainApplication = (MainApplication) mProblemInspectListActivity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_problem_inspect_list, container, false);
        initListView(root);
        bindListener();
        // initListView must come first, because the listeners and the load both use list and
        // adapter. The load finishes asynchronously.
        resetListView();
        return root;
    }

    private void initListView(View view) {
        lv = (ListView) view.findViewById(R.id.lv_problem_dispose);
        list = new ArrayList<>();
        adapter = new ListViewAdapter(list, mMainApplication);
        lv.setAdapter(adapter);
        iv = (ImageView) view.findViewById(R.id.iv_problem_sort);
        ll = (LinearLayout) view.findViewById(R.id.ll_problem);
    }

    private void bindListener() {
        //点击进入详情
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so that refresh can remove this row after the opened activity
                // returns.
                ProblemInspectListFragment.this.position = position;
                Intent intent = new Intent(mProblemInspectListActivity, ProblemInspectActivity.class);
                GetTaskResult result = list.get(position);
                intent.putExtra("UPLOAD_TEXT", transform(result));
                // The host activity receives the result with PROBLEM_INSPECT_LIST_CODE and is the
                // one that can call refresh.
                mProblemInspectListActivity.startActivityForResult(intent, RequestCode.PROBLEM_INSPECT_LIST_CODE);
            }
        });
        //长按删除
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Marks the pressed row in the adapter before the confirmation dialog appears.
                adapter.setIndex(position);
                adapter.notifyDataSetChanged();

                SimpleDialog deleteDialog = new SimpleDialog(getActivity(), R.string.if_delete_task);
                deleteDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                    @Override
                    public void onOk(Bundle bundle) {
                        // Deletion uses the index captured at the long press, so it assumes the
                        // list has not changed while the dialog was open.
                        deleteTask(position);
                    }

                });
                deleteDialog.show();
                return true;
            }
        });
        //排序
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sortFlag flips between 0 and 1, and the icon follows it. The order itself is
                // reversed inside the adapter.
                if (sortFlag == 0) {
                    sortFlag = 1;
                    iv.setBackgroundResource(R.drawable.ic_zxdc_small);
                } else {
                    sortFlag = 0;
                    iv.setBackgroundResource(R.drawable.ic_zxdc_big);
                }
                adapter.reverseList();
            }
        });
    }

    private void deleteTask(final int position) {
        GetTaskResult getTaskResult = list.get(position);
        // The task is identified by the keeper serial together with its task id and event id.
        DeleteTask deleteTask = new DeleteTask(mMainApplication.getKeeperSn(), getTaskResult.getTaskId(), getTaskResult.getmEventID());

        showProgress(R.string.currently_delete_task);
        DataManager.getInstance().deleteDate2Local(deleteTask, new IDataHandler() {

            @Override
            public void onSuccess(List<IResult> resultList) {
                deleteSuccess(position);
            }

            @Override
            public void onSuccess(IResult iResult) {
                deleteSuccess(position);
            }

            @Override
            public void onFailure(String s) {
                // On failure, the row stays and only the progress indicator is hidden.
                hideProgress();
            }
        });
    }

    /**
     * Both success callbacks end here. The count for this list (id 1004) drops by one, and ACTION_UPDATING
     * tells listeners to refresh counts without a new task. The row is then removed by its index.
     */
    private void deleteSuccess(int position) {
        hideProgress();
        TaskCountHelper.get().addForId(1004, -1);
        Intent intent = new Intent();
        intent.putExtra("UPDATING_TASK_COUNT", true);
        intent.putExtra("NEW_TASK", false);
        intent.setAction("ACTION_UPDATING");
        getActivity().sendBroadcast(intent);
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    //添加list内容
    private void resetListView() {
        GetTask getTask = new GetTask();
        getTask.setKeeperSN(mMainApplication.getKeeperSn());
        // Type 1 selects the tasks this list shows.
        getTask.setType(1);

        showProgress(R.string.getting_data);
        DataManager.getInstance().getTasksByType(getTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> resultList) {
                hideProgress();
                // A null or empty result keeps whatever rows are already shown.
                if (resultList != null && resultList.size() > 0) {
                    // Builds a fresh list and hands it to the adapter via setTaskList, so this
                    // field and the adapter refer to the same new list.
                    list = new ArrayList<>();
                    for (IResult result : resultList) {
                        // Results of any other type are skipped.
                        if (result instanceof GetTaskResult) {
                            list.add((GetTaskResult) result);
                        }
                    }
                    adapter.setTaskList(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(IResult iResult) {
                // A single result is ignored; only the list variant fills the view.
                hideProgress();
            }

            @Override
            public void onFailure(String s) {
                hideProgress();
            }
        });
    }

    public void refresh() {
        // Removes the row only if the stored index is still in range. For example, with 3 rows,
        // position 2 is removed and position 3 does nothing. Since position starts at 0, an
        // unopened list loses its first row.
        if (position <= list.size() - 1) {
            list.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void trackMap() {
        // With no rows, a toast is shown and no map is opened.
        if (list == null || list.size() <= 0) {
            Toast.makeText(getActivity(), R.string.text_no_record, Toast.LENGTH_SHORT).show();
            return;
        }
        // Points are built only on the first call. Later calls reuse them even after rows are
        // deleted or the list is reloaded.
        if (trackPointList == null) {
            trackPointList = new ArrayList<>();

            for (GetTaskResult getTaskResult : list) {
                String taskID = getTaskResult.getTaskId();
                String eventID = getString(getTaskResult.getmEventID());
                double lon = getTaskResult.getmCoordX();
                double lat = getTaskResult.getmCoordY();
                // A task becomes a point only if it has a non-empty task id and a coordinate that
                // passes isValidCoordinate. X is taken as longitude and Y as latitude.
                if (!TextUtil.isNullOrEmpty(taskID) && isValidCoordinate(lon, lat)) {
                    TrackPoint trackPoint = new TrackPoint(taskID, eventID, 2, lon, lat);
                    trackPointList.add(trackPoint);
                }
            }
        }

        trackMap(mProblemInspectListActivity, trackPointList);
    }

    @Override
    public void forward(Intent intent) {
        // Opens the first task whose task id and event id both match the returned point. Request
        // code 344 marks this path.
        if (intent == null || list == null) {
            return;
        }

        Serializable serializable = intent.getSerializableExtra("trackPoint");
        if (serializable instanceof TrackPoint) {
            TrackPoint trackPoint = (TrackPoint) serializable;
            String taskID = trackPoint.getTaskID();
            String eventID = trackPoint.getEventID();

            if (TextUtil.isNullOrEmpty(taskID) || TextUtil.isNullOrEmpty(eventID)) {
                return;
            }
            for (GetTaskResult getTaskResult : list) {
                if (taskID.equals(getTaskResult.getTaskId()) && eventID.equals(getTaskResult.getmEventID())) {

                    // Stores the index of the matched task, so refresh can remove the same row
                    // later.
                    position = list.indexOf(getTaskResult);
                    Intent intent1 = new Intent(mProblemInspectListActivity, ProblemInspectActivity.class);
                    intent1.putExtra("UPLOAD_TEXT", transform(getTaskResult));
                    mProblemInspectListActivity.startActivityForResult(intent1, 344);
                    break;
                }

            }
        }
    }
}
