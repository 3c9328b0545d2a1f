/*
 * Loads the keeper's type-2 tasks from DataManager into a list. Tapping a task opens
 * ProblemVerifyActivity with the task run through transform; long-pressing deletes it locally
 * after confirmation; tapping the header reverses the order. The position field remembers which
 * task was opened, by tap or through forward from the map, so refresh can drop it when the host
 * reports back. trackMap turns the tasks into map points once and reuses them.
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
import com.dallemex.citymanager.activity.ProblemVerifyActivity;
import com.dallemex.citymanager.activity.ProblemVerifyListActivity;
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

import java.util.ArrayList;
import java.util.List;

public class ProblemVerifyListFragment extends ParentFragment{
	private ListView lv;
	/**
	 * Toggles between 0 and 1 and only picks the header icon; the adapter does the reversal.
	 */
	private int sortFlag = 0;
	private ImageView iv;
	private List<GetTaskResult> list; 
	private ListViewAdapter adapter;
	private ProblemVerifyListActivity mProblemVerifyListActivity = null;
	private MainApplication mMainApplication = null;
	private LinearLayout ll;
	/**
	 * Index of the task last opened; refresh removes this index.
	 */
	private int position;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProblemVerifyListActivity = (ProblemVerifyListActivity) getActivity();
        // The application must be a MainApplication, or this cast throws.
        mMainApplication = (MainApplication) mProblemVerifyListActivity.getApplication();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_problem_verify_list, container, false);
        initListView(view);
        bindListener();
        
        // initListView must run first, because it creates the list this call fills.
        resetListView();
        return view;
    }
	
	private void initListView(View view){
		lv = (ListView) view.findViewById(R.id.lv_problem_dispose);
		list = new ArrayList<GetTaskResult>(); 
		adapter = new ListViewAdapter(list, mMainApplication);
		lv.setAdapter(adapter);
		iv = (ImageView)view.findViewById(R.id.iv_problem_sort);
		ll = (LinearLayout)view.findViewById(R.id.ll_problem);
		
	}

	private void bindListener() {
		// click the list
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved before launching, so refresh can later remove this row.
				ProblemVerifyListFragment.this.position = position;
				Intent i = new Intent(getActivity(), ProblemVerifyActivity.class);
				GetTaskResult detail=list.get(position);
				i.putExtra("UPLOAD_TEXT", transform(detail));
				mProblemVerifyListActivity.startActivityForResult(i,
						RequestCode.PROBLEM_VERIFY_LIST_CODE);
			}

		});
		
		// long click the list
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Highlights the pressed row while the dialog is open. The captured final position
				// is what gets deleted.
				adapter.setIndex(position);
				adapter.notifyDataSetChanged();
				new SimpleDialog(getActivity(), R.string.if_delete_task).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
					@Override
					public void onOk(Bundle mBundle) {
						deleteTask(position);
					}
				}).show();
				return true;
			}
		});
		
		// click to sort
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the icon to match the new direction before the adapter reverses the rows.
				if(sortFlag == 0){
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
	
	// 删除
    private void deleteTask(final int position){
		GetTaskResult taskResult=list.get(position);
        // Identifies the task by keeper serial, task id and event id.
        DeleteTask deleteTask=new DeleteTask(mMainApplication.getKeeperSn(),
                taskResult.getTaskId(), taskResult.getmEventID());
        showProgress(R.string.currently_delete_task);
        DataManager.getInstance().deleteDate2Local(deleteTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> list) {
                // Both success forms finish the same way; failure only closes the progress, and
                // the row stays.
                deleteSuccess(position);
            }

            @Override
            public void onSuccess(IResult result) {
                deleteSuccess(position);
            }

            @Override
            public void onFailure(String errorMsg) {
                hideProgress();
            }
        });
	}

	private void deleteSuccess(int position){
		hideProgress();
		// Lowers the count kept for id 1003 by one. The broadcast tells listeners to refresh
		// counts and that no task was added.
		TaskCountHelper.get().addForId(1003, -1);
		Intent i=new Intent();
		i.putExtra("UPDATING_TASK_COUNT", true);
		i.putExtra("NEW_TASK", false);
		i.setAction("ACTION_UPDATING");
		getActivity().sendBroadcast(i);

		// Removes by the index captured at the long press.
		list.remove(position);
		adapter.notifyDataSetChanged();
	}

    private void resetListView(){
        GetTask getTask=new GetTask();
        getTask.setKeeperSN(mMainApplication.getKeeperSn());
        // Type 2 selects which tasks are fetched; it is also the type given to each track point.
        getTask.setType(2);
        showProgress(R.string.fetching_tasks);
        // Cleared before the request, so reloading does not duplicate rows.
        list.clear();
        DataManager.getInstance().getTasksByType(getTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> list) {
            	hideProgress();
            	if(null != list && list.size() > 0) {
            		for (IResult iResult : list) {
            			// The callback's parameter hides the field, hence the qualified reference
            			// below. Entries of other types are skipped.
            			if (iResult instanceof GetTaskResult) {
							ProblemVerifyListFragment.this.list.add((GetTaskResult)iResult);
						}
					}
            		adapter.notifyDataSetChanged();
            	}
            }

            @Override
            public void onSuccess(IResult result) {
                // A single-result success adds nothing.
                hideProgress();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideProgress();
            }
        });
    }
	
	public void refresh(){                                     	
		// Skips removal when the saved index is past the end, e.g. after deletions shortened the
		// list.
		if(position <= list.size()-1){                                        	    	
			list.remove(position);                                     	    	
			adapter.notifyDataSetChanged();                             	    	
		}                                     	
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		// Only delegates; no fragment state is saved here.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void trackMap() {
		if (null != list && list.size() > 0) {
			// Points are built only while trackPointList is null; later calls reuse them even if
			// the list has changed since.
			if (null == trackPointList) {
				trackPointList = new ArrayList<TrackPoint>();
				for (GetTaskResult taskResult : list) {
					String taskId = taskResult.getTaskId();
					String eventId = getString(taskResult.getmEventID());
					double lon = taskResult.getmCoordX();
					double lat = taskResult.getmCoordY();
					// Tasks with an empty id or coordinates rejected by isValidCoordinate are left
					// off the map; mCoordX is used as longitude and mCoordY as latitude.
					if (!TextUtil.isNullOrEmpty(taskId)
							&& isValidCoordinate(lon, lat)) {
						TrackPoint trackPoint = new TrackPoint(taskId, eventId, 2, lon, lat);
						trackPointList.add(trackPoint);
					}
				}
			}
			trackMap(mProblemVerifyListActivity, trackPointList);
		} else {
			// With no tasks, only a toast is shown.
			Toast.makeText(getActivity(), R.string.text_no_record, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void forward(Intent data) {
		if (null != data) {
			if (null != list) {
				// Expects the chosen TrackPoint as a serializable extra; anything else is ignored.
				Object object = data.getSerializableExtra("trackPoint");
				if (object instanceof TrackPoint) {
					TrackPoint trackPoint = (TrackPoint) object;
					String taskId = trackPoint.getTaskID();
					String eventId = trackPoint.getEventID();
					// Both ids must be non-empty; the first task matching both is opened like a
					// tap, and no match does nothing.
					if (!TextUtil.isNullOrEmpty(taskId) && !TextUtil.isNullOrEmpty(eventId)) {
						for (GetTaskResult taskResult : list) {
							if (taskId.equals(taskResult.getTaskId())
									&& eventId.equals(taskResult.getmEventID())) {
								position = list.indexOf(taskResult);
								Intent intent = new Intent(mProblemVerifyListActivity,
										ProblemVerifyActivity.class);
								intent.putExtra("UPLOAD_TEXT",
										transform(taskResult));
								mProblemVerifyListActivity.startActivityForResult(intent,
										RequestCode.PROBLEM_VERIFY_LIST_CODE);
								break;
							}
						}
					}
				}
			}
		}

	}
}
