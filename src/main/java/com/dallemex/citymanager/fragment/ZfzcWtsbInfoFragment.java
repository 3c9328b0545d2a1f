/*
 * Fragment holding a problem-report form: a type spinner, an address, a description, a location
 * with part serial, and task and part number fields. The host activity's task id selects the mode.
 * A null id is a fresh report with listeners bound at once, while any other id loads its record
 * through DataManager and binds listeners when the load answers. reportData validates the inputs
 * and returns the ordered string list to submit, or null. mParSN, mLongitude and mLatitude are
 * shared by setLongitude, resetPartSN (triggered by every spinner change) and the saved instance
 * state.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.baseui.widget.UiTypeSpinner;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.HandleBySelfActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.CacheHelper;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;

import java.util.ArrayList;
import java.util.List;

public class ZfzcWtsbInfoFragment extends ParentFragment implements View.OnClickListener, UiTypeSpinner.ItemChangeListener {
    private static final String TAG = "ZFZCWTSBFragment_info";
    private HandleBySelfActivity mZFZCWTSBActivity;

    private TextView tvPartSN;
    private TextView tvTaskID;

    private View rootView;

    /**
     * Read from the arguments; when non-null the form is opened for viewing from statistics, which
     * makes the text fields read-only and, after a history load, sets isLook.
     */
    private String statistics;
    /**
     * Set true only in getHistoryFromLocal in statistics mode; the locate icon then opens viewMap
     * instead of locateMap, and resetPartSN and setLongitude leave the part serial field alone.
     */
    private Boolean isLook = false;
    /**
     * Becomes true only when a loaded record's task id does not start with "new_".
     */
    private boolean uploadFlag = false;

    private ImageView ivLocate = null;
    private EditText etAddress = null;
    private EditText etDescribe = null;
    private EditText etTaskId = null;
    private EditText etPartSn = null;

    private String mParSN = null;
    /**
     * A coordinate of 0.0 means no location has been chosen; resetPartSN writes these zeros back.
     */
    private double mLongitude = 0.0;
    private double mLatitude = 0.0;
    private String eventId = null;

    private UiTypeSpinner mTypeSpinner;
    /**
     * Copied from the loaded history record and also passed to the host activity.
     */
    private int uploadResult = 0;
    /**
     * True from onViewCreated until onDestroy; isCreate exposes it.
     */
    private boolean isCreate = false;

    public ZfzcWtsbInfoFragment() {
        mPhase = 6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        mZFZCWTSBActivity = (HandleBySelfActivity) getActivity();
        // getArguments must be non-null here; a missing "statistics" key leaves the field null,
        // which means an ordinary editable form.
        statistics = getArguments().getString("statistics");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zfzcwtsb_info, container, false);

        ivLocate = (ImageView) rootView.findViewById(R.id.zfzcwtsb_info_ic_locate);
        etAddress = (EditText) rootView.findViewById(R.id.zfzcwtsb_info_fsdz2);
        etDescribe = (EditText) rootView.findViewById(R.id.zfzcwtsb_info_wtms2);
        mTypeSpinner = (UiTypeSpinner) rootView.findViewById(R.id.type_spinner);
        etTaskId = (EditText) rootView.findViewById(R.id.zfzcwtsb_info_rwh2);
        etPartSn = (EditText) rootView.findViewById(R.id.zfzcwtsb_info_bjbh2);
        tvPartSN = (TextView) rootView.findViewById(R.id.zfzcwtsb_info_bjbh1);
        tvTaskID = (TextView) rootView.findViewById(R.id.zfzcwtsb_info_rwh1);

        mTypeSpinner.setAddDefaultItem(false);
        // Null task id: a new report, so listeners are bound now, the full type data is loaded and
        // the task and part rows are hidden. A "new_" prefix loads the same type data, and any
        // other id uses the two-argument overload with false; in both cases listeners wait for
        // getHistory.
        if (mZFZCWTSBActivity.getTaskID() == null) {
            bindLIstener();
            mTypeSpinner.setData(mMainApplication.getCityType());
            tvPartSN.setVisibility(View.GONE);
            tvTaskID.setVisibility(View.GONE);
            etTaskId.setVisibility(View.GONE);
            etPartSn.setVisibility(View.GONE);
        } else if (mZFZCWTSBActivity.getTaskID().startsWith("new_")) {
            mTypeSpinner.setData(mMainApplication.getCityType());
        } else {
            mTypeSpinner.setData(mMainApplication.getCityType(), false);
        }

        // Restores the spinner position, coordinates and part serial. The icon turns green only if
        // both coordinates are nonzero beyond 1e-10, so (0.0, 30.5) keeps the layout's icon.
        if (savedInstanceState != null) {
            CacheHelper.setPos(savedInstanceState, mTypeSpinner);
            mLongitude = savedInstanceState.getDouble("COORD_X", 0.0);
            mLatitude = savedInstanceState.getDouble("COORD_Y", 0.0);
            mParSN = savedInstanceState.getString("PART_SN");
            if (Math.abs(mLongitude) > 1e-10 && Math.abs(mLatitude) > 1e-10) {
                ivLocate.setImageResource(R.drawable.ic_address_green);
            }
        }

        // Returns at once for a null task id; otherwise it starts the asynchronous load that fills
        // the fields.
        getHistory();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isCreate = true;
    }

    public boolean isCreate() {
        return isCreate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreate = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CacheHelper.savePos(outState, mTypeSpinner);
        outState.putDouble("COORD_X", mLongitude);
        outState.putDouble("COORD_Y", mLatitude);
        outState.putString("PART_SN", mParSN);
    }

    public int getUploadResult() {
        return uploadResult;
    }

    /**
     * Needs onCreateView to have run, since etTaskId is assigned there.
     */
    public void setTaskIdText() {
        etTaskId.setText(mZFZCWTSBActivity.getTaskID());
    }

    /**
     * Clears the location, part serial, address and description but leaves the spinner selection
     * as it is.
     */
    public void resetData() {
        resetPartSN();
        etAddress.setText("");
        etDescribe.setText("");
    }

    /**
     * Can run more than once; setOnClickListener replaces the earlier click listener instead of
     * adding another.
     */
    public void bindLIstener() {
        mTypeSpinner.setItemChangeListener(this);
        ivLocate.setOnClickListener(this);
    }

    private void getHistory() {
        if (mZFZCWTSBActivity.getTaskID() == null)
            return;

        // Loaded tasks keep their task and part numbers fixed; the same task id is also used as
        // the event id in the query.
        etTaskId.setEnabled(false);
        etPartSn.setEnabled(false);

        HistoryCondition condition = new HistoryCondition();
        condition.setCondition(HistoryCondition.Condition.ZFZC_SEARCH);
        condition.setmTaskID(mZFZCWTSBActivity.getTaskID());
        condition.setmEventID(mZFZCWTSBActivity.getTaskID());
        condition.setmKeeperSN(mMainApplication.getKeeperSn());
        showProgress(R.string.getting_data);
        DataManager.getInstance().getHistories(condition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();

                // Only the first result is used. A list result that is null or empty leaves
                // listeners unbound, while the single-result and failure callbacks still bind
                // them.
                if (null != result && result.size() > 0) {
                    getHistoryFromLocal(result);
                    bindLIstener();
                }
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                bindLIstener();
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                bindLIstener();
            }
        });


        // Runs right after the request starts, without waiting for its answer.
        if (statistics != null)
            setUnEditable();
    }

    /**
     * 统计模块中查看台账，部分组件不可选
     */
    public void setUnEditable() {
        // TYPE_NULL stops keyboard input, and the click listeners route taps to onClick, which
        // shows the full text in a SimpleDialog.
        etAddress.setInputType(InputType.TYPE_NULL);
        etDescribe.setInputType(InputType.TYPE_NULL);
        etAddress.setOnClickListener(this);
        etDescribe.setOnClickListener(this);
    }

    /**
     * 报送数据
     *
     * @return 需要报送的list
     */
    public List<String> reportData() {
        // The first failing check shows a toast and returns null. On success the list holds 12
        // entries in fixed order: the three type ids, task id, time, address, description,
        // longitude, latitude, "0", part serial and event id.
        List<String> list = new ArrayList<>();

        // Only the small-type id is required; the larger type ids are added without a check.
        if (TextUtils.isEmpty(mTypeSpinner.getSId())) {
            Toast.makeText(getContext(), R.string.select_small_type, Toast.LENGTH_SHORT).show();
            return null;
        }

        list.add(mTypeSpinner.getTId()); //大类
        list.add(mTypeSpinner.getCId());//中类
        list.add(mTypeSpinner.getSId());//小类
        //任务单号
        list.add(mZFZCWTSBActivity.getTaskID());
        list.add(mMainApplication.getTimeString());//发生时间
        String address = etAddress.getText().toString();
        // Addresses may have at most 100 characters, so 101 is rejected, and may contain no ', <
        // or >; the description below uses the same rules with a 200-character limit.
        if (address.length() > 100) {
            Toast.makeText(mZFZCWTSBActivity, R.string.address_length, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (address.contains("'") || address.contains("<") || address.contains(">")) {
            Toast.makeText(mZFZCWTSBActivity, R.string.address_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        list.add(address);
        String describe = etDescribe.getText().toString();
        if (describe.length() > 200) {
            Toast.makeText(mZFZCWTSBActivity, R.string.describe_length, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (describe.contains("'") || describe.contains("<") || describe.contains(">")) {
            Toast.makeText(mZFZCWTSBActivity, R.string.describe_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        list.add(describe);//问题描述
        // Written with String.valueOf, so an unchosen location is sent as "0.0".
        list.add(String.valueOf(mLongitude));//经度
        list.add(String.valueOf(mLatitude));//纬度
        list.add("0");
        list.add(getString(mParSN));
        list.add(getString(eventId));
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zfzcwtsb_info_fsdz2:
                new SimpleDialog(getActivity(), R.string.happen_address, etAddress.getText().toString()).show();
                break;
            case R.id.zfzcwtsb_info_wtms2:
                new SimpleDialog(getActivity(), R.string.problem_description, etDescribe.getText().toString()).show();
                break;
            case R.id.zfzcwtsb_info_ic_locate:
                // The part name is looked up only for part types, in the part-type config map,
                // keyed by the name of the spinner's item at index 2; isLook then chooses the
                // view-only map or the picking map.
                Boolean isPart = mTypeSpinner.isPart();
                String partName = isPart ? mMainApplication.getPartType().getConfig().get(mTypeSpinner.getItem(2).getName()) : "";
                if (isLook)
                    viewMap(mZFZCWTSBActivity, isPart, etAddress.getText().toString(), mLongitude, mLatitude);
                else
                    locateMap(mZFZCWTSBActivity, isPart, etAddress.getText().toString(), mLongitude, mLatitude, partName);
                break;
        }
    }

    /**
     * 重置选择配件的组件
     */
    private void resetPartSN() {
        // Called on every spinner change, so picking another type drops any chosen location and
        // turns the icon back to red.
        mParSN = null;
        mLongitude = 0.0;
        mLatitude = 0.0;

        ivLocate.setImageResource(R.drawable.ic_address_red);
        if (!isLook) {
            etPartSn.setText("");
            etPartSn.invalidate();
        }
    }

    /**
     * 在本地数据存在的情况下，读取本地数据库
     */
    private void getHistoryFromLocal(List<IResult> result) {
        // Assumes the first result is a HistoryResult; any other type throws ClassCastException.
        HistoryResult hResult = (HistoryResult) result.get(0);

        String taskId = hResult.getmTaskID();
        String partSn = hResult.getmPartSN();
        int partId = hResult.getmInfoTypeID();
        String bcCode = hResult.getmBCCODE();
        String scCode = hResult.getmSCCODE();
        String zcCode = hResult.getZcCode();
        String address = hResult.getmAddress();
        String describe = hResult.getmUploadText();
        double lon = hResult.getmCoordX();
        double lat = hResult.getmCoordY();

        // The upload result and upload flag are pushed to the host activity as well as kept here.
        uploadResult = hResult.getmUploadResult();
        mZFZCWTSBActivity.setUploadResult(uploadResult);
        eventId = hResult.getmEventID();
        mZFZCWTSBActivity.setUploadFlag(hResult.getmUploadFlag());

        // Runs before isLook is set below, so even in statistics mode the part serial field is
        // filled here, as well as again at the end.
        setLongitude(hResult.getmPartSN(), scCode, lon, lat);

        // In statistics mode setShowHistory is applied before setData, so the spinner is already
        // set up to show history when it receives the record's type codes.
        if (statistics != null)
            mTypeSpinner.setShowHistory();

        mTypeSpinner.setData(partId, bcCode, scCode, zcCode);

        if (statistics != null)
            isLook = true;

        if (!hResult.getmTaskID().startsWith("new_"))
            uploadFlag = true;

        etTaskId.setText(taskId);
        etPartSn.setText(partSn);
        etAddress.setText(address);
        etDescribe.setText(describe);
    }

    /**
     * Stores a chosen part and location. The icon update checks for null because the icon exists
     * only after onCreateView, and the part serial field is left alone once isLook is set.
     */
    public void setLongitude(String partSn, String scCode, double lon, double lat) {
        mParSN = partSn;
        mLongitude = lon;
        mLatitude = lat;


        if (null != ivLocate) {
            ivLocate.setImageResource(R.drawable.ic_address_green);
        }
        if (!isLook) {
            etPartSn.setText(partSn);
        }
    }

    public boolean getUploadFlag() {
        return uploadFlag;
    }

    /**
     * Spinner change callback, registered by bindLIstener.
     */
    @Override
    public void change() {
        resetPartSN();
    }
}
