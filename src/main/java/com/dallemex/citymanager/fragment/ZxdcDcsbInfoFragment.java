/*
 * Shows the address, task id and description fields of a survey report, filled from the UploadText
 * that the host ZXDC_DCSBActivity returns. In statistics mode the inputs are disabled and show the
 * stored values; otherwise the user edits them. Coordinates come in through setLongitude, and
 * getUploadText writes the coordinates, address and description back into the held UploadText and
 * returns it. The locate icon opens a read-only map of the stored point in statistics mode, and a
 * locate map for the typed address and current coordinates otherwise.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ZXDC_DCSBActivity;
import com.dallemex.citymanager.entity.UploadText;

import java.util.ArrayList;
import java.util.List;

/**
 * 调查上报，属性填写界面
 */
public class ZxdcDcsbInfoFragment extends ParentFragment implements View.OnClickListener {

    private ZXDC_DCSBActivity mZXDC_DCSBActivity;
    private UploadText uploadText;
    private EditText etAddress = null;
    private EditText etTaskID;
    private EditText etDescribetion = null;
    private Spinner spAt = null;
    private Spinner spStart = null;
    private Spinner spEnd = null;
    private ImageView iv = null;
    private ArrayAdapter atAdapter;
    private ArrayAdapter startAdapter;
    private ArrayAdapter endAdapter;
    /**
     * Both coordinates start at 0.0 and only setLongitude changes them, so a report that is never
     * located is written out with 0.0, 0.0.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ZXDC_DCSBActivity or this cast throws. It is set in onCreate so that
        // initView, which runs later from onCreateView, can use it.
        mZXDC_DCSBActivity = (ZXDC_DCSBActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zxdc_dcsb_info, container, false);
        // findView must come before initView, which calls setText and setEnabled on the views it
        // looks up.
        findView(rootView);
        initView();
        iv.setOnClickListener(this);
        return rootView;
    }

    private void initView() {
        // getUploadText later writes into this same object, so this must run before that method is
        // called.
        uploadText = mZXDC_DCSBActivity.getUploadText();
        etAddress.setText(uploadText.getmAddress());
        etTaskID.setText(uploadText.getTaskId());

        // Statistics mode is read-only. The description is filled in only here, and the task id
        // field stays enabled.
        if (mZXDC_DCSBActivity.isStatistics()) {
            etAddress.setEnabled(false);
            spStart.setEnabled(false);
            spAt.setEnabled(false);
            spEnd.setEnabled(false);
            etDescribetion.setEnabled(false);
            etDescribetion.setText(uploadText.getUploadText());
            iv.setImageResource(R.drawable.ic_address_green);
        }
        // All three spinners get the same two-item list, each through its own adapter.
        List<String> list = new ArrayList<>();
        list.add("测试一下");
        list.add("再测试一下");
        atAdapter = new ArrayAdapter<>(mZXDC_DCSBActivity, R.layout.simple_spinner_item, list);
        spAt.setAdapter(atAdapter);

        startAdapter = new ArrayAdapter<>(mZXDC_DCSBActivity, R.layout.simple_spinner_item, list);
        spStart.setAdapter(startAdapter);

        endAdapter = new ArrayAdapter<>(mZXDC_DCSBActivity, R.layout.simple_spinner_item, list);
        spEnd.setAdapter(endAdapter);
    }

    private void findView(View rootView) {
        etTaskID = (EditText) rootView.findViewById(R.id.et_dcsb_taskID);
        etAddress = (EditText) rootView.findViewById(R.id.zxdcdcsb_info_fsdz2);
        etDescribetion = (EditText) rootView.findViewById(R.id.zxdcdcsb_info_wtms2);
        spAt = (Spinner) rootView.findViewById(R.id.zxdcdcsb_info_wtsx2);
        spStart = (Spinner) rootView.findViewById(R.id.zxdcdcsb_info_wtdl2);
        spEnd = (Spinner) rootView.findViewById(R.id.zxdcdcsb_info_wtxl2);
        iv = (ImageView) rootView.findViewById(R.id.zxdcdcsb_info_ic_locate);
    }

    /**
     * Puts every spinner back on its first item and clears address and description. Coordinates,
     * task id and the icon are left as they are. This needs onCreateView to have run, because the
     * views are null before that.
     */
    public void resetData() {
        spAt.setSelection(0, true);
        spStart.setSelection(0, true);
        spEnd.setSelection(0, true);
        etAddress.setText("");
        etDescribetion.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zxdcdcsb_info_ic_locate:
                if (mZXDC_DCSBActivity.isStatistics()) {
                    // In statistics mode the map uses the address and coordinates already stored
                    // in the UploadText. In edit mode it uses the address as currently typed.
                    viewMap(mZXDC_DCSBActivity, false, uploadText.getmAddress(), uploadText.getmCoordX(), uploadText.getmCoordY());
                } else {
                    locateMap(mZXDC_DCSBActivity, false, etAddress.getText().toString(), longitude, latitude);
                }

                break;
        }
    }

    /**
     * Stores the coordinates that the next locate click and getUploadText use. The icon turns
     * green only when the view exists, since this may be called before onCreateView.
     */
    public void setLongitude(String pre, String address, double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        if (iv != null) {
            iv.setImageResource(R.drawable.ic_address_green);
        }
    }

    /**
     * Copies the form into the UploadText that initView took from the activity, so initView must
     * have run before this.
     */
    public UploadText getUploadText() {
        uploadText.setmCoordX(longitude);
        uploadText.setmCoordY(latitude);
        uploadText.setmAddress(etAddress.getText().toString());
        uploadText.setUploadText(etDescribetion.getText().toString());
        return uploadText;
    }
}
