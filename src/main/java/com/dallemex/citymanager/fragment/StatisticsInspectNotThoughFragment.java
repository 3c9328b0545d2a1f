/*
 * Shows an inspection record read-only: the activity's UploadText fills a disabled text box and a
 * pass or fail label, and the task's pictures and recordings are loaded into a grid and a list.
 * Two sets of shared lists back the views: datas with uploadflag for the grid, and list for the
 * recordings. The download callback and the upload-done callback both write into these lists and
 * then notify the adapters. Tapping an item that has not been uploaded asks for confirmation and
 * broadcasts an upload request. The fragment registers with the application as a receiver listener
 * in onCreate and removes itself in onDestroy.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.StatisticsInspectNotThoughActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsInspectNotThoughFragment extends MultiMediasFragment implements OnReceiverListener {
	private StatisticsInspectNotThoughActivity statisticsInspectNotThoughActivity = null;
	private EditText et;
	private UploadText uploadText = null;
	private ListView lv;
	private RecordAdapter reAdapter;
	/**
	 * Each map is one recording; the code reads its "address" as the media name and its "create"
	 * value, where "1" marks it as uploaded.
	 */
	private List<Map<String, String>> list;
	private GridView mgv;
	/** 保存从服务器上获取的图片name */
	private List<String> datas;
	private GridViewAdapter myAdapter;
	/** 上传成功标识 */
	private List<Integer> uploadflag;
	private TextView tvResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statisticsInspectNotThoughActivity = (StatisticsInspectNotThoughActivity) getActivity();
		
		// Registering here is what lets sendComprehensiveBroadcast be called; the matching removal
		// in onDestroy stops calls into a destroyed fragment.
		mMainApplication.addOnReceiverListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_inspect_not_though, container, false);
		// Order matters: initData needs the views found here, getData needs uploadText set by
		// initData, and bindListener needs reAdapter built by initData.
		findViews(view);
		initData();
		getData();
		bindListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapters are null if onCreateView never ran, so each release is guarded.
		if (myAdapter != null) {
			myAdapter.release();
		}
		if (reAdapter != null) {
			reAdapter.release();
		}
		
		mMainApplication.removeOnReceiverListener(this);
	}

	@Override
	public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
		// Marks the first item whose name matches as uploaded, searching pictures first and then
		// recordings by their "address". datas and uploadflag are parallel lists, so the flag at
		// the same index is set to 1. originalEventId is not used.
		if (eventId != null && mediaName != null) {
			for (int i = 0; i < datas.size(); i++) {
				if (mediaName.equals(datas.get(i))) {
					uploadflag.set(i, 1);
					myAdapter.notifyDataSetChanged();
					return;
				}
			}
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				if (map.get("address").equals(mediaName)) {
					map.put("create", "1");
					list.set(i, map);
					reAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * Hands the three shared lists and the event id to the inherited resetReportMediaView, then
	 * notifies both adapters so the grid and the list redraw with whatever it put into them.
	 */
	public void resetRecycleView(GetMediaByTaskIDResult getMediaByTaskIDResult) {
		resetReportMediaView(getMediaByTaskIDResult, list, datas, uploadflag, uploadText.getmEventID());
		myAdapter.notifyDataSetChanged();
		reAdapter.notifyDataSetChanged();
	}

	private void initData() {
		datas = new ArrayList<String>();
		uploadflag = new ArrayList<Integer>();
		// The grid adapter reads datas and uploadflag by index, so the two lists must keep the
		// same length and order.
		myAdapter = new GridViewAdapter(datas, uploadflag, statisticsInspectNotThoughActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
			@Override
			public void deleteOrCheckMultiMedia(int requestCode, String resultCode, final int position) {
				// isRepeatClick drops a fast second tap, so only one dialog or toast appears.
				if (isRepeatClick()) {
					return;
				}
				// A flag of 1 only shows a toast; any other value opens the confirmation dialog.
				if (uploadflag.get(position) == 1) {
					Toast.makeText(statisticsInspectNotThoughActivity, R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
				} else {
					SimpleDialog simpleDialog = new SimpleDialog(getActivity(), R.string.if_report);
					simpleDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
						@Override
						public void onOk(Bundle bundle) {
							// The broadcast carries the task id, the event id, the picture name at
							// this position and the upload flag, under the action
							// "ACTION_DATA_DAEMON".
							Intent intent = new Intent();
							intent.putExtra("MULTIMEDIA_TASKID", uploadText.getTaskId());
							intent.putExtra("EVENT_ID", uploadText.getmEventID());
							intent.putExtra("MULTMEDIANAME", datas.get(position));
							intent.putExtra("UPLOADFLAG", uploadText.getUploadFalg());
							intent.setAction("ACTION_DATA_DAEMON");
							statisticsInspectNotThoughActivity.sendBroadcast(intent);
						}
					});
					simpleDialog.show();
				}
			}
		});
		mgv.setAdapter(myAdapter);
		list = new ArrayList<Map<String, String>>();
		reAdapter = new RecordAdapter(list, statisticsInspectNotThoughActivity, lv, new RecordAdapter.OnLongClickListener() {
			@Override
			public void onLongClick(String requestCode, final int position) {
				if (isRepeatClick()) {
					return;
				}
				// The flag is compared as the string "1", which is the same value
				// sendComprehensiveBroadcast writes into "create".
				if (String.valueOf(1).equals(list.get(position).get("create"))) {
					Toast.makeText(getActivity(), R.string.text_upload_sound_success, Toast.LENGTH_SHORT).show();
				} else {
					SimpleDialog sd = new SimpleDialog(getActivity(), R.string.if_report);
					sd.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
						@Override
						public void onOk(Bundle bundle) {
							Intent intent = new Intent();
							intent.putExtra("MULTIMEDIA_TASKID", uploadText.getTaskId());
							intent.putExtra("EVENT_ID", uploadText.getmEventID());
							intent.putExtra("MULTMEDIANAME", list.get(position).get("address"));
							intent.putExtra("UPLOADFLAG", uploadText.getUploadFalg());
							intent.setAction("ACTION_DATA_DAEMON");
							statisticsInspectNotThoughActivity.sendBroadcast(intent);
						}
					});
					sd.show();
				}
			}
		}, true);

		// uploadText is only assigned here, after both adapters exist; their dialog callbacks read
		// it only later, when the user confirms.
		uploadText = statisticsInspectNotThoughActivity.getUploadText();
		et.setText(uploadText.getUploadText());

		// An upload result of 1 shows the pass text, and every other value shows the fail text.
		if (1 == uploadText.getUploadResult()) {
			tvResult.setText("核查通过");
		} else {
			tvResult.setText("核查不通过");
		}
		et.setEnabled(false);
	}

	private void bindListener() {
		reAdapter.bindListener();
	}

	private void findViews(View view) {
		et = (EditText) view.findViewById(R.id.et_inspect_not_though_present_statistics);
		lv = (ListView) view.findViewById(R.id.lv_inspect_not_thougt_item_statistics);
		mgv = (GridView) view.findViewById(R.id.mgv_inspect_not_though_statistics);
		tvResult = (TextView) view.findViewById(R.id.tv_inspect_not_though);
	}

	private void getData() {
		// Every callback hides the progress indicator, including onFailure, so it cannot stay on
		// screen.
		showProgress(R.string.text_downing_picture);
		getMultiMedias(statisticsInspectNotThoughActivity, uploadText.getTaskId(), new IDataHandler() {
			@Override
			public void onSuccess(List<IResult> resultList) {
				hideProgress();
				// Only the first result is used; a null or empty list leaves the views unchanged.
				if (resultList != null && resultList.size() > 0) {
					GetMediaByTaskIDResult getMediaByTaskIDResultList = (GetMediaByTaskIDResult) resultList.get(0);
					resetRecycleView(getMediaByTaskIDResultList);
				}
			}

			@Override
			public void onSuccess(IResult result) {
                hideProgress();
                GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) result;
                resetRecycleView(getMediaByTaskIDResult);
			}

            @Override
            public void onFailure(String result) {
                hideProgress();
            }
		});
	}
}
