/*
 * Edits the address, category and description of an UploadText taken from the fragment arguments.
 * A child SpinnerAddressFragment handles the location and category choices, and an EditText holds
 * the description. getUploadText validates these inputs, writes them into the shared uploadText
 * and returns the combined result, or null after showing a toast. The spinner selection and the
 * description survive recreation through the instance Bundle and are restored into uploadText.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.VerifyReportActivity;
import com.dallemex.citymanager.entity.SpinnerAddress;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.util.ActivityUtils;
import com.dallemex.citymanager.util.TextUtil;

public class VerifyReportInfoFragment extends ParentFragment {
	private VerifyReportActivity mVerifyReportActivity = null;
	private EditText etDescription = null;

	private SpinnerAddressFragment fragment;

	private UploadText uploadText;

	public VerifyReportInfoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVerifyReportActivity = (VerifyReportActivity) getActivity();
		// onCreate must run before onCreateView, because findViews and initData both use
		// uploadText.
		uploadText = BundleHelper.extract(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(),
				R.layout.fragment_verify_report_info, null);
		findViews(rootView);
		initData(savedInstanceState);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved unless the child fragment has a spinner selection. The keys written
		// here are the ones initData reads back.
		if (outState == null) return;
		SpinnerAddress spinnerAddress = fragment.getSpinnerAddress();
		if (spinnerAddress == null) return;
		outState.putDouble("COORD_X", spinnerAddress.getLongitude());
		outState.putDouble("COORD_Y", spinnerAddress.getLatitude());
		outState.putInt("INFO_TYPE", spinnerAddress.getProperty());
		outState.putString("BC_CODE", spinnerAddress.getBigType());
		outState.putString("SC_CODE", spinnerAddress.getSmallType());
		outState.putString("PART_SN", spinnerAddress.getPartSN());
		outState.putString("TASK_DESCRIPTION", etDescription.getText().toString());
	}

	public UploadText getUploadText() {
		String address = fragment.getAddress();
		// The address is checked first: at most 100 characters, with no ', < or >. The description
		// is then checked with a limit of 200 characters. Both are written into uploadText before
		// the small-type check, so a missing small type still leaves them set while returning
		// null.
		if (address.length() > 100){
			Toast.makeText(mVerifyReportActivity, R.string.address_length, Toast.LENGTH_SHORT).show();
			return null;
		} else if (address.contains("'") || address.contains("<") || address.contains(">")){
			Toast.makeText(mVerifyReportActivity, R.string.address_character, Toast.LENGTH_SHORT).show();
			return null;
		} else {
			String description = etDescription.getText().toString();
			if (description.length() > 200){
				Toast.makeText(mVerifyReportActivity, R.string.describe_length, Toast.LENGTH_SHORT).show();
				return null;
			} else if (description.contains("'") || description.contains("<") || description.contains(">")){
				Toast.makeText(mVerifyReportActivity, R.string.describe_character, Toast.LENGTH_SHORT).show();
				return null;
			} else {
				uploadText.setmAddress(address);
				uploadText.setmTaskDescription(description);
			}
			if (fragment.getSpinnerAddress() == null || TextUtil.isNullOrEmpty(fragment.getSpinnerAddress().getSmallType())) {
				Toast.makeText(mVerifyReportActivity, R.string.select_small_type, Toast.LENGTH_SHORT).show();
				return null;
			}
		}
		return change(uploadText, fragment.getSpinnerAddress());
	}

	public SpinnerAddressFragment getFragment() {
		return fragment;
	}

	private void initData(Bundle savedInstanceState) {
		mVerifyReportActivity.getIntent();
		if (null != savedInstanceState) {
			// Missing keys fall back to 0.0 coordinates, info type 0, the codes "01" and "0101",
			// and null for the part number and description.
			uploadText.setmCoordX(savedInstanceState.getDouble("COORD_X", 0.0d));
			uploadText.setmCoordY(savedInstanceState.getDouble("COORD_Y", 0.0d));
			uploadText.setmInfoType(savedInstanceState.getInt("INFO_TYPE", 0));
			uploadText.setmBCCODE(savedInstanceState.getString("BC_CODE", "01"));
			uploadText.setmSCCODE(savedInstanceState.getString("SC_CODE", "0101"));
			uploadText.setmPartSN(savedInstanceState.getString("PART_SN", null));
			uploadText.setmTaskDescription(savedInstanceState.getString("TASK_DESCRIPTION", null));
		}
		etDescription.setText(uploadText.getmTaskDescription());
	}

	private void findViews(View view) {
		etDescription = (EditText) view.findViewById(R.id.et_report_describe);
		// After recreation the child fragment is found in its container and reused. It is created
		// and added only when absent, which avoids stacking duplicates.
		SpinnerAddressFragment spinnerAddressFragment = (SpinnerAddressFragment) getChildFragmentManager()
				.findFragmentById(R.id.fragment_verify_report_info);
		if (spinnerAddressFragment == null) {
			spinnerAddressFragment = SpinnerAddressFragment
					.newInstance(change(uploadText),false);
			ActivityUtils.addFragmentToActivity(getChildFragmentManager(), spinnerAddressFragment, R.id.fragment_verify_report_info);
		}
		fragment = spinnerAddressFragment;
	}

	public void resetData() {
		// Only the child's selection and the description field are cleared; uploadText keeps the
		// values already written to it.
		fragment.resetData();
		etDescription.setText("");
	}
}
