/*
 * Shows a task's address and description read-only for StatisticsVerifyReportActivity. onCreate
 * takes the UploadText from the fragment arguments; findViews places a SpinnerAddressFragment
 * built from it into a child container, and initData writes the description into a field that
 * opens a dialog with the full text when clicked.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.StatisticsVerifyReportActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.BundleHelper;

public class StatisticsVerifyReportInfoFragment extends ParentFragment implements View.OnClickListener {
    private StatisticsVerifyReportActivity mVerifyReportActivity;
    private EditText etDescription = null;
    private UploadText uploadText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry an UploadText, since findViews and initData both read it
        // without a null check.
        uploadText = BundleHelper.extract(getArguments());
        mVerifyReportActivity = (StatisticsVerifyReportActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_statistics_verify_report_info, null);
        findViews(view);
        initData();
        etDescription.setOnClickListener(this);
        return view;
    }

    private void initData() {
        etDescription.setText(uploadText.getUploadText());
        // TYPE_NULL stops the field from taking keyboard input, so the click dialog is the way to
        // read the text in full.
        etDescription.setInputType(InputType.TYPE_NULL);
    }

    private void findViews(View view) {
        etDescription = view.findViewById(R.id.et_report_describe_statistics);
        // The child is added only when its container is empty, so when the child fragment manager
        // restores an existing child it is not added a second time.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_verify_report_info_statistics) == null) {
            SpinnerAddressFragment spinnerAddressFragment = SpinnerAddressFragment.newInstance(change(uploadText), true);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.fragment_verify_report_info_statistics, spinnerAddressFragment);
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_report_describe_statistics) {
            // The dialog shows the same uploadText text that fills the field.
            new SimpleDialog(getActivity(), R.string.problem_description, uploadText.getUploadText()).show();
        }
    }
}
