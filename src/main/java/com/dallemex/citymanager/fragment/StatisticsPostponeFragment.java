/*
 * Shows a postponement record read-only: the UploadText from the activity's intent supplies the
 * saved days, reason and text. The days spinner and the reason spinner are filled from the word
 * config entries named "PostponeDays" and "PostponeReason". The saved value ids are matched
 * against those entries to pick each spinner's selection, and then every control is disabled.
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
import com.dallemex.citymanager.activity.StatisticsPostponeActivity;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.WordConfigHelper;
import com.dallemex.datautils.entity.WordConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class StatisticsPostponeFragment extends ParentFragment {
	private StatisticsPostponeActivity statisticsPostponeActivity = null;
	private MainApplication mainApplication = null;
	private UploadText uploadText = null;
	private Spinner spDays;
	private Spinner spReason;
	private EditText et;
	/** 获取Config表中的数据的工具类 */
	private WordConfigHelper mWordConfigHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statisticsPostponeActivity = (StatisticsPostponeActivity) getActivity();
		mainApplication = (MainApplication) statisticsPostponeActivity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_postpone, container, false);
		findViews(view);
		initDate();
		return view;
	}

	private void findViews(View view) {
		spDays = (Spinner) view.findViewById(R.id.sp_postpone_days_statistics);
		spReason = (Spinner) view.findViewById(R.id.sp_postpone_reason_statistics);
		et = (EditText) view.findViewById(R.id.et_condition_present_statistics);
	}

	private void initDate() {		
		Intent intent = statisticsPostponeActivity.getIntent();
		// The activity must have been started with an UploadText under "UPLOAD_TEXT"; the rest of
		// this method reads it without a null check.
		uploadText = (UploadText) intent.getParcelableExtra("UPLOAD_TEXT");
		// parseInt throws NumberFormatException if the delay time is not a plain integer string.
		int arrayDaysChosePosition = Integer.parseInt(uploadText.getDelayTime());
		int arrayReasonChosePosition = uploadText.getUploadResult();
		// Both saved values are turned into strings so they can be compared with the value ids of
		// the config entries.
		final String daysValueId = String.valueOf(arrayDaysChosePosition);
		final String reasonValueId = String.valueOf(arrayReasonChosePosition);

		List<String> DaysList = new ArrayList<String>();
		List<String> ReasonList = new ArrayList<String>();
        // The helper comes from the inherited mMainApplication.
        mWordConfigHelper = mMainApplication.getWordConfigHelper();
		List<WordConfigInfo> wordConfigInfos = mWordConfigHelper.getConfig();
		for(int i = 0;i<wordConfigInfos.size();i++ ){
			// This is true when the word name is "PostponeDays".
			if ("PostponeDays".equals(wordConfigInfos.get(i).getmWordName())){
				// A match sets the position to the count of days entries added so far; for
				// example, delay "3" matching the third "PostponeDays" entry gives position 2.
				// With no match, the parsed delay itself is kept as the position.
				if (wordConfigInfos.get(i).getmWordValueId().equals(daysValueId)){
					arrayDaysChosePosition = DaysList.size();
				}
				DaysList.add(wordConfigInfos.get(i).getmWordContent());
			}else if("PostponeReason".equals(wordConfigInfos.get(i).getmWordName())){
				// The reason is matched the same way; without a match, the raw upload result stays
				// as the position.
				if (wordConfigInfos.get(i).getmWordValueId().equals(reasonValueId)){
					arrayReasonChosePosition = ReasonList.size();
				}
				ReasonList.add(wordConfigInfos.get(i).getmWordContent());
			}
		}
		ArrayAdapter<String> daysAdapter = new ArrayAdapter<String>(statisticsPostponeActivity, R.layout.simple_spinner_item,
				DaysList);
		spDays.setAdapter(daysAdapter);

		ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(statisticsPostponeActivity,
				R.layout.simple_spinner_item, ReasonList);
		spReason.setAdapter(reasonAdapter);

		// Selection is set after the adapters, because the positions index into DaysList and
		// ReasonList.
		spDays.setSelection(arrayDaysChosePosition, true);
		spReason.setSelection(arrayReasonChosePosition, true);

		et.setText(uploadText.getUploadText());
		et.setEnabled(false);
		spReason.setEnabled(false);
		spDays.setEnabled(false);
	}
}
