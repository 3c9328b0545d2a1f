/*
 * Runs a two-page form for verifying a reported problem: an info page and a media page in a
 * ViewPager, plus report and reset buttons. Tapping report first requires at least one picture. It
 * then builds an UploadTextInfo from the info page's UploadText and the media counts, rejects
 * near-zero coordinates, and asks for confirmation. On OK the text record goes to
 * DataManager.uploadTask, and then the media records go to DataManager.updateMultiMedia. back()
 * sets the result and closes the screen only after both steps succeed. The uploadText and
 * uploadTextInfo fields carry the built record from the checks into these asynchronous callbacks.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.fragment.VerifyReportInfoFragment;
import com.dallemex.citymanager.fragment.VerifyReportMediaFragment;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.LogUtil;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VerifyReportActivity extends ParentActivity implements View.OnClickListener {

    private static final String TAG = "VerifyReportActivity";

    /**
     * Set by checkParamValid from the info page. getUploadTextInfo reads this field, so it must be
     * assigned first.
     */
    private UploadText uploadText;
    /**
     * Record for the current report. The upload and media callbacks read it later, so a second
     * report tap replaces it.
     */
    private UploadTextInfo uploadTextInfo;
    private VerifyReportInfoFragment infoFragment;
    private VerifyReportMediaFragment mediaFragment;
    private LinearLayout btGroup;
    private Button reportBtn;
    private Button resetBtn;
    private MainApplication mainApplication;

    private ViewPager mViewPager;
    /**
     * Pages in tab order, info first and media second, matching the titles list built in
     * createViewPagerAndButtons.
     */
    private List<Fragment> mPRragmentList;
    private FragmentViewPagerAdapter mPRViewPagerAdapter;


    /**
     * Constructor.
     */
    public VerifyReportActivity() {
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainApplication = (MainApplication) getApplication();

        // These views must exist once super.onCreate returns, or the listener calls below fail;
        // both buttons route to onClick.
        btGroup = (LinearLayout) findViewById(R.id.verify_bottom_bar);
        reportBtn = (Button) findViewById(R.id.verify_report_report);
        resetBtn = (Button) findViewById(R.id.verify_report_reset);
        resetBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        getSupportFragmentManager().saveFragmentInstanceState(infoFragment);
    }

    @Override
    public void createViewPagerAndButtons() {
        View viewContent = getLayoutInflater().inflate(R.layout.activity_verify_report,null);
        // Stops quietly if the layout cannot be inflated or the host container is missing, which
        // leaves the pager without an adapter.
        if(viewContent==null)
        {
            return;
        }
        ViewGroup parentContent = (ViewGroup) findViewById(R.id.parent_main_content);
        if(parentContent==null)
        {
            return;
        }
        mViewPager=(ViewPager)viewContent.findViewById(R.id.verify_report_viewPager);
        // Removes the container's first child and appends the inflated layout in its place.
        parentContent.removeView(parentContent.getChildAt(0));
        parentContent.addView(viewContent);
        mPRragmentList=new ArrayList<Fragment>();
        initFragmentList();
        // Titles pair with the fragment list by index.
        List<String> titles= Arrays.<String>asList(getString(R.string.label_base_info), getString(R.string.label_base_media));
        mPRViewPagerAdapter=new FragmentViewPagerAdapter(getSupportFragmentManager(),titles,mPRragmentList);
        mViewPager.setAdapter(mPRViewPagerAdapter);
        setupWithViewPager(mViewPager);
    }

    /**
     * Fills the page list with the info and media fragments. If the fragment manager already holds
     * a fragment tagged with its class's simple name, that instance is reused and keeps its
     * arguments. Otherwise a new one is created with arguments from BundleHelper.create on the
     * launching intent, and both new fragments share that same Bundle.
     */
    private void initFragmentList(){
        mPRragmentList=new ArrayList<Fragment>();
        mPRragmentList.clear();
        Bundle bundle= BundleHelper.create(getIntent());
        Fragment fg=getSupportFragmentManager().findFragmentByTag(VerifyReportInfoFragment.class.getSimpleName());
        if(fg!=null){
            infoFragment= (VerifyReportInfoFragment) fg;
        }else{
            infoFragment=new VerifyReportInfoFragment();
            infoFragment.setArguments(bundle);
        }
        mPRragmentList.add(infoFragment);
        fg=getSupportFragmentManager().findFragmentByTag(VerifyReportMediaFragment.class.getSimpleName());
        if(fg!=null){
            mediaFragment= (VerifyReportMediaFragment) fg;
        }else{
            mediaFragment=new VerifyReportMediaFragment();
            mediaFragment.setArguments(bundle);
        }
        mPRragmentList.add(mediaFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().saveFragmentInstanceState(infoFragment);
    }

    /**
     * First check for the report button. A picture count of zero shows a toast and stops before
     * any record is built.
     */
    private void checkMultiMedia() {
        if (mediaFragment.getPictureCount() <= 0) {
            Toast.makeText(this, R.string.picture_cannot_null, Toast.LENGTH_SHORT).show();
        } else
            checkParamValid();
    }

    /**
     * A null UploadText from the info page stops here without a message from this class. Otherwise
     * it builds uploadTextInfo with the current picture and sound counts and goes on to
     * reportProblem only when both coordinates are non-zero.
     */
    private void checkParamValid() {
        uploadText = infoFragment.getUploadText();
        if (uploadText == null)
            return;
        uploadTextInfo = getUploadTextInfo(mediaFragment.getPictureCount(), mediaFragment.getSoundCount());

        // If a getter throws, the values stay 0.0, so the failure ends in the invalid-coordinate
        // toast below.
        double dCoordX = 0.0;
        double dCoordY = 0.0;
        try {
            dCoordX = uploadTextInfo.getmCoordX();
            dCoordY = uploadTextInfo.getmCoordY();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any coordinate within 1E-10 of zero counts as unset. For example, x = 113.2 and y = 0.0
        // fails on y.
        if (Math.abs(dCoordX) < 1E-10 || Math.abs(dCoordY) < 1E-10) {
            Toast.makeText(this, getString(R.string.coord_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        reportProblem();
    }

    /**
     * Copies the form into a fresh record with upload type WTHS, the keeper serial and current
     * time from MainApplication, and an upload result of 0. The not-reported count is pictures
     * plus voices, so 3 pictures and 1 recording give 4. Extended info is stored as its toString
     * text, or as an empty string when absent.
     */
    private UploadTextInfo getUploadTextInfo(int pictureCount, int voiceCount) {
        UploadTextInfo uploadTextInfo = new UploadTextInfo();
        uploadTextInfo.setmTaskID(uploadText.getTaskId());
        uploadTextInfo.setmKeeperSN(mainApplication.getKeeperSn());
        uploadTextInfo.setmUploadType(UploadTextType.Type.WTHS.getUploadType());
        uploadTextInfo.setmInfoTypeID(uploadText.getmInfoType());
        uploadTextInfo.setmPartSN(uploadText.getmPartSN());
        uploadTextInfo.setmBCCODE(uploadText.getmBCCODE());
        uploadTextInfo.setmSCCODE(uploadText.getmSCCODE());
        uploadTextInfo.setmCoordX(uploadText.getmCoordX());
        uploadTextInfo.setmCoordY(uploadText.getmCoordY());
        uploadTextInfo.setmUploadResult(0);
        uploadTextInfo.setmUploadTime(mainApplication.getTimeString());
        uploadTextInfo.setmUploadText(uploadText.getmTaskDescription());
        uploadTextInfo.setmAddress(uploadText.getmAddress());
        uploadTextInfo.setmPhotoNumber(pictureCount);
        uploadTextInfo.setmVoiceNumber(voiceCount);
        uploadTextInfo.setNotReportNumber(pictureCount + voiceCount);
        uploadTextInfo.setmEventID(uploadText.getmEventID());
        if (uploadText.getmUploadTextExtendedInfo() != null) {
            uploadTextInfo.setmExtendedInfo(uploadText.getmUploadTextExtendedInfo().toString());
        } else {
            uploadTextInfo.setmExtendedInfo("");
        }
        return uploadTextInfo;
    }

    /**
     * The confirmation text comes from getReport over the picture list. Only on OK does it show
     * progress, log the record's XML and call uploadTask with the current connectivity. Either
     * success form continues to updateMultiMedia. A failure hides progress, shows the failure
     * toast and leaves the form open for another try.
     */
    private void reportProblem() {
        if (uploadTextInfo == null) {
            return;
        }
        SimpleDialog dialog = new SimpleDialog(VerifyReportActivity.this, getReport(mediaFragment.getPictures()));
        dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                showProgress(R.string.text_reporting);
                LogUtil.i(TAG,uploadTextInfo.xml());
                DataManager.getInstance().uploadTask(isNetworkConnected(VerifyReportActivity.this),uploadTextInfo, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> results) {
                        updateMultiMedia();
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        updateMultiMedia();
                    }

                    @Override
                    public void onFailure(String error) {
                        hideProgress();
                        Toast.makeText(VerifyReportActivity.this, R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Second stage after the text upload. Without a record or a task ID it only hides progress.
     * Otherwise the media page turns the sounds and pictures into MultiMediaCondition entries tied
     * to the record. With none to send it finishes at once; otherwise it sends them and finishes
     * on success.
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

        List<MultiMediaCondition> conditions = mediaFragment.updateMultiMediaCondition(uploadTextInfo, mediaFragment.getSounds(), mediaFragment.getPictures());
        if (conditions.size() <= 0) {
            back();
            return;
        }
        DataManager.getInstance().updateMultiMedia(conditions, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                back();
            }

            @Override
            public void onSuccess(IResult result) {
                back();
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                Toast.makeText(VerifyReportActivity.this, R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clearing of both the info form and the recorded media happens only in the OK callback.
     */
    private void resetProblem() {
        SimpleDialog dialog = new SimpleDialog(VerifyReportActivity.this, "是否重填（包括图片和录音)");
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
    public void handleMapLocation(String partSn, String partName, double x, double y) {
        infoFragment.getFragment().setLongitude(partSn, partName, x, y);
    }

    /**
     * Common exit after a successful report. It adjusts the TaskCountHelper count for id 1003 by
     * -1, broadcasts through sendBroadcastOfCommittingTask, and returns PROBLEM_VERIFY_CODE to the
     * caller before finishing.
     */
    private void back() {
        hideProgress();
        Toast.makeText(VerifyReportActivity.this, R.string.text_append_uploaded_queue_success, Toast.LENGTH_SHORT).show();
        TaskCountHelper.get().addForId(1003, -1);
        sendBroadcastOfCommittingTask();
        setResult(ResultCode.PROBLEM_VERIFY_CODE);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks for confirmation before finishing and returns true so the system does
        // not also handle it. Other keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SimpleDialog dialog = new SimpleDialog(this, R.string.are_you_sure_back);
            dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                @Override
                public void onOk(Bundle bundle) {
                    finish();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar home button gets the same confirmation as the back key.
            case android.R.id.home:
                SimpleDialog dialog = new SimpleDialog(this, R.string.are_you_sure_back);
                dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        finish();
                    }
                });
                dialog.show();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_report_reset:
                resetProblem();
                break;
            case R.id.verify_report_report:
                checkMultiMedia();
                break;
            default:
                break;
        }
    }
}
