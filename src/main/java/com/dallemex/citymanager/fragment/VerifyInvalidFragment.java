/*
 * Collects evidence for an invalid-verification report: up to six photo paths in datas, up to
 * three voice recordings in list, and a text of at most 200 characters. Both lists are shared with
 * their adapters, so every change is followed by notifyDataSetChanged, and both lists are saved to
 * and restored from the instance Bundle. onCreateView must run findViews, reStoreData, initView
 * and bindListener in that order, because each step uses fields set by the one before. Reporting
 * runs checkMultiMedia, checkParamValid and a confirm dialog, then queues the task with
 * DataManager. It then updates the media conditions, and back() finishes the activity.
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

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.VerifyInvalidActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyInvalidFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
	private static final String TAG = VerifyInvalidFragment.class.getSimpleName();
	private VerifyInvalidActivity mVerifyInvalidActivity = null;
	private View rootView;

	private EditText et;
	private GridView mgv;
	private List<String> datas;


	// 自定义Adapter
	private GridViewAdapter myAdapter;

	private ListView recordLV;
	private RecordAdapter reAdapter;
	private List<Map<String, String>> list;

	private RadioGroup rg;
	private RadioButton rbBen;
	private RadioButton rbPhoto;

	private RadioGroup rgPhoto;
	private RadioButton rbRefill;
	private RadioButton rbReport;
	private RadioButton rbRecord;

	private ImageView imageView;
	private PopupWindow popWindow;

	private UploadText uploadText;
	private UploadTextInfo uploadTextInfo;

	public VerifyInvalidFragment() {
		mPhase = 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVerifyInvalidActivity = (VerifyInvalidActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_verify_invalid, container, false);
		findViews(rootView);
		reStoreData(savedInstanceState);
		initView();
		bindListener();
		LayoutInflater inflaterr = (LayoutInflater) mVerifyInvalidActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popwindow = inflaterr.inflate(R.layout.mypopwindow, null, false);
		imageView = (ImageView) popwindow.findViewById(R.id.iv_popwindow);
		// The popup is a focusable 160x160 window whose ImageView receives the level values passed
		// to updateMusic while a recording is in progress.
		popWindow = new PopupWindow(popwindow, 160, 160, true);
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only once both lists exist, and saves the text with them. Restoring a Bundle
		// without BUNDLE_LIST_MAP keeps the text but falls back to empty lists.
		if (datas != null && list != null) {
			BundleListMap data = new BundleListMap(datas, list);
			outState.putSerializable("BUNDLE_LIST_MAP", data);
			outState.putString("UPLOAD_TEXT", et.getText().toString());
		}
	}

	private void reStoreData(Bundle savedInstanceState) {
		// On a fresh start the lists get capacities of 6 and 3, matching the photo and recording
		// limits enforced elsewhere.
		if (savedInstanceState == null) {
			datas = new ArrayList<>(6);
			list = new ArrayList<>(3);
			return;
		}

		et.setText(savedInstanceState.getString("UPLOAD_TEXT"));
		BundleListMap data = (BundleListMap) savedInstanceState.getSerializable("BUNDLE_LIST_MAP");
		if (data == null) {
			if (datas == null) datas = new ArrayList<>(6);
			if (list == null) list = new ArrayList<>(3);
			return;
		}
		datas = data.getPhotoList();
		list = data.getMusicList();
	}

	private void initView() {
		// The grid callback ignores type and always asks for confirmation. It then uses the
		// two-argument overload, which removes the entry only after deleting the image file.
		myAdapter = new GridViewAdapter(datas,null, mVerifyInvalidActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
			@Override
			public void deleteOrCheckMultiMedia(int type, final String name, final int position) {
				SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.delete_picture);
				dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
					@Override
					public void onOk(Bundle data) {
						deleteMultiMediaFile(name, position);
					}
				}).show();
			}
		});
		mgv.setAdapter(myAdapter);
		Intent intent = mVerifyInvalidActivity.getIntent();
		// uploadText can be null here; updateMultiMedia() checks for that before using it.
		uploadText = intent.getParcelableExtra("UPLOAD_TEXT");
		// A long press on a recording removes only the list entry, with no confirmation and no
		// file deletion.
		reAdapter = new RecordAdapter(list, mVerifyInvalidActivity, recordLV, new RecordAdapter.OnLongClickListener() {
			@Override
			public void onLongClick(String name, int position) {
				deleteMultiMediaFile(2, name, position);
			}
		},false);
	}

	// type 1: photo, type 2: voice
	private void deleteMultiMediaFile(int type, String name, int position) {
		// A null name is ignored. position must be a valid index into the chosen list, or remove
		// throws.
		if (name == null) return;
		if (type == 1) {
			datas.remove(position);
			myAdapter.notifyDataSetChanged();
		} else if (type == 2) {
			list.remove(position);
			reAdapter.notifyDataSetChanged();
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

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_verify_invalid_ben:
			// The option buttons are unchecked at once, so each one acts as a one-shot action
			// rather than a held selection.
			rbBen.setChecked(false);
			// While controlButton is set, adding media is blocked with a wait message.
			if (controlButton) {
				Toast.makeText(mVerifyInvalidActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
			} else {
				// Six photos is the limit. With size 6, a toast is shown and no picker or camera
				// starts.
				if (datas.size() >= 6) {
					Toast.makeText(mVerifyInvalidActivity, R.string.text_most_put_photo,
							Toast.LENGTH_SHORT).show();
					rbBen.setChecked(false);
					break;
				}
				selectPhoto();
			}
			break;
		case R.id.rb_verify_invalid_photo:
			rbPhoto.setChecked(false);
			if (controlButton) {
				Toast.makeText(mVerifyInvalidActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
			} else {
				if (datas.size() >= 6) {
					Toast.makeText(mVerifyInvalidActivity, R.string.text_most_put_photo,
							Toast.LENGTH_SHORT).show();
					rbPhoto.setChecked(false);
					break;
				}
				takePicture();
			}
			break;
		case R.id.rb_verify_refill:
			// Refill and report run their action first and then clear the button, like the photo
			// options do.
			resetProblem();
			rbRefill.setChecked(false);
			break;
		case R.id.rb_verify_report:
			checkMultiMedia();
			rbReport.setChecked(false);
			break;
		default:
			break;
		}
	}
	private void resetProblem() {
		// On OK, the text and both in-memory lists are cleared; no files on disk are touched.
		SimpleDialog simpleDialog = new SimpleDialog(getActivity(), "是否重填（包括图片）");
		simpleDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
			@Override
			public void onOk(Bundle data) {
				et.setText("");
				datas.clear();
				list.clear();
				myAdapter.notifyDataSetChanged();
				reAdapter.notifyDataSetChanged();
			}
		}).show();
	}

	private void checkMultiMedia() {
		// At least one photo is required, while recordings are optional.
		if (datas.size() <= 0) {
			Toast.makeText(mVerifyInvalidActivity, R.string.picture_cannot_null, Toast.LENGTH_SHORT).show();
		} else {
			checkParamValid();
		}
	}

	private void checkParamValid() {
		int photoNumber = datas.size();
		int voiceNumber = list.size();
		// uploadTextInfo is built from the total media count before the text is validated. If
		// validation fails the object stays assigned, but reportProblem is not reached.
		uploadTextInfo = transform(uploadText, photoNumber + voiceNumber);
		uploadTextInfo.setmUploadResult(1);
		String text = et.getText().toString();
		// Text longer than 200 characters, or containing ', < or >, is rejected with a toast. Only
		// accepted text and the counts are copied into uploadTextInfo.
		if (text.length() > 200) {
			Toast.makeText(mVerifyInvalidActivity, R.string.condition_length, Toast.LENGTH_SHORT).show();
		} else if (text.contains("'") || text.contains("<") || text.contains(">")){
			Toast.makeText(mVerifyInvalidActivity, R.string.condition_character, Toast.LENGTH_SHORT).show();
		} else {
			uploadTextInfo.setmUploadText(text);
			uploadTextInfo.setmPhotoNumber(photoNumber);
			uploadTextInfo.setmVoiceNumber(voiceNumber);
			reportProblem();
		}
	}

	private void reportProblem() {
		// After confirmation a progress indicator is shown. Both onSuccess overloads continue to
		// updateMultiMedia(), and failure only hides the progress and shows a toast.
		if (uploadTextInfo == null) return;
		SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.text_request);
		dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
			@Override
			public void onOk(Bundle data) {
				showProgress(R.string.text_reporting);
				DataManager.getInstance().uploadTask(
						isNetworkConnected(mVerifyInvalidActivity),
						uploadTextInfo, new IDataHandler() {
							@Override
							public void onSuccess(List<IResult> data) {
								updateMultiMedia();
							}

							@Override
							public void onSuccess(IResult data) {
								updateMultiMedia();
							}

							@Override
							public void onFailure(String error) {
								hideProgress();
								Toast.makeText(mVerifyInvalidActivity, R.string.text_append_uploaded_queue_failure,
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}).show();

	}

	@Override
	protected void updateMultiMedia(int type, String path, long duration) {
		// Called with a picked or recorded file. A photo path already in datas, compared by exact
		// string, is rejected.
		if (path == null) return;
		if (type == 1) {
			for (String value : datas) {
				if (value.equals(path)) {
					Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			datas.add(path);
			myAdapter.notifyDataSetChanged();
		} else if (type == 2) {
			Map<String, String> mapRe = new HashMap<String, String>();
			mapRe.put("address", path);
			// The duration is rounded to the nearest multiple of 1000 before dividing: 2400 gives
			// (2900)/1000 = 2, and 2600 gives 3. The result is stored as a string under "time",
			// with the path under "address".
			mapRe.put("time", String.valueOf((duration + 500) / 1000));
			list.add(mapRe);
			reAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Must run after initView, because reAdapter is created there. Both RadioGroups share this
	 * fragment as their listener.
	 */
	private void bindListener() {
		rgPhoto.setOnCheckedChangeListener(this);
		rg.setOnCheckedChangeListener(this);
		rbRecord.setOnTouchListener(this);
		reAdapter.bindListener();
	}

	private void findViews(View view) {
		rbBen = (RadioButton) view.findViewById(R.id.rb_verify_invalid_ben);
		rbPhoto = (RadioButton) view.findViewById(R.id.rb_verify_invalid_photo);
		et = (EditText) view.findViewById(R.id.et_verify_invalid_condition);
		mgv = (GridView) view.findViewById(R.id.mgv_verify_invalid);
		recordLV = (ListView) view.findViewById(R.id.lv_verify_invalid);
		rg = (RadioGroup) view.findViewById(R.id.rg_verify_invalid_item);
		rgPhoto = (RadioGroup) view.findViewById(R.id.rg_verify_invalid);
		rbRefill = (RadioButton) view.findViewById(R.id.rb_verify_refill);
		rbReport = (RadioButton) view.findViewById(R.id.rb_verify_report);
		rbRecord = (RadioButton) view.findViewById(R.id.rb_invalid_record);
	}

	private void updateMultiMedia() {
		// Without uploadText or a task id, only the progress is hidden and the activity stays
		// open.
		if (uploadText == null) {
			hideProgress();
			return;
		}
		String taskId = uploadText.getTaskId();
		if (TextUtil.isNullOrEmpty(taskId)) {
			hideProgress();
			return;
		}
		// When no conditions are produced, the fragment finishes directly. Otherwise it finishes
		// only after DataManager confirms the update.
		List<MultiMediaCondition> conditions = updateMultiMediaCondition(uploadTextInfo, list, datas);
		if (conditions.size() <= 0) {
			back();
		} else {
			DataManager.getInstance().updateMultiMedia(conditions, new IDataHandler() {
				@Override
				public void onSuccess(List<IResult> data) {
					back();
				}

				@Override
				public void onSuccess(IResult data) {
					back();
				}

				@Override
				public void onFailure(String error) {
					Toast.makeText(mVerifyInvalidActivity, R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
					hideProgress();
				}
			});
		}
	}
	private void deleteMultiMediaFile(String address, int position) {
		if (address == null) return;
		// The file is resolved under ConfigHelper.getImagePath(). The list entry is removed only
		// if the file exists and deletion succeeds; otherwise nothing changes.
		File file = new File(ConfigHelper.getImagePath() + "/" + address);
		if (file.exists()) {
			if (file.delete()) {
				datas.remove(position);
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	private void back() {
		hideProgress();
		Toast.makeText(mVerifyInvalidActivity, R.string.text_append_uploaded_queue_success,
				Toast.LENGTH_SHORT).show();
		// Lowers the count kept for id 1003 by one, notifies listeners through the activity's
		// broadcast, and returns ResultCode.PROBLEM_VERIFY_CODE before finishing.
		TaskCountHelper.get().addForId(1003, -1);
		mVerifyInvalidActivity.sendBroadcastOfCommittingTask();
		mVerifyInvalidActivity.setResult(ResultCode.PROBLEM_VERIFY_CODE);
		mVerifyInvalidActivity.finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		rbRecord.setPressed(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (controlButton) {
				Toast.makeText(mVerifyInvalidActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
				return true;
			} else if (list.size() >= 3) {
				Toast.makeText(mVerifyInvalidActivity, getString(R.string.text_most_put_music),
						Toast.LENGTH_SHORT).show();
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
				if ((popWindow != null) && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				return true;
			}
			actionUp();
			if ((popWindow != null) && popWindow.isShowing()) {
				popWindow.dismiss();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			rbRecord.setPressed(false);
			if (list.size() >= 3) {
				if ((popWindow != null) && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				return true;
			}
			actionCancel();
			if ((popWindow != null) && popWindow.isShowing()) {
				popWindow.dismiss();
			}
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void updateMusic(int db) {
		updateMusic(db, imageView);
	}
}
