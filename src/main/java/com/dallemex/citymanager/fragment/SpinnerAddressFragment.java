/*
 * Edits or displays a case's classification and location through three chained spinners (property,
 * big type, small type) filled from mTypeConfigHelper, plus address, part serial and task ID
 * fields. newInstance packs a SpinnerAddress and a hide flag into the arguments, and onCreate
 * reads them back. onCreateView inflates the layout and fills the spinners from the entity. It
 * then either locks the controls for viewing or binds listeners for entry. Changing a higher
 * spinner rebuilds the lower ones and clears the part serial and coordinates, which the host can
 * restore through setLongitude. getSpinnerAddress writes the current choices back into the same
 * entity.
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
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SearchDialog;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.SpinnerAddress;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.WTFLCXResult;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAddressFragment extends ParentFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener{
    private ImageView ivSearch;
    private Spinner spProperty;
    private Spinner spBigType;
    private Spinner spSmallType;
    private EditText etAddress;
    private ImageView ivMap;
    private EditText etPartSN;
    private EditText etTaskID;

    private ArrayAdapter twoDateAdapter;
    private ArrayAdapter<String> threeDateAdapter;

    private static final String SPINNERADDRESS = "SPINNERADDRESS";
    /**
     * Shared entity, taken from the arguments or restored state and shown by initView.
     * getSpinnerAddress, resetPartSN and setLongitude then change it in place and call it
     * directly, so it has to be set before any of them runs.
     */
    private SpinnerAddress spinnerAddress = null;//处理详情界面的实体

    /**
     * Property names shown by the first spinner, from selectTypeName.
     */
    private List<String> oneDate;
    /**
     * Current coordinates; 0 means unset, and a non-zero pair turns the map icon green.
     */
    private double longitude;
    private double latitude;

    /**
     * True in entry mode, where tapping the map icon calls locateMap with the typed address; false
     * in hidden mode, where it calls viewMap with the entity's stored address.
     */
    private boolean mapFalg; //决定是在主界面点击“添加”，接着点击☆或者定位的情况

    private boolean isHide;//决定是在隐藏状态还是在录入状态(临时处理流程）

    /**
     * Set on a touch release and used up by the next onItemSelected. Selection events raised by
     * setSelection and setAdapter calls in code are therefore ignored and do not cascade resets
     * down the lower spinners.
     */
    private boolean isTouchSpinner = false;//防止系统反复调用onItemSelected()的，出现三个spinner件滑动出现约束问题

    public static SpinnerAddressFragment newInstance(SpinnerAddress spinnerAddress, boolean isHide) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("address", spinnerAddress);
        bundle.putBoolean("hide", isHide);

        SpinnerAddressFragment fragment = new SpinnerAddressFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The address argument may be absent; spinnerAddress then stays null and initView falls
        // back to the first entries.
        if (getArguments().getParcelable("address") != null) {
            spinnerAddress = getArguments().getParcelable("address");
        }

        isHide = getArguments().getBoolean("hide");
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spinner_address, container, false);
        findView(view);
        initView();
        // Restored state replaces the entity and reruns initView, so the spinners show the saved
        // choice instead of the argument's.
        if (savedInstanceState != null) {
            SpinnerAddress s =(SpinnerAddress)
                    savedInstanceState.getSerializable(SPINNERADDRESS);
            if(s!=null){//防止第一个Fragment一开始就冲掉了进行类型在初始化界面的赋值
                spinnerAddress = s;
                initView();
            }
        }

        if (isHide){//根据需要是隐藏的Fragment还是录入的Fragment决定隐藏一些控件
            setEnabledHiddenClick();
        }else{
            bindListener();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable(SPINNERADDRESS, spinnerAddress);
        }
    }

    private void initMap(){
        // Any exception while reading the entity, including a null spinnerAddress, leaves both
        // coordinates at 0 and the icon unchanged.
        try {
            longitude = spinnerAddress.getLongitude();
            latitude = spinnerAddress.getLatitude();
        }catch (Exception e){
            e.printStackTrace();
            longitude = 0;
            latitude = 0;
        }
        if(isValidCoordinate(longitude, latitude)){
            if (ivMap != null) {
                ivMap.setImageResource(R.drawable.ic_address_green);
            }
        }
    }

    private void findView(View view) {
        spProperty = (Spinner) view.findViewById(R.id.sp_properties);
        spBigType = (Spinner) view.findViewById(R.id.sp_bigtype);
        spSmallType = (Spinner) view.findViewById(R.id.sp_smalltype);
        etAddress = (EditText) view.findViewById(R.id.et_address);
        ivMap = (ImageView) view.findViewById(R.id.iv_address);
        ivSearch = (ImageView)view.findViewById(R.id.iv_search);
        etPartSN = (EditText)view.findViewById(R.id.et_partSN);
        etTaskID = (EditText)view.findViewById(R.id.et_taskID);
    }

    public String getAddress() {
        return etAddress.getText().toString();
    }

    public SpinnerAddress getSpinnerAddress(){
        // The small-type spinner yields its blank first entry when no specific small type is
        // chosen, and getID maps that blank to null.
        List<String> stringlist = getID(spSmallType.getSelectedItem().toString());

        if(null == stringlist){//防止未选择完整信息情况下跳过
            return null;
        }
        spinnerAddress.setLongitude(longitude);
        spinnerAddress.setLatitude(latitude);
        // The ID list is read by position: index 0 is parsed as the integer property, 1 is the big
        // type and 2 the small type.
        spinnerAddress.setProperty(Integer.parseInt(stringlist.get(0)));
        spinnerAddress.setBigType(stringlist.get(1));
        spinnerAddress.setSmallType(stringlist.get(2));
        spinnerAddress.setAddress(etAddress.getText().toString());
        return spinnerAddress;
    }

    private void initView(){
        initMap();

        // The defaults pick the first property and big type. smallPosition -1 becomes selection 0,
        // the blank entry, because the third list is shifted by one. Example: a saved small type
        // at index 2 of its name list is shown at position 3.
        int smallPosition = -1;
        int bigPosition = 0;
        int propertyPosition = 0;
        // The stored property and small-type ID resolve to a small-type name, and that name's
        // three positions drive all the spinners.
        String sName = spinnerAddress == null ? null
                : mTypeConfigHelper.selectSingleSNameById(spinnerAddress.getProperty(), spinnerAddress.getSmallType());

        //判断sName的空
        if(null != sName){
            propertyPosition = mTypeConfigHelper.getDYTposition(sName);
            bigPosition = mTypeConfigHelper.getDYCposition(sName);
            smallPosition = mTypeConfigHelper.getDYSposition(sName);
        }

        oneDate = mTypeConfigHelper.selectTypeName();//第一级spinner

        ArrayAdapter<String> oneDateAdapter = new ArrayAdapter<>(getActivity(),R.layout.simple_spinner_item,oneDate);
        spProperty.setAdapter(oneDateAdapter);
        // Selection happens before the next adapter is built because the second and third lists
        // are read from the items currently selected above them.
        spProperty.setSelection(propertyPosition,true);//显示第一级spinner

        twoDateAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item,
        mTypeConfigHelper.selectCName(spProperty.getSelectedItem().toString()));

        spBigType.setAdapter(twoDateAdapter);
        spBigType.setSelection(bigPosition, true);//显示第二级spinner

        List<String> three = new ArrayList<>();
        three.add("");
        three.addAll(mTypeConfigHelper.selectSName(spProperty.getSelectedItem().toString(),
                spBigType.getSelectedItem().toString()));
        threeDateAdapter = new ArrayAdapter<>(getActivity(),R.layout.simple_spinner_item,three);
        spSmallType.setAdapter(threeDateAdapter);
        spSmallType.setSelection(smallPosition+1, true);//显示第三级spinner，第一项为空项

        if (spinnerAddress != null) {
            etPartSN.setText(spinnerAddress.getPartSN());
            etTaskID.setText(spinnerAddress.getTaskID());
            etAddress.setText(spinnerAddress.getAddress());
        }
        // The 1e-10 threshold treats near-zero values as unset.
        if(Math.abs(longitude) > 0.0000000001 && Math.abs(latitude) > 0.0000000001){//判断经纬度是否为0
            ivMap.setImageResource(R.drawable.ic_address_green);
        }
    }

    /**
     * View-only mode disables the spinners and text fields, and TYPE_NULL keeps the keyboard from
     * opening on the address. Only the map icon and the address field keep click listeners; the
     * address field opens a dialog with the stored address.
     */
    public void setEnabledHiddenClick(){//控制隐藏控件功能，或外观更改
        mapFalg = false;
        spProperty.setEnabled(false);
        spBigType.setEnabled(false);
        spSmallType.setEnabled(false);
        etAddress.setInputType(InputType.TYPE_NULL);
        etTaskID.setEnabled(false);
        etPartSN.setEnabled(false);
        ivSearch.setVisibility(View.INVISIBLE);

        ivMap.setOnClickListener(this);

        etAddress.setOnClickListener(this);
    }

    /**
     * Entry mode always binds with map locating enabled.
     */
    public void bindListener() {
        bindListener(true);

    }

    public void bindListener(boolean mapFalg){

        this.mapFalg = mapFalg;
        // Part serial and task ID are read-only in both modes; here the part serial is changed
        // only by setLongitude or cleared by resetPartSN.
        etTaskID.setEnabled(false);
        etPartSN.setEnabled(false);
        spProperty.setOnItemSelectedListener(this);
        spBigType.setOnItemSelectedListener(this);
        spSmallType.setOnItemSelectedListener(this);
        // The touch listeners arm isTouchSpinner, so only user-driven selections reach
        // onItemSelected.
        spProperty.setOnTouchListener(this);
        spBigType.setOnTouchListener(this);
        spSmallType.setOnTouchListener(this);
        ivSearch.setOnClickListener(this);
        ivMap.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // The dialog searches over all small-type names and reports three positions back.
                // These rebuild the chain and clear the part serial and coordinates.
                List<String> oneDate = mTypeConfigHelper.getAllSName();

                SearchDialog searchDialog = new SearchDialog(getActivity(),mTypeConfigHelper,
                        oneDate, new WTFLCXResult() {
                    @Override
                    public void sendPositon(int threePosition, int twoPosition,  int onePosition) {
                        initSpinnerAfterSearch(threePosition, twoPosition, onePosition);//按设备标识查询搜索时初始化新的三级spinner，否则层级关系会乱
                        resetPartSN();//当搜素到其他类型时，无论局部还是整体更改，都按变更了处理
                    }
                });
                searchDialog.show();
                searchDialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.iv_address:
                String name = spProperty.getSelectedItem().toString();
                // Whether the property name contains 部件 is passed to the map screens as the part
                // flag.
                boolean part = name.contains("部件") ? true : false;
                if (mapFalg) {//录入状态
                    String Msid = "";
                    String Mcid = "";

                    String bigType = spBigType.getSelectedItem().toString();
                    String smallType = spSmallType.getSelectedItem().toString();

                    if (smallType.equals("")) {
                        Msid = mTypeConfigHelper.getAllSID(bigType);
                        Mcid = mTypeConfigHelper.getDYCID(bigType);
                    } else {
                        List<String> stringlist = getID(smallType);

                        Mcid = String.valueOf(Integer.parseInt(stringlist.get(1)));
                        Msid = stringlist.get(2);
                    }

                    locateMap(getActivity(), part, etAddress.getText().toString(), longitude, latitude);
                }else{
                    viewMap(getActivity(), part, spinnerAddress.getAddress(), longitude, latitude);
                }
                break;
            case R.id.et_address:
                // This case is reached only in hidden mode, the only mode that sets this listener.
                SimpleDialog simpleDialog = new SimpleDialog(getActivity(), R.string.happen_address, spinnerAddress.getAddress());
                simpleDialog.show();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the spinner still handle the touch and open its dropdown.
        if(event.getAction() == MotionEvent.ACTION_UP){
            isTouchSpinner = true;
        }
        return false;
    }

    /**
     * 按给定位置重建三级spinner
     * @param threeSelect 第三级位置
     * @param twoSelect 第二级位置
     * @param oneSelect 第一级位置
     */
    private void initSpinnerAfterSearch(int threeSelect,int twoSelect,int oneSelect){
        // The first spinner keeps its adapter: oneSelect indexes the same selectTypeName list, so
        // only its selection changes. The second and third adapters are rebuilt from the new
        // selection. threeSelect is used as given against the list that has the blank at index 0.
        List<String> oneDate = mTypeConfigHelper.selectTypeName();
        List<String> twoDate = mTypeConfigHelper.selectCName(oneDate.get(oneSelect));
        List<String> threeDate = new ArrayList<>();

        spProperty.setSelection(oneSelect,true);

        twoDateAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, twoDate);
        spBigType.setAdapter(twoDateAdapter);
        spBigType.setSelection(twoSelect, true);

        threeDate.add("");
        threeDate.addAll(mTypeConfigHelper.selectSName(spProperty.getSelectedItem().toString(),
                spBigType.getSelectedItem().toString()));
        threeDateAdapter = new ArrayAdapter<>(getActivity(),R.layout.simple_spinner_item,threeDate);
        spSmallType.setAdapter(threeDateAdapter);
        spSmallType.setSelection(threeSelect, true);
    }

    private List<String> getID(String threeData){
        //threeData为空时返回null
        return threeData.equals("") ? null : mTypeConfigHelper.getDYID(threeData);
    }

    /**
     * 点击完成后重置界面
     */
    public void resetData(){
        // The first property is selected before the rebuilds because both of them read the current
        // selection; the third list comes back with its blank entry first.
        spProperty.setSelection(0,true);
        resetWTDL();
        resetWTXL();
        resetPartSN();

        etAddress.setText("");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(!isTouchSpinner){
            return;
        }
        // Clearing the flag before rebuilding means the selection events from the new adapters
        // below are ignored.
        isTouchSpinner = false;
        // Each level resets everything beneath it. A property change rebuilds both lower lists, a
        // big-type change only the small list, and every change drops the part serial and
        // location.
        switch (parent.getId()){
            case R.id.sp_properties:
                resetWTDL();
                resetWTXL();
                resetPartSN();//当搜素到其他类型时，无论局部还是整体更改，都按变更了处理
                break;
            case R.id.sp_bigtype:
                resetWTXL();
                resetPartSN();//当搜素到其他类型时，无论局部还是整体更改，都按变更了处理
                break;
            case R.id.sp_smalltype:
                resetPartSN();//当搜素到其他类型时，无论局部还是整体更改，都按变更了处理
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * 当选择不正确时。重置第二级spinner
     */
    private void resetWTDL(){

        twoDateAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item,
                mTypeConfigHelper.selectCName(spProperty.getSelectedItem().toString()));
        spBigType.setAdapter(twoDateAdapter);//当一级spinner变化时，二级也一块变了

    }

    /**
     * 当选择不正确时。重置第三级spinner
     */
    private void resetWTXL(){
        List<String> three = new ArrayList<>();
        three.add("");
        three.addAll(mTypeConfigHelper.selectSName(spProperty.getSelectedItem().toString(),
                spBigType.getSelectedItem().toString()));

        threeDateAdapter = new ArrayAdapter<>(getActivity(),R.layout.simple_spinner_item,three);//有的三级spinner无数据
        spSmallType.setAdapter(threeDateAdapter);//当二级spinner变化时，三级也一块变了
    }

    /**
     * 当修改过类型时，更改部件编号，位置
     */
    private void resetPartSN(){
        // Zeroed coordinates and the red icon mark the location as unset until setLongitude
        // supplies a new one.
        spinnerAddress.setPartSN("");
        longitude = 0;
        latitude = 0;
        ivMap.setImageResource(R.drawable.ic_address_red);
        etPartSN.setText("");

        etPartSN.invalidate();

    }

    public void setLongitude(String partSN, String type, double longitude, double latitude){
        // The spinners are rebuilt only for a non-empty type other than the twelve-zero literal;
        // otherwise only the part serial and coordinates change.
        if(!TextUtil.isNullOrEmpty(type) && !type.equals("000000000000")){
            int one = 0;
            int two = 0;
            int three = 0;
            // The lookup uses property 0 together with the type ID.
            String sName = mTypeConfigHelper.selectSingleSNameById(0, type);

            // An unknown type shows a toast and leaves all positions at 0, so the call below
            // becomes initSpinnerAfterSearch(1, 0, 0): the first property, the first big type and
            // the first real small type after the blank.
            if(sName == null){
                Toast.makeText(getActivity(), "没有找到相应的小类", Toast.LENGTH_SHORT).show();
            }else {
                one = mTypeConfigHelper.getDYTposition(sName);
                two = mTypeConfigHelper.getDYCposition(sName);
                three = mTypeConfigHelper.getDYSposition(sName);
            }
            // three + 1 skips the blank first entry of the small-type list.
            initSpinnerAfterSearch(three + 1, two , one);
        }
        spinnerAddress.setPartSN(partSN);
        etPartSN.setText(partSN);
        this.longitude = longitude;
        this.latitude = latitude;
        if (ivMap != null) {
            ivMap.setImageResource(R.drawable.ic_address_green);
        }
    }
}
