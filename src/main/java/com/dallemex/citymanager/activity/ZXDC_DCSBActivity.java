/*
 * Shows an incident-report screen with two paged fragments: an info form and a media fragment. It
 * also has a radio-button bar for resetting the form and for submitting. Submitting runs a chain
 * of checks: at least one picture, a non-empty address and non-zero coordinates. After a confirm
 * dialog it uploads the text record, then the media, then finishes with a result code. The
 * uploadText and uploadTextInfo fields carry data between these steps. When the "statistics" extra
 * is true, the button bar is hidden and every back or menu action closes the screen without
 * asking.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.fragment.ZxdcDcsbInfoFragment;
import com.dallemex.citymanager.fragment.ZxdcDcsbMediaFragment;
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

public class ZXDC_DCSBActivity extends ParentActivity
		implements RadioGroup.OnCheckedChangeListener {

	private ImageView ivDivider;
	private ViewPager mViewPager = null;
	private List<Fragment> mFragmentList = null;
	private FragmentViewPagerAdapter mViewPagerAdapter = null;
	private RadioGroup rg = null;
	private RadioButton rbReset = null;
	private RadioButton rbReport = null;
	private ZxdcDcsbInfoFragment infoFragment = null;
	private ZxdcDcsbMediaFragment mediaFragment = null;
	private MainApplication mainApplication = null;
	private UploadTextInfo uploadTextInfo = null;
	private UploadText uploadText = null;

	private boolean statistics = false;

	/**
	 * The order matters: initView reads statistics, which initData sets, and it touches rg, which
	 * findView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findView();
		initData();
		initView();
	}

	/**
	 * In statistics mode no listener is attached, so the hidden buttons can never trigger a reset
	 * or a report.
	 */
	private void initView() {

		if (statistics) {
			rg.setVisibility(View.INVISIBLE);
			ivDivider.setVisibility(View.INVISIBLE);
		} else {
			rg.setOnCheckedChangeListener(this);
		}
	}

	private void initData() {

		mainApplication = (MainApplication) getApplication();
		Intent intent = getIntent();
		uploadText = intent.getParcelableExtra("UPLOAD_TEXT");
		statistics = intent.getBooleanExtra("statistics", false);
	}

	public UploadText getUploadText() {

		return uploadText;
	}
	
	public boolean isStatistics() {

		return statistics;
	}

	private void findView() {
		rg = (RadioGroup) findViewById(R.id.zxdcdcsb_btGroup2);
		rbReset = (RadioButton) findViewById(R.id.zxdcdcsb_reset);
		rbReport = (RadioButton) findViewById(R.id.zxdcdcsb_report);

		ivDivider = (ImageView) findViewById(R.id.iv_divide_line);
	}

	/**
	 * The content type given to ParentActivity selects the view-pager-with-buttons layout, which
	 * is built in createViewPagerAndButtons.
	 */
	public ZXDC_DCSBActivity() {
		super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
	}

	@Override
	public void createViewPagerAndButtons() {
		View mContextView = getLayoutInflater().inflate(
				R.layout.activity_zxdcdcsb, null);
		if (mContextView == null)
			return;

		ViewGroup mContextViewParent = (ViewGroup) findViewById(R.id.parent_main_content);
		if (mContextViewParent == null)
			return;

		mViewPager = (ViewPager) mContextView
				.findViewById(R.id.zxdcdcsb_viewPager);


		mContextViewParent.removeView(mContextViewParent.getChildAt(0));
		mContextViewParent.addView(mContextView);
		
		mFragmentList = new ArrayList<Fragment>();
		initDetailFragmentList();
		resetDetailFragmentList();

		List<String> titles = Arrays.asList(
				new String[]{getString(R.string.label_base_info),
						getString(R.string.label_base_media)
				});
		mViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), titles, mFragmentList);

		mViewPager.setAdapter(mViewPagerAdapter);

		setupWithViewPager(mViewPager);
	}

	private void initDetailFragmentList() {

		mFragmentList = new ArrayList<Fragment>();
	}

	/**
	 * The info fragment goes in at index 0 and the media fragment at index 1, matching the two
	 * titles. Both get the same empty Bundle as their arguments.
	 */
	private void resetDetailFragmentList() {

		if (mFragmentList == null)
			return;

		Bundle fragmentBundle = getBundle();

		mFragmentList.clear();

		infoFragment = new ZxdcDcsbInfoFragment();
		infoFragment.setArguments(fragmentBundle);
		mFragmentList.add(infoFragment);

		mediaFragment = new ZxdcDcsbMediaFragment();
		mediaFragment.setArguments(fragmentBundle);
		mFragmentList.add(mediaFragment);
	}

	private Bundle getBundle() {

		return new Bundle();
	}

	/**
	 * Each button is unchecked after its action runs. A checked radio button does not fire again
	 * when tapped, so this lets the same button be used repeatedly.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.zxdcdcsb_reset:
			resetProblem();
			rbReset.setChecked(false);
			break;

		case R.id.zxdcdcsb_report:
			checkMultiMedia();
			rbReport.setChecked(false);
			break;
		}
	}

	/**
	 * uploadText is replaced with the form's current data before getUploadTextInfo runs, because
	 * that method reads the field. uploadTextInfo is built before the coordinate check. If the
	 * check fails, the field keeps the new record, but reportProblem is not reached.
	 */
	private void checkParamValid() {
		uploadText = infoFragment.getUploadText();
		
		if (TextUtil.isNullOrEmpty(uploadText.getmAddress())) {
			Toast.makeText(this, getString(R.string.address_cannot_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		uploadTextInfo = getUploadTextInfo(mediaFragment.getPictureCount(),
				mediaFragment.getSoundCount());
		
		double coordX = 0;
		double coordY = 0;
		// Any exception while reading the coordinates leaves them at 0, so the check below rejects
		// the report.
		try {
			coordX = uploadTextInfo.getmCoordX();
			coordY = uploadTextInfo.getmCoordY();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// a coordinate of (almost) zero means no location was picked
		if ((Math.abs(coordX) < 1e-10)
				|| (Math.abs(coordY) < 1e-10)) {
			Toast.makeText(this, getString(R.string.coord_invalid),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		reportProblem();
	}

	/**
	 * Runs only after the user confirms the dialog. The online flag comes from the current network
	 * state and is passed to uploadTask. Both success overloads continue to the media step. A
	 * failure hides the progress indicator and leaves the screen open.
	 */
	private void reportProblem() {

		if (uploadTextInfo == null) {
			return;
		}

		SimpleDialog dialog = new SimpleDialog(this, R.string.if_report);
		dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

			@Override
			public void onOk(Bundle bundle) {

				showProgress(R.string.text_reporting);
				boolean online = BaseActivity.isNetworkConnected(ZXDC_DCSBActivity.this);
				DataManager.getInstance().uploadTask(online, uploadTextInfo,
						new IDataHandler() {

					@Override
					public void onSuccess(List<IResult> results) {

						updateMultiMedia();
					}

					@Override
					public void onSuccess(IResult result) {

						updateMultiMedia();
					}

					@Override
					public void onFailure(String msg) {

						hideProgress();
						Toast.makeText(ZXDC_DCSBActivity.this,
								R.string.text_append_uploaded_queue_failure,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		dialog.show();
	}

	/**
	 * Needs the task ID that the text upload filled into uploadTextInfo. Without it, the progress
	 * indicator is hidden and the screen stays open with no message. If the media fragment yields
	 * no conditions, the report is complete and back() runs at once; otherwise back() waits for
	 * the media update to succeed.
	 */
	private void updateMultiMedia() {

		if (uploadTextInfo == null) {
			hideProgress();
			return;
		}

		if (TextUtil.isNullOrEmpty(uploadTextInfo.getmTaskID())) {
			hideProgress();
			return;
		}

		List<MultiMediaCondition> multiMediaConditions = null;
		multiMediaConditions = mediaFragment
				.updateMultiMediaCondition(uploadTextInfo,
						mediaFragment.getSounds(),
						mediaFragment.getPictures());

		if (multiMediaConditions.size() <= 0) {
			back();
			return;
		} else {
			DataManager.getInstance().updateMultiMedia(multiMediaConditions,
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
						public void onFailure(String msg) {

							hideProgress();
							Toast.makeText(ZXDC_DCSBActivity.this,
									R.string.text_append_uploaded_queue_failure,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Setting ResultCode.RWXQ_CODE before finishing lets ZXDC_RWXQActivity close itself as well
	 * when it receives this result.
	 */
	private void back() {

		hideProgress();
		Toast.makeText(ZXDC_DCSBActivity.this,
				R.string.text_append_uploaded_queue_success,
				Toast.LENGTH_SHORT).show();
		sendBroadcastOfCommittingTask();

		setResult(ResultCode.RWXQ_CODE);
		finish();
	}

	/**
	 * Copies the form's fields into a new upload record, adding fixed type and code values and the
	 * keeper SN and time from the application. NotReportNumber is the total count of media. For
	 * example, 3 pictures and 1 sound give 4.
	 */
	private UploadTextInfo getUploadTextInfo(int photoNumber, int voiceNumber) {
		UploadTextInfo uploadTextInfo = new UploadTextInfo();

		uploadTextInfo.setmKeeperSN(mainApplication.getKeeperSn());
		uploadTextInfo.setmUploadType(UploadTextType.Type.ZXDC.getUploadType());
		uploadTextInfo.setmInfoTypeID(1);
		uploadTextInfo.setmPartSN("000000000000");
		uploadTextInfo.setmBCCODE("06");
		uploadTextInfo.setmSCCODE("0699");
		uploadTextInfo.setmCoordX(uploadText.getmCoordX());
		uploadTextInfo.setmCoordY(uploadText.getmCoordY());
		uploadTextInfo.setmUploadResult(0);
		uploadTextInfo.setmUploadTime(mainApplication.getTimeString());
		uploadTextInfo.setmUploadText(uploadText.getUploadText());
		uploadTextInfo.setmAddress(uploadText.getmAddress());
		uploadTextInfo.setmPhotoNumber(photoNumber);
		uploadTextInfo.setmVoiceNumber(voiceNumber);
		uploadTextInfo.setmEventID(uploadText.getmEventID());
		uploadTextInfo.setNotReportNumber(photoNumber+voiceNumber);
		if(uploadText.getmUploadTextExtendedInfo() != null) {
			uploadTextInfo.setmExtendedInfo(uploadText.getmUploadTextExtendedInfo().toString());
		} else {
			uploadTextInfo.setmExtendedInfo("");
		}

		return uploadTextInfo;
	}

	/**
	 * First step of a report. Zero pictures stops it here with a message, before any address or
	 * coordinate check.
	 */
	private void checkMultiMedia() {
		if (mediaFragment.getPictureCount() <= 0) {
			Toast.makeText(this, getString(R.string.picture_cannot_null),
					Toast.LENGTH_SHORT).show();
			return;
		}

		checkParamValid();
	}
	
	/**
	 * On confirmation, both the form fields and the recorded media are cleared.
	 */
	private void resetProblem() {
		SimpleDialog dialog = new SimpleDialog(this, "是否重填（包括图片和录音)");
		dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

			@Override
			public void onOk(Bundle bundle) {
				
				infoFragment.resetData();
				mediaFragment.resetMedia();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In statistics mode the back key closes the screen at once.
		if (statistics && (keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		
		// Only ACTION_DOWN opens the confirm dialog. Returning true consumes the key in both
		// branches, so the activity closes only through the dialog's OK.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			SimpleDialog dialog = new SimpleDialog(this,
					R.string.are_you_sure_back);
			dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

				@Override
				public void onOk(Bundle bundle) {

					ZXDC_DCSBActivity.this.finish();
				}
			});

			dialog.show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// In statistics mode every menu item closes the screen, not only the home button.
		if (statistics) {
			finish();
			return true;
		}

		if (item.getItemId() == android.R.id.home) {
			SimpleDialog dialog = new SimpleDialog(this,
					R.string.are_you_sure_back);
			dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

				@Override
				public void onOk(Bundle bundle) {

					ZXDC_DCSBActivity.this.finish();
				}
			});

			dialog.show();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Forwards a map-picked location to the info form, which is where checkParamValid later reads
	 * the address and coordinates.
	 */
	@Override
	public void handleMapLocation(String type, String address,
			double longitude, double latitude) {

		infoFragment.setLongitude(type, address, longitude, latitude);
	}
}
