/*
 * Drives a screen for starting a grid report or reviewing one. Without a task id, the user adds
 * photos, picks a location, enters a description and address, and submits. Submitting runs
 * checkParamValid, then a confirm dialog in reportProblem, then uploadTask, then the media inserts
 * in updateMultiMedia, and finally back closes the activity. With a task id, the screen loads the
 * saved history and media, and tapping a photo re-sends it through a broadcast. The photo names
 * and their upload flags sit in two lists shared with the grid adapter, and every change to them
 * is followed by notifyDataSetChanged.
 */
package com.dallemex.citymanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.LabelText;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.ArrayList;
import java.util.List;

public class GridStartFragment extends MultiMediasFragment implements View.OnClickListener {
    private LabelText mDescLabel;
    private LabelText mAddressLabel;
    private GridView photoGridView;
    private ImageView ivLocate;
    /**
     * File names shown in the photo grid, in display order; checkParamValid rejects a submit while
     * this is empty.
     */
    private List<String> photoFileList;
    /**
     * Upload flags kept alongside photoFileList, filled only when a task id exists, so entry i
     * belongs to photo i for existing tasks and stays empty for new reports.
     */
    private List<Integer> uploadFlag;
    private Button startReportBtn;

    /**
     * Coordinates written only by setLongitude; they stay 0 until then, which checkParamValid
     * rejects as unset.
     */
    private double mLongitude;
    private double mLatitude;


    /**
     * Built by checkParamValid, then read by reportProblem and by updateMultiMedia, which takes
     * its task id after the upload call.
     */
    private UploadTextInfo uploadTextInfo;
    private GridViewAdapter myAdapter;
    /**
     * An empty id means a new report; a non-empty id switches the screen to reviewing an existing
     * task in getHistory, onClick and the adapter callback.
     */
    private String mTaskId;
    /**
     * Taken from the "use" argument and false by default; it decides whether the capture, select
     * and report controls are wired.
     */
    private boolean isEnable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here, before onCreateView, so the mode is known when the views get
        // their listeners.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTaskId = bundle.getString("task_id");
            isEnable = bundle.getBoolean("use", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_grid, container, false);
        mDescLabel = (LabelText) view.findViewById(R.id.start_gird_des);
        mAddressLabel = (LabelText) view.findViewById(R.id.start_gird_address);
        startReportBtn = (Button) view.findViewById(R.id.start_report_report);

