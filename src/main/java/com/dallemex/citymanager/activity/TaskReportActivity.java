/*
 * Files a field-inspection report, or shows an existing one read-only, using an info tab and a
 * media tab in a ViewPager with a bottom bar of report and reset buttons. The UploadText passed in
 * the intent sets the mode: a non-null task id hides the bar and lets back and the menu close the
 * screen without asking. Reporting runs through four steps. checkParamValid builds an
 * UploadTextInfo from the info tab's field list and the media counts. reportProblem uploads it.
 * updateMultiMedia records each picture and sound against the task id held by that UploadTextInfo.
 * Finally back() broadcasts the commit and opens DistrictInspectActivity.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.dialog.SimpleDialog.OkDialogUser;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.fragment.TaskReportFragmentInfo;
import com.dallemex.citymanager.fragment.TaskReportMediaFragment;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TaskReportActivity extends ParentActivity implements
		View.OnClickListener{
	private Button reportBtn, resetBtn;

	private MainApplication mMainApplication;
	private ViewPager mViewPager;
	private LinearLayout btGroup;
	private TaskReportFragmentInfo infoFragment;
	private TaskReportMediaFragment mediaFragment;
	private FragmentViewPagerAdapter mPRViewPagerAdapter;
	private List<Fragment> mPRragmentList;
	private UploadText uploadText;
	private UploadTextInfo uploadTextInfo;

	/**
	 * The frame type makes ParentActivity use the ViewPager-and-buttons layout, which this class
	 * fills in createViewPagerAndButtons.
	 */
	public TaskReportActivity() {
		super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainApplication = (MainApplication) getApplication();
		btGroup = (LinearLayout) findViewById(R.id.task_bottom_bar);
		reportBtn = (Button) findViewById(R.id.task_report_report);
		resetBtn = (Button) findViewById(R.id.task_report_reset);

		// The caller must supply this extra, because the next line dereferences it without a null
		// check.
		uploadText = getIntent().getParcelableExtra("UPLOAD_TEXT");
		//已有任务只需查看，不显示上报和重置按钮。
		if (uploadText.getTaskId()!=null){
			btGroup.setVisibility(View.GONE);
		}
		resetBtn.setOnClickListener(this);
		reportBtn.setOnClickListener(this);
	}

	@Override
	public void createViewPagerAndButtons() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent, so it takes no layout params from the container it is added
		// to below.
		View contentView = inflater.inflate(R.layout.activity_task_report, null);
		if (contentView == null)
			return;

		ViewGroup parentContent = (ViewGroup) findViewById(R.id.parent_main_content);
		if (parentContent == null)
			return;
		mViewPager = (ViewPager) contentView
				.findViewById(R.id.task_report_viewPager);
		// Replaces the first child of the parent content area with this screen's layout, so only
		// one content view stays in place.
		parentContent.removeView(parentContent.getChildAt(0));
		parentContent.addView(contentView);
		mPRragmentList = new ArrayList<Fragment>();
		initFragmentList();
		// Titles are listed in the same order as the fragments, so index 0 is the info tab and
		// index 1 is the media tab, which checkParamValid relies on when it jumps to item 1.
		List<String> mPRTitleList = Arrays.asList(
				getString(R.string.label_base_info),
				getString(R.string.label_base_media));
		mPRViewPagerAdapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), mPRTitleList, mPRragmentList);
		mViewPager.setAdapter(mPRViewPagerAdapter);
		setupWithViewPager(mViewPager);
	}

	public UploadText getUploadText() {
		return uploadText;
	}
	/**
	 * Sets the id on both the info fragment and uploadText. From then on the back key and the menu
	 * close the screen directly instead of asking.
	 */
	public void setTaskId(String mTaskId) {
		infoFragment.setTaskId(mTaskId);
		uploadText.setTaskId(mTaskId);
	}

	private void initFragmentList() {
		mPRragmentList = new ArrayList<Fragment>();
		infoFragment = new TaskReportFragmentInfo();
		mPRragmentList.add(infoFragment);
		mediaFragment = new TaskReportMediaFragment();
		mPRragmentList.add(mediaFragment);
	}

	/**
	 * The existing-task branch finishes on any back event, whether key down or key up. The
	 * confirmation branch reacts only to ACTION_DOWN.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For an existing task, back closes the screen without asking.
		if (uploadText.getTaskId()!=null && keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new SimpleDialog(this, R.string.are_you_sure_back)
					.setAlertDialogUser(new OkDialogUser() {

						@Override
						public void onOk(Bundle bundle) {
							finish();
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks run in a fixed order, and each failure stops with a toast. The order is: no subtype
	 * chosen, then no picture, then an unset coordinate. Only when all pass does reportProblem
	 * run.
	 */
	private void checkParamValid() {
		// A null list means the info tab has no problem subtype selected.
		List<String> lstData = infoFragment.reportData();
		if (lstData == null) {
			Toast.makeText(this, "请选择具体问题小类", Toast.LENGTH_SHORT).show();
			return;
		}

		uploadTextInfo = getUploadTextInfo(lstData,
				mediaFragment.getPictureCount(), mediaFragment.getSoundCount());
		if (uploadTextInfo == null)
			return;

		if (mediaFragment.getPictureCount() <= 0) {
			Toast.makeText(this, R.string.picture_cannot_null,
					Toast.LENGTH_SHORT).show();
			mViewPager.setCurrentItem(1);
			return;
		}

		double mCoordX = 0, mCoordY = 0;
		try {
			mCoordX = uploadTextInfo.getmCoordX();
			mCoordY = uploadTextInfo.getmCoordY();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A coordinate whose value is effectively zero counts as unset. For example, x = 0.0 gives
		// |0.0| < 1e-10, so the report is rejected even when y is valid.
		if (Math.abs(mCoordX) < 1e-10 || Math.abs(mCoordY) < 1e-10){
			String msg = getString(R.string.coord_invalid);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return;
		}

		reportProblem();
	}

	private void reportProblem() {
		if (uploadTextInfo == null)
			return;

		// Nothing is uploaded until the user confirms. The progress indicator shown on confirm is
		// hidden on failure, or later by updateMultiMedia or back().
		new SimpleDialog(this, R.string.if_report)
				.setAlertDialogUser(new OkDialogUser() {
					@Override
					public void onOk(Bundle bundle) {
						showProgress(R.string.text_reporting);
						DataManager.getInstance().uploadTask(
								isNetworkConnected(TaskReportActivity.this),
								uploadTextInfo, new IDataHandler() {
									@Override
									public void onFailure(String message) {
										hideProgress();
										Toast.makeText(
												TaskReportActivity.this,
												R.string.text_append_uploaded_queue_failure,
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(
											List<IResult> results) {
										// Both success forms continue to the media step, so media
										// is only recorded after the text upload succeeds.
										updateMultiMedia();
									}

									@Override
									public void onSuccess(IResult result) {
										updateMultiMedia();
									}

								});
					}
				}).show();
	}

	/**
	 * Reads fields by position from the info tab's list, so the list needs at least 9 entries in
	 * this order: 0 type id, 1 BC code, 2 SC code, 3 address, 4 text, 5 x, 6 y, 7 part SN, 8 event
	 * id. A non-numeric entry at 0, 5 or 6 throws NumberFormatException, which is not caught here
	 * or in checkParamValid.
	 */
	private UploadTextInfo getUploadTextInfo(List<String> lstData,
			int photoNumber, int voiceNumber) {
		UploadTextInfo uploadTextInfo = new UploadTextInfo();
		uploadTextInfo.setmKeeperSN(mMainApplication.getKeeperSn());
		uploadTextInfo.setmUploadType(UploadTextType.Type.QJDC.getUploadType());
		uploadTextInfo.setmInfoTypeID(Integer.parseInt(lstData.get(0)));
		uploadTextInfo.setmPartSN(lstData.get(7));
		uploadTextInfo.setmBCCODE(lstData.get(1));
		uploadTextInfo.setmSCCODE(lstData.get(2));
		uploadTextInfo.setmCoordX(Double.parseDouble(lstData.get(5)));
		uploadTextInfo.setmCoordY(Double.parseDouble(lstData.get(6)));
		uploadTextInfo.setmUploadResult(0);
		uploadTextInfo.setmUploadTime(mMainApplication.getTimeString());
		uploadTextInfo.setmUploadText(lstData.get(4));
		uploadTextInfo.setmAddress(lstData.get(3));
		uploadTextInfo.setmPhotoNumber(photoNumber);
		uploadTextInfo.setmVoiceNumber(voiceNumber);
		// The count of media not yet reported is the sum of both kinds. For example, 3 photos and
		// 1 voice give 4.
		uploadTextInfo.setNotReportNumber(photoNumber + voiceNumber);
		uploadTextInfo.setmEventID(lstData.get(8));
		return uploadTextInfo;
	}

	private void updateMultiMedia() {
		if (uploadTextInfo == null) {
			hideProgress();
			return;
		}

		// Uses the task id carried by uploadTextInfo after the upload. If it is null or empty,
		// only the progress is hidden, with no success toast or navigation.
		String taskId = uploadTextInfo.getmTaskID();
		if (TextUtil.isNullOrEmpty(taskId)) {
			hideProgress();
			return;
		}

		// Builds one INSERT condition per media file, all sharing keeper SN and task id. For
		// example, 2 pictures and 1 sound give 3 conditions.
		List<MultiMediaCondition> lstCondition = new ArrayList<MultiMediaCondition>();
		List<String> lstPictureAddress = mediaFragment.getPictures();
		String keeperSn = mMainApplication.getKeeperSn();
		if (lstPictureAddress != null && lstPictureAddress.size() > 0) {
			for (String address : lstPictureAddress) {
				MultiMediaCondition mediaCondition = new MultiMediaCondition();
				mediaCondition.setS_KEEPERSN(keeperSn);
				mediaCondition.setS_TASKID(taskId);
				// The event id comes from the intent's uploadText, not from uploadTextInfo.
				mediaCondition.setS_EVENTID(uploadText.getmEventID());
				// 1: picture
				mediaCondition
						.setI_FILETYPE(1);
				mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
				mediaCondition.setS_FILENAME(address);
				mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
				lstCondition.add(mediaCondition);
			}
		}

		List<Map<String, String>> lstSound = mediaFragment.getSounds();
		if (lstSound != null && lstSound.size() > 0) {
			for (Map<String, String> media : lstSound) {
				MultiMediaCondition mediaCondition = new MultiMediaCondition();
				mediaCondition.setS_KEEPERSN(keeperSn);
				mediaCondition.setS_TASKID(taskId);
				mediaCondition.setS_EVENTID(uploadText.getmEventID());
				// 2: sound
				mediaCondition.setI_FILETYPE(2);
				mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
				// Each sound entry is a map whose "address" key holds the file name.
				mediaCondition.setS_FILENAME(media.get("address"));
				mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
				lstCondition.add(mediaCondition);
			}
		}

		// With no media to record, the report is already complete, so it goes straight to back().
		if (lstCondition.size() <= 0) {
			back();
			return;
		}

		DataManager.getInstance().updateMultiMedia(lstCondition,
				new IDataHandler() {
					@Override
					public void onFailure(String message) {
						hideProgress();
						Toast.makeText(TaskReportActivity.this,
								R.string.text_append_uploaded_queue_failure,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(List<IResult> results) {
						back();
					}

					@Override
					public void onSuccess(IResult result) {
						back();
					}

				});
	}

	private void resetProblem() {
		new SimpleDialog(this, R.string.reset_multmedia).setAlertDialogUser(
				new OkDialogUser() {

					@Override
					public void onOk(Bundle bundle) {
						infoFragment.resetData();
						mediaFragment.resetMedia();
					}
				}).show();
	}

	@Override
	public void handleMapLocation(String inner, String outer, double x, double y) {
		infoFragment.setLongitude(inner, outer, x, y);
	}

	/**
	 * Ends a successful report. It hides progress, shows the success toast, broadcasts the
	 * committed task, opens DistrictInspectActivity and closes this screen.
	 */
	private void back() {
		hideProgress();
		Toast.makeText(this, R.string.text_append_uploaded_queue_success,
				Toast.LENGTH_SHORT).show();

		sendBroadcastOfCommittingTask();

		Intent ts = new Intent(this, DistrictInspectActivity.class);
		startActivity(ts);

		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 已有任务只需查看，直接关闭。
		if (uploadText.getTaskId() != null) {
			finish();
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			new SimpleDialog(this, R.string.are_you_sure_back)
					.setAlertDialogUser(new OkDialogUser() {

						@Override
						public void onOk(Bundle bundle) {
							finish();
						}
					}).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_report_report:
			// controlButton being true means the media tab is still loading, so both report and
			// reset are refused until it clears.
			if (mediaFragment != null && mediaFragment.controlButton) {
				Toast.makeText(this, R.string.loading_multmedia_wait,
						Toast.LENGTH_SHORT).show();
				return;
			}
			checkParamValid();
			break;
		case R.id.task_report_reset:
			if (mediaFragment != null && mediaFragment.controlButton) {
				Toast.makeText(this, R.string.loading_multmedia_wait,
						Toast.LENGTH_SHORT).show();
				return;
			}
			resetProblem();
			break;
		}
	}

}
