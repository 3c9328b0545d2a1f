/*
 * Shows a survey task's date range and content, parsed from the JSON task description of the
 * UploadText that the host activity received as the "UPLOAD_TEXT" extra. The add button opens
 * ZXDC_DCSBActivity with the same UploadText and asks for a result through the host activity.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ZXDC_DCSBActivity;
import com.dallemex.citymanager.activity.ZXDC_RWXQActivity;
import com.dallemex.citymanager.entity.UploadText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调查任务详情界面
 */
public class ZxdcRwxqFragment extends ParentFragment implements View.OnClickListener {

    private ZXDC_RWXQActivity mZXDC_RWXQActivity;
    private EditText etTime;
    private EditText etTitle;
    private RadioButton add;
    private UploadText uploadText = null;
    private StringBuffer sb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mZXDC_RWXQActivity = (ZXDC_RWXQActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zxdc_rwxq, container, false);
        findView(rootView);
        initView();
        add.setOnClickListener(this);
        return rootView;
    }

    private void initView() {
        Intent in = mZXDC_RWXQActivity.getIntent();
        // The extra has to be present, because the next step reads the task description from this
        // object.
        uploadText = (UploadText) in.getParcelableExtra("UPLOAD_TEXT");
        sb = new StringBuffer();
        JSONObject obj = null;
        try {
            obj = new JSONObject(uploadText.getmTaskDescription());
            // Keeps only the part before the first space. For example, "d t" becomes "d". If
            // parsing fails partway, whatever was already appended is still shown as the time.
            sb.append(obj.getString("starttime").split(" ")[0]);
            sb.append(" —— ");
            sb.append(obj.getString("endtime").split(" ")[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        etTime.setText(sb.toString());
        // The one buffer is reused, so it is emptied between fields.
        sb.setLength(0);
        // obj stays null when the description was not valid JSON. If it is null or has no
        // "content", the buffer stays empty and the title shows "未知".
        if (obj != null) {
            try {
                sb.append(obj.getString("content"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (sb.length() == 0) {
            sb.append("未知");
        }

        etTitle.setText(sb.toString());
        sb.setLength(0);
    }

    private void findView(View rootView) {
        add = (RadioButton) rootView.findViewById(R.id.zxdcrwxq_add);
        etTime = (EditText) rootView.findViewById(R.id.zxdcrwxq_dcsj2);
        etTitle = (EditText) rootView.findViewById(R.id.zxdcrwxq_dcbt2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zxdcrwxq_add) {
            Intent in = new Intent(getActivity(), ZXDC_DCSBActivity.class);
            in.putExtra("UPLOAD_TEXT", uploadText);
            // Started through the host activity with RWXQ_CODE, so the result goes to that
            // activity's onActivityResult and not to this fragment's.
            mZXDC_RWXQActivity.startActivityForResult(in, RequestCode.RWXQ_CODE);
        }
    }
}
