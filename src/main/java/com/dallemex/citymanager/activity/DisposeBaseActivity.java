/*
 * Base screen for handling a reported problem. It shows an info page and a media page in a view
 * pager. When the report button is pressed, it builds an upload task from the info text, asks for
 * confirmation and uploads the task. It then records each picture and sound as a multimedia row
 * before closing. onCreate reads the UploadText extra, which getPDAinfo later needs for task,
 * event, address and coordinates. The subclass picks the info page through getInfoFragment, and
 * the activity finishes with ResultCode.PROBLEM_DISPOSE_CODE only after the multimedia step
 * succeeds or has nothing to record.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.fragment.InfoFragment;
import com.dallemex.citymanager.fragment.ProblemDisposeMediaFragment;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.Utils;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UpLoadPDATask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class DisposeBaseActivity extends ParentActivity implements View.OnClickListener{
    protected ArrayList<Fragment> mFragmentList;
    protected ProblemDisposeMediaFragment mMediaFragment;
    protected InfoFragment mInfoFragment;
    private ViewPager mViewPager;
    protected FragmentViewPagerAdapter mViewPagerAdapter;
    /**
     * Read from the UPLOAD_TEXT intent extra in onCreate; getPDAinfo dereferences it, so it must
     * be present before the report button is used.
     */
    protected UploadText mUploadText;
    /**
     * Rebuilt on each report click; reportProblem and updateMultiMedia both read it, and a null
     * value stops either of them.
     */
    protected UpLoadPDATask upLoadPDATask;
    /**
     * Selects the content frame type handed to ParentActivity at construction.
     */
    public DisposeBaseActivity(){
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUploadText = getIntent().getParcelableExtra("UPLOAD_TEXT");
    }

    @Override
    public void createViewPagerAndButtons(){
        final View view = getLayoutInflater().inflate(R.layout.activity_dispose_feedback_grid, null);
        // If inflation or the host container lookup fails, the method returns early, so no pager,
        // fragments or report listener are set up.
        if (view == null) {
            return;
        }

        ViewGroup mainContent = (ViewGroup) findViewById(R.id.parent_main_content);
        if (mainContent == null) {
            return;
        }

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Swaps out whatever sits first in the main content container for the inflated pager
        // layout.
        mainContent.removeView(mainContent.getChildAt(0));
        mainContent.addView(view);

        initFragmentList();

        // Titles pair with mFragmentList by position: the info page is first and the media page
        // second, matching the insertion order in initFragmentList.
        List<String> titles = Arrays.asList(getString(R.string.label_base_info), getString(R.string.label_base_media));
        mViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), titles, mFragmentList);
        mViewPager.setAdapter(mViewPagerAdapter);
        setupWithViewPager(mViewPager);

        // The report button is looked up on the whole window after the new layout has been
        // attached.
        final View report = findViewById(R.id.report);
        report.setOnClickListener(this);
    }

    private void initFragmentList() {

        mFragmentList = new ArrayList<>();
        mFragmentList.clear();

        mInfoFragment = getInfoFragment();
        // Both fragments receive the same intent extras bundle as their arguments.
        Bundle bundle = getIntent().getExtras();
        mInfoFragment.setArguments(bundle);
        mFragmentList.add(mInfoFragment);

        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        // Reuses a media fragment the fragment manager already holds under its simple class-name
        // tag instead of creating a second one.
        mMediaFragment = (ProblemDisposeMediaFragment) fm.findFragmentByTag(ProblemDisposeMediaFragment.class.getSimpleName());
        if (mMediaFragment == null) {
            mMediaFragment = new ProblemDisposeMediaFragment();
        }
        mMediaFragment.setArguments(bundle);
        mFragmentList.add(mMediaFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report:
                // The task is built from the info text plus the current picture and sound counts;
                // empty info text yields null, and the click then does nothing.
                upLoadPDATask = getPDAinfo(mInfoFragment.getUploadText(), mMediaFragment.getPictureCount(), mMediaFragment.getSoundCount());
                if (null == upLoadPDATask) {
                    return;
                }
                reportProblem();
                break;
        }
    }

    private void reportProblem() {
        if (upLoadPDATask == null) {
            return;
        }

        // The dialog content comes from getReport over the picture paths; the upload starts only
        // from onOk.
        SimpleDialog simpleDialog = new SimpleDialog(DisposeBaseActivity.this, getReport(mMediaFragment.getPictures()));
        simpleDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                showProgress(R.string.text_reporting);
                // The current network state is passed along with the task. Both success forms
                // continue to multimedia recording, while failure hides progress and shows the
                // failure toast without closing the screen.
                DataManager.getInstance().uploadTask(Utils.isNetworkConnected(getApplicationContext()), upLoadPDATask, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> dataList) {
                        updateMultiMedia();
                    }

                    @Override
                    public void onSuccess(IResult data) {
                        updateMultiMedia();
                    }

                    @Override
                    public void onFailure(String exp) {
                        hideProgress();
                        Toast.makeText(getBaseContext(), R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        simpleDialog.show();
    }

    private void updateMultiMedia() {
        if (upLoadPDATask == null) {
            hideProgress();
            return;
        }

        // A task with no id stops here: progress is hidden and the screen stays open with no
        // toast.
        if (TextUtil.isNullOrEmpty(upLoadPDATask.getmTaskID())) {
            hideProgress();
            return;
        }

        // Each picture and each sound becomes one INSERT condition sharing the keeper, task and
        // event ids; for example, 2 pictures and 1 sound give 3 rows.
        List<MultiMediaCondition> multiMediaConditions = new ArrayList<>();
        String keeperSn = mMainApplication.getKeeperSn();

        List<String> picturePaths = mMediaFragment.getPictures();
        if (picturePaths != null && picturePaths.size() > 0) {
            for (String picturePath : picturePaths) {
                MultiMediaCondition multiMediaCondition = new MultiMediaCondition();
                multiMediaCondition.setS_KEEPERSN(keeperSn);
                multiMediaCondition.setS_TASKID(upLoadPDATask.getmTaskID());
                multiMediaCondition.setS_EVENTID(upLoadPDATask.getmEventID());
                multiMediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                // File type 1 is used for picture paths here and 2 for sound entries below.
                multiMediaCondition.setI_FILETYPE(1);
                multiMediaCondition.setS_FILENAME(picturePath);
                multiMediaCondition.setI_PHASE(5);

                multiMediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                multiMediaConditions.add(multiMediaCondition);
            }
        }

        List<Map<String, String>> soundMap = mMediaFragment.getSounds();
        if (soundMap != null && soundMap.size() > 0) {
            for (Map<String, String> soundMapData : soundMap) {
                MultiMediaCondition multiMediaCondition = new MultiMediaCondition();
                multiMediaCondition.setS_KEEPERSN(keeperSn);
                multiMediaCondition.setS_TASKID(upLoadPDATask.getmTaskID());
                multiMediaCondition.setS_EVENTID(upLoadPDATask.getmEventID());
                multiMediaCondition.setI_FILETYPE(2);
                multiMediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                // Sound entries are maps, and only their "address" value is stored as the file
                // name.
                multiMediaCondition.setS_FILENAME(soundMapData.get("address"));
                multiMediaCondition.setI_PHASE(5);
                multiMediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                multiMediaConditions.add(multiMediaCondition);
            }
        }

        // With no media, the task upload alone counts as done and the screen closes with the
        // success result.
        if (multiMediaConditions.size() <= 0) {
            back();
            return;
        }
        DataManager.getInstance().updateMultiMedia(multiMediaConditions, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> dataList) {
                back();
            }

            @Override
            public void onSuccess(IResult data) {
                back();
            }

            @Override
            public void onFailure(String exp) {
                hideProgress();
                Toast.makeText(getBaseContext(), R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared success exit, reached only after the task upload has succeeded; it broadcasts the
     * committed task before setting the result and finishing.
     */
    private void back() {
        hideProgress();
        Toast.makeText(getBaseContext(), R.string.text_append_uploaded_queue_success, Toast.LENGTH_SHORT).show();
        sendBroadcastOfCommittingTask();
        setResult(ResultCode.PROBLEM_DISPOSE_CODE);
        finish();
    }

    /**
     * Builds the WTCZ-type task from mUploadText and the user's text. It returns null for null or
     * empty text, which the click handler treats as nothing to send.
     */
    private UpLoadPDATask getPDAinfo(String uploadText, int pictureCount, int soundCount) {
        if (TextUtils.isEmpty(uploadText)) {
            return null;
        }

        UpLoadPDATask upLoadPDATask = new UpLoadPDATask();
        upLoadPDATask.setmKeeperSN(mMainApplication.getKeeperSn());
        upLoadPDATask.setmUploadType(UploadTextType.Type.WTCZ.getUploadType());

        upLoadPDATask.setmTaskID(mUploadText.getTaskId());
        upLoadPDATask.setmEventID(mUploadText.getmEventID());
        upLoadPDATask.setmUploadTime(mMainApplication.getTimeString());
        upLoadPDATask.setmAddress(mUploadText.getmAddress());
        upLoadPDATask.setmUploadedFlag(0);//默认未上传
        upLoadPDATask.setmPartSN(mUploadText.getmPartSN());
        upLoadPDATask.setmBCCODE(mUploadText.getmBCCODE());
        upLoadPDATask.setmSCCODE(mUploadText.getmSCCODE());
        upLoadPDATask.setmCoordX(mUploadText.getmCoordX());
        upLoadPDATask.setmCoordY(mUploadText.getmCoordY());

        // The stored text joins the prefix "24", the third '@'-separated field of the task
        // description and the user's text, so the description must hold at least three such
        // fields.
        upLoadPDATask.setmUploadText(TextUtil.stitchString("24",
                mUploadText.getmTaskDescription().split("@")[2], uploadText));

        upLoadPDATask.setmPhotoNumber(pictureCount);
        upLoadPDATask.setmVoiceNumber(soundCount);

        // The not-yet-reported count starts at the total number of media items; for example, 2
        // pictures and 1 sound give 3.
        upLoadPDATask.setNotReportNumber(pictureCount + soundCount);

        return upLoadPDATask;
    }

    /**
     * Subclasses supply the info page; it is placed first in the pager, and its getUploadText
     * feeds the report.
     */
    protected abstract InfoFragment getInfoFragment();
}
