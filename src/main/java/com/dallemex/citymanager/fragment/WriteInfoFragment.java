/*
 * Drives the problem-report form: a type spinner plus part SN, address, description and a location
 * held as longitude and latitude. When the fragment's arguments carry a task id, it fetches that
 * task's stored record through DataManager, fills the form and makes it read-only. Otherwise it
 * shows an empty form with the task ID and part SN rows hidden. A location arrives through
 * setLongitude and survives recreation through the saved-state bundle. The map icon is green while
 * a location is held and red after a reset, and reportData turns the current input into an
 * UploadTextInfo or returns null.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallemex.baseui.widget.UiTypeSpinner;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ProblemReportActivity;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.CacheHelper;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.LabelText;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.List;

public class WriteInfoFragment extends MultiMediasFragment implements View.OnClickListener, UiTypeSpinner.ItemChangeListener {
    private static final String TAG = "ProblemReport";

    /**
     * Comes from the "task_id" argument; a non-empty value means an existing task is being shown
     * rather than a new report written.
     */
    private String mTaskId;
    /**
     * Set by resetData so that the next locate click opens locateMap even when a task id exists;
     * that click clears it again.
     */
    private Boolean resetAfterList = false;

    private ImageView ivLocate;
    LabelText mTaskIdLabel;

    private UiTypeSpinner mTypeSpinner;
    LabelText mPartSnLabel;
    LabelText mAddressLabel;
    LabelText mTaskDesLabel;

    private String mParSN;//部件SN
    private double mLongitude;//经度
    private double mLatitude;//纬度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTypeConfigHelper = mMainApplication.getTypeConfigHelper();
        // Requires an arguments bundle; without one this line throws NullPointerException.
        mTaskId = getArguments().getString("task_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_problemreport_info, container, false);

        mTaskIdLabel = view.findViewById(R.id.report_task_id);

        mPartSnLabel = view.findViewById(R.id.report_part_sn);
        mTypeSpinner = view.findViewById(R.id.type_spinner);
        mAddressLabel = view.findViewById(R.id.report_task_address);
        mTaskDesLabel = view.findViewById(R.id.report_task_des);
        ivLocate = view.findViewById(R.id.report_info_ic_locate);

        // Restores the spinner position and coordinates that onSaveInstanceState wrote under the
        // same keys.
        if(savedInstanceState != null) {
            CacheHelper.setPos(savedInstanceState, mTypeSpinner);

            mLongitude = savedInstanceState.getDouble("COORD_X");
            mLatitude = savedInstanceState.getDouble("COORD_Y");
            // Zero stands for "no location" throughout, so the icon turns green only when both
            // values differ from zero by more than 1e-10; for example (0, 30.5) keeps the default
            // icon.
            if (Math.abs(mLongitude - 0.) > 1e-10 && Math.abs(mLatitude - 0.) > 1e-10) {
                ivLocate.setImageResource(R.drawable.ic_address_green);
            }
        }
        mTypeSpinner.setChildVisibility(true);
        mTypeSpinner.setItemChangeListener(this);

        ivLocate.setOnClickListener(this);
        ivLocate.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because getHistory writes into the labels and spinner
        // created in onCreateView.
        getHistory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putDouble("COORD_X", mLongitude);
        outState.putDouble("COORD_Y", mLatitude);
        CacheHelper.savePos(outState, mTypeSpinner);
    }

    /**
     * Clears every label and the held part and location, and flags resetAfterList so the next
     * locate click starts a fresh pick.
     */
    public void resetData() {
        mAddressLabel.setText("");
        mTaskDesLabel.setText("");
        mPartSnLabel.setText("");
        mTaskIdLabel.setText("");
        mParSN = null;
        mLongitude = 0;
        mLatitude = 0;
        resetAfterList = true;

        if (ivLocate != null) {
            ivLocate.setImageResource(R.drawable.ic_address_red);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and returns null: a
     * small type is chosen, the address is at most 100 chars without ', < or >, and the
     * description is at most 200 chars with the same character rule.
     */
    public UploadTextInfo reportData() {
        String mSCCode = mTypeSpinner.getSId();

        if (TextUtils.isEmpty(mSCCode)) {
            Toast.makeText(getContext(), R.string.select_small_type, Toast.LENGTH_SHORT).show();
            return null;
        }

        String address = mAddressLabel.getText().toString();
        // An empty address passes; 100 characters pass and 101 fail.
        if(!(address.length()<=100)){
            Toast.makeText(getContext(), R.string.address_length, Toast.LENGTH_SHORT).show();
            return null;
        }
        if(address.contains("'")||address.contains("<")||address.contains(">")){
            Toast.makeText(getContext(), R.string.address_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        String describe = mTaskDesLabel.getText().toString();
        if(!(describe.length()<=200)){
            Toast.makeText(getContext(), R.string.describe_length, Toast.LENGTH_SHORT).show();
            return null;
        }
        if(describe.contains("'")||describe.contains("<")||describe.contains(">")){
            Toast.makeText(getContext(), R.string.describe_character, Toast.LENGTH_SHORT).show();
            return null;
        }

        UploadTextInfo uploadTextInfo = new UploadTextInfo();
        uploadTextInfo.setmKeeperSN(mMainApplication.getKeeperSn());
        uploadTextInfo.setmUploadType(UploadTextType.Type.WTSB.getUploadType());
        // Integer.parseInt throws if the spinner's type id is null or not a whole number.
        uploadTextInfo.setmInfoTypeID(Integer.parseInt(mTypeSpinner.getTId()));
        uploadTextInfo.setmPartSN(mParSN);
        uploadTextInfo.setmBCCODE(mTypeSpinner.getCId());
        uploadTextInfo.setmSCCODE(mSCCode);
        uploadTextInfo.setZcCode(mTypeSpinner.getZId());
        // Both coordinates stay 0 when no location was picked, since only setLongitude and
        // restored state change them.
        uploadTextInfo.setmCoordX(mLongitude);
        uploadTextInfo.setmCoordY(mLatitude);
        uploadTextInfo.setmUploadResult(0);
        uploadTextInfo.setmUploadTime(mMainApplication.getTimeString());
        uploadTextInfo.setmUploadText(describe);
        uploadTextInfo.setmAddress(address);

        return uploadTextInfo;
    }

    public ProblemReportActivity getParent() {
        // The cast throws ClassCastException if the host activity is not a ProblemReportActivity.
        return ((ProblemReportActivity) this.getActivity());
    }

    public void setTaskIdText(){
        mTaskIdLabel.setText(mTaskId);
    }

    @Override
    public void onClick(View v) {
        if(isRepeatClick()){
            return;
        }

        switch (v.getId()) {
            case R.id.report_info_wtms2:
                SimpleDialog taskDesDialog = new SimpleDialog(getActivity(), R.string.problem_description, mTaskDesLabel.getText().toString());
                taskDesDialog.show();
                break;
            case R.id.report_info_fsdz2:
                SimpleDialog happenAddressDialog = new SimpleDialog(getActivity(), R.string.happen_address, mAddressLabel.getText().toString());
                happenAddressDialog.show();
                break;
            case R.id.report_info_ic_locate:
                Boolean isPart = mTypeSpinner.isPart();
                mTypeSpinner.getCId();
                mTypeSpinner.getSIdWithPart();

                // With a task id and no reset since, the map opens in view mode at the stored
                // place; otherwise it opens in locate mode and the reset flag is used up.
                if (!TextUtils.isEmpty(mTaskId) && !resetAfterList){
                    viewMap(getParent(), isPart, mAddressLabel.getText().toString(), mLongitude, mLatitude);
                } else {
                    locateMap(getParent(), isPart, mAddressLabel.getText().toString(), mLongitude, mLatitude);
                    resetAfterList = false;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Runs when the spinner item changes, so a part and position picked under the old type are
     * dropped and the icon goes back to red.
     */
    private void resetPartSN() {
        mParSN = null;
        mLongitude = 0.0;
        mLatitude = 0.0;
        ivLocate.setImageResource(R.drawable.ic_address_red);
        mPartSnLabel.setText("");
    }

    /**
     * Applies a picked part and position: the spinner is moved to sCode unless that code is null,
     * empty or the literal shown, and the icon turns green.
     */
    public void setLongitude(String parsn, String sCode, double longitude, double latitude) {
        if(!(TextUtil.isNullOrEmpty(sCode)||sCode.equals("000000000000"))){
            mTypeSpinner.setPartSItem(sCode);
        }

        this.mParSN = parsn;
        this.mLongitude = longitude;
        mLatitude = latitude;
        if (ivLocate != null) {
            ivLocate.setImageResource(R.drawable.ic_address_green);
        }
        mPartSnLabel.setText(parsn);
    }

    private void getHistory() {
        // For an existing task, description and part SN are disabled, and the record is queried
        // with the task id used as both task and event id together with the keeper SN.
        if (!TextUtils.isEmpty(mTaskId)) {
            mTaskDesLabel.setEnabled(false);
            mPartSnLabel.setEnabled(false);

            mTypeSpinner.setData(mMainApplication.getCityType(), false);
            mTypeSpinner.setShowHistory();
            HistoryCondition condition = new HistoryCondition();
            condition.setCondition(HistoryCondition.Condition.WTSB_SEARCH);
            condition.setmTaskID(mTaskId);
            condition.setmEventID(mTaskId);
            condition.setmKeeperSN(mMainApplication.getKeeperSn());

            showProgress(R.string.getting_data);
            // The query is asynchronous; every callback hides the progress, and only a non-empty
            // list fills the form, so a failure leaves the form blank without a message.
            DataManager.getInstance().getHistories(condition, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> result) {
                    hideProgress();
                    if (result != null && result.size() > 0) {
                        getHistoryFromLocal(result);
                    }
                }

                @Override
                public void onSuccess(IResult result) {
                    hideProgress();
                }

                @Override
                public void onFailure(String errorMessage) {
                    hideProgress();

                }
            });
            // Runs right after starting the query, without waiting for its result.
            setUnEditable();
        } else {
            setDisplay();
        }
    }

    /**
     * A new report loads the full city type list and hides the task ID and part SN rows.
     */
    private void setDisplay() {
        mTypeSpinner.setData(mMainApplication.getCityType());
        mTaskIdLabel.setVisibility(View.GONE);
        mPartSnLabel.setVisibility(View.GONE);
    }

    /**
     * An input type of TYPE_NULL stops keyboard entry into the four labels.
     */
    public void setUnEditable() {
        mTaskIdLabel.setInputType(InputType.TYPE_NULL);
        mPartSnLabel.setInputType(InputType.TYPE_NULL);
        mAddressLabel.setInputType(InputType.TYPE_NULL);
        mTaskDesLabel.setInputType(InputType.TYPE_NULL);
    }

    //显示本地任务信息记录
    private void getHistoryFromLocal(List<IResult> historyList) {
        // Only the first result is shown; the local mTaskId shadows the field, which is left
        // unchanged.
        HistoryResult history = (HistoryResult) historyList.get(0);
        String mTaskId = history.getmTaskID();
        String partSN = history.getmPartSN();
        int mTypeCode = history.getmInfoTypeID();
        String bcCode = history.getmBCCODE();
        String scCode = history.getmSCCODE();
        String zcCode = history.getZcCode();

        String mAddress = history.getmAddress();
        String mUploadText = history.getmUploadText();
        double mCoordX = history.getmCoordX();
        double mCoordY = history.getmCoordY();

        // Selects the stored type and its big, small and ZC codes in the spinner before the text
        // fields are filled.
        mTypeSpinner.setData(mTypeCode, bcCode, scCode, zcCode);
        mParSN = partSN;
        mLongitude = mCoordX;
        mLatitude = mCoordY;
        if (ivLocate != null) {
            ivLocate.setImageResource(R.drawable.ic_address_green);
        }
        mTaskIdLabel.setText(mTaskId);
        mPartSnLabel.setText(partSN);
        mAddressLabel.setText(mAddress);
        mTaskDesLabel.setText(mUploadText);
    }

    @Override
    public void change() {
        resetPartSN();
    }

}
