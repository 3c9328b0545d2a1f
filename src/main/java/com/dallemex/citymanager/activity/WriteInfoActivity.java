/*
 * Runs a two-page problem report form, with an info page and a media page in a ViewPager, and
 * submits it in two asynchronous steps. The report button takes an UploadTextInfo from the info
 * page, adds the picture and sound counts, and asks for confirmation. On OK,
 * DataManager.uploadTask sends the text record. On success, updateMultiMedia builds one INSERT
 * condition per picture and per recording and sends them through DataManager.updateMultiMedia.
 * mUploadTextInfo carries the record between these steps, and back() closes the screen once both
 * succeed or when there is no media to send.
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
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.fragment.InfoMediaFragment;
import com.dallemex.citymanager.fragment.ProblemWriteInfoFragment;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.Utils;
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

public class WriteInfoActivity extends ParentActivity implements View.OnClickListener {

    private ProblemWriteInfoFragment infoFragment;
    private InfoMediaFragment mMediaFragment;
    /**
     * Record being submitted. onClick sets it and the upload callbacks read it.
     */
    protected UploadTextInfo mUploadTextInfo;


    protected ArrayList<Fragment> mFragmentList;
    protected FragmentViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Task ID from the intent extras. When it is non-empty, the bottom menu is hidden.
     */
    private String mTaskId;

    /**
     * Constructor.
     */
    public WriteInfoActivity() {
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // With no extras or an empty task_id, the bottom_menu view stays visible.
        if (b != null) {
            mTaskId = b.getString("task_id");
            if (!TextUtils.isEmpty(mTaskId)) {
                findViewById(R.id.bottom_menu).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void createViewPagerAndButtons() {
        View viewContent = getLayoutInflater().inflate(R.layout.activity_write_info,null);
        if(viewContent==null)
        {
            return;
        }
        ViewGroup parentContent = (ViewGroup) findViewById(R.id.parent_main_content);
        if(parentContent==null)
        {
            return;
        }
        mViewPager=(ViewPager)viewContent.findViewById(R.id.view_pager);
        parentContent.removeView(parentContent.getChildAt(0));
        parentContent.addView(viewContent);

        initFragmentList();
        // The info page is added to the list first, so it pairs with the first title.
        List<String> titles= Arrays.<String>asList(getString(R.string.label_base_info), getString(R.string.label_base_media));
        mViewPagerAdapter=new FragmentViewPagerAdapter(getSupportFragmentManager(),titles,mFragmentList);
        mViewPager.setAdapter(mViewPagerAdapter);
        setupWithViewPager(mViewPager);
        // The report button is in the inflated layout, so its listener can be set only after the
        // layout has been added.
        findViewById(R.id.report).setOnClickListener(this);
    }

    /**
     * Reuses fragments that the fragment manager already holds under their class simple names. New
     * fragments get the intent extras as arguments. The list order (info, media) must match the
     * tab titles.
     */
    private void initFragmentList() {
        mFragmentList = new ArrayList<>();
        infoFragment = (ProblemWriteInfoFragment) getSupportFragmentManager().findFragmentByTag(ProblemWriteInfoFragment.class.getSimpleName());
        if (infoFragment == null) {
            infoFragment = new ProblemWriteInfoFragment();
            infoFragment.setArguments(getIntent().getExtras());
        }
        mFragmentList.add(infoFragment);

        mMediaFragment = (InfoMediaFragment) getSupportFragmentManager().findFragmentByTag(InfoMediaFragment.class.getSimpleName());
        if (mMediaFragment == null) {
            mMediaFragment = new InfoMediaFragment();
            mMediaFragment.setArguments(getIntent().getExtras());
        }
        mFragmentList.add(mMediaFragment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report) {
            // A null result from the info page stops the report silently. Otherwise the counts are
            // written into that same object before confirmation.
            mUploadTextInfo = infoFragment.reportData();
            if (mUploadTextInfo == null) {
                return;
            }
            mUploadTextInfo = getUploadTextInfo(mUploadTextInfo, mMediaFragment.getPictureCount(), mMediaFragment.getSoundCount());
            if (mUploadTextInfo == null) {
                return;
            }
            reportProblem();
        }
    }

    /**
     * The confirmation text comes from getReport over the picture paths. On OK, uploadTask runs
     * with the current connectivity, and either success form moves on to updateMultiMedia. A
     * failure hides progress and shows a toast, leaving the form open.
     */
    private void reportProblem() {
        if (mUploadTextInfo == null) {
            return;
        }
        SimpleDialog dialog = new SimpleDialog(this, getReport(mMediaFragment.getPictures()));
        dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                showProgress(R.string.text_reporting);
                DataManager.getInstance().uploadTask(Utils.isNetworkConnected(getApplicationContext()), mUploadTextInfo, new IDataHandler() {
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
                        Toast.makeText(getBaseContext(), R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).show();
    }


    /**
     * Every picture path and every recording becomes an INSERT entry that shares the keeper
     * serial, task ID, event ID and phase 9. For example, 2 pictures and 1 recording give 3
     * conditions, pictures first. A missing record or an empty task ID only hides the progress
     * indicator.
     */
    private void updateMultiMedia() {
        if (mUploadTextInfo == null) {
            hideProgress();
            return;
        }
        if (TextUtil.isNullOrEmpty(mUploadTextInfo.getmTaskID())) {
            hideProgress();
            return;
        }

        List<MultiMediaCondition> conditions = new ArrayList<>();
        String keeper = mMainApplication.getKeeperSn();
        List<String> pictures = mMediaFragment.getPictures();
        if (pictures != null && pictures.size() > 0) {
            for (String path : pictures) {
                MultiMediaCondition mediaCondition = new MultiMediaCondition();
                mediaCondition.setS_KEEPERSN(keeper);
                mediaCondition.setS_TASKID(mUploadTextInfo.getmTaskID());
                mediaCondition.setS_EVENTID(mUploadTextInfo.getmEventID());
                // Each entry gets its own timestamp from MainApplication when it is built.
                mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                // file type 1: photo
                mediaCondition.setI_FILETYPE(1);
                mediaCondition.setS_FILENAME(path);
                mediaCondition.setI_PHASE(9);
                mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                conditions.add(mediaCondition);
            }
        }
        List<Map<String, String>> voices = mMediaFragment.getSounds();
        if (voices != null && voices.size() > 0) {
            for (Map<String, String> voice : voices) {
                // Recording records take the "address" value as the file name.
                MultiMediaCondition mediaCondition = new MultiMediaCondition();
                mediaCondition.setS_KEEPERSN(keeper);
                mediaCondition.setS_TASKID(mUploadTextInfo.getmTaskID());
                mediaCondition.setS_EVENTID(mUploadTextInfo.getmEventID());
                // file type 2: voice
                mediaCondition.setI_FILETYPE(2);
                mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                mediaCondition.setS_FILENAME(voice.get("address"));
                mediaCondition.setI_PHASE(9);
                mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                conditions.add(mediaCondition);
            }
        }

        // When there is no media to send, the text upload alone completes the report.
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
                Toast.makeText(getBaseContext(), R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Success exit: hides progress, shows the success toast, broadcasts through
     * sendBroadcastOfCommittingTask, and finishes without setting a result code.
     */
    private void back() {
        hideProgress();
        Toast.makeText(getBaseContext(), R.string.text_append_uploaded_queue_success, Toast.LENGTH_SHORT).show();
        sendBroadcastOfCommittingTask();
        finish();
    }

    /**
     * Writes the counts into the given object and returns that same instance, so 2 pictures and 1
     * sound give a not-reported count of 3. The caller must pass a non-null record; onClick checks
     * this first.
     */
    private UploadTextInfo getUploadTextInfo(UploadTextInfo inputInfo, int pictureCount, int voiceCount) {
        UploadTextInfo uploadTextInfo = inputInfo;
        uploadTextInfo.setmPhotoNumber(pictureCount);
        uploadTextInfo.setmVoiceNumber(voiceCount);
        uploadTextInfo.setNotReportNumber(pictureCount + voiceCount);
        return uploadTextInfo;
    }
}
