/*
 * Builds the input form for a problem report: a type spinner plus address, description, task-id
 * and part-serial labels, along with a longitude/latitude pair and an optional part serial. A
 * non-empty "task_id" argument switches the form to an existing report. That report is fetched
 * through DataManager, copied into the widgets, and the labels are made non-editable. Without a
 * task id, the task-id and part labels are hidden. The location and part serial come from
 * setLongitude or from the history record, survive recreation through the saved-state bundle, and
 * are cleared whenever the spinner type changes. reportData validates the inputs and packs them
 * into an UploadTextInfo.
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

public class ProblemReportInfoFragment extends MultiMediasFragment implements View.OnClickListener, UiTypeSpinner.ItemChangeListener {

    private static final String TAG = "ProblemReport";
    private String mParSN;
    private double mLongitude;
    private double mLatitude;
    /**
     * Empty or null means a new report; otherwise it drives the history lookup, and the locate
     * icon opens the map in view mode.
     */
    private String mTaskId;
    private UiTypeSpinner mTypeSpinner;
    LabelText mAddressLabel;
    LabelText mTaskDesLabel;
    LabelText mTaskIdLabel;
    LabelText mPartSnLabel;
    private ImageView ivLocate;
    /**
     * Set only by resetData; once true, the locate icon uses locateMap even when a task id exists,
     * so a reset form can be given a new position.
     */
    private Boolean resetAfterList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypeConfigHelper = mMainApplication.getTypeConfigHelper();
        // Arguments must be present, because getArguments() is dereferenced directly; only the
        // "task_id" entry may be missing.
        mTaskId = getArguments().getString("task_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_problemreport_info, container, false);
        mTaskIdLabel = (LabelText) rootView.findViewById(R.id.report_task_id);
        mPartSnLabel = rootView.findViewById(R.id.report_part_sn);
        mTypeSpinner = (UiTypeSpinner) rootView.findViewById(R.id.type_spinner);
        mAddressLabel = rootView.findViewById(R.id.report_task_address);
        mTaskDesLabel = rootView.findViewById(R.id.report_task_des);
        ivLocate = rootView.findViewById(R.id.report_info_ic_locate);
        if (!TextUtils.isEmpty(mTaskId)) {
            mTypeSpinner.setData(mMainApplication.getCityType(), false);
        } else {
            mTypeSpinner.setData(mMainApplication.getCityType());
        }

        // Restores the values written by onSaveInstanceState under the same keys, after the
        // spinner data is loaded so the saved position can be reapplied.
        if (savedInstanceState != null) {
            CacheHelper.setPos(savedInstanceState, mTypeSpinner);
            mLongitude = savedInstanceState.getDouble("COORD_X", 0);
            mLatitude = savedInstanceState.getDouble("COORD_Y", 0);
            mParSN = savedInstanceState.getString("PART_SN");
            // A location counts as set only when both coordinates are nonzero beyond 1e-10. For
            // example, (0, 0) left by resetData keeps the layout's default icon.
            if (Math.abs(mLongitude) > 1e-10 && Math.abs(mLatitude) > 1e-10) {
                ivLocate.setImageResource(R.drawable.ic_address_green);
            }
        }
        mTypeSpinner.setChildVisibility(true);
        mTypeSpinner.setAddDefaultItem(false);
        mTypeSpinner.setItemChangeListener(this);
        ivLocate.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getHistory();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putDouble("COORD_X", mLongitude);
        savedInstanceState.putDouble("COORD_Y", mLatitude);
        savedInstanceState.putString("PART_SN", mParSN);

        CacheHelper.savePos(savedInstanceState, mTypeSpinner);
    }

    /**
     * Clears every label and the location, and sets resetAfterList, so a later locate click picks
     * a position rather than only viewing it.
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
     * Returns null after showing a toast at the first failed check, so callers must treat null as
     * "not ready". The checks run in this order: sub-type selected, address at most 100
     * characters, no ', < or > in the address, description at most 200 characters, no ', < or > in
     * the description.
     */
    public UploadTextInfo reportData() {
        String szId = mTypeSpinner.getSId();
        if (TextUtils.isEmpty(szId)) {
            Toast.makeText(getContext(), R.string.select_small_type, Toast.LENGTH_SHORT).show();
            return null;
        }

        String szAddress = mAddressLabel.getText().toString();
        if (szAddress.length() > 100) {
            Toast.makeText(getContext(), R.string.address_length, Toast.LENGTH_SHORT).show();
            return null;
        }

        if (szAddress.contains("'") || szAddress.contains("<") || szAddress.contains(">")) {
            Toast.makeText(getContext(), R.string.address_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        String szDescribe = mTaskDesLabel.getText().toString();
        if (szDescribe.length() > 200) {
            Toast.makeText(getContext(), R.string.describe_length, Toast.LENGTH_SHORT).show();
            return null;
        }

        if (szDescribe.contains("'") || szDescribe.contains("<") || szDescribe.contains(">")) {
            Toast.makeText(getContext(), R.string.describe_character, Toast.LENGTH_SHORT).show();
            return null;
        }

        UploadTextInfo textInfo = new UploadTextInfo();

        textInfo.setmKeeperSN(mMainApplication.getKeeperSn());
        textInfo.setmUploadType(UploadTextType.Type.WTSB.getUploadType());
        // Only the sub-type id is checked for emptiness; the type id is parsed as an int as-is.
        textInfo.setmInfoTypeID(Integer.parseInt(mTypeSpinner.getTId()));
        textInfo.setmPartSN(mParSN);
        textInfo.setmBCCODE(mTypeSpinner.getCId());
        textInfo.setmSCCODE(szId);
        textInfo.setZcCode(mTypeSpinner.getZId());

        // Stores 0/0 when no location was set or it was cleared.
        textInfo.setmCoordX(mLongitude);
        textInfo.setmCoordY(mLatitude);
        // A new record starts with upload result 0 and a time from the application.
        textInfo.setmUploadResult(0);
        textInfo.setmUploadTime(mMainApplication.getTimeString());
        textInfo.setmUploadText(szDescribe);
        textInfo.setmAddress(szAddress);

        return textInfo;
    }

    public ProblemReportActivity getParent() {
        return (ProblemReportActivity) getActivity();
    }

    public void setTaskIdText() {
        mTaskIdLabel.setText(mTaskId);
    }

    @Override
    public void onClick(View v) {
        // Taps rejected by isRepeatClick are ignored before any dialog or map opens.
        if (isRepeatClick()) return;

        switch (v.getId()) {
            // The two dialog cases show the current address or description in a SimpleDialog; only
            // the locate icon gets a listener in this class.
            case R.id.report_info_fsdz2:
                SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.happen_address, mAddressLabel.getText().toString());
                dialog.show();
                break;
            case R.id.report_info_wtms2:
                SimpleDialog dialog2 = new SimpleDialog(getActivity(), R.string.problem_description, mTaskDesLabel.getText().toString());
                dialog2.show();
                break;
            case R.id.report_info_ic_locate:
                Boolean isPart = mTypeSpinner.isPart();
                String partConfig = "";
                if (isPart) {
                    // For a part type, the name of the spinner item at index 2 is the key into the
                    // part-type config map, and the resulting string goes to locateMap only.
                    partConfig = mMainApplication.getPartType().getConfig().get(mTypeSpinner.getItem(2).getName());
                }
                // View-only map for a loaded task that has not been reset; otherwise the map is
                // opened to choose a location, starting from the current address and coordinates.
                if (!TextUtils.isEmpty(mTaskId) && !resetAfterList) {
                    viewMap(getParent(), isPart, mAddressLabel.getText().toString(), mLongitude, mLatitude);
                } else {
                    locateMap(getParent(), isPart, mAddressLabel.getText().toString(), mLongitude,
                            mLatitude, partConfig);
                }
                break;
            default:
                break;

        }
    }

    private void resetPartSN() {
        mParSN = null;
        mLongitude = 0;
        mLatitude = 0;
        ivLocate.setImageResource(R.drawable.ic_address_red);
        mPartSnLabel.setText("");
    }

    /**
     * Applies a picked part: the spinner moves to szItem only when it is non-empty and differs
     * from the twelve-zero literal. The serial and coordinates are stored either way, and the icon
     * turns green.
     */
    public void setLongitude(String partSn, String szItem, double longitude, double latitude) {
        if (!TextUtil.isNullOrEmpty(szItem))
            if (!szItem.equals("000000000000")) {
                mTypeSpinner.setPartSItem(szItem);
            }
        mParSN = partSn;
        mLongitude = longitude;
        mLatitude = latitude;
        // The null checks let this run before onCreateView has bound the views; the fields are set
        // regardless.
        if (ivLocate != null) {
            ivLocate.setImageResource(R.drawable.ic_address_green);
        }
        if (mPartSnLabel != null) {
            mPartSnLabel.setText(partSn);
        }
    }

    /**
     * Runs from onActivityCreated, after the views exist. In task mode it disables the description
     * and part labels, asks the spinner to show history, and queries by task id, event id and
     * keeper serial.
     */
    private void getHistory() {
        if (!TextUtils.isEmpty(mTaskId)) {
            mTaskDesLabel.setEnabled(false);
            mPartSnLabel.setEnabled(false);
            mTypeSpinner.setShowHistory();
            HistoryCondition condition = new HistoryCondition();
            condition.setCondition(HistoryCondition.Condition.WTSB_SEARCH);
            condition.setmTaskID(mTaskId);
            condition.setmEventID(mTaskId);
            condition.setmKeeperSN(mMainApplication.getKeeperSn());
            showProgress(R.string.getting_data);
            // The query is asynchronous: setUnEditable runs right after dispatch, not after the
            // results. Every callback hides the progress shown above.
            DataManager.getInstance().getHistories(condition, new IDataHandler() {

                @Override
                public void onSuccess(List<IResult> results) {
                    hideProgress();
                    // An empty or null list leaves the form as it is; only a non-empty list is
                    // copied in.
                    if (results != null && results.size() > 0) getHistoryFromLocal(results);
                }

                @Override
                public void onSuccess(IResult result) {
                    hideProgress();
                }

                @Override
                public void onFailure(String errMsg) {
                    hideProgress();
                }
            });
            setUnEditable();
        } else {
            setDisplay();
        }

    }

    private void setDisplay() {
        mTaskIdLabel.setVisibility(View.GONE);
        mPartSnLabel.setVisibility(View.GONE);
    }

    /**
     * InputType.TYPE_NULL stops the keyboard from editing these labels; it is called for loaded
     * tasks.
     */
    public void setUnEditable() {
        mTaskIdLabel.setInputType(InputType.TYPE_NULL);
        mPartSnLabel.setInputType(InputType.TYPE_NULL);
        mAddressLabel.setInputType(InputType.TYPE_NULL);
        mTaskDesLabel.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Copies only the first result, cast to HistoryResult, into the spinner, the location fields
     * and the labels. The location is then treated as set even if it is 0/0.
     */
    private void getHistoryFromLocal(List<IResult> results) {
        HistoryResult result = (HistoryResult) results.get(0);
        String taskid = result.getmTaskID();
        String partsn = result.getmPartSN();
        int infotypeid = result.getmInfoTypeID();
        String bccode = result.getmBCCODE();
        String sccode = result.getmSCCODE();
        String zccode = result.getZcCode();
        String address = result.getmAddress();
        String text = result.getmUploadText();
        double mCoordX = result.getmCoordX();
        double mCoordY = result.getmCoordY();

        mTypeSpinner.setData(infotypeid, bccode, sccode, zccode);
        mParSN = partsn;
        mLongitude = mCoordX;
        mLatitude = mCoordY;
        if (ivLocate != null) {
            ivLocate.setImageResource(R.drawable.ic_address_green);
        }
        mTaskIdLabel.setText(taskid);
        mPartSnLabel.setText(partsn);
        mAddressLabel.setText(address);
        mTaskDesLabel.setText(text);
    }

    @Override
    public void change() {
        resetPartSN();
    }
}
