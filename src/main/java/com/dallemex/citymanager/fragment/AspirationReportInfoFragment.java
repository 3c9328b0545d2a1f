/*
 * Shows a report form with task id, description, a result spinner and up to three voice
 * recordings, and builds an UploadTextInfo from it. When task_id is present, the fragment shows an
 * existing record. onActivityCreated loads its history and media and makes the text fields
 * read-only, and long-pressing a recording offers to re-send it by broadcast. Without task_id, the
 * id field is hidden and long-press removes a recording from the list. Recording follows touch
 * events on the record button through the inherited actionDown, actionUp and actionCancel. New
 * clips arrive through updateMultiMedia into soundLists, which backs the RecordAdapter.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.widget.LabelSpinner;
import com.dallemex.citymanager.widget.LabelText;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AspirationReportInfoFragment extends MultiMediasFragment implements View.OnTouchListener {
    private LabelText mTaskIdLabel;
    private LabelText mTaskDesLabel;
    private Button recordBtn;
    private ListView recordLV;
    private String mTaskId;
    private LabelSpinner mLabelSpinner;
    /**
     * Each map holds "address" (file name), "time" (seconds as text) and, for loaded entries,
     * "create" (upload flag). The list is shared with RecordAdapter, so every change here is
     * followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> soundLists;
    /**
     * Receives the upload flags of type-1 media files found locally while loading.
     */
    private List<Integer> uploadFlag = new ArrayList<Integer>();
    private ImageView imageView;
    private PopupWindow popWindow;
    private RecordAdapter reAdapter;

    public AspirationReportInfoFragment() {
        // Sets the inherited phase in the constructor, before any lifecycle callback runs.
        mPhase = 16;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypeConfigHelper = mMainApplication.getTypeConfigHelper();
        // task_id may be absent; a null or empty value switches onCreateView, getHistory and
        // getMultiMedias to the new-report path.
        mTaskId = getArguments().getString("task_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aspirationreport, container, false);

        // The capacity of 4 is only a sizing hint; the three-recording cap is enforced in onTouch.
        soundLists = new ArrayList<Map<String, String>>(4);
        mTaskIdLabel = (LabelText) view.findViewById(R.id.report_task_id);
        mLabelSpinner = (LabelSpinner) view.findViewById(R.id.report_info_type);
        mTaskDesLabel = (LabelText) view.findViewById(R.id.report_task_des);
        recordBtn = (Button) view.findViewById(R.id.report_media_record);
        recordLV = (ListView) view.findViewById(R.id.report_lv_record);
        // Entries come from the aspiration string array; reportData stores position + 1 and
        // getHistoryFromLocal reverses it with - 1.
        mLabelSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.aspiration)));
        View popWindow_layout = LayoutInflater.from(getActivity()).inflate(R.layout.mypopwindow, null, false);
        imageView = (ImageView) popWindow_layout.findViewById(R.id.iv_popwindow);
        // A 160 by 160 focusable popup, shown centred over the fragment while the record button is
        // held.
        popWindow = new PopupWindow(popWindow_layout, 160, 160, true);
        recordBtn.setOnTouchListener(this);
        if (!TextUtils.isEmpty(mTaskId)) {
            // Existing-record path: long-press never deletes, it either reports the clip as
            // uploaded or asks to re-send it.
            reAdapter = new RecordAdapter(soundLists, getActivity(), recordLV, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String name, final int position) {
                    // The inherited repeat-click guard drops a long-press that follows too closely
                    // on another.
                    if (isRepeatClick()) return;
                    // Only entries whose create flag is "1" get the toast. Clips added by
                    // updateMultiMedia have no "create" key, so get returns null, the comparison
                    // is false, and they go to the dialog.
                    if (String.valueOf(1).equals(soundLists.get(position).get("create"))) {
                        Toast.makeText(getActivity(), R.string.text_upload_sound_success, Toast.LENGTH_SHORT).show();
                    } else {
                        new SimpleDialog(getActivity(), R.string.if_report).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                            @Override
                            public void onOk(Bundle bd) {
                                Intent intent = new Intent();
                                intent.putExtra("MULTIMEDIA_TASKID", mTaskId);
                                intent.putExtra("EVENT_ID", mTaskId);
                                intent.putExtra("MULTMEDIANAME", soundLists.get(position).get("address"));
                                // UPLOADFLAG is 0 when the task id contains "new_" and 2
                                // otherwise; "new_12" gives 0, "A100" gives 2.
                                intent.putExtra("UPLOADFLAG", mTaskId.contains("new_") ? 0 : 2);
                                intent.setAction("ACTION_DATA_DAEMON");
                                // The request leaves as an ACTION_DATA_DAEMON broadcast; this
                                // fragment receives no result, so the list is not refreshed here.
                                getActivity().sendBroadcast(intent);

                            }
                        }).show();
                    }
                }
            }, true);
        } else {
            reAdapter = new RecordAdapter(soundLists, getActivity(), recordLV, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String name, int position) {
                    // Type 2 means voice, so a long-press on the new-report path drops that clip
                    // from the list.
                    deleteMultiMediaFile(2, name, position);
                }
            }, false);
        }
        // Called after either branch, so the adapter's listener is attached for both modes.
        reAdapter.bindListener();
        return view;
    }

    private void getMultiMedias() {
        if (TextUtils.isEmpty(mTaskId))
            return;
        // The list callback only hides progress, while the single-result callback fills soundLists
        // through getMultiMediaFromLocal.
        getMultiMedias(
                getActivity(),
                mTaskId,
                new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> resultList) {
                        hideProgress();
                        return;
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        getMultiMediaFromLocal(result);
                        return;
                    }

                    @Override
                    public void onFailure(String s) {
                        hideProgress();
                    }
                });
        // Runs as soon as the request is issued, not when it completes.
        setUnEditable();
    }

    /**
     * Only type 2 removes anything; a null name or any other type leaves the list unchanged.
     * position must be a valid index into soundLists.
     */
    private void deleteMultiMediaFile(int type, String name, int position) {
        if (null == name) {
            return;
        }
        if (type == 2) {
            soundLists.remove(position);
            reAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loads run once the activity exists, after onCreateView has built the views they
        // write to; each returns at once or hides the id label when there is no task id.
        getHistory();
        getMultiMedias();
    }

    private void getMultiMediaFromLocal(IResult result) {
        if (result == null) {
            return;
        }
        if (result instanceof GetMediaByTaskIDResult) {
            if (TextUtils.isEmpty(mTaskId)) {
                return;
            }
            GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) result;
            if (getMediaByTaskIDResult.getmMediaFiles() != null && getMediaByTaskIDResult.getmMediaFiles().size() > 0) {
                List<MediaFile> mFiles = getMediaByTaskIDResult.getmMediaFiles();
                int size = mFiles.size();
                for (int i = 0; i < size; i++) {
                    MediaFile mediaFile = mFiles.get(i);
                    String mType = mediaFile.getmType();
                    String mName = mediaFile.getName();
                    int mUploadFlag = mediaFile.getmUploadedFlag();
                    // Files with upload flag 2 are removed from the result's own list. i and size
                    // step back so the element shifted into slot i is not skipped; with size 3 and
                    // a flag-2 file at index 0, i becomes -1, then 0 again, and size becomes 2.
                    if (mUploadFlag == 2) {
                        getMediaByTaskIDResult.getmMediaFiles().remove(i);
                        --i;
                        --size;
                        continue;
                    }
                    // Type "1" only records its flag and type "2" becomes a list entry; other
                    // types are ignored. In both cases the file must exist locally, as checked by
                    // the inherited isMediaFileExisting.
                    if (mType.equals(String.valueOf(1))) {
                        if (isMediaFileExisting(mType, mName)) {
                            uploadFlag.add(mUploadFlag);
                        }
                    } else if (mType.equals(String.valueOf(2))) {
                        if (isMediaFileExisting(mType, mName)) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("address", mName);
                            // getTime's value is divided by 1000 with truncation, so 2999 gives
                            // "2", whereas updateMultiMedia rounds to the nearest second.
                            map.put("time", String.valueOf(getTime(mName) / 1000));
                            map.put("create", mUploadFlag + "");
                            soundLists.add(map);
                        }
                    }

                }
                reAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void updateMusic(int which) {
        // Delegates to the inherited overload, passing the popup's image view.
        updateMusic(which, imageView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void resetData() {
        mTaskDesLabel.setText("");
        mTaskIdLabel.setText("");
    }

    private void show(PopupWindow popWindow) {
        if (popWindow != null && !popWindow.isShowing()) {
            // Anchored to the fragment's root view, so it needs onCreateView to have returned.
            popWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    private void hide(PopupWindow popWindow) {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pressed state is set on every event and cleared only on up or cancel.
        recordBtn.setPressed(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the inherited controlButton flag is set, returning false from ACTION_DOWN
                // means the button receives no further events for this gesture.
                if (controlButton) {
                    Toast.makeText(getActivity(), R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    return false;
                }
                // At three clips a press only shows a toast, and the matching up or cancel only
                // hides the popup, so no recording starts or stops.
                if (soundLists.size() >= 3) {
                    Toast.makeText(getActivity(), getString(R.string.text_most_put_music), Toast.LENGTH_SHORT).show();
                    return true;
                }
                show(popWindow);
                actionDown();
                break;
            case MotionEvent.ACTION_UP:
                recordBtn.setPressed(false);
                if (soundLists.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                // actionUp finishes the recording before the popup is hidden.
                actionUp();
                hide(popWindow);
                break;
            case MotionEvent.ACTION_CANCEL:
                recordBtn.setPressed(false);

                if (soundLists.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                actionCancel();
                hide(popWindow);
                break;
        }
        // Every other action, such as ACTION_MOVE, is also consumed.
        return true;
    }

    /**
     * Unlike the other forms, an empty description is accepted here; only length and the quote and
     * angle-bracket characters are checked, with a toast and null on failure.
     */
    public UploadTextInfo reportData() {
        String describe = mTaskDesLabel.getText().toString();
        if (describe.length() > 200) {
            Toast.makeText(getContext(), R.string.describe_length, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (describe.contains("'") || describe.contains("<") || describe.contains(">")) {
            Toast.makeText(getContext(), R.string.describe_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        UploadTextInfo uploadTextInfo = new UploadTextInfo();
        uploadTextInfo.setmKeeperSN(mMainApplication.getKeeperSn());
        // Upload type, info type and category codes are fixed constants here; coordinates are zero
        // and part, zc code and address are empty.
        uploadTextInfo.setmUploadType(UploadTextType.Type.WGXS.getUploadType());
        uploadTextInfo.setmInfoTypeID(1);
        uploadTextInfo.setmPartSN("");
        uploadTextInfo.setmBCCODE("01");
        uploadTextInfo.setmSCCODE("0101");
        uploadTextInfo.setZcCode("");
        uploadTextInfo.setmCoordX(0.0);
        uploadTextInfo.setmCoordY(0.0);
        // Stored one-based: the first spinner entry gives 1, the third gives 3.
        uploadTextInfo.setmUploadResult(mLabelSpinner.getSelectedItemPosition() + 1);
        uploadTextInfo.setmUploadTime(mMainApplication.getTimeString());
        uploadTextInfo.setmUploadText(describe);
        uploadTextInfo.setmAddress("");
        return uploadTextInfo;
    }

    private void getHistory() {
        // With a task id, the description is disabled, history is fetched asynchronously and both
        // labels become read-only; without one, only the id label is hidden.
        if (!TextUtils.isEmpty(mTaskId)) {
            mTaskDesLabel.setEnabled(false);
            HistoryCondition hc = new HistoryCondition();
            hc.setCondition(HistoryCondition.Condition.WTSB_SEARCH);
            hc.setmTaskID(mTaskId);
            hc.setmEventID(mTaskId);
            hc.setmKeeperSN(mMainApplication.getKeeperSn());
            showProgress(R.string.getting_data);
            DataManager.getInstance().getHistories(hc, new IDataHandler() {

                @Override
                public void onSuccess(List<IResult> resultList) {
                    hideProgress();
                    // getHistoryFromLocal reads only the first result, so an empty list leaves the
                    // form untouched.
                    if (resultList != null && resultList.size() > 0) {
                        getHistoryFromLocal(resultList);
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
        } else {
            setDisplay();
        }
    }

    private void setDisplay() {
        mTaskIdLabel.setVisibility(View.GONE);
    }

    public void setUnEditable() {
        mTaskIdLabel.setInputType(InputType.TYPE_NULL);
        mTaskDesLabel.setInputType(InputType.TYPE_NULL);
    }

    private void getHistoryFromLocal(List<IResult> resultList) {
        // The first result is cast to HistoryResult; any other result type throws
        // ClassCastException.
        HistoryResult result = (HistoryResult) resultList.get(0);
        String mTaskID = result.getmTaskID();
        String mPartSN = result.getmPartSN();
        int mInfoTypeID = result.getmInfoTypeID();
        String mBCCODE = result.getmBCCODE();
        String mSCCODE = result.getmSCCODE();
        String zcCode = result.getZcCode();
        String mAddress = result.getmAddress();
        String mUploadText = result.getmUploadText();
        double mCoordX = result.getmCoordX();
        double mCoordY = result.getmCoordY();
        mTaskIdLabel.setText(mTaskID);
        mTaskDesLabel.setText(mUploadText);
        // Reverses the + 1 from reportData; a stored 2 selects the second entry.
        mLabelSpinner.setSelection(result.getmUploadResult() - 1);
    }

    @Override
    protected void updateMultiMedia(int mediaFileType, String mediaFileName, long playTime) {
        if (mediaFileName == null)
            return;
        // Only voice clips (type 2) are listed. (playTime + 500) / 1000 rounds to the nearest
        // second: 1499 gives 1 and 1500 gives 2.
        if (mediaFileType == 2) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("address", mediaFileName);
            map.put("time", String.valueOf((playTime + 500) / 1000));
            soundLists.add(map);
            reAdapter.notifyDataSetChanged();
        }
    }

    public List<Map<String, String>> getSounds() {
        // Returns the live list backing the adapter, so a caller's changes also affect what the
        // adapter shows.
        return soundLists;
    }

    public int getSoundCount() {
        return soundLists.size();
    }


}
