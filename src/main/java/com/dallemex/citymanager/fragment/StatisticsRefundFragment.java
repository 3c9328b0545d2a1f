/*
 * Shows a refund record read-only: the UploadText from the activity's intent supplies the saved
 * reason and text. The reason spinner is filled with the content of the word config entries named
 * "Refund". The saved upload result is matched against their value ids to choose the selection,
 * and then both controls are disabled.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.StatisticsRefundActivity;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.WordConfigHelper;
import com.dallemex.datautils.entity.WordConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class StatisticsRefundFragment extends ParentFragment {

	private StatisticsRefundActivity statisticsRefundActivity = null;
	private MainApplication mainApplication = null;
	private UploadText uploadText = null;
	private Spinner spReason;
	private EditText etPresent;
	/** 获取Config表中的数据的工具类 */
	private WordConfigHelper mWordConfigHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statisticsRefundActivity = (StatisticsRefundActivity) getActivity();
		mainApplication = (MainApplication) statisticsRefundActivity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_refund, container, false);
		findViews(view);
		initDate();
		return view;
	}

	private void findViews(View view) {
		spReason = (Spinner) view.findViewById(R.id.sp_refund_reason_statistics);
		etPresent = (EditText) view.findViewById(R.id.et_condition_present_statistics);
	}

	private void initDate() {
		Intent intent = statisticsRefundActivity.getIntent();
		// The activity must have been started with an UploadText under "UPLOAD_TEXT"; it is read
		// here without a null check.
		uploadText = (UploadText) intent.getParcelableExtra("UPLOAD_TEXT");
		// The upload result doubles as the reason's value id and as the fallback position when no
		// config entry matches.
		int arrayReasonChosePosition = uploadText.getUploadResult();
		
		List<String> ReasonList = new ArrayList<String>();
        // The helper comes from the inherited mMainApplication.
        mWordConfigHelper = mMainApplication.getWordConfigHelper();
		List<WordConfigInfo> wordConfigInfos = mWordConfigHelper.getConfig();
		// A matching value id becomes the count of Refund entries seen so far; for example, id 5
		// on the second Refund entry gives position 1. If nothing matches, the raw id is kept as
		// the position. Only entries named exactly "Refund" match.
		for(int i = 0;i<wordConfigInfos.size();i++ ){
			if("Refund".equals(wordConfigInfos.get(i).getmWordName())){
				if (wordConfigInfos.get(i).getmWordValueId().equals(String.valueOf(uploadText.getUploadResult()))){
					arrayReasonChosePosition = ReasonList.size();
				}
				ReasonList.add(wordConfigInfos.get(i).getmWordContent());
			}
		}
		ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(statisticsRefundActivity,
				R.layout.simple_spinner_item, ReasonList);
		spReason.setAdapter(reasonAdapter);

		// The position indexes into ReasonList, which holds only the "Refund" entries in config
		// order.
		spReason.setSelection(arrayReasonChosePosition, true);
		spReason.setEnabled(false);
		etPresent.setText(uploadText.getUploadText());
		etPresent.setEnabled(false);
	}
	
	
}
