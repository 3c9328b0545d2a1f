/*
 * Shows and manages the photos and voice recordings attached to a problem report, in two modes
 * chosen by the "task_id" argument. With no task id the user can take or pick up to six photos and
 * hold a button to record up to three sounds, and the adapters' callbacks ask to delete an item.
 * With a task id the capture controls are disabled, stored media for that task are loaded, and
 * choosing a photo or long-pressing a recording asks to send an upload request broadcast. Results
 * arriving through sendComprehensiveBroadcast mark matching items as uploaded. The adapters are
 * built over the fragment's lists and are notified after every change to them.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dallemex.citymanager.activity.ProblemEnterpriseActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for the photo and select radio buttons, for touches on the record button,
 * and for application broadcasts registered in onCreate.
 */
public class ProblemEnterpriseMediaFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener,
		View.OnTouchListener, OnReceiverListener
{

	private ProblemEnterpriseActivity mProblemReportActivity;
	private RadioButton photoBtn, recordBtn, selectBtn;
	private RadioGroup radioGroup;
	private GridView gridView;
	private ListView recordLV;
	private GridViewAdapter myAdapter;
	private RecordAdapter reAdapter;
	private PopupWindow popWindow;
	/**
	 * Photo file names, capped at six by onCheckedChanged.
	 */
	private List<String> photoList;
	/**
	 * One map per recording with keys "address", "time" and, for loaded media, "create"; capped at
	 * three by onTouch.
	 */
	private List<Map<String, String>> soundLists;
	private ImageView imageView;
	/**
	 * Runs parallel to photoList by index; a value of 1 marks that photo as uploaded. It is only
	 * filled when media are loaded for a task.
	 */
	private List<Integer> uploadFlag;

	private String mTaskId;

	public ProblemEnterpriseMediaFragment()
	{
		this.mPhase = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mProblemReportActivity = (ProblemEnterpriseActivity) getActivity();
		// Paired with removeOnReceiverListener in onDestroy so the application stops calling back
		// into a destroyed fragment.
		mMainApplication.addOnReceiverListener(this);
		Bundle args = getArguments();
		// The fragment must be created with an arguments bundle, or this line throws; an absent or
		// empty task_id selects the editable new-report mode.
		mTaskId = args.getString("task_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_problemreport_media, container, false);
		// The lists must exist before initViews, because the adapters are constructed over them.
		reStoreData(savedInstanceState);
		initViews(view);
		// Runs after initViews, since loading disables the views and notifies both adapters.
		getMultiMedias();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// uploadFlag is not saved; reStoreData always recreates it empty.
		if ((photoList != null) && (soundLists != null))
		{
			outState.putSerializable("BUNDLE_LIST_MAP", new BundleListMap(photoList, soundLists));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (myAdapter != null)
		{
			myAdapter.release();
		}
		if (reAdapter != null)
		{
			reAdapter.release();
		}

		mMainApplication.removeOnReceiverListener(this);
	}

	@Override
	public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName)
	{

		// A null eventId means there is nothing to record.
		if (eventId == null)
		{
			return;
		}
		if (mediaName == null)
		{
			// With no media name the broadcast only reports the event id, which becomes the
			// activity's task id.
			mProblemReportActivity.setTaskId(eventId);
		} else
		{
			for (int i = 0; i < photoList.size(); i++)
			{
				String temp = photoList.get(i);

				if (mediaName.equals(temp))
				{
					// When uploadFlag is empty a matching photo is not marked, and the search
					// falls through to the recordings.
					if (uploadFlag.size() > 0)
					{
						uploadFlag.set(i, 1);
						myAdapter.notifyDataSetChanged();
						return;
					}
				}
			}

			for (int j = 0; j < soundLists.size(); j++)
			{

				Map<String, String> map = soundLists.get(j);

				String fileName = map.get("address");

				if (fileName.equals(mediaName))
				{
					// "create" set to "1" is the value the long-press handler treats as already
					// uploaded.
					map.put("create", "1");

					soundLists.set(j, map);

					reAdapter.notifyDataSetChanged();
					return;
				}
			}
		}

	}

	private void reStoreData(Bundle savedInstanceState)
	{
		// Three cases: fresh start, saved state without a BundleListMap, and saved state carrying
		// both lists.
		if (savedInstanceState == null)
		{
			uploadFlag = new ArrayList<Integer>(6);
			photoList = new ArrayList<String>(6);
			soundLists = new ArrayList<Map<String, String>>(3);
			return;
		}
		uploadFlag = new ArrayList<Integer>(6);
		BundleListMap bundleListMap = (BundleListMap) savedInstanceState.getSerializable("BUNDLE_LIST_MAP");
		if (bundleListMap == null)
		{
			photoList = new ArrayList<String>(6);
			soundLists = new ArrayList<Map<String, String>>(3);
			return;

		}
		photoList = bundleListMap.getPhotoList();
		soundLists = bundleListMap.getMusicList();
	}

	private void initViews(View view)
	{
		photoBtn = (RadioButton) view.findViewById(R.id.report_media_photo);
		recordBtn = (RadioButton) view.findViewById(R.id.report_media_record);
		selectBtn = (RadioButton) view.findViewById(R.id.report_media_select);
		radioGroup = (RadioGroup) view.findViewById(R.id.report_media_btGroup);
		gridView = (GridView) view.findViewById(R.id.problemreport_grid);
		recordLV = (ListView) view.findViewById(R.id.report_lv_record);
		myAdapter = new GridViewAdapter(photoList, uploadFlag, mProblemReportActivity, new GridViewAdapter.DeleteOrCheckMultMedia()
		{
			@Override
			public void deleteOrCheckMultiMedia(int type, String file_name, final int position)
			{

				// Without a task id the item is only deleted, after confirmation.
				if (TextUtils.isEmpty(mTaskId))
				{
					SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.delete_picture);
					dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser()
					{
						@Override
						public void onOk(Bundle backBundle)
						{
							// The name is read again at confirmation time from the current list.
							String file_name = photoList.get(position);
							deleteMultiMediaFile(1, file_name, position);
						}
					}).show();
				} else
				{
					if (isRepeatClick())
					{
						return;
					}

					// A position with no flag entry gets the upload-success toast and no dialog;
					// for example, with two flags, position 3 stops here.
					if (uploadFlag.size() < position + 1)
					{
						Toast.makeText(getActivity(), R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
						return;
					}

					if ((uploadFlag.size() > position) && (uploadFlag.get(position) == 1))
					{
						Toast.makeText(getActivity(), R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
						return;
					}
					SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
					dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser()
					{

						@Override
						public void onOk(Bundle backBundle)
						{
							Intent intent = new Intent();
							intent.putExtra("EVENT_ID", mTaskId);

							intent.putExtra("MULTIMEDIA_TASKID", mTaskId);

							intent.putExtra("MULTMEDIANAME", photoList.get(position));

							// Task ids containing "new_" send flag 0; all others send 2.
							intent.putExtra("UPLOADFLAG", mTaskId.contains("new_") ? 0 : 2);
							intent.setAction("ACTION_DATA_DAEMON");
							mProblemReportActivity.sendBroadcast(intent);
						}
					}).show();

				}
			}
		});
		gridView.setAdapter(myAdapter);

		if (!TextUtils.isEmpty(mTaskId))
		{
			// The final true/false argument selects the adapter mode matching whether a task is
			// loaded.
			reAdapter = new RecordAdapter(soundLists, mProblemReportActivity, recordLV, new RecordAdapter.OnLongClickListener()
			{
				@Override
				public void onLongClick(String soundAddress, final int position)
				{
					if (isRepeatClick())
					{
						return;
					}

					if (String.valueOf(1).equals(soundLists.get(position).get("create")))
					{
						Toast.makeText(getActivity(), R.string.text_upload_sound_success, Toast.LENGTH_SHORT).show();
						return;
					}
					SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
					dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser()
					{

						@Override
						public void onOk(Bundle backBundle)
						{
							Intent intent = new Intent();
							intent.putExtra("MULTIMEDIA_TASKID", mTaskId);
							intent.putExtra("EVENT_ID", mTaskId);
							intent.putExtra("MULTMEDIANAME", soundLists.get(position).get("address"));
							intent.putExtra("UPLOADFLAG", mTaskId.contains("new_") ? 0 : 2);
							intent.setAction("ACTION_DATA_DAEMON");

							mProblemReportActivity.sendBroadcast(intent);
						}
					}).show();
				}
			}, true);
		} else
		{
			reAdapter = new RecordAdapter(soundLists, mProblemReportActivity, recordLV, new RecordAdapter.OnLongClickListener()
			{
				@Override
				public void onLongClick(String soundAddress, final int position)
				{
					deleteMultiMediaFile(2, soundAddress, position);
				}
			}, false);
		}

		reAdapter.bindListener();

		radioGroup.setOnCheckedChangeListener(this);

		recordBtn.setOnTouchListener(this);

		LayoutInflater inflater1 = (LayoutInflater) mProblemReportActivity
				.getSystemService(mProblemReportActivity.LAYOUT_INFLATER_SERVICE);
		View popView = inflater1.inflate(R.layout.mypopwindow, null, false);
		imageView = (ImageView) popView.findViewById(R.id.iv_popwindow);
		// A focusable 160 by 160 popup used as the recording indicator while the record button is
		// held.
		popWindow = new PopupWindow(popView, 160, 160, true);

	}

	/**
	 * Relies on initViews having created both adapters.
	 */
	public void resetMedia()
	{

		if (soundLists != null)
		{
			soundLists.clear();
		}

		if (uploadFlag != null)
		{
			uploadFlag.clear();
		}

		if (photoList != null)
		{
			photoList.clear();
		}

		myAdapter.notifyDataSetChanged();
		reAdapter.notifyDataSetChanged();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.report_media_photo:
				// Unchecked at once so the group acts as plain buttons and the same choice can be
				// made again.
				photoBtn.setChecked(false);

				// The inherited controlButton flag blocks capture and shows a wait toast.
				if (controlButton)
				{
					Toast.makeText(mProblemReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
					break;
				}

				// Six photos is the limit; a seventh attempt only shows a toast.
				if (photoList.size() >= 6)
				{
					Toast.makeText(mProblemReportActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT)
					     .show();
				} else
				{
					takePicture();
				}
				break;
			case R.id.report_media_select:
				selectBtn.setChecked(false);

				if (controlButton)
				{
					Toast.makeText(mProblemReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
					break;
				}

				if (photoList.size() >= 6)
				{
					Toast.makeText(mProblemReportActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT)
					     .show();
				} else
				{
					selectPhoto();
				}
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Every event, including a blocked press, marks the button pressed first.
		recordBtn.setPressed(true);
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (controlButton)
				{
					Toast.makeText(mProblemReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
					// Returning false on ACTION_DOWN means this gesture's later events are not
					// delivered here.
					return false;
				}

				// At three recordings nothing starts, so UP and CANCEL below only hide the popup.
				if (soundLists.size() >= 3)
				{
					Toast.makeText(mProblemReportActivity, getString(R.string.text_most_put_music), Toast.LENGTH_SHORT)
					     .show();
				} else
				{
					show(popWindow);

					actionDown();
				}

				break;
			case MotionEvent.ACTION_UP:
				recordBtn.setPressed(false);

				if (soundLists.size() >= 3)
				{
					hide(popWindow);
				} else
				{
					actionUp();
					hide(popWindow);
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				recordBtn.setPressed(false);

				if (soundLists.size() >= 3)
				{
					hide(popWindow);
				} else
				{
					actionCancel();
					hide(popWindow);
				}

				break;
			default:
				break;
		}

		// Consuming the event keeps the button receiving the rest of the gesture.
		return true;
	}

	private void show(PopupWindow popWindow)
	{
		// The guard prevents showing twice; hide has the matching check before dismissing.
		if ((popWindow != null) && !popWindow.isShowing())
		{
			popWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		}
	}

	private void hide(PopupWindow popWindow)
	{
		if ((popWindow != null) && popWindow.isShowing())
		{
			popWindow.dismiss();
		}
	}

	@Override
	protected void updateMultiMedia(int type, String file_name, long time)
	{
		if (file_name == null)
		{
			return;
		}

		switch (type)
		{
			case 1:
				// Photos are matched by file name, so picking the same file twice is rejected with
				// a toast.
				for (String photo : photoList)
				{
					if (photo.equals(file_name))
					{
						Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				photoList.add(file_name);
				myAdapter.notifyDataSetChanged();
				break;
			case 2:
				Map<String, String> map = new HashMap<>();
				map.put("address", file_name);
				// Rounds to the nearest whole unit of 1000: 2499 gives "2", 2500 gives "3".
				map.put("time", String.valueOf((time + 500) / 1000));

				soundLists.add(map);
				reAdapter.notifyDataSetChanged();
				break;
		}

	}

	public List<String> getPictures()
	{
		return photoList;
	}

	public int getPictureCount()
	{
		return photoList.size();
	}

	public List<Map<String, String>> getSounds()
	{
		return soundLists;
	}

	public int getSoundCount()
	{
		return soundLists.size();
	}

	/**
	 * flag 1 removes from photoList and flag 2 from soundLists; any other flag does nothing.
	 */
	private void deleteMultiMediaFile(int flag, String file_name, int position)
	{
		if (file_name == null)
		{
			return;
		}
		if (flag == 1)
		{
			photoList.remove(position);
			myAdapter.notifyDataSetChanged();
		} else if (flag == 2)
		{
			soundLists.remove(position);
			reAdapter.notifyDataSetChanged();
		}

	}

	private void getMultiMedias()
	{
		// Only an existing task has stored media to load.
		if (TextUtils.isEmpty(mTaskId))
		{
			return;
		}

		showProgress(R.string.text_downing_picture);

		getMultiMedias(mProblemReportActivity, mTaskId, new IDataHandler()
		{
			@Override
			public void onSuccess(List<IResult> resultList)
			{
				hideProgress();
			}

			@Override
			public void onSuccess(IResult result)
			{
				hideProgress();

				getMultiMediaFromLocal(result);
			}

			@Override
			public void onFailure(String message)
			{
				hideProgress();
			}
		});

		// Disabling happens right after the request starts, not when it finishes.
		setUnEditable();

	}

	private void setUnEditable()
	{
		photoBtn.setEnabled(false);
		recordBtn.setEnabled(false);
		selectBtn.setEnabled(false);
		radioGroup.setEnabled(false);
		gridView.setEnabled(false);
	}

	private void getMultiMediaFromLocal(IResult result)
	{
		if (result == null)
		{
			return;
		}

		if (result instanceof GetMediaByTaskIDResult)
		{
			if (TextUtils.isEmpty(mTaskId))
			{
				return;
			}

			GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) result;
			// An empty or missing result leaves the current lists untouched.
			if (getMediaByTaskIDResult.getmMediaFiles() == null || getMediaByTaskIDResult.getmMediaFiles().size() <= 0)
			{
				return;
			}
			List<MediaFile> mediaFiles = getMediaByTaskIDResult.getmMediaFiles();
			// Cleared together so photoList and uploadFlag keep matching indices.
			photoList.clear();
			uploadFlag.clear();
			soundLists.clear();
			int count = mediaFiles.size();
			for (int i = 0; i < count; i++)
			{
				MediaFile file = mediaFiles.get(i);
				String type = file.getmType();
				String name = file.getName();
				int flag = file.getmUploadedFlag();

				// Entries with upload flag 2 are left out of both lists.
				if ((flag) == 2)
				{
					// drop the entry in place and stay at the same index for the next one
					getMediaByTaskIDResult.getmMediaFiles().remove(i);
					i--;
					count--;
				} else if (type.equals(String.valueOf(1)))
				{
					// Only files that are present are shown; a photo and its flag are always added
					// together.
					if (isMediaFileExisting(type, name))
					{
						photoList.add(name);
						uploadFlag.add(flag);
					}
				} else if (type.equals(String.valueOf(2)))
				{
					if (isMediaFileExisting(type, name))
					{
						Map<String, String> map = new HashMap<>();
						map.put("address", name);
						// Truncates rather than rounds, unlike updateMultiMedia: 2999 gives "2".
						map.put("time", String.valueOf(getTime(name) / 1000));
						// The flag is stored as text so the long-press check can compare it with
						// "1".
						map.put("create", "" + flag);

						soundLists.add(map);
					}
				}
			}

			myAdapter.notifyDataSetChanged();
			reAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateMusic(int time)
	{
		// Passes the popup's image view so the inherited updater can draw on the recording
		// indicator.
		updateMusic(time, imageView);
	}
}
