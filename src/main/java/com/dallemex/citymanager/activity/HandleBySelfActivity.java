/*
 * Runs the self-handled case form: a ViewPager holds a basic-info page, a before-handling media
 * page and an after-handling media page, and reset, save and report buttons act on them. Saving or
 * reporting goes checkMultiMedia, then checkParamValid, then reportProblem with its confirmation
 * dialog, then DataManager.uploadTask, then updateMultiMedia and DataManager.updateMultiMedia,
 * then back, which finishes with result 380. When the activity has a task ID it fetches that
 * task's stored media and passes the result to registered OnUpdateMultimedia listeners. A non-null
 * "statistics" extra turns on read-only mode: the buttons are hidden, leaving skips the
 * confirmation, and the menu offers a case lookup.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.fragment.ZfzcWtsbInfoFragment;
import com.dallemex.citymanager.fragment.ZfzcWtsbMediaFragment;
import com.dallemex.citymanager.fragment.ZfzcWtsbNextMediaragment;
import com.dallemex.citymanager.util.FileUtil;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.LogUtil;
import com.dallemex.datautils.entity.GetMediaByTaskID;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity listens to its own button group and to the single case menu item.
 */
public class HandleBySelfActivity extends ParentActivity implements
		RadioGroup.OnCheckedChangeListener, MenuItem.OnMenuItemClickListener {
	/**
	 * MainApplication实例对象
	 */
	private MainApplication mMainApplication;

	private static final String TAG = "HandleBySelfActivity";

	/**
	 * Read from the "taskID" extra. Null means a new record, so no media is queried. It also picks
	 * INSERT or DELETE_INSERT in updateMultiMedia, and a "new_" prefix marks a task that has not
	 * been reported yet.
	 */
	private String taskID;

	/**
	 * Non-null means the screen is read-only. It is also passed to every page fragment as the
	 * "statistics" argument.
	 */
	private String statistics=null;
	/**
	 * Set by resetAll and cleared once an upload is confirmed. While it is true and taskID is set,
	 * leaving the screen is refused.
	 */
	private boolean isReset;

	/**
	 * The before and after picture counts added together, computed in checkMultiMedia just before
	 * getUploadTextInfo reads them.
	 */
	private int photoNumber;
	private int recordNumber;

	/**
	 * 上报结果的标记
	 */
	private int uploadResult = 0;
	/**
	 * 视图切换器
	 */
	private ViewPager mViewPager = null;
	/**
	 * 视图切换器中Fragment列表
	 */
	private List<Fragment> mFragmentList = null;
	/**
	 * PagerAdapter
	 */
	private FragmentViewPagerAdapter mViewPagerAdapter = null;
	/**
	 * 基本信息 Fragment
	 */
	private ZfzcWtsbInfoFragment infoFragment = null;
	/**
	 * 处置前多媒体 Fragment
	 */
	private ZfzcWtsbMediaFragment mediaFragment = null;
	/**
	 * 处置后多媒体 Fragment
	 */
	private ZfzcWtsbNextMediaragment nextMediaFragment = null;

	private ImageView lineImageView = null;

	private RadioGroup btGroup = null;
	/**
	 * 按钮1 重填
	 */
	private RadioButton resetBtn = null;
	/**
	 * 按钮2 暂存
	 */
	private RadioButton saveBtn = null;
	/**
	 * 按钮3 上报
	 */
	private RadioButton reportBtn = null;

	/**
	 * 上报的信息
	 */
	private UploadTextInfo uploadTextInfo = null;
	/**
	 * 读取多媒体信息的结果
	 */
	private GetMediaByTaskIDResult getMediaByTaskIDResult = null;
	/**
	 * 用于更新多媒体的回调的接口对象的列表
	 */
	private List<OnUpdateMultimedia> onUpdateMultimediaList = new CopyOnWriteArrayList<OnUpdateMultimedia>();
	/**
	 * 查询多媒体是否成功，成功或者失败都将把此变量置为true,如果是false表示没有查询到
	 */
	private boolean isMultimediaInitSuccess = false;
	/**
	 * 上报标记
	 */
	private int uploadFlag = 0;

	/**
	 * 更新多媒体回调接口
	 * 
	 */
	public interface OnUpdateMultimedia {
		/**
		 * Receives the fetched media, or null when the reply had another type.
		 */
		public void updateMultimedia(GetMediaByTaskIDResult result);
	}

	/**
	 * 构造函数
	 */
	public HandleBySelfActivity() {
		// Asks the parent for a layout with a pager and buttons, which createViewPagerAndButtons
		// fills.
		super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainApplication = (MainApplication) getApplication();

		btGroup = (RadioGroup) findViewById(R.id.zfzcwtsb_btGroup2);
		resetBtn = (RadioButton) findViewById(R.id.zfzcwtsb_reset);
		saveBtn = (RadioButton) findViewById(R.id.zfzcwtsb_save);
		reportBtn = (RadioButton) findViewById(R.id.zfzcwtsb_report);
		lineImageView = (ImageView) findViewById(R.id.zfzcwtsb_line);

		// statistics is only set in createViewPagerAndButtons, so this check sees its value only
		// if that method has already run. When it is set, the action buttons and their divider are
		// hidden.
		if (statistics!=null){
			btGroup.setVisibility(View.GONE);
			lineImageView.setVisibility(View.GONE);
		}

		btGroup.setOnCheckedChangeListener(this);

		// Starts the stored-media query for taskID; listeners added later still get the result
		// when it arrives.
		getMultiMedias();

	}

	/**
	 * 添加选项卡和导航按钮
	 */
	@Override
	public void createViewPagerAndButtons() {
		// Inflated without a parent, then put in place of the first child of parent_main_content.
		View layout = getLayoutInflater().inflate(R.layout.activity_zfzcwtsb,
				null);
		if (layout == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent_main_content);
		if (parent == null) {
			return;
		}
		mViewPager = (ViewPager) layout.findViewById(R.id.zfzcwtsb_viewPager);
		// A limit of 3 keeps all three pages alive, so the media counts and picture lists can be
		// read from pages that are not on screen.
		mViewPager.setOffscreenPageLimit(3);
		parent.removeView(parent.getChildAt(0));
		parent.addView(layout);

		mFragmentList = new ArrayList<Fragment>();

		Intent intent = getIntent();
		// Both extras must be read before initFragmentList, because statistics goes into the
		// fragment arguments.
		taskID = intent.getStringExtra("taskID");
		statistics=intent.getStringExtra("statistics");

		initFragmentList();

		// The titles follow the order of the fragments: info, before, after.
		List<String> mTitleList = Arrays.asList(
				getString(R.string.label_base_info), "处置前",
				"处置后");

		mViewPagerAdapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), mTitleList, mFragmentList);

		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOffscreenPageLimit(3);
		setupWithViewPager(mViewPager);

	}


	private void initFragmentList() {
		mFragmentList = new ArrayList<Fragment>();

		Bundle data=new Bundle();
		data.putString("statistics",statistics);
		mFragmentList.clear();

		// 重建时复用已有的Fragment
		FragmentManager fragmentManager = getSupportFragmentManager();

		List<Fragment> fragmentList = fragmentManager.getFragments();

		// After the activity is recreated, the FragmentManager still holds the old fragments, and
		// they are reused. The casts assume positions 0, 1 and 2 hold the info, before and after
		// fragments, and reused fragments keep their earlier arguments.
		if (fragmentList.size() >= 3) {

			Fragment fragment0 = fragmentList.get(0);
			infoFragment = (ZfzcWtsbInfoFragment) fragment0;
			Fragment fragment1 = fragmentList.get(1);
			mediaFragment = (ZfzcWtsbMediaFragment) fragment1;
			Fragment fragment2 = fragmentList.get(2);
			nextMediaFragment = (ZfzcWtsbNextMediaragment) fragment2;
		} else {

			// The three new fragments share the same argument bundle.
			infoFragment = new ZfzcWtsbInfoFragment();
			infoFragment.setArguments(data);

			mediaFragment = new ZfzcWtsbMediaFragment();
			mediaFragment.setArguments(data);

			nextMediaFragment = new ZfzcWtsbNextMediaragment();
			nextMediaFragment.setArguments(data);

		}

		mFragmentList.add(infoFragment);
		mFragmentList.add(mediaFragment);
		mFragmentList.add(nextMediaFragment);

	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {

		super.onSaveInstanceState(outState, outPersistentState);

		FragmentManager ffm = getSupportFragmentManager();
		// Saves only the info fragment's state.
		ffm.saveFragmentInstanceState(infoFragment);
	}

	public int getUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(int uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
		// Also refreshes the task ID shown on the info page, so infoFragment must already exist.
		infoFragment.setTaskIdText();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case unchecks its button after acting, so the RadioGroup behaves like three plain
		// buttons and the same one can be tapped again.
		switch (checkedId) {
		case R.id.zfzcwtsb_report:
			checkMultiMedia(checkedId);
			reportBtn.setChecked(false);
			break;
		case R.id.zfzcwtsb_reset:
			resetProblem();
			resetBtn.setChecked(false);
			break;
		case R.id.zfzcwtsb_save:
			checkMultiMedia(checkedId);
			saveBtn.setChecked(false);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
		 * 根据home键或返回键进行退出判断
		 */
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 退出确认对话框
			showDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showDialog() {

		// In read-only mode there is nothing to lose, so the activity closes without asking.
		if (statistics!=null){
			finish();
			return;
		}
		// After a reset of an existing task, the user must save or report before leaving.
		if (isReset && taskID != null) {
			Toast.makeText(HandleBySelfActivity.this, "请选择暂存或者上报。",
					Toast.LENGTH_SHORT).show();
			return;
		}
		int titleID = R.string.are_you_sure_back;
		SimpleDialog dialog = new SimpleDialog(this, titleID);
		dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

			@Override
			public void onOk(Bundle data) {
				finish();
				return;
			}
		});

		dialog.show();
	}

	private void checkMultiMedia(int checkedId) {
		// Stored in fields for getUploadTextInfo. Saving skips every media check. Reporting needs
		// both media pages created and at least one picture on each: for example, 2 before
		// pictures and 0 after pictures gives the "after pictures cannot be empty" toast, and
		// nothing is sent.
		photoNumber = mediaFragment.getPictureCount()
				+ nextMediaFragment.getPictureCount();
		recordNumber = mediaFragment.getSoundCount()
				+ nextMediaFragment.getSoundCount();
		if (checkedId == R.id.zfzcwtsb_save) {
			checkParamValid(checkedId);
		} else {
			if (!mediaFragment.isCreated() || !nextMediaFragment.isCreated()) {
				Toast.makeText(HandleBySelfActivity.this, "请检查是否有照片",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mediaFragment.getPictureCount() <= 0) {
				Toast.makeText(HandleBySelfActivity.this, "处置前图片不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (nextMediaFragment.getPictureCount() <= 0) {
				Toast.makeText(HandleBySelfActivity.this, "处置后图片不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			checkParamValid(checkedId);
		}
	}

	/**
	 * Stops quietly when the info page returns no report data.
	 */
	private void checkParamValid(int checkedId) {
		// 获取坐标
		List<String> reportList = infoFragment.reportData();
		if (reportList == null) {
			return;
		}
		uploadTextInfo = getUploadTextInfo(reportList, photoNumber,
				recordNumber);
		if (uploadTextInfo == null) {
			return;
		}
		// Both coordinates start at 0.0, so an exception while reading them also makes them
		// invalid.
		double x = 0.0;
		double y = 0.0;
		try {
			x = uploadTextInfo.getmCoordX();
			y = uploadTextInfo.getmCoordY();
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Any axis whose size is below 1e-10 counts as unset. For example, x=116.4 with y=0.0
		// shows coord_invalid and nothing is uploaded.
		if (Math.abs(x)<1e-10||Math.abs(y)<1e-10){
			Toast.makeText(this,getString(R.string.coord_invalid),Toast.LENGTH_SHORT).show();
			return;
		}

		reportProblem(checkedId);
	}

	private void reportProblem(final int checkedId) {
		if (uploadTextInfo == null) {
			return;
		}
		final String toastFailure;
		String message;
		// For a report, the prompt is built from both picture lists. A save marks the record with
		// uploaded flag 1 and uses a fixed prompt.
		if (checkedId == R.id.zfzcwtsb_report) {
			message = FileUtil.getMediaReportInfo(
					mediaFragment.getPictures(),
					nextMediaFragment.getPictures());
			toastFailure = "上报失败";
		} else {
			uploadTextInfo.setmUploadedFlag(1);
			toastFailure = "暂存失败";
			message = "是否暂存";
		}

		SimpleDialog dialog = new SimpleDialog(this, message);
		dialog.setAlertDialogUser(new SimpleDialog.AlertDialogUser() {

			@Override
			public void onOk(Bundle data) {

				// Clears the reset block as soon as the user confirms, before the upload result is
				// known.
				isReset = false;

				showProgress(R.string.text_reporting);

				LogUtil.i(TAG,uploadTextInfo.xml());

				// The first argument is true only for a report made while a network is connected;
				// a save always passes false. Both success callbacks go on to the media update,
				// while failure hides the progress and keeps the activity open.
				DataManager
						.getInstance()
						.uploadTask(
								checkedId == R.id.zfzcwtsb_report
										&& isNetworkConnected(HandleBySelfActivity.this),
								uploadTextInfo, new IDataHandler() {

									@Override
									public void onSuccess(List<IResult> results) {
										LogUtil.i(
												TAG,
												"---reportProblem 1---"
														+ uploadTextInfo
																.getmTaskID());
										// 更新多媒体
										updateMultiMedia(checkedId);
									}

									@Override
									public void onSuccess(IResult result) {
										LogUtil.i(
												TAG,
												"---reportProblem 2---"
														+ uploadTextInfo
																.getmTaskID());
										// 更新多媒体
										updateMultiMedia(checkedId);
									}

									@Override
									public void onFailure(String msg) {
										LogUtil.i(TAG, toastFailure
												+ "---reportProblem 3---"
												+ uploadTextInfo.getmTaskID());
										hideProgress();
										Toast.makeText(
												HandleBySelfActivity.this,
												toastFailure, Toast.LENGTH_SHORT)
												.show();
									}
								});

				return;
			}

			@Override
			public void onCancel(Bundle data) {

			}
		});

		dialog.show();
	}

	/**
	 * Needs the task ID of the built upload record; without it the progress is hidden and the
	 * activity stays open.
	 */
	private void updateMultiMedia(int checkedId) {
		if (uploadTextInfo == null) {
			hideProgress();
			return;
		}

		if (TextUtil.isNullOrEmpty(uploadTextInfo.getmTaskID())) {
			hideProgress();
			return;
		}

		List<MultiMediaCondition> condtiions = new ArrayList<MultiMediaCondition>();
		List<String> pictures = mediaFragment
				.getPictures();
		// The choice depends on the activity's starting taskID, not the uploaded one. A new record
		// inserts, and an existing task deletes and then inserts its media.
		MultiMediaCondition.Condition condition1 =
				TextUtil.isNullOrEmpty(taskID)?MultiMediaCondition.Condition.INSERT:MultiMediaCondition.Condition.DELETE_INSERT;


		// One condition is made per file. Phase 0 means before handling (mediaFragment) and phase
		// 1 means after; file type 1 is a picture and 2 is a sound. For example, 2 before
		// pictures, 1 after picture and 1 before sound give 4 conditions.
		if (pictures != null && pictures.size() > 0) {
			for (String picture : pictures) {
				MultiMediaCondition condition = new MultiMediaCondition();
				condition.setS_KEEPERSN(mMainApplication.getKeeperSn());
				condition.setS_TASKID(uploadTextInfo.getmTaskID());
				condition.setS_EVENTID(uploadTextInfo.getmEventID());
				condition.setD_CREATETIME(mMainApplication.getTimeString());
				condition.setI_PHASE(0);
				condition.setI_FILETYPE(1);
				condition.setS_FILENAME(picture);
				// Both original IDs are set from the activity's starting taskID.
				condition.setOriginalTaskId(taskID);
				condition.setOriginalEventId(taskID);
				condition.setmCondition(condition1);
				condtiions.add(condition);
			}
		}

		List<String> pictures1 = nextMediaFragment.getPictures();
		if (pictures1 != null && pictures1.size() > 0) {
			for (String picture : pictures1) {
				MultiMediaCondition condition = new MultiMediaCondition();
				condition.setS_KEEPERSN(mMainApplication.getKeeperSn());
				condition.setS_TASKID(uploadTextInfo.getmTaskID());
				condition.setS_EVENTID(uploadTextInfo.getmEventID());
				condition.setD_CREATETIME(mMainApplication.getTimeString());
				condition.setI_PHASE(1);
				condition.setI_FILETYPE(1);
				condition.setS_FILENAME(picture);
				condition.setOriginalTaskId(taskID);
				condition.setOriginalEventId(taskID);
				condition.setmCondition(condition1);
				condtiions.add(condition);
			}
		}

		List<Map<String, String>> sounds = mediaFragment
				.getSounds();
		if (sounds != null && sounds.size() > 0) {
			for (Map<String, String> sound : sounds) {
				MultiMediaCondition condition = new MultiMediaCondition();
				condition.setS_KEEPERSN(mMainApplication.getKeeperSn());
				condition.setS_EVENTID(uploadTextInfo.getmEventID());
				condition.setS_TASKID(uploadTextInfo.getmTaskID());
				condition.setD_CREATETIME(mMainApplication.getTimeString());
				condition.setI_PHASE(0);
				condition.setI_FILETYPE(2);
				// A sound's file path is read from its "address" entry.
				condition.setS_FILENAME(sound.get("address"));
				condition.setOriginalTaskId(taskID);
				condition.setOriginalEventId(taskID);
				condition.setmCondition(condition1);
				condtiions.add(condition);
			}

		}

		List<Map<String, String>> sounds1 = nextMediaFragment.getSounds();
		if (sounds1 != null && sounds1.size() > 0) {
			for (Map<String, String> sound : sounds1) {
				MultiMediaCondition condition = new MultiMediaCondition();
				condition.setS_KEEPERSN(mMainApplication.getKeeperSn());
				condition.setS_EVENTID(uploadTextInfo.getmEventID());
				condition.setS_TASKID(uploadTextInfo.getmTaskID());
				condition.setD_CREATETIME(mMainApplication.getTimeString());
				condition.setI_PHASE(1);
				condition.setI_FILETYPE(2);
				condition.setS_FILENAME(sound.get("address"));
				condition.setOriginalTaskId(taskID);
				condition.setOriginalEventId(taskID);
				condition.setmCondition(condition1);
				condtiions.add(condition);
			}

		}

		final String toastSuccess;
		final String toastFailure;
		if (checkedId == R.id.zfzcwtsb_report) {
			toastSuccess = getResources().getString(
					R.string.text_append_uploaded_queue_success);
			toastFailure = getResources().getString(
					R.string.text_append_uploaded_queue_failure);
		} else {
			toastSuccess = "暂存成功";
			toastFailure = "暂存失败";
		}

		// With no media files there is nothing to update, so the activity finishes at once with
		// the success toast.
		if (condtiions.size() <= 0) {
			back(toastSuccess);
			return;
		}

		// Either success variant finishes through back. A failure keeps the form open so the user
		// can try again.
		DataManager.getInstance().updateMultiMedia(condtiions,
				new IDataHandler() {

					@Override
					public void onSuccess(List<IResult> results) {

						back(toastSuccess);
						return;
					}

					@Override
					public void onSuccess(IResult result) {

						back(toastSuccess);
						return;
					}

					@Override
					public void onFailure(String msg) {

						hideProgress();
						Toast.makeText(HandleBySelfActivity.this, toastFailure,
								Toast.LENGTH_SHORT).show();
						return;
					}
				});
	}

	/**
	 * Maps fixed positions of reportList: 0 is the info type (parsed as an int), 1 and 2 the
	 * codes, 3 the task ID, 5 the address, 6 the text, 7 and 8 the coordinates (parsed as
	 * doubles), 10 the part SN and 11 the event ID. The list needs at least 12 entries, and a
	 * parse failure throws out of this method.
	 */
	private UploadTextInfo getUploadTextInfo(List<String> reportList,
											 int photoNumber, int recordNumber) {
		UploadTextInfo uploadTextInfo = new UploadTextInfo();
		uploadTextInfo.setmTaskID(reportList.get(3));
		uploadTextInfo.setmKeeperSN(mMainApplication.getKeeperSn());
		uploadTextInfo.setmUploadType(UploadTextType.Type.ZFZC.getUploadType());
		uploadTextInfo.setmInfoTypeID(Integer.parseInt(reportList.get(0)));
		uploadTextInfo.setmPartSN(reportList.get(10));
		uploadTextInfo.setmBCCODE(reportList.get(1));
		uploadTextInfo.setmSCCODE(reportList.get(2));
		uploadTextInfo.setmCoordX(Double.parseDouble(reportList.get(7)));
		uploadTextInfo.setmCoordY(Double.parseDouble(reportList.get(8)));
		// Takes the upload result from the after-media page when it exists, otherwise from the
		// info page.
		if (nextMediaFragment.isCreated()) {
			uploadTextInfo.setmUploadResult(nextMediaFragment.getResult());
		} else {
			uploadTextInfo.setmUploadResult(infoFragment.getUploadResult());
		}
		uploadTextInfo.setmUploadTime(mMainApplication.getTimeString());
		uploadTextInfo.setmUploadText(reportList.get(6));
		uploadTextInfo.setmAddress(reportList.get(5));
		uploadTextInfo.setmPhotoNumber(photoNumber);
		uploadTextInfo.setmVoiceNumber(recordNumber);
		// The event ID is set only when position 11 is non-empty.
		if (!TextUtil.isNullOrEmpty(reportList.get(11))) {
			uploadTextInfo.setmEventID(reportList.get(11));
		}
		// Every photo and recording starts out counted as not yet reported.
		uploadTextInfo.setNotReportNumber(photoNumber + recordNumber);
		return uploadTextInfo;
	}

	/**
	 * 重新填写信息，重置
	 */
	private void resetProblem() {
		// Once the info page reports an upload, resetting is refused.
		if (infoFragment.getUploadFlag()) {
			Toast.makeText(this, "已上报，不可重填", Toast.LENGTH_SHORT).show();
			return;
		}

		int titleID = R.string.reset_multmedia;
		SimpleDialog dialog = new SimpleDialog(this, titleID);
		dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

			@Override
			public void onOk(Bundle data) {
				resetAll();
			}
		});
		dialog.show();
	}

	@Override
	public void handleMapLocation(String addressStr, String taskID,
			double longitude, double latitude) {
		// Passes the chosen map location to the info page, then rebinds that page's listener.
		infoFragment.setLongitude(addressStr, taskID, longitude, latitude);
		infoFragment.bindLIstener();
	}

	/**
	 * 返回
	 * 
	 * @param toastFlag 要提示的文字，为null时不提示
	 */
	private void back(String toastFlag) {
		// The progress is hidden first, because this runs at the end of the upload chain. The
		// caller receives result code 380 with UPDATING_LIST=true so it can refresh its list.
		hideProgress();
		if (toastFlag != null) {
			Toast.makeText(HandleBySelfActivity.this, toastFlag,
					Toast.LENGTH_SHORT).show();
		}
		sendBroadcastOfCommittingTask();
		// 通知更改列表状态
		Intent intent = new Intent();
		intent.putExtra("UPDATING_LIST", true);
		setResult(380, intent);
		finish();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow runs the same exit check as the back key.
        if (id == android.R.id.home) {
        	showDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * 获取上报的结果
	 * 
	 * @return
	 */
	public int getUploadResult() {
		return uploadResult;
	}

	public void setUploadResult(int uploadResult) {
		this.uploadResult = uploadResult;
	}

	/**
	 * 查询多媒体的内容
	 */
	public void getMultiMedias() {
		// With no task there is nothing to fetch: the query is marked done, and listeners are
		// never called.
		if (taskID == null) {
			isMultimediaInitSuccess = true;
			return;
		}
		GetMediaByTaskID getMediaByTaskID = new GetMediaByTaskID();
		getMediaByTaskID.setmTaskID(taskID);

		showProgress(R.string.getting_data);
		DataManager.getInstance().getMultiMediaRecords(getMediaByTaskID,
				new IDataHandler() {

					// The list variant only hides the progress; it leaves the done flag, the
					// cached result and the listeners unchanged.
					@Override
					public void onSuccess(List<IResult> results) {
						hideProgress();
						return;
					}

					@Override
					public void onSuccess(IResult result) {
						hideProgress();
						isMultimediaInitSuccess = true;
						// A reply of any other type is stored as null, and the listeners are still
						// called with null.
						if (result == null
								|| !(result instanceof GetMediaByTaskIDResult)) {
							getMediaByTaskIDResult = null;
						} else {
							getMediaByTaskIDResult = (GetMediaByTaskIDResult) result;
						}
						processOnUpdateMultimedia(getMediaByTaskIDResult);
						return;
					}

					@Override
					public void onFailure(String msg) {
						// A failure marks the query done but does not call the listeners. Pages
						// that register late have to check isMultimediaInitSuccess and
						// getGetMediaByTaskIDResult themselves.
						hideProgress();
						isMultimediaInitSuccess = true;
						getMediaByTaskIDResult = null;
						return;
					}
				});
	}

	/**
	 * 获取多媒体是否成功
	 * 
	 * @return 成功或者失败都返回true
	 */
	public boolean isMultimediaInitSuccess() {
		return isMultimediaInitSuccess;
	}

	public GetMediaByTaskIDResult getGetMediaByTaskIDResult() {
		return getMediaByTaskIDResult;
	}



	/**
	 * 添加更新多媒体内容接口
	 * 
	 * @param onUpdateMultimedia
	 */
	public void addOnUpdateMultimedia(OnUpdateMultimedia onUpdateMultimedia) {
		// The copy-on-write list lets a listener remove itself during processOnUpdateMultimedia
		// without a ConcurrentModificationException, because the loop runs over a snapshot.
		if (onUpdateMultimediaList != null) {
			onUpdateMultimediaList.add(onUpdateMultimedia);
		}
	}

	/**
	 * 删除更新多媒体内容接口
	 * 
	 * @param onUpdateMultimedia
	 */
	public void removeOnUpdateMultimedia(OnUpdateMultimedia onUpdateMultimedia) {
		if (onUpdateMultimediaList != null) {
			onUpdateMultimediaList.remove(onUpdateMultimedia);
		}
	}

	/**
	 * 更新多媒体
	 * 
	 * @param getMediaByTaskIDResult
	 */
	private void processOnUpdateMultimedia(
			GetMediaByTaskIDResult getMediaByTaskIDResult) {
		if (onUpdateMultimediaList != null) {
			for (OnUpdateMultimedia onUpdateMultimedia : onUpdateMultimediaList) {
				onUpdateMultimedia.updateMultimedia(getMediaByTaskIDResult);
			}
		}
	}

	/**
	 * 重置所有数据
	 */
	private void resetAll() {
		// Setting isReset blocks leaving until the user saves or reports. The cached media result
		// is dropped so that pages do not restore the old media.
		isReset = true;
		infoFragment.resetData();
		mediaFragment.resetMedia();
		nextMediaFragment.resetMedia();

		getMediaByTaskIDResult=null;
	}

	/**
	 * 判断是否重填
	 * 
	 * @return
	 */
	public boolean isReset() {
		return isReset;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The case menu exists only in read-only mode. Returning true still shows an empty menu in
		// edit mode.
		if (statistics==null){
			return true;
		}
		getMenuInflater().inflate(R.menu.menu_case, menu);
		MenuItem item = menu.findItem(R.id.item_case);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(this);

		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		if(item.getItemId()==R.id.item_case){
			// A taskID starting with "new_" has never been reported, so there is no handling
			// history to look up. Otherwise CaseManageActivity opens with task_id. Every path
			// returns false.
			if (taskID.startsWith("new_")){
				Toast.makeText(this,"未上报状态下，无法查询办理情况",Toast.LENGTH_SHORT).show();
				return false;
			}

			Intent intent=new Intent(this,CaseManageActivity.class);
			intent.putExtra("task_id",taskID);
			startActivity(intent);
		}
		return false;
	}
}
