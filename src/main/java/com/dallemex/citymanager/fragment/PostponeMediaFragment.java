/*
 * Collects up to six photos and three voice recordings for the postpone screen and shows them in a
 * grid and a list. The photo and select radio buttons start capture or gallery selection, and
 * holding the record button shows a popup while the inherited recording calls run. The base class
 * hands each finished item back through updateMultiMedia, which appends it to the shared lists and
 * refreshes the adapter. Both lists go into the saved state bundle and are restored in
 * onCreateView before the views and adapters are built over them. The fragment registers as a
 * receiver listener in onCreate and unregisters in onDestroy.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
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

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.PostponeActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostponeMediaFragment extends MultiMediasFragment implements
		RadioGroup.OnCheckedChangeListener ,View.OnTouchListener, OnReceiverListener{
	
	private static final String TAG = "ProblemReport";
	
	//照片，录音，选择按钮及其按钮组
	private RadioButton photoBtn = null;
	private RadioButton recordBtn = null;
	private RadioButton selectBtn = null;
	private RadioGroup radioGroup = null;
	//展示录音的List
	private ListView recordLV = null;
	//展示照片的gridview
	private GridView gridView = null;
	//定义PopupWindow,录音时使用
	private PopupWindow popWindow;
	private ImageView imageView;
	private PostponeActivity mPostponeActivity;
	private List<String> datas = null;
	private GridViewAdapter myAdapter = null;
	//录音List
	private List<Map<String,String>> list = null;
	private RecordAdapter reAdapter = null;

	//上传多媒体标记
	private List<Integer> uploadflag;
	
	private View view;
	
	
	public PostponeMediaFragment() {
		super();
		mPhase = 5;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the host activity to be a PostponeActivity; any other host throws
		// ClassCastException here.
		mPostponeActivity = (PostponeActivity) getActivity();
		mMainApplication = (MainApplication) mPostponeActivity.getApplication();
		// Paired with the removal in onDestroy, so the application stops calling back into a
		// destroyed fragment.
		mMainApplication.addOnReceiverListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_refund_media, container, false);
		// This must run before initViews, because the adapters are built over these exact list
		// objects; replacing the lists afterwards would leave the adapters showing the old ones.
		reStoreData(savedInstanceState);
		initViews(view);
		return view;
	}

	//记住数据，防止被销毁后，数据也没有了
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State is saved only when both lists exist.
		if (datas != null && list != null) {
			outState.putSerializable("BUNDLE_LIST_MAP",new BundleListMap(datas,list));
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		//释放内存，避免内存泄露
		if (myAdapter != null) {
			myAdapter.release();
		}
		if (reAdapter != null) {
			reAdapter.release();
		}
		mMainApplication.removeOnReceiverListener(this);
	}

	private void reStoreData(Bundle savedInstanceState) {
		// On a fresh start the capacities of 6 and 3 match the limits that onCheckedChanged and
		// onTouch enforce.
		if (savedInstanceState == null) {
			//最多6张照片，3段录音
			uploadflag = new ArrayList<Integer>(6);
			datas = new ArrayList<String>(6);
			list = new ArrayList<Map<String, String>>(3);
		} else {
			BundleListMap listMap = (BundleListMap) savedInstanceState.getSerializable("BUNDLE_LIST_MAP");
			// A restored bundle without the saved key falls back to empty lists.
			if (listMap == null ) {
				datas = new ArrayList<String>(6);
				list = new ArrayList<Map<String, String>>(3);
				return;
			}
			datas = listMap.getPhotoList();
			list = listMap.getMusicList();
		}
	}

	private void initViews(View view) {
		photoBtn = (RadioButton) view.findViewById(R.id.report_media_photo);
		recordBtn = (RadioButton) view.findViewById(R.id.report_media_record);
		selectBtn = (RadioButton) view.findViewById(R.id.report_media_select);
		radioGroup = (RadioGroup) view.findViewById(R.id.report_media_btGroup);
		gridView = (GridView) view.findViewById(R.id.problemreport_grid);
		recordLV = (ListView) view.findViewById(R.id.report_lv_record);
		// The adapter shares datas and uploadflag by reference; tapping an item asks for
		// confirmation before removing it.
		myAdapter = new GridViewAdapter(datas, uploadflag, mPostponeActivity,
				new GridViewAdapter.DeleteOrCheckMultMedia() {

					@Override
					public void deleteOrCheckMultiMedia(int Type,
							String path, final int position) {
						new SimpleDialog(getActivity(), R.string.delete_picture)
						.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
							
							@Override
							public void onOk(Bundle bundle) {
								// The address is read when the user confirms, at the position the
								// tapped item had.
								String addr = datas.get(position);
								deleteMultiMediaFile(1, addr, position);
							}
						})
						.show();
					}

				});

		gridView.setAdapter(myAdapter);
		reAdapter = new RecordAdapter(list, mPostponeActivity, recordLV,
				new RecordAdapter.OnLongClickListener() {

					@Override
					public void onLongClick(String addr, int position) {
						// A long press on a recording removes it at once, with no confirmation
						// dialog.
						deleteMultiMediaFile(2, addr, position);
					}
				},false);
		reAdapter.bindListener();

		radioGroup.setOnCheckedChangeListener(this);
		recordBtn.setOnTouchListener(this);
		LayoutInflater layoutInflater = (LayoutInflater) mPostponeActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = layoutInflater
				.inflate(R.layout.mypopwindow, null, false);
		imageView = (ImageView) popView.findViewById(R.id.iv_popwindow);
		// The 160 by 160 focusable popup shows the recording status while the record button is
		// held.
		popWindow = new PopupWindow(popView,160, 160,true);
	}
	
	/**
	 * The lists are cleared in place, so the adapters keep pointing at the same objects and only
	 * need a refresh.
	 */
	public void resetMedia() {
		if (list != null) {
			list.clear();
		}
		if (uploadflag != null) {
			uploadflag.clear();
		}
		if (datas != null) {
			datas.clear();
		}
		myAdapter.notifyDataSetChanged();
		reAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.report_media_photo:
			// Unchecking at once makes the button a one-shot trigger, so the next tap fires a
			// check change again.
			photoBtn.setChecked(false);

			if (controlButton) {
				Toast.makeText(mPostponeActivity, R.string.loading_multmedia_wait,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// With 6 photos, 6 >= 6 rejects the request; with 5 photos a sixth is still allowed.
			if (datas.size() >= 6) {
				Toast.makeText(mPostponeActivity, getString(R.string.text_most_put_photo),
						Toast.LENGTH_SHORT).show();
				return;
			}
			takePicture();
			break;

		case R.id.report_media_select:
			selectBtn.setChecked(false);

			if (controlButton) {
				Toast.makeText(mPostponeActivity, R.string.loading_multmedia_wait,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (datas.size() >= 6) {
				Toast.makeText(mPostponeActivity, getString(R.string.text_most_put_photo),
						Toast.LENGTH_SHORT).show();
				return;
			}
			selectPhoto();
			break;
		default:
			break;
		}

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		recordBtn.setPressed(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (controlButton) {
				Toast.makeText(mPostponeActivity, R.string.loading_multmedia_wait,
						Toast.LENGTH_SHORT).show();
				// Returning false on ACTION_DOWN means this listener gets no further events from
				// that gesture, so no recording starts or stops.
				return false;
			}
			// At the limit the press is consumed without a popup or recording, and the up and
			// cancel branches below only hide the popup.
			if (list.size() >= 3) {
				Toast.makeText(mPostponeActivity, getString(R.string.text_most_put_music),
						Toast.LENGTH_SHORT).show();
				return true;
			}
			show(popWindow);
			actionDown();
			break;
		case MotionEvent.ACTION_UP:
			recordBtn.setPressed(false);
			// actionUp is skipped at the limit, which also covers a press that was rejected on the
			// way down.
			if (list.size() >= 3) {
				hide(popWindow);
				return true;
			}
			actionUp();
			hide(popWindow);
			break;
		case MotionEvent.ACTION_CANCEL:
			recordBtn.setPressed(false);
			if (list.size() >= 3) {
				hide(popWindow);
				return true;
			}
			actionCancel();
			hide(popWindow);
			break;
		default:
			break;
		}
		return true;
	}
	
	private void show(PopupWindow window) {
		if (window != null && !window.isShowing()) {
			// The popup is centred over this fragment's root view.
			popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	private void hide(PopupWindow window) {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	@Override
	protected void updateMultiMedia(int kind, String addr, long time) {
		
		// A null address is ignored for both kinds.
		if (addr != null) {
			switch (kind) {
			case 1:
				//检查是否照片有重复
				for (String str : datas) {
					if (str.equals(addr)) {
						Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				datas.add(addr);
				myAdapter.notifyDataSetChanged();
				break;
			case 2:
				Map<String, String> map = new HashMap<String, String>();
				map.put("address", addr);
				// Milliseconds are rounded to the nearest second: 1499 gives 1999/1000 = 1 and
				// 1500 gives 2000/1000 = 2.
				map.put("time", String.valueOf((time + 500) / 1000));
				list.add(map);
				reAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * This returns the live list that the adapter uses, so a caller's changes show up in the grid.
	 */
	public List<String> getPictures() {
		return datas;
	}

	public int getPictureCount() {
		return datas.size();
	}

	public List<Map<String, String>> getSounds() {
		return list;
	}

	public int getSoundCount() {
		return list.size();
	}

	/**
	 * Kind 1 removes a photo entry and kind 2 a recording entry; position must be a valid index
	 * for that list, or remove throws.
	 */
	private void deleteMultiMediaFile(int kind, String addr,int position) {
		if (addr == null) {
			return;
		}
		switch (kind) {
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
	@Override
	public void updateMusic(int recordStatus) {
		// Passes the popup's image view so the inherited handler can show the recording status
		// inside the popup.
		updateMusic(recordStatus, imageView);
	}
	@Override
	public void sendComprehensiveBroadcast(String originalEventId,
			String eventId, String mediaName) {
	}
}
