/*
 * Collects an inspection report made of a text description, up to 6 photo paths in datas and up to
 * 3 voice recordings in list, and uploads it. initData reads the task from the host activity's
 * intent and wraps both lists in adapters, so the lists must keep their identity for the adapters
 * to see changes. Photos come from radio buttons through inherited selectPhoto/takePicture, and
 * recordings from holding rbRecord; the base class then calls updateMultiMedia(type, fileName,
 * total) to append the result. Reporting runs checkMultiMedia, checkParamValid, reportProblem, the
 * upload, the media update and finally back(), which finishes the activity.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.InspectNotThougtActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.LogUtil;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectNotThoughFragment extends MultiMediasFragment implements
		RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

	private static final String TAG = "InspectNotThoughFragment";

	private InspectNotThougtActivity mInspectNotThougtActivity = null;

	// view
	private EditText et;
	private RadioGroup rgPhoto;
	/**
	 * rbRefill and rbReport act as one-shot buttons, while rbBen and rbPhoto pick a photo from
	 * storage or the camera; all are unchecked again once handled.
	 */
	private RadioButton rbRefill, rbReport, rbRecord, rbBen, rbPhoto;
	private RadioGroup rg;
	private GridView mgv;
	private ListView lv;

	private RecordAdapter reAdapter;
	private GridViewAdapter myAdapter;

	// data
	private UploadText uploadText;
	// data on screen
	private List<Map<String, String>> list;
	private List<String> datas;
	// data to upload
	private UploadTextInfo uploadTextInfo;
	/**
	 * Copied from the intent's UploadText; a value of 1 changes the action bar title and is passed
	 * on to the upload info.
	 */
	private int uploadResult;

	private View rootView;
	private ImageView imageView;
	private PopupWindow popWindow;

	public InspectNotThoughFragment() {
		super();
		// mPhase is an inherited field, set here before any lifecycle callback runs.
		mPhase = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an InspectNotThougtActivity, or this cast throws ClassCastException.
		mInspectNotThougtActivity = (InspectNotThougtActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_inspect_not_though, container, false);
		findViews(rootView);
		// Order matters: findViews must come first because reStoreData writes into et, initData
		// must come after reStoreData because its adapters wrap datas and list, and bindListener
		// needs the reAdapter created by initData.
		reStoreData(savedInstanceState);
		initData();
		bindListener();
		LayoutInflater inflat = (LayoutInflater) mInspectNotThougtActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflat.inflate(R.layout.mypopwindow, null, false);
		imageView = (ImageView) view.findViewById(R.id.iv_popwindow);
		// A focusable 160 by 160 pixel popup shown while recording; its imageView is handed to
		// updateMusic.
		popWindow = new PopupWindow(view, 160,
				160, true);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The text is saved only together with the lists, under the same keys that reStoreData
		// reads back.
		if (datas != null && list != null) {
			BundleListMap bundleListMap = new BundleListMap(datas, list);
			savedInstanceState.putSerializable("BUNDLE_LIST_MAP",
					bundleListMap);
			savedInstanceState.putString("UPLOAD_TEXT", et.getText()
					.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myAdapter != null) {
			myAdapter.release();
		}
		if (reAdapter != null) {
			reAdapter.release();
		}
	}

	private void reStoreData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// The capacities 6 and 3 match the photo and recording limits checked in
			// onCheckedChanged and onTouch.
			datas = new ArrayList<String>(6);
			list = new ArrayList<Map<String, String>>(
					3);
			return;
		} else {
			et.setText(savedInstanceState.getString("UPLOAD_TEXT"));
			BundleListMap bundleListMap = (BundleListMap) savedInstanceState
					.getSerializable("BUNDLE_LIST_MAP");
			// A saved state without the list bundle still gets fresh empty lists, so datas and
			// list are never null after this method.
			if (bundleListMap == null) {
				datas = new ArrayList<String>(6);
				list = new ArrayList<Map<String, String>>(3);
				return;
			}
			datas = bundleListMap.getPhotoList();
			list = bundleListMap.getMusicList();
		}

	}

	private void initData() {
		Intent intent = mInspectNotThougtActivity.getIntent();
		// The intent must carry an UPLOAD_TEXT extra, since getUploadResult is called on it with
		// no null check.
		uploadText = intent.getParcelableExtra("UPLOAD_TEXT");
		uploadResult = uploadText.getUploadResult();
		myAdapter = new GridViewAdapter(datas, null,
				mInspectNotThougtActivity,
				new GridViewAdapter.DeleteOrCheckMultMedia() {

					@Override
					public void deleteOrCheckMultiMedia(int type, final String address, final int position) {
						// Tapping a photo asks for confirmation before deleting it as type 1,
						// whereas a long press on a recording deletes it as type 2 with no dialog.
						new SimpleDialog(
								InspectNotThoughFragment.this.getActivity(),
								R.string.delete_picture)
								.setAlertDialogUser(
										new SimpleDialog.OkDialogUser() {

											@Override
											public void onOk(Bundle args) {
												deleteMultiMediaFile(
														1,
														address, position);
											}
										}).show();
					}
				});
		mgv.setAdapter(myAdapter);
		reAdapter = new RecordAdapter(list,
				mInspectNotThougtActivity, lv,
				new RecordAdapter.OnLongClickListener() {

					@Override
					public void onLongClick(final String address, int position) {
						deleteMultiMediaFile(2, address,
								position);
					}
				}, false);
		if (1 == uploadResult) {
			final ActionBar actionBar = mInspectNotThougtActivity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.inspect_though);
			}
		}
	}

	@Override
	protected void updateMultiMedia(int type, String fileName, long total) {
		// A null fileName is ignored, as is any type other than 1 (photo) or 2 (recording).
		if (fileName != null) {
			switch (type) {
			case 1:
				// Photos are matched by exact path, so the same file cannot be added twice; on a
				// match a toast is shown and nothing is added.
				for (String file : datas) {
					if (file.equals(fileName)) {
						Toast.makeText(getActivity(), "请勿选择重复图片",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				datas.add(fileName);
				myAdapter.notifyDataSetChanged();
				break;
			case 2:
				Map<String, String> map = new HashMap<String, String>();
				map.put("address", fileName);
				// Rounds to the nearest thousand before storing it as the row's time, for example
				// 2499 gives 2 and 2500 gives 3.
				total = (total + 500) / 1000;
				map.put("time", String.valueOf(total));
				list.add(map);
				reAdapter.notifyDataSetChanged();
				break;

			}
		}
	}

	private void bindListener() {
		rbRecord.setOnTouchListener(this);
		rgPhoto.setOnCheckedChangeListener(this);
		rg.setOnCheckedChangeListener(this);
		reAdapter.bindListener();
	}

	private void findViews(View rootView) {
		et = (EditText) rootView.findViewById(R.id.et_inspect_not_though_present);
		rgPhoto = (RadioGroup) rootView.findViewById(R.id.rg_inspect_photo);
		rbRecord = (RadioButton) rootView.findViewById(R.id.rb_inspect_not_though_record);
		rbBen = (RadioButton) rootView.findViewById(R.id.rb_inspect_not_though_ben);
		rbPhoto = (RadioButton) rootView.findViewById(R.id.rb_inspect_not_though_photo);
		rg = (RadioGroup) rootView.findViewById(R.id.rg_inspect_not_though);
		rbRefill = (RadioButton) rootView.findViewById(R.id.rb_inspect_not_though_refill);
		rbReport = (RadioButton) rootView.findViewById(R.id.rb_inspect_not_though_report);
		lv = (ListView) rootView.findViewById(R.id.lv_inspect_not_thougt_item);
		mgv = (GridView) rootView.findViewById(R.id.mgv_inspect_not_though);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Keeps the button looking pressed during the gesture, because this listener always
		// returns true and consumes the events.
		rbRecord.setPressed(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// controlButton is an inherited flag; while it is set, no new recording starts.
			if (controlButton) {
				Toast.makeText(mInspectNotThougtActivity,
						R.string.loading_multmedia_wait, Toast.LENGTH_SHORT)
						.show();
				return true;
			}
			// At three recordings the gesture is refused before actionDown, so the matching UP or
			// CANCEL below must also skip actionUp/actionCancel and only dismiss the popup.
			if (list.size() >= 3) {
				Toast.makeText(mInspectNotThougtActivity,
						R.string.text_most_put_music, Toast.LENGTH_SHORT)
						.show();
				return true;
			}
			if (!popWindow.isShowing()) {
				popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			}
			actionDown();
			break;
		case MotionEvent.ACTION_UP:
			rbRecord.setPressed(false);
			if (list.size() >= 3) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				return true;
			}
			actionUp();
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			rbRecord.setPressed(false);
			if (list.size() >= 3) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				return true;
			}
			actionCancel();
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
			}
			break;
		}
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_inspect_not_though_ben:
			// Each button is unchecked at once so choosing the same option again raises this
			// callback again.
			rbBen.setChecked(false);
			if (controlButton) {
				Toast.makeText(mInspectNotThougtActivity,
						R.string.loading_multmedia_wait, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// At six photos no picker or camera is opened.
			if (datas.size() >= 6) {
				Toast.makeText(mInspectNotThougtActivity,
						R.string.text_most_put_photo, Toast.LENGTH_SHORT)
						.show();
				rbBen.setChecked(false);
				return;
			}
			this.selectPhoto();
			break;
		case R.id.rb_inspect_not_though_photo:
			rbPhoto.setChecked(false);
			if (controlButton) {
				Toast.makeText(mInspectNotThougtActivity,
						R.string.loading_multmedia_wait, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (datas.size() >= 6) {
				Toast.makeText(mInspectNotThougtActivity,
						R.string.text_most_put_photo, Toast.LENGTH_SHORT)
						.show();
				rbPhoto.setChecked(false);
				return;
			}
			this.takePicture();
			break;
		case R.id.rb_inspect_not_though_refill:
			// resetProblem only shows a dialog; nothing is cleared until the user confirms.
			resetProblem();
			rbRefill.setChecked(false);
			break;
		case R.id.rb_inspect_not_though_report:
			this.checkMultiMedia();
			rbReport.setChecked(false);
			break;
		}
	}

	private void resetProblem() {
		new SimpleDialog(this.getActivity(), R.string.reset_multmedia)
				.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

					@Override
					public void onOk(Bundle args) {
						et.setText("");
						// Both lists are cleared in place rather than replaced, so the adapters
						// keep showing the same list objects.
						list.clear();
						datas.clear();
						reAdapter.notifyDataSetChanged();
						myAdapter.notifyDataSetChanged();
					}
				}).show();
	}

	private void checkMultiMedia() {
		// At least one photo is required before a report can go ahead; recordings alone are not
		// enough.
		if (datas.size() <= 0) {
			Toast.makeText(mInspectNotThougtActivity,
					R.string.picture_cannot_null, Toast.LENGTH_SHORT).show();
		} else {
			checkParamValid();
		}
	}

	private void checkParamValid() {
		int numPhoto = datas.size();
		int numRecord = list.size();
		// numPhoto is reused as the total media count given to transform, for example 2 photos and
		// 1 recording give 3.
		numPhoto = numPhoto + numRecord;
		uploadTextInfo = transform(uploadText, numPhoto);
		uploadTextInfo.setmUploadResult(uploadResult);
		String presentString = et.getText().toString();
		// Over 200 characters, or any ', < or > character, stops the report with a toast;
		// uploadTextInfo has already been built by then, but reportProblem is not reached.
		if (presentString.length() > 200) {
			Toast.makeText(mInspectNotThougtActivity,
					R.string.condition_length, Toast.LENGTH_SHORT).show();
			return;
		} else if (presentString.contains("'") || presentString.contains("<")
				|| presentString.contains(">")) {
			Toast.makeText(mInspectNotThougtActivity,
					R.string.condition_character, Toast.LENGTH_SHORT).show();
			return;
		}
		uploadTextInfo.setmUploadText(presentString);
		uploadTextInfo.setmPhotoNumber(datas.size());
		uploadTextInfo.setmVoiceNumber(list.size());
		reportProblem();
	}

	private void reportProblem() {
		if (uploadTextInfo == null) {
			return;
		}
		new SimpleDialog(this.getActivity(), R.string.if_report)
				.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

					@Override
					public void onOk(Bundle args) {
						// The progress dialog stays up until updateMultiMedia() or back() hides
						// it, or the upload fails.
						showProgress(R.string.text_reporting);
						LogUtil.i("InspectNotThoughFragment",
								uploadTextInfo.xml());
						// Both success callbacks go on to the media update, so which overload the
						// data layer calls makes no difference here.
						DataManager.getInstance().uploadTask(
								isNetworkConnected(mInspectNotThougtActivity), uploadTextInfo,
								new IDataHandler() {

									@Override
									public void onSuccess(
											List<IResult> results) {
										updateMultiMedia();
									}

									@Override
									public void onSuccess(IResult result) {
										updateMultiMedia();
									}

									@Override
									public void onFailure(String message) {
										hideProgress();
										Toast.makeText(
												mInspectNotThougtActivity,
												R.string.text_append_uploaded_queue_failure,
												Toast.LENGTH_SHORT).show();

									}
								});
					}
				}).show();
	}

	private void updateMultiMedia() {
		// Without an upload text or task id, the progress is hidden and the screen stays open
		// instead of finishing.
		if (uploadText == null) {
			hideProgress();
			return;
		}

		if (TextUtil.isNullOrEmpty(uploadText.getTaskId())) {
			hideProgress();
			return;
		}

		// Builds the media records from the upload info and the current lists; if there are none,
		// the report is already complete and the screen closes at once.
		List<MultiMediaCondition> multMedias = updateMultiMediaCondition(
				uploadTextInfo, list, datas);
		if (multMedias.size() <= 0) {
			back();
			return;
		}
		DataManager.getInstance().updateMultiMedia(multMedias,
				new IDataHandler() {

					@Override
					public void onSuccess(List<IResult> results) {
						back();
					}

					@Override
					public void onSuccess(IResult result) {
						back();
					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(
								mInspectNotThougtActivity,
								R.string.text_append_uploaded_queue_failure,
								Toast.LENGTH_SHORT).show();
						hideProgress();
					}
				});
	}

	/**
	 * position indexes datas for type 1 and list for type 2; the file path is only checked for
	 * null.
	 */
	private void deleteMultiMediaFile(int type, String file, int position) {
		if (file == null) {
			return;
		}
		switch (type) {
		case 1:
			datas.remove(position);
			myAdapter.notifyDataSetChanged();
			break;
		case 2:
			list.remove(position);
			reAdapter.notifyDataSetChanged();
			break;
		}
	}

	private void back() {
		hideProgress();
		Toast.makeText(mInspectNotThougtActivity,
				R.string.text_append_uploaded_queue_success,
				Toast.LENGTH_SHORT).show();
		// Adds -1 to the count kept under id 1004, then notifies through the activity and finishes
		// it with PROBLEM_INSPECT_CODE as the result.
		TaskCountHelper.get().addForId(1004, -1);
		mInspectNotThougtActivity.sendBroadcastOfCommittingTask();
		mInspectNotThougtActivity.setResult(ResultCode.PROBLEM_INSPECT_CODE);
		mInspectNotThougtActivity.finish();
	}

	@Override
	public void updateMusic(int duration) {
		// Passes the popup's image view to the inherited overload so it can show recording
		// progress for the given duration.
		updateMusic(duration, imageView);
	}
}
