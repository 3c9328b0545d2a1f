/*
 * Shows and edits the pictures (up to six) and sound recordings (up to three) of a task held by
 * the hosting HandleBySelfActivity. Picture paths sit in datas with a parallel uploadflag list.
 * Each recording is a map in list with "address", "time" and, once loaded, "create". Saved media
 * come from the activity's GetMediaByTaskIDResult, read at once when the activity reports success
 * or later through updateMultimedia. With a task ID and a "statistics" argument the items are
 * view-only: confirming an item sends an "ACTION_DATA_DAEMON" broadcast, and
 * sendComprehensiveBroadcast marks the named item as uploaded; otherwise tapping or long-pressing
 * an item deletes it.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.HandleBySelfActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZfzcWtsbMediaFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener,
		View.OnTouchListener, HandleBySelfActivity.OnUpdateMultimedia, OnReceiverListener {
	private final static String TAG = "ZFZCWTSBFragment_media";
	private ListView recordLV = null;
	private RadioButton photoBtn = null, recordBtn = null, selectBtn = null;
	private RadioGroup radioGroup = null;
	private List<String> datas;
	private GridViewAdapter myAdapter;
	private GridView gridView;
	private List<Map<String, String>> list;
	private RecordAdapter reAdapter;
	private PopupWindow popWindow;
	private ImageView imageView;
	private boolean isLook = false;
	private HandleBySelfActivity mZFZCWTSBActivity;
	private List<Integer> uploadflag;
	private View rootView;
	private String statistics;
	private boolean isCreated;

	public ZfzcWtsbMediaFragment() {
		super();
		mPhase = 0;
		isCreated = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a HandleBySelfActivity or this cast throws; nearly every method goes
		// through this reference.
		mZFZCWTSBActivity = (HandleBySelfActivity) getActivity();
		// Arguments must be set, since getString is called on them directly; a missing
		// "statistics" key leaves the fragment editable.
		Bundle data = getArguments();
		statistics = data.getString("statistics");
		// Paired with the removal in onDestroy so sendComprehensiveBroadcast stops after the
		// fragment is gone.
		mMainApplication.addOnReceiverListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_zfzcwtsb_media, container, false);
		// Lists must exist before initViews, because both adapters are built on these same list
		// objects.
		reStoreData(savedInstanceState);
		initViews(rootView);

		// If the activity has already loaded its media, read them now; otherwise wait for
		// updateMultimedia. Clearing first stops restored state and the loaded result from being
		// listed twice; with a null result any restored lists are kept.
		if(mZFZCWTSBActivity.isMultimediaInitSuccess()){
			if (mZFZCWTSBActivity.getGetMediaByTaskIDResult() != null) {
				datas.clear();
				uploadflag.clear();
				list.clear();
			}
			getMultiMediaFromLocal(mZFZCWTSBActivity.getGetMediaByTaskIDResult());
		} else {
			mZFZCWTSBActivity.addOnUpdateMultimedia(this);
		}


		if (statistics != null) {
			setUnEditable();
		}
		isCreated = true;
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only pictures and recordings are saved under "BUNDLE_LIST_MAP"; reStoreData reads the
		// same key back.
		super.onSaveInstanceState(outState);
		if ((datas != null) && (list != null)) {
			BundleListMap bLM = new BundleListMap(datas, list);
			outState.putSerializable("BUNDLE_LIST_MAP", bLM);
		}
	}

	@Override
	public void onDestroy() {
		// Adapters are released, and both listener registrations made in onCreate and onCreateView
		// are undone.
		super.onDestroy();
		if (myAdapter != null) {
			myAdapter.release();
		}
		if (reAdapter != null) {
			reAdapter.release();
		}
		mZFZCWTSBActivity.removeOnUpdateMultimedia(this);
		mMainApplication.removeOnReceiverListener(this);
		isCreated = false;
	}

	/**
	 * restore save data
	 * 
	 * @param savedInstanceState
	 */
	private void reStoreData(Bundle savedInstanceState) {
		// Capacities 6, 6 and 3 match the picture and recording limits checked in onCheckedChanged
		// and onTouch.
		uploadflag = new ArrayList<Integer>(6);
		datas = new ArrayList<String>(6);
		list = new ArrayList<Map<String, String>>(3);
		if (savedInstanceState == null) {
			return;
		}
		BundleListMap lsMap = (BundleListMap) savedInstanceState.getSerializable("BUNDLE_LIST_MAP");
		if (lsMap == null) {
			return;
		}
		// The restored lists replace the new ones, while uploadflag stays empty.
		datas = lsMap.getPhotoList();
		list = lsMap.getMusicList();
	}

	@Override
	public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
		// A null media name means the call carries a new task ID for the activity. Otherwise
		// pictures are searched first, then recordings, and only the first match is marked.
		if (eventId == null) {
			return;
		}
		if (mediaName == null) {
			mZFZCWTSBActivity.setTaskID(eventId);
		} else {
			for (int i = 0; i < datas.size(); i++) {
				// uploadflag is filled alongside datas only in getMultiMediaFromLocal, and it is
				// not saved in instance state. The index check skips pictures that have no flag.
				if (mediaName.equals(datas.get(i)) && i < uploadflag.size()) {
					uploadflag.set(i, 1);
					myAdapter.notifyDataSetChanged();
					return;
				}
			}
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				String address = map.get("address");
				if (address.equals(mediaName)) {
					// "create" equal to "1" is what the view-mode long-press handler reads as
					// already uploaded.
					map.put("create", "1");
					list.set(i, map);
					reAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	public boolean isCreated() {
		return isCreated;
	}

	/**
	 * init views
	 * 
	 * @param rootView
	 */
	private void initViews(View rootView) {
		// isLook and the adapter choice below use the same test: view mode needs both a task ID
		// and a statistics value.
		if ((mZFZCWTSBActivity.getTaskID() != null) && (statistics != null)) {
			isLook = true;
		}
		photoBtn = (RadioButton) rootView.findViewById(R.id.zfzcwtsb_photo);
		recordBtn = (RadioButton) rootView.findViewById(R.id.zfzcwtsb_record);
		selectBtn = (RadioButton) rootView.findViewById(R.id.zfzcwtsb_select);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.zfzcwtsb_btGroup);
		recordLV = (ListView) rootView.findViewById(R.id.zfzcwtsb_lv_record);
		gridView = (GridView) rootView.findViewById(R.id.zfzcwtsb_grid);
		if ((mZFZCWTSBActivity.getTaskID() != null) && (statistics != null)) {

			// View mode: the grid adapter gets uploadflag, and a tap on a picture asks to upload
			// it instead of deleting it.
			myAdapter = new GridViewAdapter(datas, uploadflag, mZFZCWTSBActivity,
					new GridViewAdapter.DeleteOrCheckMultMedia() {

						@Override
						public void deleteOrCheckMultiMedia(int whichAdapter, String pictureId, final int position) {
							if (isRepeatClick()) {
								return;
							}
							// Upload flag 1 on the activity blocks uploading, and a toast explains
							// why.
							if (mZFZCWTSBActivity.getUploadFlag() == 1) {
								Toast.makeText(getActivity(), "暂存状态，无法上传", Toast.LENGTH_SHORT).show();
								return;
							}
							// A picture whose flag is 1 is already uploaded. Pictures added after
							// loading have no flag, so the index check lets them through.
							if (position < uploadflag.size() && uploadflag.get(position) == 1) {
								Toast.makeText(getActivity(), R.string.text_upload_picture_success, Toast.LENGTH_SHORT)
										.show();
								return;
							}

							SimpleDialog alertDialog = new SimpleDialog(getActivity(), R.string.if_report);
							alertDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
								@Override
								public void onOk(Bundle data) {
									Intent intent = new Intent();
									intent.putExtra("MULTIMEDIA_TASKID", mZFZCWTSBActivity.getTaskID());
									intent.putExtra("EVENT_ID", mZFZCWTSBActivity.getTaskID());
									// position is read when the dialog is confirmed, not when it
									// opens.
									intent.putExtra("MULTMEDIANAME", datas.get(position));
									intent.putExtra("UPLOADFLAG", mZFZCWTSBActivity.getUploadFlag());
									intent.setAction("ACTION_DATA_DAEMON");
									mZFZCWTSBActivity.sendBroadcast(intent);
								}
							});
							alertDialog.show();
						}
					});
		} else {
			// Edit mode: the grid adapter gets no upload flags, and a tap on a picture asks to
			// delete it.
			myAdapter = new GridViewAdapter(datas, null, mZFZCWTSBActivity,
					new GridViewAdapter.DeleteOrCheckMultMedia() {
						@Override
						public void deleteOrCheckMultiMedia(int whichAdapter, String pictureId, final int position) {

							SimpleDialog alertDialog = new SimpleDialog(getActivity(), "确定删除图片吗？");
							alertDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
								@Override
								public void onOk(Bundle data) {
									deleteMultiMediaFile(1, datas.get(position), position);
								}
							});
							alertDialog.show();
						}
					});
		}
		gridView.setAdapter(myAdapter);
		if (isLook) {
			reAdapter = new RecordAdapter(list, mZFZCWTSBActivity, recordLV, new RecordAdapter.OnLongClickListener() {
				// 长按上传录音
				@Override
				public void onLongClick(String musicId, final int position) {
					if (isRepeatClick()) {
						return;
					}
					 if (mZFZCWTSBActivity.getUploadFlag() == 1) {
					 Toast.makeText(getActivity(), "暂存状态，无法上传", Toast.LENGTH_SHORT).show();
					 return;
					 }
					// Flags are kept as strings, so "1" is compared as text; recordings added
					// later have no "create" key and pass.
					if (String.valueOf(1).equals(list.get(position).get("create"))) {
						Toast.makeText(getActivity(), R.string.text_upload_sound_success, Toast.LENGTH_SHORT).show();
						return;
					}

					SimpleDialog alertDialog = new SimpleDialog(getActivity(), R.string.if_report);
					alertDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
						@Override
						public void onOk(Bundle data) {
							Intent intent = new Intent();
							intent.putExtra("MULTIMEDIA_TASKID", mZFZCWTSBActivity.getTaskID());
							intent.putExtra("EVENT_ID", mZFZCWTSBActivity.getTaskID());
							intent.putExtra("MULTMEDIANAME", list.get(position).get("address"));
							intent.putExtra("UPLOADFLAG", mZFZCWTSBActivity.getUploadFlag());
							intent.setAction("ACTION_DATA_DAEMON");
							mZFZCWTSBActivity.sendBroadcast(intent);
						}
					});
					alertDialog.show();

				}
			}, true);
		} else {
			reAdapter = new RecordAdapter(list, mZFZCWTSBActivity, recordLV, new RecordAdapter.OnLongClickListener() {
				// 长按删除录音
				@Override
				public void onLongClick(String musicId, final int position) {
					// In edit mode a long press deletes the recording at once, with no
					// confirmation dialog.
					deleteMultiMediaFile(2, musicId, position);
				}
			}, false);
		}
		reAdapter.bindListener();
		radioGroup.setOnCheckedChangeListener(this);
		// Recording is driven by press and release on this button in onTouch, not by the radio
		// group.
		recordBtn.setOnTouchListener(this);
		LayoutInflater layoutInflater = (LayoutInflater) mZFZCWTSBActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View WindowView = layoutInflater.inflate(R.layout.mypopwindow, null, false);
		imageView = (ImageView) WindowView.findViewById(R.id.iv_popwindow);
		// A focusable 160 by 160 popup; its image view is what updateMusic passes on while
		// recording.
		popWindow = new PopupWindow(WindowView, 160, 160, true);
	}

	/**
	 * uploadflag is left as it is; only pictures and recordings are cleared.
	 */
	public void resetMedia() {
		list.clear();
		datas.clear();
		myAdapter.notifyDataSetChanged();
		reAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the live list the adapter shows, so changes by callers show in the grid after the
	 * next refresh.
	 */
	public List<String> getPictures() {
		return datas;
	}

	public int getPictureCount() {
		if (datas == null) {
			return 0;
		} else {
			return datas.size();
		}
	}

	public List<Map<String, String>> getSounds() {
		return list;
	}

	public int getSoundCount() {
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	/**
	 * Disables the capture, select and record buttons and the grid; the recording list keeps its
	 * long-press handler.
	 */
	private void setUnEditable() {
		photoBtn.setEnabled(false);
		recordBtn.setEnabled(false);
		selectBtn.setEnabled(false);
		radioGroup.setEnabled(false);
		gridView.setEnabled(false);
	}

	@Override
	protected void updateMultiMedia(int photoOrRecord, String filePath, long duration) {
		// Type 1 is a picture and type 2 a recording; other types and null paths are ignored.
		switch (photoOrRecord) {
		case 1:
			if (filePath != null) {
				for (String s : datas) {
					// A path already in the list is rejected with a toast, so each picture appears
					// only once.
					if (s.equals(filePath)) {
						Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				datas.add(filePath);
				myAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (filePath != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("address", filePath);
				// Rounds milliseconds to the nearest second: 1499 gives 1999 / 1000 = 1, 1500
				// gives 2000 / 1000 = 2.
				map.put("time", String.valueOf((duration + 500) / 1000));
				list.add(map);
				reAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.zfzcwtsb_photo:
			// Unchecking at once makes the button a one-shot trigger, so the next tap reports a
			// change again.
			photoBtn.setChecked(false);
			// While controlButton is set, a wait toast is shown and nothing is started.
			if (controlButton) {
				Toast.makeText(mZFZCWTSBActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
				return;
			}
			// Six pictures is the limit; at six a toast is shown instead of opening the camera.
			if (datas.size() >= 6) {
				Toast.makeText(mZFZCWTSBActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
			} else {
				takePicture();
			}
			break;
		case R.id.zfzcwtsb_select:
			selectBtn.setChecked(false);
			if (controlButton) {
				Toast.makeText(mZFZCWTSBActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
				return;
			}
			if (datas.size() >= 6) {
				Toast.makeText(mZFZCWTSBActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
			} else {
				selectPhoto();
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is consumed by returning true, so the button never gets normal click
		// handling.
		recordBtn.setPressed(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (controlButton) {
				Toast.makeText(mZFZCWTSBActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
				return true;
			}
			// With three recordings, pressing only shows a toast and no recording starts; on
			// release the popup is just dismissed.
			if (list.size() >= 3) {
				Toast.makeText(mZFZCWTSBActivity, getString(R.string.text_most_put_music), Toast.LENGTH_SHORT).show();
				return true;
			}
			if (!popWindow.isShowing()) {
				popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			}
			actionDown();
			break;
		case MotionEvent.ACTION_UP:
			recordBtn.setPressed(false);
			// Same limit as on press, so release and cancel never reach actionUp or actionCancel
			// when nothing was started.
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
			recordBtn.setPressed(false);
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
		}
		return true;
	}

	private void deleteMultiMediaFile(int photoOrRecord, String filePath, int position) {
		// Type 1 removes a picture and type 2 a recording by position; a null path leaves both
		// lists alone.
		if (filePath == null) {
			return;
		}
		switch (photoOrRecord) {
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

	/**
	 * Appends to the lists without clearing them, so callers clear datas, uploadflag and list
	 * first. Both adapters are refreshed once after the loop.
	 */
	private void getMultiMediaFromLocal(IResult getMediaByTaskIDResult) {
		if(getMediaByTaskIDResult == null){
			return;
		}
		GetMediaByTaskIDResult getMediaByTaskID = (GetMediaByTaskIDResult) getMediaByTaskIDResult;
		List<MediaFile> mediaList = getMediaByTaskID.getmMediaFiles();
		for (int i = 0; i < mediaList.size(); i++) {
			MediaFile mediaFile = mediaList.get(i);
			String type = mediaFile.getmType();
			String name = mediaFile.getName();
			String phase = mediaFile.getmPhase();
			int uploadedFlag = mediaFile.getmUploadedFlag();
			// Files with upload flag 2 are left out.
			if (uploadedFlag == 2) {
				continue;
			}
			String imgEventID = mediaFile.getmEventId();
			// A file with an event ID is kept only when that ID equals the activity's task ID; a
			// file with none is kept.
			if (!TextUtil.isNullOrEmpty(imgEventID) && !mZFZCWTSBActivity.getTaskID().equals(imgEventID)) { // skip files of other events
				continue;
			}
			// skip files whose phase is "1"
			if (!TextUtil.isNullOrEmpty(phase) && phase.equals("1")) {
				continue;
			}
			// Type "1" adds a picture with its flag at the same index in uploadflag; type "2" adds
			// a recording. Other types, and files for which isMediaFileExisting returns false, are
			// dropped.
			if (type.equals(String.valueOf(1))) {
				if (isMediaFileExisting(type, name)) {
					datas.add(name);
					uploadflag.add(uploadedFlag);
				}
			} else if (type.equals(String.valueOf(2))) {
				if (isMediaFileExisting(type, name)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("address", name);
					// Integer division drops the remainder, so unlike new recordings this value is
					// not rounded.
					map.put("time", String.valueOf(getTime(name) / 1000));
					map.put("create", "" + uploadedFlag);
					list.add(map);
				}
			}
		}
		myAdapter.notifyDataSetChanged();
		reAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateMultimedia(GetMediaByTaskIDResult getMediaByTaskIDResult) {
		// Callback from the activity once its media are loaded; clearing all three lists first
		// keeps the result from being added twice.
		datas.clear();
		uploadflag.clear();
		list.clear();
		getMultiMediaFromLocal(getMediaByTaskIDResult);
	}

	@Override
	public void updateMusic(int musicflag) {
		// Passes the popup's image view to the superclass overload that takes it.
		updateMusic(musicflag, imageView);
	}
}
