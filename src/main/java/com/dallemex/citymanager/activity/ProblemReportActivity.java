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
import com.dallemex.citymanager.fragment.MultiMediasFragment;
import com.dallemex.citymanager.fragment.ProblemReportInfoFragment;
import com.dallemex.citymanager.fragment.ProblemReportMediaFragment;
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

/**
 * 问题上报：基本信息和多媒体两页。上报先发 UploadText，再把图片和录音记入多媒体表（阶段 0），
 * 由 DataDaemon 上传文件；离线时数据层把上报存为 new_<时间> 待传。
 * 带 task_id 打开时只查看已上报的记录，不显示上报和重置按钮。
 */
public class ProblemReportActivity extends ParentActivity implements View.OnClickListener {

    protected MultiMediasFragment mInfoFragment;
    protected MultiMediasFragment mMediaFragment;
    private UploadTextInfo mUploadTextInfo;
    private String mTaskId;

    public ProblemReportActivity() {
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskId = getIntent().getStringExtra("task_id");
        // 已上报的记录只需查看
        if (!TextUtils.isEmpty(mTaskId)) {
            findViewById(R.id.task_bottom_bar).setVisibility(View.GONE);
        }
        findViewById(R.id.task_report_report).setOnClickListener(this);
        findViewById(R.id.task_report_reset).setOnClickListener(this);
    }

    @Override
    public void createViewPagerAndButtons() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_task_report, null);
        ViewGroup parentContent = (ViewGroup) findViewById(R.id.parent_main_content);
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.task_report_viewPager);
        parentContent.removeView(parentContent.getChildAt(0));
        parentContent.addView(contentView);

        initFragmentList();
        // 两页都读参数里的 task_id，没有 extras 时也要给一个空 Bundle
        Bundle data = getIntent().getExtras();
        if (data == null) {
            data = new Bundle();
        }
        mInfoFragment.setArguments(data);
        mMediaFragment.setArguments(data);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(mInfoFragment);
        fragments.add(mMediaFragment);
        List<String> titles = Arrays.asList(getString(R.string.label_base_info),
                getString(R.string.label_base_media));
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        setupWithViewPager(viewPager);
    }

    protected void initFragmentList() {
        mInfoFragment = new ProblemReportInfoFragment();
        mMediaFragment = new ProblemReportMediaFragment();
    }

    protected UploadTextInfo reportData() {
        return ((ProblemReportInfoFragment) mInfoFragment).reportData();
    }

    protected List<String> getPictures() {
        return ((ProblemReportMediaFragment) mMediaFragment).getPictures();
    }

    protected List<Map<String, String>> getSounds() {
        return ((ProblemReportMediaFragment) mMediaFragment).getSounds();
    }

    protected void resetData() {
        ((ProblemReportInfoFragment) mInfoFragment).resetData();
        ((ProblemReportMediaFragment) mMediaFragment).resetMedia();
    }

    protected void setTaskIdText() {
        ((ProblemReportInfoFragment) mInfoFragment).setTaskIdText();
    }

    /**
     * 多媒体页收到提交广播时调用。有任务编号后返回不再确认。
     */
    public void setTaskId(String taskId) {
        mTaskId = taskId;
        setTaskIdText();
    }

    @Override
    public void handleMapLocation(String partSn, String szItem, double x, double y) {
        ((ProblemReportInfoFragment) mInfoFragment).setLongitude(partSn, szItem, x, y);
    }

    private void checkParamValid() {
        mUploadTextInfo = reportData();
        if (mUploadTextInfo == null)
            return;
        int photoNumber = getPictures().size();
        int voiceNumber = getSounds().size();
        mUploadTextInfo.setmPhotoNumber(photoNumber);
        mUploadTextInfo.setmVoiceNumber(voiceNumber);
        mUploadTextInfo.setNotReportNumber(photoNumber + voiceNumber);
        new SimpleDialog(this, getReport(getPictures()))
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        showProgress(R.string.text_reporting);
                        DataManager.getInstance().uploadTask(isNetworkConnected(ProblemReportActivity.this),
                                mUploadTextInfo, new IDataHandler() {
                                    @Override
                                    public void onSuccess(List<IResult> results) {
                                        updateMultiMedia();
                                    }

                                    @Override
                                    public void onSuccess(IResult result) {
                                        updateMultiMedia();
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        onReportFailure();
                                    }
                                });
                    }
                }).show();
    }

    /**
     * 上报成功后，图片和录音按任务编号各记一条 INSERT，没有多媒体时直接完成。
     */
    private void updateMultiMedia() {
        if (TextUtil.isNullOrEmpty(mUploadTextInfo.getmTaskID())) {
            hideProgress();
            return;
        }
        List<MultiMediaCondition> conditions = mMediaFragment.updateMultiMediaCondition(mUploadTextInfo,
                getSounds(), getPictures());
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
            public void onFailure(String message) {
                onReportFailure();
            }
        });
    }

    private void onReportFailure() {
        hideProgress();
        Toast.makeText(this, R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * 通知 DataDaemon 上传后关闭页面。
     */
    private void back() {
        hideProgress();
        Toast.makeText(this, R.string.text_append_uploaded_queue_success, Toast.LENGTH_SHORT).show();
        sendBroadcastOfCommittingTask();
        finish();
    }

    /**
     * 返回键和左上角返回都由 BaseActivity 交到这里：已上报的记录直接关闭，否则先确认。
     */
    @Override
    public void destroy() {
        if (!TextUtils.isEmpty(mTaskId)) {
            finish();
            return;
        }
        new SimpleDialog(this, R.string.are_you_sure_back)
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // 多媒体加载中不能上报或重置
        if (mMediaFragment.controlButton) {
            Toast.makeText(this, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getId() == R.id.task_report_report) {
            checkParamValid();
        } else if (v.getId() == R.id.task_report_reset) {
            new SimpleDialog(this, R.string.reset_multmedia)
                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle bundle) {
                            resetData();
                        }
                    }).show();
        }
    }
}
