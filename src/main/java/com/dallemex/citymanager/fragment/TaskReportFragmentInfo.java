/*
 * Drives the info page of a problem report: three linked spinners (property, big type, small type)
 * filled from the type config helper, plus address and description fields and a part serial number
 * with coordinates. onCreateView fills the spinners for the default choices. getHistory then
 * either loads a stored record asynchronously and locks the form, when the upload text carries a
 * task id, or hides the task and part rows. User picks on a spinner rebuild the spinners below it
 * and clear the part data. The search dialog and setLongitude jump all three spinners to given
 * positions. reportData validates the fields and returns them as an ordered list, or null.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.TaskReportActivity;
import com.dallemex.citymanager.dialog.SearchDialog;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.TypeConfigHelper;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.WTFLCXResult;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报
 */
public class TaskReportFragmentInfo extends MultiMediasFragment implements AdapterView.OnItemSelectedListener,View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "ProblemReport";

    /**
     * Set true by resetData and cleared after locateMap runs, so after a reset the locate button
     * uses locateMap even when a task id exists.
     */
    private Boolean resetafterList = false;

    /**
     * Taken from getActivity in onCreate; it supplies uploadText and is the Toast context.
     */
    private TaskReportActivity taskReportActivity = null;

    private ImageView iv_search = null;
    private ImageView iv_locate = null;

    private TextView tvTaskID;
    private TextView tvPartSN;

    private Spinner spProperty;//问题属性
    private Spinner spBigType;//问题大类
    private Spinner spSmallType = null;//问题小类
    private EditText etAddress =null;//事发地址
    private EditText etDescribe = null;//问题描述
    private EditText etTaskId= null;//任务号
    private EditText etPartSn =null;//部件编号
    private ArrayAdapter<String> oneDateAdapter;
    private ArrayAdapter<String> twoDateAdapter;
    private ArrayAdapter<String> threeDateAdapter;
    private ArrayList<String> oneData;
    private TypeConfigHelper mTypeConfigHelper;
    private UploadText uploadText;
    private SearchDialog search;

    /**
     * Part serial and coordinates, with null and 0 meaning none; set by setLongitude, cleared by
     * resetPartSN and resetData, and read by reportData and the locate button.
     */
    private String mParSN = null;
    private double mLongitude = 0;
    private double mLatitude = 0;


    /**
     * Set on ACTION_UP in onTouch and cleared in onItemSelected, so setSelection or setAdapter
     * calls made by code do not trigger the reset cascade.
     */
    private boolean isTouchSpinner;//防止spinner中onItemSelected多次回调造成第一次选中不起作用

    public TaskReportFragmentInfo() {
        mPhase = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TaskReportActivity, or this cast throws; its upload text is read once
        // here and shared by all later steps.
        taskReportActivity = (TaskReportActivity) getActivity();
        uploadText = taskReportActivity.getUploadText();
        mTypeConfigHelper = mMainApplication.getTypeConfigHelper();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taskreport_info, container, false);

        findView(view);

        // initSpinnerAfterSearch and the search click use the same argument, so positions from
        // those paths match this list.
        oneData = mTypeConfigHelper.selectTypeName(String.valueOf(5));

        oneDateAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, oneData);
        spProperty.setAdapter(oneDateAdapter);

        // After setAdapter the first property is selected, so the big types shown are that
        // property's; an empty property list would leave getSelectedItem null.
        twoDateAdapter= new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, mTypeConfigHelper.selectCName(spProperty.getSelectedItem().toString()));
        spBigType.setAdapter(twoDateAdapter);

        ArrayList<String> allSN = new ArrayList<>();
        // The blank first entry stands for no small type: reportData rejects it through getID, and
        // the locate button then uses codes for the whole big type.
        allSN.add("");
        allSN.addAll(mTypeConfigHelper.selectSName(spProperty.getSelectedItem().toString(),spBigType.getSelectedItem().toString()));

        threeDateAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, allSN);
        spSmallType.setAdapter(threeDateAdapter);


        // Runs before the listeners below are attached; an async result can still arrive later,
        // but onItemSelected ignores every change while a task id is set.
        getHistory();

        spProperty.setOnItemSelectedListener(this);
        spBigType.setOnItemSelectedListener(this);
        spSmallType.setOnItemSelectedListener(this);

        spProperty.setOnTouchListener(this);
        spBigType.setOnTouchListener(this);
        spSmallType.setOnTouchListener(this);

        iv_search.setOnClickListener(this);
        iv_locate.setOnClickListener(this);

        return view;
    }

    private void findView(View view) {
        iv_search = (ImageView) view.findViewById(R.id.report_info_ic_search);
        iv_locate = (ImageView) view.findViewById(R.id.report_info_ic_locate);

        etAddress = (EditText) view.findViewById(R.id.report_info_fsdz2);
        etDescribe = (EditText) view.findViewById(R.id.report_info_wtms2);
        spProperty  = (Spinner) view.findViewById(R.id.report_info_wtsx2);
        spSmallType = (Spinner) view.findViewById(R.id.report_info_wtxl2);
        spBigType = (Spinner) view.findViewById(R.id.report_info_wtdl2);

        etTaskId  = (EditText) view.findViewById(R.id.report_info_rwh2);
        etPartSn = (EditText) view.findViewById(R.id.report_info_bjbh2);

        tvTaskID = (TextView) view.findViewById(R.id.report_info_rwh1);
        tvPartSN = (TextView) view.findViewById(R.id.report_info_bjbh1);
    }

    //从历史除获取数据
    private void getHistory() {
        final String taskId = uploadText.getTaskId();
        // A non-null task id means an existing record is being viewed: the task and part fields
        // stay visible but cannot be edited.
        if (taskId!=null){
            etTaskId.setEnabled(false);
            etPartSn.setEnabled(false);


            HistoryCondition condition = new HistoryCondition();
            condition.setCondition(HistoryCondition.Condition.QJDC_SEARCH);
            condition.setmTaskID(taskId);
            condition.setmEventID(uploadText.getmEventID());
            condition.setmKeeperSN(mMainApplication.getKeeperSn());

            showProgress(R.string.getting_data);
            // The callback arrives later; only a non-empty list fills the form, and a
            // single-result success just hides the progress.
            DataManager.getInstance().getHistories(condition, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> data) {
                    hideProgress();
                    if (data != null && data.size() > 0) {
                        getHistoryFromLocal(data);
                    }
                }

                @Override
                public void onSuccess(IResult data) {
                    hideProgress();
                }

                @Override
                public void onFailure(String message) {
                    hideProgress();
                    Toast.makeText(taskReportActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            });
            //禁用编辑
            setUnEditable();

        } else {
            setDisplay();
        }

    }
    /**
     * Text fields lose focus and input, and get click listeners so onClick can show their full
     * text in a dialog.
     */
    public void setUnEditable() {
        //禁止编辑,只可查看
        iv_search.setEnabled(false);
        etAddress.setFocusable(false);
        etDescribe.setFocusable(false);
        etAddress.setInputType(InputType.TYPE_NULL);
        etDescribe.setInputType(InputType.TYPE_NULL);
        spProperty.setEnabled(false);
        spSmallType.setEnabled(false);
        spBigType.setEnabled(false);
        etDescribe.setOnClickListener(this);
        etAddress.setOnClickListener(this);
    }

    /**
     * New report: the task id and part serial rows are hidden because setTaskId and setLongitude
     * fill them only for other paths.
     */
    private void setDisplay() {
        tvTaskID.setVisibility(View.GONE);
        etTaskId.setVisibility(View.GONE);
        tvPartSN.setVisibility(View.GONE);
        etPartSn.setVisibility(View.GONE);

    }

    //从历史除获取数据
    private void getHistoryFromLocal(List<IResult> data) {
        // Only the first result is used, and it must be a HistoryResult.
        HistoryResult result = (HistoryResult) data.get(0);

        String taskId = result.getmTaskID();
        String partSN = result.getmPartSN();
        int infoTypeID = result.getmInfoTypeID();
        String SCode = result.getmBCCODE();
        String CCode = result.getmSCCODE();
        String East = result.getmAddress();
        String describe = result.getmUploadText();
        double x = result.getmCoordX();
        double y = result.getmCoordY();

        // A three-character code gets a leading zero, e.g. "123" becomes "0123"; other lengths
        // pass through unchanged.
        String sn = CCode;
        if (CCode.length() == 3) {
            sn = "0" + sn;
        }
        String CName = mTypeConfigHelper.selectSingleSNameById(infoTypeID, sn);

        // Stores the part and coordinates, and may move the spinners; the adapters below then
        // replace those spinner contents with lists looked up by type id.
        setLongitude(partSN, sn, x, y);

        int DYTposition = 0;
        int DYCposition = 0;
        int DYSposition = 0;

        // If no name matches, every spinner falls back to position 0.
        if (CName != null) {
            DYTposition = mTypeConfigHelper.getDYTposition(CName);
            DYCposition = mTypeConfigHelper.getDYCposition(CName);
            DYSposition = mTypeConfigHelper.getDYSposition(CName);
        }
        List<String> listPorperty;
        // The property list here comes from the no-argument lookup, unlike onCreateView, and
        // DYTposition indexes this list.
        listPorperty = mTypeConfigHelper.selectTypeName();
        oneDateAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, listPorperty);
        spProperty.setAdapter(oneDateAdapter);
        spProperty.setSelection(DYTposition, true);

        List<String> CNameTag = mTypeConfigHelper.selectCNameById(infoTypeID);
        twoDateAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, CNameTag);
        spBigType.setAdapter(twoDateAdapter);
        spBigType.setSelection(DYCposition, true);

        // This small-type list has no blank first entry, so DYSposition is used as is;
        // setLongitude adds 1 for the lists that have one.
        List<String> SNameTag = mTypeConfigHelper.selectSNameById(infoTypeID, SCode);
        threeDateAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, SNameTag);
        spSmallType.setAdapter(threeDateAdapter);
        spSmallType.setSelection(DYSposition, true);


        etTaskId.setText(taskId);
        etPartSn.setText(partSN);
        etAddress.setText(East);
        etDescribe.setText(describe);
    }


    /**
     * 重置数据
     */
    public void resetData() {
        // Each selection moves to 0, and the big-type and small-type lists are rebuilt for the
        // first property.
        spProperty.setSelection(0, true);
        resetWTDL();
        resetWTXL();
        // With the lists rebuilt, position 0 picks the first big type and the blank small type.
        spBigType.setSelection(0, true);
        spSmallType.setSelection(0, true);
        etAddress.setText("");
        etDescribe.setText("");
        etPartSn.setText("");
        etTaskId.setText("");

        // Same part reset as resetPartSN, except etPartSn is already cleared above.
        mParSN = null;
        mLongitude = 0;
        mLatitude = 0;


        // Makes the next locate click open locateMap instead of viewMap.
        resetafterList = true;
        if (iv_locate != null) {
            iv_locate.setImageResource(R.drawable.ic_address_red);
        }
    }

    /**
     * 获取上报内容
     */
    public List<String> reportData() {
        // Order of entries: type id, SCode, CCode, address, description, longitude, latitude, part
        // serial, event id; callers depend on these positions.
        List<String> datas = new ArrayList<>();

        String selectedSName = spSmallType.getSelectedItem().toString();
        List<String> IDs = getID(selectedSName);

        // Null when the blank small type is selected or the lookup finds nothing; the user is told
        // to pick a small type.
        if (IDs ==null){
            Toast.makeText(taskReportActivity, R.string.select_small_type, Toast.LENGTH_SHORT).show();
            return null;
        }

        String infoTypeID = IDs.get(0);
        String SCode = IDs.get(1);
        String CCode  = IDs.get(2);
        datas.add(infoTypeID);
        datas.add(SCode);
        datas.add(CCode);

        String address = etAddress.getText().toString();
        // Address limit is 100 characters and description 200; either one containing ', < or > is
        // also rejected with a toast and a null result.
        if (address.length() > 100) {
            Toast.makeText(taskReportActivity, R.string.address_length, Toast.LENGTH_SHORT).show();
            return null;
        } else if(address.contains("'") || address.contains("<") || address.contains(">")){
            Toast.makeText(taskReportActivity, R.string.address_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        datas.add(address);

        String describe = etDescribe.getText().toString();
        if (describe .length() > 200) {
            Toast.makeText(taskReportActivity, R.string.describe_length, Toast.LENGTH_SHORT).show();
            return null;
        } else if (describe .contains("'") || describe .contains("<") || describe .contains(">")){
            Toast.makeText(taskReportActivity, R.string.describe_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        datas.add(describe);

        // Coordinates are sent as "0.0" when no location was set.
        datas.add(String.valueOf(mLongitude));
        datas.add(String.valueOf(mLatitude));
        datas.add(getString(mParSN));

        datas.add(uploadText.getmEventID());

        return datas;
    }

    public void setTaskId(String taskId) {
        etTaskId.setText(taskId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_info_ic_search:
                List<String> SNames = mTypeConfigHelper.getAllSName(String.valueOf(5));
                // The dialog reports small, big and property positions; the spinners jump there,
                // and the part data is cleared because the category changed.
                search = new SearchDialog(getActivity(), mTypeConfigHelper,SNames, new WTFLCXResult() {
                    @Override
                    public void sendPositon(int sB, int sC, int iT) {
                        //重新初始化问题大类小类的选项
                        initSpinnerAfterSearch(sB, sC, iT);

                        resetPartSN();
                    }
                });
                search.show();
                search.setCanceledOnTouchOutside(true);
                break;
            case R.id.report_info_ic_locate:
                //按钮部件判断
                Boolean isPar = spProperty.getSelectedItem().toString().contains("部件");

                String CName = spBigType.getSelectedItem().toString();
                String SName = spSmallType.getSelectedItem().toString();
                String SCode ;
                String CCode;
                // Blank small type: codes come from the whole big type; otherwise parseInt strips
                // leading zeros, e.g. "0012" gives "12".
                if (SName.equals("")){
                    SCode  = mTypeConfigHelper.getAllSID(CName);
                    CCode = mTypeConfigHelper.getDYCID(CName);
                }else {
                    List<String> myIDs = getID(SName);
                    SCode = String.valueOf(Integer.parseInt(myIDs.get(1)));
                    CCode = myIDs.get(2);
                }

                // An existing task that has not been reset opens viewMap; otherwise locateMap runs
                // and the reset flag is cleared.
                if (uploadText.getTaskId()!=null&&!resetafterList){
                    //任务列表处理，已有坐标点则显示位置，无则平移到设备处
                    viewMap(taskReportActivity, isPar,etAddress.getText().toString(),mLongitude,mLatitude);
                }else {
                    locateMap(taskReportActivity,isPar,etAddress.getText().toString(),mLongitude,mLatitude);
                    resetafterList = false;
                }

                break;
            // Only reachable after setUnEditable adds these listeners; the field's full text is
            // shown in a dialog titled for that field.
            case R.id.report_info_fsdz2: case R.id.report_info_wtms2:
                //禁用编辑,输入框点击全屏查看
                String value = etAddress.getText().toString();
                if(v.getId()==R.id.report_info_wtms2){
                    value = etDescribe.getText().toString();
                    new SimpleDialog(getActivity(), R.string.problem_description, value).show();
                }else {
                    new SimpleDialog(getActivity(), R.string.happen_address, value).show();
                }

                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A press within 1000 ms of lastClickTime is consumed, so the spinner does not open.
            case MotionEvent.ACTION_DOWN :
                long cur = mMainApplication.getTime();
                if ((cur - lastClickTime) < 1000L) {
                    lastClickTime = cur;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouchSpinner = true;
                break;
            default:break;
        }
        // Returning false lets the spinner handle the touch normally.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Skips selections not preceded by a touch and every change on an existing task; clearing
        // the flag lets one touch drive only one cascade.
        if(!isTouchSpinner || uploadText.getTaskId()!=null) return;
        isTouchSpinner = false;
        // A property change rebuilds big and small types; a big type change rebuilds small types;
        // every change clears the part data.
        switch (parent.getId()){
            case R.id.report_info_wtsx2:
                resetWTDL();
                resetWTXL();
                resetPartSN();
                break;
            case R.id.report_info_wtdl2:
                resetWTXL();
                resetPartSN();
                break;
            case R.id.report_info_wtxl2:
                resetPartSN();
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads the current property, so it must run before resetWTXL, which reads the big type this
     * rebuild selects.
     */
    private void resetWTDL() {
        twoDateAdapter= new ArrayAdapter<>(taskReportActivity, R.layout.simple_spinner_item, mTypeConfigHelper.selectCName(spProperty.getSelectedItem().toString()));
        spBigType.setAdapter(twoDateAdapter);
    }

    /**
     * Rebuilds small types for the current property and big type, with the blank entry first.
     */
    private void resetWTXL(){
        List<String> allSN = new ArrayList<>();
        allSN.add("");
        allSN.addAll(mTypeConfigHelper.selectSName(spProperty.getSelectedItem().toString(),spBigType.getSelectedItem().toString()));

        threeDateAdapter = new ArrayAdapter<>(taskReportActivity, R.layout.simple_spinner_item, allSN);
        spSmallType.setAdapter(threeDateAdapter);
    }

    //重置bjbm
    private void resetPartSN() {
        mParSN = null;
        mLongitude = 0;
        mLatitude = 0;
        // Red icon marks no location; setLongitude switches it to green.
        iv_locate.setImageResource(R.drawable.ic_address_red);
        etPartSn.setText("");
        etPartSn.invalidate();
    }

    public void setLongitude(String parSN, String scode, double x, double y) {
        // Spinners move only for a non-empty code other than the twelve-zero one; part and
        // coordinates are stored in every case.
        if (!TextUtil.isNullOrEmpty(scode) && !scode.equals("000000000000")) {
            // Lookup uses type id 0 here, unlike getHistoryFromLocal, which passes the record's
            // id.
            String CName = mTypeConfigHelper.selectSingleSNameById(0, scode);

            int dytPosition = 0;
            int dycPosition = 0;
            int dysPosition = 0;
            if (CName != null) {
                dytPosition = mTypeConfigHelper.getDYTposition(CName);
                dycPosition = mTypeConfigHelper.getDYCposition(CName);
                dysPosition = mTypeConfigHelper.getDYSposition(CName);
            }

            // The small-type spinner has a blank entry first, so a name at position 2 sits at
            // spinner position 3.
            dysPosition = dysPosition + 1;
            initSpinnerAfterSearch(dysPosition, dycPosition, dytPosition);
        }
        mParSN = parSN;
        mLongitude = x;
        mLatitude = y;

        if (iv_locate != null) {
            iv_locate.setImageResource(R.drawable.ic_address_green);
        }

        etPartSn.setText(parSN);
    }
    /**
     * 根据查询获得结果重新初始化显示
     *
     * @param Sposition 小类
     * @param Cposition 大类
     * @param Tposition 问题属性
     */
    private void initSpinnerAfterSearch(int Sposition, int Cposition, int Tposition) {

        // The property adapter is not replaced; Tposition is applied to the current adapter, so
        // this list must share its order, and an out-of-range Tposition throws.
        List<String> onedate = mTypeConfigHelper.selectTypeName(String.valueOf(5));
        List<String> twodate = mTypeConfigHelper.selectCName(onedate.get(Tposition));
        List<String> threedate = new ArrayList<>();


        spProperty.setSelection(Tposition, true);

        twoDateAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, twodate);
        spBigType.setAdapter(twoDateAdapter);
        spBigType.setSelection(Cposition, true);

        // The blank entry comes first, so Sposition 0 selects no small type.
        threedate.add("");
        threedate.addAll(mTypeConfigHelper.selectSName(spProperty.getSelectedItem().toString(),spBigType.getSelectedItem().toString()));

        threeDateAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, threedate);
        spSmallType.setAdapter(threeDateAdapter);
        spSmallType.setSelection(Sposition, true);
    }

    //通过上报名称获取上报类型ID,父级ID,上报编号
    private List<String> getID(String selectedSName) {
        // Null for a null or empty name, which covers the blank small-type entry.
        List<String> IDs = null;
        if (!TextUtil.isNullOrEmpty(selectedSName))
            IDs = mTypeConfigHelper.getDYID(selectedSName);
        return IDs;
    }
}
