/*
 * Builds a work-log form with two spinners (log type, area scope) and a text label, and turns them
 * into an upload record. When opened with a "task_id" argument it loads the record saved earlier
 * and fills the form from it; otherwise it hides the task-id label. reportData writes the form as
 * "type@scope@text", and getHistoryFromLocal splits that same format back apart, so the two must
 * change together. onCreate reads the argument and onCreateView binds the views. onActivityCreated
 * then starts the lookup, which writes into those views.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallemex.baseui.widget.UiLabel;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.widget.ListArrayAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.dallemex.datautils.entity.Values;

import java.util.Arrays;
import java.util.List;

/**
 * 工作日志填报界面
 */

public class ProblemWriteInfoFragment extends ParentFragment{
	Spinner mJournalSp;
	Spinner mPublicSp;
	UiLabel mJournalInfo;
	UiLabel mTaskIdLabel;
	/**
	 * The "" default is replaced when an argument Bundle exists; getString gives null if the key
	 * is absent, and TextUtils.isEmpty treats null the same as "".
	 */
	private String mTaskId = "";

	/**
	 * Each entry pairs the code stored in the upload text with its label. The same list backs the
	 * spinner adapter, so a spinner position indexes this list directly.
	 */
	private List<Values> mJournalList = Arrays.asList(
            new Values("1", "日报"),
            new Values("2", "周报"),
            new Values("3", "月报"));
	private List<Values> mPublicList = Arrays.asList(
            new Values("1", "本责任区"),
            new Values("2", "其他责任区"));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTypeConfigHelper = mMainApplication.getTypeConfigHelper();

		Bundle bundle = getArguments();
		if(bundle != null){
			mTaskId = bundle.getString("task_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_write, container, false);

		mJournalSp = (Spinner)view.findViewById(R.id.journal_list);
		mPublicSp = (Spinner)view.findViewById(R.id.public_list);
		mJournalInfo = (UiLabel)view.findViewById(R.id.journal_info);
		mTaskIdLabel = (UiLabel)view.findViewById(R.id.write_task_id);

		ListArrayAdapter journalAdapter = new ListArrayAdapter(mJournalList, getActivity());
		mJournalSp.setAdapter(journalAdapter);
		ListArrayAdapter publicAdapter = new ListArrayAdapter(mPublicList, getActivity());
		mPublicSp.setAdapter(publicAdapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lookup runs here rather than in onCreate because its callbacks and setUnEditable
		// touch views bound in onCreateView.
		getHistory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns null after a toast when the log text is empty, so callers must check for null. For
	 * example, journal position 1, public position 0 and text "abc" give the upload text
	 * "2@1@abc".
	 */
	public UploadTextInfo reportData(){
		String logType = mJournalList.get(mJournalSp.getSelectedItemPosition()).getValue();
		String publicLeavel = mPublicList.get(mPublicSp.getSelectedItemPosition()).getValue();
		String logInfo = mJournalInfo.getText().toString();
		if (TextUtils.isEmpty(logInfo)){
			Toast.makeText(getContext(), "请输入日志", Toast.LENGTH_SHORT).show();
			return null;
		}

		UploadTextInfo uploadTextInfo = new UploadTextInfo();
		uploadTextInfo.setmKeeperSN(mMainApplication.getKeeperSn());
		uploadTextInfo.setmUploadType(UploadTextType.Type.GZRZ.getUploadType());
		uploadTextInfo.setmPartSN("");
		uploadTextInfo.setmUploadResult(0);
		uploadTextInfo.setmUploadTime(mMainApplication.getTimeString());
		// Log text that itself contains '@' still survives the round trip, because
		// getHistoryFromLocal splits with a limit of 3.
		uploadTextInfo.setmUploadText(String.format("%s@%s@%s", logType, publicLeavel, logInfo));
		return uploadTextInfo;
	}

	public void setTaskIdText(){
		mTaskIdLabel.setText(mTaskId);
	}
	
	private void getHistory(){
		// With a task id, the history query starts and the label is made non-editable at once,
		// before results arrive. Without one, the label is hidden.
		if (!TextUtils.isEmpty(mTaskId)) {
			HistoryCondition condition = new HistoryCondition();
			condition.setCondition(HistoryCondition.Condition.WTSB_SEARCH);
			condition.setmTaskID(mTaskId);
			// The same id goes into both the task and event fields of the query.
			condition.setmEventID(mTaskId);
			condition.setmKeeperSN(mMainApplication.getKeeperSn());
			showProgress(R.string.getting_data);
			DataManager.getInstance().getHistories(condition, new IDataHandler() {
				@Override
				public void onSuccess(List<IResult> results) {
					hideProgress();
					// A null or empty result leaves the form at its default selections. Progress
					// is hidden in all three callbacks.
					if (results != null && results.size() > 0) {
						getHistoryFromLocal(results);
					}
				}

				@Override
				public void onSuccess(IResult result) {
					hideProgress();
				}

				@Override
				public void onFailure(String message) {
					hideProgress();
				}
			});
			setUnEditable();
		}else{
			setDisplay();
		}
	}

	private void setDisplay(){
		mTaskIdLabel.setVisibility(View.GONE);
	}

	public void setUnEditable() {
		mTaskIdLabel.setInputType(InputType.TYPE_NULL);
	}

	private void getHistoryFromLocal(List<IResult> results){
		// Only the first result is used.
		HistoryResult historyResult = (HistoryResult) results.get(0);
		mTaskIdLabel.setText(mTaskId);
		String text = historyResult.getmUploadText();
		// The stored text must have at least two '@' separators, since texts[1] and texts[2] are
		// read. The limit keeps "2@1@a@b" as "2", "1", "a@b".
		String[] texts = text.split("@", 3);
		// A code that matches no entry leaves the spinner on its current selection.
		for (int i = 0; i < mJournalList.size(); i++) {
			if (texts[0].equals(mJournalList.get(i).getValue())) {
				mJournalSp.setSelection(i);
				break;
			}
		}
		for (int i = 0; i < mPublicList.size(); i++) {
			if (texts[1].equals(mPublicList.get(i).getValue())) {
				mPublicSp.setSelection(i);
				break;
			}
		}
		mJournalInfo.setText(texts[2]);
	}
}
