/*
 * Runs the entry screen for a new resident report and the view screen for an existing task.
 * mTaskId, taken from the "task_id" extra, picks the mode: with a task ID the bottom bar is
 * hidden, back exits at once and a menu item opens CaseManageActivity. Pressing report reads the
 * record from AspirationReportInfoFragment and asks for confirmation. It then uploads the text
 * record through DataManager and inserts one multimedia row per recorded sound. Last, back()
 * broadcasts, sets result code 4 and finishes. uploadTextInfo carries the record from
 * checkParamValid into the asynchronous upload callbacks.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.fragment.AspirationReportInfoFragment;
import com.dallemex.citymanager.util.ActivityUtils;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both bottom-bar buttons and as the listener for the case menu
 * item.
 */
public class AspirationReportActivity extends BaseActivity implements
        View.OnClickListener, MenuItem.OnMenuItemClickListener{
    private ActionBar mActionBar;
    private AspirationReportInfoFragment mAspirationReportInfoFragment;
    /**
     * Hides BaseActivity's protected field of the same name; both are set from getApplication(),
     * so they refer to the same object.
     */
    private MainApplication mMainApplication;
    /**
     * Null means a new, unsent report; non-null means an existing task is being viewed, and a
     * "new_" prefix marks one that was never uploaded.
     */
    private String mTaskId;
    /**
     * Set in checkParamValid and read later by the dialog and DataManager callbacks, so it must
     * stay assigned until those callbacks run.
     */
    private UploadTextInfo uploadTextInfo;
    private Button reportBtn;
    private Button resetBtn;
    private LinearLayout bottomBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aspiration_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);  // 给左上角图标的左边加上一个返回的图标
        mActionBar.setDisplayShowHomeEnabled(true);  // 显示左上角图标

        // init fragment.
        mAspirationReportInfoFragment = (AspirationReportInfoFragment)getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        // Reuses a fragment the FragmentManager already holds in contentFrame, for example after
        // recreation, and only builds a new one when there is none.
        if (mAspirationReportInfoFragment == null) {
            mAspirationReportInfoFragment = new AspirationReportInfoFragment();
        }
        // An empty Bundle lets getString and setArguments work when the activity is started
        // without extras; mTaskId is then null.
        Bundle data = getIntent().getExtras();
        if(data==null){
            data = new Bundle();
        }
        mTaskId = data.getString("task_id");
        // The fragment receives the whole extras bundle, including "task_id", so it can tell which
        // mode it is in.
        mAspirationReportInfoFragment.setArguments(data);
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                mAspirationReportInfoFragment, R.id.contentFrame);

        mMainApplication = (MainApplication)AspirationReportActivity.this.getApplication();
        bottomBar = (LinearLayout)findViewById(R.id.problem_bottom_bar);
        reportBtn = (Button) findViewById(R.id.problem_report_report);
        resetBtn = (Button) findViewById(R.id.problem_report_reset);
        // Hides report and reset for an existing task; this check runs only once, so calling
        // setTaskId later does not change the bar.
        if(mTaskId != null)
            bottomBar.setVisibility(View.GONE);
        resetBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the key-down of back and returns true, so BaseActivity.onKeyDown and its
        // destroy() are never reached for back.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mTaskId != null) {
                finish();
            } else {
                // For a new report the activity closes only from onOk, after the user confirms
                // leaving.
                SimpleDialog dialog = new SimpleDialog(this, R.string.are_you_sure_back);
                dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                    @Override
                    public void onOk(Bundle data) {
                        AspirationReportActivity.this.finish();
                    }
                });
                dialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Affects only checks made after the call: report, back and home handling, and the menu item
     * click.
     */
    public void setTaskId(String taskId){
        mTaskId = taskId;
    }

    // 上报 -- 已有工单时不可重复上报，否则检测数据后上报
    private void checkMultiMedia(){
        // An existing task blocks a second upload with a toast; only a null mTaskId proceeds to
        // validation.
        if (mTaskId != null)
            Toast.makeText(AspirationReportActivity.this, "不可重复上报", Toast.LENGTH_LONG).show();
        else
            checkParamValid();
    }

    /**
     * 检测数据合法性，再进行上传操作
     */
    private void checkParamValid(){
        // A null result from the fragment ends the flow with no dialog and no upload.
        uploadTextInfo = mAspirationReportInfoFragment.reportData();
        if (uploadTextInfo == null)
            return;
        // The photo count is always 0 here and the voice count comes from the fragment; for
        // example, 2 sounds give photo 0, voice 2 and not-reported 2.
        uploadTextInfo = getUploadTextInfo(uploadTextInfo, 0, mAspirationReportInfoFragment.getSoundCount());
        reportProblem();
    }


    /**
     * 上传数据请求操作
     */
    private void reportProblem(){
        if (uploadTextInfo == null)
            return;
        // Nothing is sent until the user presses OK in this dialog.
        SimpleDialog dialog = new SimpleDialog(AspirationReportActivity.this,"是否上报");
        dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle data) {
                showProgress(R.string.text_reporting);
                // The current connectivity result is passed with the record. The progress dialog
                // stays up until back() or a failure callback hides it.
                DataManager.getInstance().uploadTask(isNetworkConnected(AspirationReportActivity.this),
                        uploadTextInfo, new IDataHandler() {
                            @Override
                            public void onSuccess(List<IResult> results) {
                                // Both success overloads go on to attach sound files; which one
                                // fires does not matter here.
                                updateMultiMedia();
                            }

                            @Override
                            public void onSuccess(IResult result) {
                                updateMultiMedia();
                            }

                            @Override
                            public void onFailure(String message) {
                                hideProgress();
                                Toast.makeText(AspirationReportActivity.this, R.string.text_append_uploaded_queue_failure,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Mutates and returns the same object, with the not-reported count set to the sum of photos
     * and audio, for example 0 + 3 = 3.
     */
    private UploadTextInfo getUploadTextInfo(UploadTextInfo uploadTextInfo,
                                             int photoNumber, int audioNumber){
        uploadTextInfo.setmPhotoNumber(photoNumber);
        uploadTextInfo.setmVoiceNumber(audioNumber);
        uploadTextInfo.setNotReportNumber(photoNumber + audioNumber);
        return uploadTextInfo;
    }

    private void updateMultiMedia(){
        // Without a task ID from the upload there is no task to attach media to. Progress is
        // hidden and the activity stays open with no message.
        if (uploadTextInfo == null) {
            hideProgress();
            return;
        }
        if (TextUtil.isNullOrEmpty(uploadTextInfo.getmTaskID())) {
            hideProgress();
            return;
        }
        // Builds one INSERT condition per sound map, using the map's "address" value as the file
        // name. Each row gets the keeper serial number, the task and event IDs, fixed phase 16,
        // fixed file type 2 and the current time string.
        List<MultiMediaCondition> insertList = new ArrayList<>();
        String keeperSN = mMainApplication.getKeeperSn();
        // insert news sound file if exists
        List<Map<String, String>> sounds = mAspirationReportInfoFragment.getSounds();
        if (sounds != null && sounds.size() > 0){
            for (Map<String, String> map : sounds) {
                MultiMediaCondition multiMediaCondition = new MultiMediaCondition();
                multiMediaCondition.setS_KEEPERSN(keeperSN);
                multiMediaCondition.setS_TASKID(uploadTextInfo.getmTaskID());
                multiMediaCondition.setI_PHASE(16);
                multiMediaCondition.setS_EVENTID(uploadTextInfo.getmEventID());
                multiMediaCondition.setI_FILETYPE(2);
                multiMediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                multiMediaCondition.setS_FILENAME(map.get("address"));
                multiMediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                insertList.add(multiMediaCondition);
            }
        }
        // No sounds means nothing to insert, so the report completes straight away.
        if (insertList.size() <= 0) {
            back();
            return;
        }
        DataManager.getInstance().updateMultiMedia(insertList, new IDataHandler() {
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
                // On failure the progress is hidden and the activity stays open; the earlier
                // uploadTask call is not undone here.
                hideProgress();
                Toast.makeText(AspirationReportActivity.this, R.string.text_append_uploaded_queue_failure,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }



    // 重置 多媒体数据
    private void resetProblem(){
        // The fragment clears its entered data only after the user confirms.
        SimpleDialog sp = new SimpleDialog(this, R.string.reset_multmedia);
        sp.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle data) {
                mAspirationReportInfoFragment.resetData();
            }
        });
        sp.show();
    }

    /**
     * Progress is hidden before finish() so the tagged loading dialog is dismissed while the
     * activity is still showing.
     */
    private void back(){
        hideProgress();
        Toast.makeText(AspirationReportActivity.this, R.string.text_append_uploaded_queue_success,
                Toast.LENGTH_SHORT).show();
        sendBroadcastOfCommittingTask();
        // Result code 4 is what a caller that started this activity for a result receives on a
        // completed report.
        setResult(4);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Handles home the same way as back and returns true, so BaseActivity's home handling and
        // its destroy() are skipped.
        if (itemId == android.R.id.home) {
            if (mTaskId != null) {
                finish();
            } else {
                SimpleDialog dialog = new SimpleDialog(this, R.string.are_you_sure_back);
                dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                    @Override
                    public void onOk(Bundle data) {
                        AspirationReportActivity.this.finish();
                    }
                });
                dialog.show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A new report gets no menu items; returning true still lets the (empty) menu be shown.
        if (mTaskId == null)
            return true;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_case, menu);
        MenuItem menuItem = menu.findItem(R.id.item_case);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem.setOnMenuItemClickListener(this);
        return true;
    }

    /**
     * 监听菜单栏 -- 点击进入工单办事情况 界面
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId()==R.id.item_case){
            // Relies on mTaskId being non-null, which holds because the item is inflated only when
            // a task ID existed at menu creation.
            if(mTaskId.startsWith("new_"))
                Toast.makeText(AspirationReportActivity.this, "未上报状态下，无法查询办理情况", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent(AspirationReportActivity.this, CaseManageActivity.class);
                intent.putExtra("task_id", mTaskId);
                startActivity(intent);
            }
        }
        // Returning false lets normal processing continue, so onOptionsItemSelected also runs and
        // passes this non-home item to the superclass.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ID; any other view is ignored.
        switch (v.getId()){
            case R.id.problem_report_report:
                checkMultiMedia();
                break;
            case R.id.problem_report_reset:
                resetProblem();
                break;
            default:break;
        }
    }
}