        photoGridView = (GridView) view.findViewById(R.id.start_photo_list_view);
        photoFileList = new ArrayList<>();
        uploadFlag = new ArrayList<>();
        // The adapter gets the same two list objects this fragment later mutates, so edits here
        // appear in the grid once notified.
        myAdapter = new GridViewAdapter(photoFileList, uploadFlag, getActivity(), new GridViewAdapter.DeleteOrCheckMultMedia() {
            @Override
            public void deleteOrCheckMultiMedia(int type, String multMediaName, final int position) {

                // New report: tapping a photo offers deletion, and only photoFileList shrinks
                // because uploadFlag stays empty in this mode.
                if (TextUtils.isEmpty(mTaskId)) {
                    new SimpleDialog(getActivity(), R.string.delete_picture).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle bundle) {
                            photoFileList.remove(position);
                            myAdapter.notifyDataSetChanged();
                        }
                    }).show();
                } else {
                    // Existing task: a photo whose flag is 1 just shows the success toast; any
                    // other flag offers to re-send that photo.
                    if (isRepeatClick()) return;
                    if (uploadFlag.get(position) == 1) {
                        Toast.makeText(getActivity(), R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new SimpleDialog(getActivity(), R.string.if_report).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle bundle) {
                            Intent intent = new Intent();
                            intent.putExtra("EVENT_ID", mTaskId);
                            intent.putExtra("MULTIMEDIA_TASKID", mTaskId);
                            intent.putExtra("MULTMEDIANAME", photoFileList.get(position));
                            // Task ids containing "new_" send flag 0 and all others send 2; for
                            // example "new_17" gives 0.
                            intent.putExtra("UPLOADFLAG", mTaskId.contains("new_") ? 0 : 2);
                            intent.setAction("ACTION_DATA_DAEMON");
                            getActivity().sendBroadcast(intent);
                        }
                    }).show();
                }

            }
        });
        photoGridView.setAdapter(myAdapter);

        ivLocate = (ImageView) view.findViewById(R.id.start_gird_ic_locate);
        ivLocate.setOnClickListener(this);


        // Without "use", the photo buttons get no listener, the labels get input type 0 and the
        // report button is hidden, so only the locate icon reacts.
        if (isEnable) {
            view.findViewById(R.id.start_media_photo).setOnClickListener(this);//拍照
            view.findViewById(R.id.start_media_select).setOnClickListener(this);//选择文件
            startReportBtn.setOnClickListener(this);
        } else {
            mDescLabel.setInputType(0);
            mAddressLabel.setInputType(0);
            startReportBtn.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // History is loaded here rather than in onCreate because the requests call getActivity.
        getHistory();
    }

    /**
     * Runs only for an existing task. Two requests start under one progress indicator, and the
     * first callback to arrive hides it. The history callback fills the labels and coordinates,
     * and the media callback fills the grid.
     */
    private void getHistory() {
        if (!TextUtils.isEmpty(mTaskId)) {
            HistoryCondition historyCondition = new HistoryCondition();
            historyCondition.setCondition(HistoryCondition.Condition.WTSB_SEARCH);
            historyCondition.setmTaskID(mTaskId);
            historyCondition.setmEventID(mTaskId);
            historyCondition.setmKeeperSN(mMainApplication.getKeeperSn());

            showProgress(R.string.getting_data);
            DataManager.getInstance().getHistories(historyCondition, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                    hideProgress();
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
            getMultiMedias(getActivity(), mTaskId, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                    hideProgress();
                }

                @Override
                public void onSuccess(IResult result) {
                    hideProgress();
                    getMultiMediaFromLocal(result);
                }

                @Override
                public void onFailure(String message) {
                    hideProgress();
                }
            });
        }
    }

    private void getHistoryFromLocal(List<IResult> results) {
        // Only the first result is used, and it is cast to HistoryResult without a type check.
        HistoryResult historyResult = (HistoryResult) results.get(0);
        historyResult.getmTaskID();
        String partSN = historyResult.getmPartSN();
        String mAddressvalue = historyResult.getmAddress();
        String mDesValue = historyResult.getmUploadText();
        double longitude = historyResult.getmCoordX();
        double latitude = historyResult.getmCoordY();
        // Stores the saved coordinates and turns the locate icon green, as a fresh location would.
        setLongitude(partSN, "", longitude, latitude);
        mAddressLabel.setText(mAddressvalue);
        mDescLabel.setText(mDesValue);
    }

    private void getMultiMediaFromLocal(IResult result) {
        if (result != null && result instanceof GetMediaByTaskIDResult) {
            if (!TextUtils.isEmpty(mTaskId)) {
                GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) result;
                if (getMediaByTaskIDResult.getmMediaFiles() != null && getMediaByTaskIDResult.getmMediaFiles().size() > 0) {
                    List<MediaFile> mediaFileList = getMediaByTaskIDResult.getmMediaFiles();
                    // Entries with flag 2 are removed from the result list in place, and index and
                    // size both drop by one so the element that shifted into the slot is still
                    // visited. For flags [0,2,1], index 1 is removed, index goes back to 0, and
                    // the loop then reads the former flag-1 entry at index 1.
                    for (int index = 0, size = mediaFileList.size(); index < size; index++) {
                        MediaFile mediaFile = mediaFileList.get(index);
                        String fileType = mediaFile.getmType();
                        String fileName = mediaFile.getName();
                        int flag = mediaFile.getmUploadedFlag();
                        if (flag == 2) {
                            getMediaByTaskIDResult.getmMediaFiles().remove(index);
                            index--;
                            size--;
                            continue;
                        }
                        // Only files that exist locally are shown, and each name is added together
                        // with its flag so the two lists stay aligned.
                        boolean isMediaFileExist = isMediaFileExisting(fileType, fileName);
                        if (isMediaFileExist) {
                            photoFileList.add(fileName);
                            uploadFlag.add(flag);
                        }
                    }
                    myAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // New reports pick a location with locateMap, while existing tasks only display the
            // stored one with viewMap.
            case R.id.start_gird_ic_locate:
                if (TextUtils.isEmpty(mTaskId))
                    locateMap(getActivity(), false, mAddressLabel.getText().toString(), mLongitude, mLatitude);
                else {
                    viewMap(getActivity(), false, mAddressLabel.getText().toString(), mLongitude, mLatitude);
                }
                break;
            case R.id.start_media_photo:
                // Caps the grid at six photos: with six already listed, the toast shows and no
                // capture starts; the select branch below applies the same cap.
                if (photoFileList.size() >= 6) {
                    Toast.makeText(getActivity(), getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                    return;
                }
                takePicture();
                break;
            case R.id.start_media_select:
                if (photoFileList.size() >= 6) {
                    Toast.makeText(getActivity(), getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                    return;
                }
                selectPhoto();
                break;
            case R.id.start_report_report:
                // An existing task cannot be submitted again, so only new reports reach
                // validation.
                if (!TextUtils.isEmpty(mTaskId)) {
                    Toast.makeText(getActivity(), "不可重复上报", Toast.LENGTH_LONG).show();
                    return;
                }
                checkParamValid();
                break;
            default:
                break;
        }
    }


    /**
     * Snapshots the current screen state into a new record with fixed type and category codes. The
     * photo count is used for both the photo number and the not-reported number, and the voice
     * count is 0.
     */
    private UploadTextInfo getUploadTextInfo() {
        UploadTextInfo uploadTextInfo = new UploadTextInfo();
        uploadTextInfo.setmKeeperSN(mMainApplication.getKeeperSn());
        uploadTextInfo.setmUploadType(0);
        uploadTextInfo.setmInfoTypeID(1);
        uploadTextInfo.setmBCCODE("99"); //事件大分类
        uploadTextInfo.setmSCCODE("03"); //事件小分类
        uploadTextInfo.setmCoordX(mLongitude);
        uploadTextInfo.setmCoordY(mLatitude);
        uploadTextInfo.setmUploadResult(0);
        uploadTextInfo.setmUploadTime(mMainApplication.getTimeString());
        uploadTextInfo.setmUploadText(mDescLabel.getText().toString());
        uploadTextInfo.setmAddress(mAddressLabel.getText().toString());
        int photoCount = photoFileList.size();
        uploadTextInfo.setmPhotoNumber(photoCount);
        uploadTextInfo.setmVoiceNumber(0);
        uploadTextInfo.setNotReportNumber(photoCount);
        return uploadTextInfo;
    }


    /**
     * Checks run in order, photos first and then coordinates; each failure shows a toast and
     * returns before the confirm dialog.
     */
    private void checkParamValid() {
        //图片不能为空
        if (photoFileList.size() <= 0) {
            Toast.makeText(getActivity(), R.string.picture_cannot_null, Toast.LENGTH_SHORT).show();
            return;
        }

        uploadTextInfo = getUploadTextInfo();
        double mLongitude = 0, mLatitude = 0;
        try {
            mLongitude = uploadTextInfo.getmCoordX();
            mLatitude = uploadTextInfo.getmCoordY();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any coordinate within 1e-10 of zero counts as unset; for example, longitude 0.0 with
        // latitude 30.5 fails because one near-zero value is enough.
        if (Math.abs(mLongitude) < 0.0000000001 || Math.abs(mLatitude) < 0.0000000001) {
            Toast.makeText(getActivity(), getString(R.string.coord_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        reportProblem();
    }

    /**
     * After the user confirms, either success callback of uploadTask moves on to the media step,
     * while failure hides the progress indicator and shows the queue-failure toast.
     */
    private void reportProblem() {
        if (uploadTextInfo == null) return;

        new SimpleDialog(getActivity(), "是否上报？").setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                showProgress(R.string.text_reporting);
                // The current connectivity result is passed as the first argument alongside the
                // record.
                DataManager.getInstance().uploadTask(isNetworkConnected(getActivity()), uploadTextInfo, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> results) {
                        updateMultiMedia();
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        updateMultiMedia();

                    }

                    @Override
                    public void onFailure(String message) {
                        hideProgress();
                        Toast.makeText(getActivity(), R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).show();
    }

    /**
     * Uses the task id that uploadTextInfo holds after the upload; if it is null or empty, only
     * the progress indicator is hidden and the screen stays open. Otherwise it builds one INSERT
     * condition per photo with file type 1 and the same keeper, task and event ids, taking a fresh
     * time string for each photo.
     */
    private void updateMultiMedia() {
        if (uploadTextInfo == null) {
            hideProgress();
            return;
        }
        String taskID = uploadTextInfo.getmTaskID();
        if (TextUtil.isNullOrEmpty(taskID)) {
            hideProgress();
            return;
        }
        List<MultiMediaCondition> conditionList = new ArrayList<>();
        String keeperSN = mMainApplication.getKeeperSn();
        if (photoFileList != null && photoFileList.size() > 0) {
            for (String fileNameTmp : photoFileList) {
                MultiMediaCondition mediaCondition = new MultiMediaCondition();
                mediaCondition.setS_KEEPERSN(keeperSN);
                mediaCondition.setS_TASKID(this.uploadTextInfo.getmTaskID());
                mediaCondition.setS_EVENTID(this.uploadTextInfo.getmEventID());
                mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                mediaCondition.setI_FILETYPE(1);
                mediaCondition.setS_FILENAME(fileNameTmp);
                mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                conditionList.add(mediaCondition);

            }
        }
        // With no conditions the flow goes straight to back; checkParamValid already requires at
        // least one photo.
        if (conditionList.size() <= 0) {
            back();
            return;
        }
        // Both success callbacks finish the screen, while failure leaves it open with a toast so
        // the user can retry.
        DataManager.getInstance().updateMultiMedia(conditionList, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                back();
            }

            @Override
            public void onSuccess(IResult result) {
                back();
            }

            @Override
            public void onFailure(String message) {
                hideProgress();
                Toast.makeText(getActivity(),
                        R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Success path: the toast and broadcasts go out before the activity closes with RESULT_OK.
     */
    private void back() {
        hideProgress();
        Toast.makeText(getActivity(), R.string.text_append_uploaded_queue_success, Toast.LENGTH_SHORT).show();
        sendBroadcastOfCommittingTask();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();

    }


    /**
     * Sends two broadcasts: ACTION_COMMITTING carrying EVENT_ID "RESULT_SUCCESS", and
     * ACTION_DATA_DAEMON carrying UPLOADING_TASK "RESULT_SUCCESS".
     */
    public void sendBroadcastOfCommittingTask() {
        Intent intent = new Intent();
        intent.setAction("ACTION_COMMITTING");
        intent.putExtra("EVENT_ID", "RESULT_SUCCESS");
        getActivity().sendBroadcast(intent);
        Intent sevIntent = new Intent();
        sevIntent.putExtra("UPLOADING_TASK", "RESULT_SUCCESS");
        sevIntent.setAction("ACTION_DATA_DAEMON");
        getActivity().sendBroadcast(sevIntent);


    }

    /**
     * Only the two numbers are stored here, and the string parameters are not used. The null check
     * allows a call before onCreateView has created the icon.
     */
    public void setLongitude(String addr, String partSN, double longitude, double latitude) {
        this.mLongitude = longitude;
        this.mLatitude = latitude;
        if (ivLocate != null)
            ivLocate.setImageResource(R.drawable.ic_address_green);
    }

    @Override
    protected void updateMultiMedia(int fileType, String fileName, long size) {
        if (fileName != null && fileType == 1) {
            for (String nameTmp : photoFileList) {
                if (nameTmp.equals(fileName)) {
                    Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            photoFileList.add(fileName);
            if (!TextUtils.isEmpty(mTaskId)) {
                uploadFlag.add(0);
            }
            myAdapter.notifyDataSetChanged();
        }
    }


}
