/*
 * Lets the user fill in a refund report across two swipeable pages, a form page
 * (ApplyRefundFragment) and a media page (RefundMediaFragment), and submit it. Two radio buttons
 * act as commands: one resets the form, and the other has the form validate itself into an
 * UpLoadPDATask, adds the media counts, asks for confirmation and uploads it through DataManager.
 * After a successful upload, each picture and voice file is recorded as an insert condition. The
 * activity then reports success, broadcasts, sets its result and finishes. The task built by
 * validation is kept in mUpLoadPDATask and read by each later step.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.fragment.ApplyRefundFragment;
import com.dallemex.citymanager.fragment.RefundMediaFragment;
import com.dallemex.citymanager.util.TextUtil;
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

public class RefundActivity extends ParentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Pages of the pager in display order: index 0 is the form and index 1 the media page. The
     * title list in createViewPagerAndButtons must follow the same order.
     */
    private ArrayList<Fragment> mPRragmentList;
    private FragmentViewPagerAdapter mPRViewPagerAdapter;
    /**
     * Task produced by the last successful validation; reportProblem and updateMultiMedia read it,
     * and both stop when it is null.
     */
    private UpLoadPDATask mUpLoadPDATask;
    private ApplyRefundFragment infoFragment;
    private RefundMediaFragment mediaFragment;
    private ViewPager mViewPager;
    private RadioGroup rg;
    private RadioButton rbRefill;
    private RadioButton rbReport;

    public RefundActivity() {
        // Selects the pager-and-buttons content frame type of the base activity;
        // createViewPagerAndButtons below supplies that content.
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The radio views are looked up on the activity itself, so they must already be in its
        // view hierarchy when super.onCreate returns; a null group would throw on the listener
        // call below.
        rg=(RadioGroup) findViewById(R.id.rg_refund);
        rbRefill=(RadioButton) findViewById(R.id.rb_refund_refill);
        rbReport=(RadioButton) findViewById(R.id.rb_refund_report);
        // Checked changes on the group drive the reset and report actions in onCheckedChanged.
        rg.setOnCheckedChangeListener(this);
    }

    @Override
    public void createViewPagerAndButtons() {
        View viewPagerContent = getLayoutInflater().inflate(R.layout.activity_refund, null);
        // If inflation or the host container yields nothing, the method returns early and the
        // pager, adapter and fragment fields stay null.
        if (viewPagerContent == null) {
            return;
        }

        final ViewGroup parent = (ViewGroup) findViewById(R.id.parent_main_content);
        if (parent == null) {
            return;
        }

        mViewPager = (ViewPager) viewPagerContent.findViewById(R.id.problemreport_viewPager);

        // The inflated pager layout replaces the container's first child.
        parent.removeView(parent.getChildAt(0));
        parent.addView(viewPagerContent);

        mPRragmentList = new ArrayList<Fragment>();

        initFragmentList();

        final List<String> mPRtitleList = Arrays.asList(getString(R.string.label_base_info),
                getString(R.string.label_base_media));
        // The adapter pairs titles and fragments by index, so both lists must have the same length
        // and order.
        mPRViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                mPRtitleList, mPRragmentList);
        mViewPager.setAdapter(mPRViewPagerAdapter);

        setupWithViewPager(mViewPager);
    }

    private void initFragmentList() {
        UploadText uploadText = null;
        // Intent extras are required: they become the new form fragment's arguments and supply the
        // UPLOAD_TEXT parcelable read below.
        Bundle bundle = getIntent().getExtras();
        mPRragmentList = new ArrayList<Fragment>();
        mPRragmentList.clear();
        //获取ApplyRefundFragment
        Fragment uploadinfoFragment = getSupportFragmentManager().
                findFragmentByTag(ApplyRefundFragment.class.getSimpleName());
        // Reuses a fragment the fragment manager already holds under this class name, so a second
        // copy is not created. A reused fragment keeps its old arguments; only a newly created one
        // gets the current extras.
        if (uploadinfoFragment != null) {
            infoFragment = (ApplyRefundFragment) uploadinfoFragment;
        } else {
            infoFragment = new ApplyRefundFragment();
            infoFragment.setArguments(bundle);
        }
        mPRragmentList.add(infoFragment);

        Fragment uploadmediaFragment = getSupportFragmentManager().
                findFragmentByTag(RefundMediaFragment.class.getSimpleName());
        if (uploadmediaFragment != null) {
            mediaFragment = (RefundMediaFragment) uploadmediaFragment;
        } else {
            // The media fragment is created without arguments.
            mediaFragment = new RefundMediaFragment();
        }
        mPRragmentList.add(mediaFragment);

        uploadText = bundle.getParcelable("UPLOAD_TEXT");
        // When the feedback way string is exactly three characters long, the action bar title is
        // replaced with a fixed text; any other length keeps the default title.
        if(uploadText.getFeedbackWay().length()==3)
            getSupportActionBar().setTitle("上推");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed, and it only closes the screen after the user confirms. Any
        // other key returns false, meaning it is not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new SimpleDialog(this, R.string.are_you_sure_back)
                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle data) {
                            RefundActivity.this.finish();
                        }
                    }).show();
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_refund_refill:
                infoFragment.resetProblem();
                // Unchecks the button right away so the group acts like a pair of push buttons:
                // tapping the same one again changes its state and fires this listener again.
                rbRefill.setChecked(false);

                break;
            case R.id.rb_refund_report:
                checkParamValid();
                rbReport.setChecked(false);

                break;

        }
    }

    /**
     * Fills the media counts into the task and returns the same instance. The not-reported count
     * is the sum, so 3 pictures and 1 sound give 4.
     */
    private UpLoadPDATask getUploadTextInfo(UpLoadPDATask upLoadPDATask, int pictureCount, int soundCount) {
        upLoadPDATask.setmPhotoNumber(pictureCount);
        upLoadPDATask.setmVoiceNumber(soundCount);
        upLoadPDATask.setNotReportNumber(pictureCount + soundCount);
        return upLoadPDATask;
    }

    private void checkParamValid() {
        // The form fragment returns null when its input does not validate, which ends the report
        // flow with nothing uploaded.
        UpLoadPDATask upLoadPDATask = infoFragment.checkParamValid();
        if (upLoadPDATask == null) return;
        // Counts are taken from the media page at the moment of reporting, so media added after
        // this point is not counted.
        mUpLoadPDATask = getUploadTextInfo(upLoadPDATask, mediaFragment.getPictureCount(), mediaFragment.getSoundCount());
        if (mUpLoadPDATask == null) {
            return;
        }
        reportProblem();
    }

    private void reportProblem() {
        if (mUpLoadPDATask == null) {
            return;
        }
        // The confirmation text is built from the current picture list via getReport; nothing is
        // uploaded unless the user presses OK.
        final List<String> picList = mediaFragment.getPictures();

        new SimpleDialog(this, getReport(picList))
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle data) {
                        // The progress indicator stays up until the upload fails, updateMultiMedia
                        // stops early, or back hides it.
                        showProgress(R.string.text_reporting);
                        // The current network state is passed along with the task. Both success
                        // callbacks continue to the media step, while a failure hides progress,
                        // shows a toast and leaves the screen open for another try.
                        DataManager.getInstance().uploadTask(BaseActivity.isNetworkConnected(RefundActivity.this),
                                mUpLoadPDATask, new IDataHandler() {
                                    @Override
                                    public void onSuccess(List<IResult> results) {
                                        updateMultiMedia();
                                    }

                                    @Override
                                    public void onSuccess(IResult result) {
                                        updateMultiMedia();
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        hideProgress();
                                        Toast.makeText(RefundActivity.this,
                                                R.string.text_append_uploaded_queue_failure,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }).show();
    }

    private void updateMultiMedia() {
        if (mUpLoadPDATask == null) {
            hideProgress();
            return;
        }
        // Media records are tied to the task ID. Without one, the flow stops here with progress
        // hidden, the activity left open and no success message shown.
        if (TextUtil.isNullOrEmpty(mUpLoadPDATask.getmTaskID())) {
            hideProgress();
            return;
        }

        // Builds one insert condition per media file, each carrying the keeper serial number, task
        // ID, event ID and upload type as phase; for example, 2 pictures and 1 voice give 3
        // conditions.
        final List<MultiMediaCondition> conditions = new ArrayList<>();
        final String keeperSn = mMainApplication.getKeeperSn();
        final List<String> picList = mediaFragment.getPictures();
        if (picList != null && picList.size() > 0) {
            MultiMediaCondition condition;
            for (String pic : picList) {
                condition = new MultiMediaCondition();
                condition.setS_KEEPERSN(keeperSn);
                condition.setI_PHASE(mUpLoadPDATask.getmUploadType());
                condition.setS_TASKID(mUpLoadPDATask.getmTaskID());
                condition.setS_EVENTID(mUpLoadPDATask.getmEventID());
                // The creation time is fetched separately for each file.
                condition.setD_CREATETIME(mMainApplication.getTimeString());
                // 1: picture
                condition.setI_FILETYPE(1);
                condition.setS_FILENAME(pic);
                condition.setmCondition(MultiMediaCondition.Condition.INSERT);
                conditions.add(condition);
            }
        }
        final List<Map<String, String>> voices = mediaFragment.getSounds();
        if (voices != null && voices.size() > 0) {
            MultiMediaCondition condition;
            for (Map<String, String> voice : voices) {
                condition = new MultiMediaCondition();
                condition.setS_KEEPERSN(keeperSn);
                condition.setS_TASKID(mUpLoadPDATask.getmTaskID());
                condition.setS_EVENTID(mUpLoadPDATask.getmEventID());
                condition.setI_PHASE(mUpLoadPDATask.getmUploadType());
                // 2: sound
                condition.setI_FILETYPE(2);
                condition.setD_CREATETIME(mMainApplication.getTimeString());
                // A voice entry's file name is its value under the "address" key.
                condition.setS_FILENAME(voice.get("address"));
                condition.setmCondition(MultiMediaCondition.Condition.INSERT);
                conditions.add(condition);
            }
        }
        // With no media there is nothing to record, so the flow finishes at once as a success.
        if (conditions.size() <= 0) {
            back();
            return;
        }

        // Either success callback finishes the flow. A failure only hides progress and shows a
        // toast, so the screen stays open.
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
            public void onFailure(String errorMessage) {
                hideProgress();
                Toast.makeText(RefundActivity.this,
                        R.string.text_append_uploaded_queue_failure,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This is the shared success ending for both the media and the no-media paths; the result code
     * is set before finish so the caller receives it.
     */
    private void back() {
        hideProgress();
        Toast.makeText(RefundActivity.this,
                R.string.text_append_uploaded_queue_success, Toast.LENGTH_SHORT).show();
        sendBroadcastOfCommittingTask();
        setResult(ResultCode.PROBLEM_DISPOSE_CODE);
        RefundActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button goes through the same confirmation as the back key; other
        // items fall through to the base class.
        if (item.getItemId() == android.R.id.home) {
            new SimpleDialog(RefundActivity.this, R.string.are_you_sure_back)
                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle data) {
                            RefundActivity.this.finish();
                        }
                    }).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
