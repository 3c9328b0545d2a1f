/*
 * Collects a postponement request from two dictionary-backed spinners and a free-text field, and
 * turns it into an upload task for the hosting PostponeActivity. onCreate captures the activity.
 * onCreateView then binds the views, fills the spinners and reads the UPLOAD_TEXT extra from the
 * activity's intent, so checkParamValid and resetProblem work only once the view exists.
 * checkParamValid shows a toast and returns null on any invalid input; otherwise it returns a task
 * built by the inherited transform call.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.PostponeActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.widget.ListArrayAdapter;
import com.dallemex.datautils.entity.Dictionary;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.Values;

import java.util.List;

public class ApplyPostponeFragment extends MultiMediasFragment {
    private Spinner mDelayTime, mDelayReason;
    private EditText et;
    private PostponeActivity mPostponeActivity;
    private UpLoadPDATask mUpLoadPDATask;
    private UploadText uploadText;
    private List<Values> mDelayTimeList;
    private List<Values> mDelayReasonList;
    private MainApplication mainApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the fragment is hosted only by a PostponeActivity; any other host
        // throws ClassCastException here.
        mPostponeActivity = (PostponeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_apply_postpone, container, false);
        // findViews must run before initDate, because initDate sets adapters on the spinners that
        // findViews looks up.
        findViews(mView);
        initDate();
        return mView;
    }

    /**
     * 检查输入参数并返回填充好的UpLoadPDATask
     *
     * @return UpLoadPDATask
     */
    public UpLoadPDATask checkParamValid() {
        String condition_present = et.getText().toString();
        if (TextUtils.isEmpty(condition_present)) {
            Toast.makeText(mPostponeActivity, "请输入延期情况", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Length is counted in Java chars, so 200 characters pass and 201 fail; the caller treats
        // a null return as "stop".
        if (condition_present.length() > 200) {
            Toast.makeText(mPostponeActivity, R.string.condition_length, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (condition_present.contains("'") || condition_present.contains("<") || condition_present.contains(">")) {
            Toast.makeText(mPostponeActivity, R.string.condition_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        // Joins text, reason value and delay value with '@'; for example, text "rain" with values
        // "A" and "3" gives "rain@A@3". Selected positions index the same lists handed to the
        // adapters, so they stay aligned. The text itself may still contain '@', since only quote
        // and angle brackets are rejected.
        String upLoadText = String.format("%s@%s@%s", condition_present, mDelayReasonList.get(mDelayReason.getSelectedItemPosition()).getValue(), mDelayTimeList.get(mDelayTime.getSelectedItemPosition()).getValue());
        // The result is kept in a field as well as returned, so each successful call replaces the
        // previous task.
        mUpLoadPDATask = transform(this.uploadText, "21", upLoadText, 0);
        mUpLoadPDATask.setmUploadType(5);

        // Photo and voice counts are forced to zero on the returned task.
        mUpLoadPDATask.setmPhotoNumber(0);
        mUpLoadPDATask.setmVoiceNumber(0);
        return mUpLoadPDATask;
    }

    /**
     * 确认后重置所有输入
     */
    public void resetProblem() {
        new SimpleDialog(getActivity(), "是否重填").setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bd) {
                // Runs only when the user confirms the dialog; both spinners return to their first
                // entry and the text is cleared.
                mDelayReason.setSelection(0, true);
                mDelayTime.setSelection(0, true);
                et.setText("");
            }
        }).show();
    }

    /**
     * 获取当前界面控件对象集合
     *
     * @param view 界面View
     */
    private void findViews(View view) {
        mDelayTime = (Spinner) view.findViewById(R.id.sp_postpone_days);
        mDelayReason = (Spinner) view.findViewById(R.id.sp_postpone_reason);
        et = (EditText) view.findViewById(R.id.et_condition_present);
    }


    /**
     * 初始化所有Spinner下拉选择的数据
     */
    private void initDate() {
        // Both spinner lists come from the application's shared dictionary config.
        // getParcelableExtra yields null when the intent lacks UPLOAD_TEXT, and that null would
        // then be passed to transform.
        mainApplication = (MainApplication) mPostponeActivity.getApplication();
        Dictionary dic = mainApplication.getDic().getConfig();
        mDelayTimeList = dic.getDelayTime();
        mDelayTime.setAdapter(new ListArrayAdapter(mDelayTimeList, getActivity()));
        mDelayReasonList = dic.getDelayReason();
        mDelayReason.setAdapter(new ListArrayAdapter(mDelayReasonList, getActivity()));
        uploadText = mPostponeActivity.getIntent().getParcelableExtra("UPLOAD_TEXT");
    }
}
