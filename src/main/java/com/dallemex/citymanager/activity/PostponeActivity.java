package com.dallemex.citymanager.activity;

import android.os.Bundle;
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
import com.dallemex.citymanager.fragment.ApplyPostponeFragment;
import com.dallemex.citymanager.fragment.PostponeMediaFragment;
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

/**
 * 申请延期：延期信息和多媒体两页，按钮同退单页面（重填、上报）。上报成功后返回 5。
 */
public class PostponeActivity extends ParentActivity implements RadioGroup.OnCheckedChangeListener {

    private ApplyPostponeFragment infoFragment;
    private PostponeMediaFragment mediaFragment;
    private UpLoadPDATask mUpLoadPDATask;
    private RadioButton rbRefill;
    private RadioButton rbReport;

    public PostponeActivity() {
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rbRefill = (RadioButton) findViewById(R.id.rb_refund_refill);
        rbReport = (RadioButton) findViewById(R.id.rb_refund_report);
        ((RadioGroup) findViewById(R.id.rg_refund)).setOnCheckedChangeListener(this);
    }

    @Override
    public void createViewPagerAndButtons() {
        View viewPagerContent = getLayoutInflater().inflate(R.layout.activity_refund, null);
        ViewGroup parent = (ViewGroup) findViewById(R.id.parent_main_content);
        ViewPager viewPager = (ViewPager) viewPagerContent.findViewById(R.id.problemreport_viewPager);
        parent.removeView(parent.getChildAt(0));
        parent.addView(viewPagerContent);

        // 两页都从 intent 读 UPLOAD_TEXT，不需要参数
        infoFragment = new ApplyPostponeFragment();
        mediaFragment = new PostponeMediaFragment();
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(infoFragment);
        fragments.add(mediaFragment);
        List<String> titles = Arrays.asList(getString(R.string.label_base_info),
                getString(R.string.label_base_media));
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        setupWithViewPager(viewPager);
    }

    /**
     * 两个按钮用完即取消选中，再点仍能触发。
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_refund_refill) {
            infoFragment.resetProblem();
            rbRefill.setChecked(false);
        } else if (checkedId == R.id.rb_refund_report) {
            checkParamValid();
            rbReport.setChecked(false);
        }
    }

    private void checkParamValid() {
        mUpLoadPDATask = infoFragment.checkParamValid();
        if (mUpLoadPDATask == null)
            return;
        int pictureCount = mediaFragment.getPictureCount();
        int soundCount = mediaFragment.getSoundCount();
        mUpLoadPDATask.setmPhotoNumber(pictureCount);
        mUpLoadPDATask.setmVoiceNumber(soundCount);
        mUpLoadPDATask.setNotReportNumber(pictureCount + soundCount);
        new SimpleDialog(this, getReport(mediaFragment.getPictures()))
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle data) {
                        showProgress(R.string.text_reporting);
                        DataManager.getInstance().uploadTask(isNetworkConnected(PostponeActivity.this),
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
                                        onReportFailure();
                                    }
                                });
                    }
                }).show();
    }

    /**
     * 图片和录音按任务编号各记一条 INSERT（阶段 5），没有多媒体时直接完成。
     */
    private void updateMultiMedia() {
        if (TextUtil.isNullOrEmpty(mUpLoadPDATask.getmTaskID())) {
            hideProgress();
            return;
        }
        List<MultiMediaCondition> conditions = mediaFragment.updateMultiMediaCondition(mUpLoadPDATask,
                mediaFragment.getSounds(), mediaFragment.getPictures());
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
            public void onFailure(String errorMessage) {
                onReportFailure();
            }
        });
    }

    private void onReportFailure() {
        hideProgress();
        Toast.makeText(this, R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
    }

    private void back() {
        hideProgress();
        Toast.makeText(this, R.string.text_append_uploaded_queue_success, Toast.LENGTH_SHORT).show();
        sendBroadcastOfCommittingTask();
        setResult(ResultCode.PROBLEM_DISPOSE_CODE);
        finish();
    }

    /**
     * 返回键和左上角返回都由 BaseActivity 交到这里，先确认再关闭。
     */
    @Override
    public void destroy() {
        new SimpleDialog(this, R.string.are_you_sure_back)
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle data) {
                        finish();
                    }
                }).show();
    }
}
