/*
 * Shows a problem report with a description, an address, a coordinate and up to six photos, in two
 * modes chosen by the fragment arguments. With a "task_id" it loads the stored history and media
 * so the user can view them and resend photos that are not yet uploaded. Without one it is a new
 * report that the user fills in and submits. Submitting runs checkParamValid, then reportProblem
 * asks for confirmation and calls uploadTask, then updateMultiMedia registers each photo under the
 * returned task id, and back broadcasts the commit and finishes the activity. photoFileList and
 * uploadFlag are shared with GridViewAdapter, and with a task they must stay in step, one flag for
 * each photo.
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

public class GridEndFragment extends MultiMediasFragment implements
        View.OnClickListener {

    private LabelText mDescLabel;
    private LabelText mAddressLabel;
    private ImageView ivLocate;
    private Button endReportBtn;
    // 多媒体
    private GridView photoGridView;
    private GridViewAdapter myAdapter;
    private String mTaskId;
    private double mLongitude;
    private double mLatitude;
    private boolean isEnable;
    private UploadTextInfo uploadTextInfo;
    private List<String> photoFileList;
    private List<Integer> uploadFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // mTaskId stays null when there are no arguments, which puts the screen in new-report
            // mode.
            mTaskId = bundle.getString("task_id");
            // "use" defaults to false, which gives a read-only screen with no photo buttons and no
            // report button.
            isEnable = bundle.getBoolean("use", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_end_grid,
                container, false);
        mDescLabel = (LabelText) view
                .findViewById(R.id.end_gird_des);
        mAddressLabel = (LabelText) view
                .findViewById(R.id.end_gird_address);
        endReportBtn = (Button) view
                .findViewById(R.id.end_report_report);

        photoGridView = (GridView) view.findViewById(R.id.end_photo_list_view);

        photoFileList = new ArrayList<String>();
        uploadFlag = new ArrayList<>();
        // The adapter gets the same list objects, so changing photoFileList or uploadFlag and then
        // calling notifyDataSetChanged updates the grid.
        myAdapter = new GridViewAdapter(photoFileList, uploadFlag, getActivity(),
                new GridViewAdapter.DeleteOrCheckMultMedia() {

                    @Override
                    public void deleteOrCheckMultiMedia(int op, String res, final int position) {
                        // Without a task, tapping a photo offers to delete it locally. With a
                        // task, it offers to resend a photo that is not yet uploaded. uploadFlag
                        // is only filled with a task (getMultiMediaFromLocal, updateMultiMedia),
                        // so in new-report mode it stays empty and only photoFileList is touched.
                        if (TextUtils.isEmpty(mTaskId)) {
                            new SimpleDialog(getActivity(), R.string.delete_picture).setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                                @Override
                                public void onOk(Bundle bundle) {
                                    photoFileList.remove(position);
                                    myAdapter.notifyDataSetChanged();
                                }
                            }).show();
                        } else {
                            if (isRepeatClick())
                                return;
                            // A flag of 1 marks a photo as already uploaded, so no resend is
                            // offered.
                            if (uploadFlag.get(position) == 1) {
                                Toast.makeText(getActivity(),
                                        R.string.text_upload_picture_success, Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            new SimpleDialog(getActivity(), R.string.if_report).setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                                @Override
                                public void onOk(Bundle bundle) {

                                    Intent intent = new Intent();
                                    intent.putExtra("EVENT_ID", mTaskId);
                                    intent.putExtra("MULTIMEDIA_TASKID",
                                            mTaskId);
                                    intent.putExtra(
                                            "MULTMEDIANAME",
                                            photoFileList.get(position));
                                    // The flag sent is 0 when the task id contains "new_" and 2
                                    // otherwise; for example "new_5" gives 0 and "1234" gives 2.
                                    intent.putExtra("UPLOADFLAG",
                                            mTaskId.contains("new_") ? 0

                                                    : 2);

                                    // The resend request goes out as an ACTION_DATA_DAEMON
                                    // broadcast carrying the task id and the file name.
                                    intent.setAction("ACTION_DATA_DAEMON");
                                    getActivity().sendBroadcast(intent);
                                }

                            }).show();
                        }
                    }

                });
        photoGridView.setAdapter(myAdapter);
        ivLocate = (ImageView) view
                .findViewById(R.id.end_gird_ic_locate);
        ivLocate.setOnClickListener(this);
        // When the screen is not enabled, the labels get input type 0 and the report button is
        // hidden. The locate icon stays clickable in both modes.
        if (isEnable) {
            view.findViewById(R.id.end_media_photo).setOnClickListener(this);
            view.findViewById(R.id.end_media_select).setOnClickListener(this);
            endReportBtn.setOnClickListener(this);
        } else {
            mDescLabel.setInputType(0);
            mAddressLabel.setInputType(0);
            endReportBtn.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getHistory runs here, after onCreateView, because its callbacks write into the labels
        // and the photo lists.
        getHistory();

    }

    // 获取任务历史信息
    private void getHistory() {
        // A new report has nothing stored, so nothing is loaded.
        if (TextUtils.isEmpty(mTaskId)) {
            return;
        }

        HistoryCondition condition = new HistoryCondition();
        condition.setCondition(HistoryCondition.Condition.WTSB_SEARCH);
        condition.setmTaskID(mTaskId);
        // The task id is used as both the task id and the event id of the query.
        condition.setmEventID(mTaskId);
        String keeperSn = mMainApplication.getKeeperSn();
        condition.setmKeeperSN(keeperSn);
        showProgress(R.string.getting_data);
        // Two requests start together, history and media, and each callback hides the progress
        // shown above.
        DataManager.getInstance().getHistories(condition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();

                if (result != null && result.size() > 0) {
                    getHistoryFromLocal(result);
                }
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
            }
        });

        // Only the single-IResult success path fills the photo grid; the list path only hides
        // progress.
        getMultiMedias(getActivity(), mTaskId, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                getMultiMediaFromLocal(result);
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
            }
        });
    }

    private void getHistoryFromLocal(List<IResult> result) {
        // Only the first history record is used, and it must be a HistoryResult or the cast
        // throws.
        HistoryResult historyResult = (HistoryResult) result.get(0);
        historyResult.getmTaskID();
        String partSN = historyResult.getmPartSN();
        String adressName = historyResult.getmAddress();

        String smql = historyResult.getmUploadText();

        double x = historyResult.getmCoordX();
        double y = historyResult.getmCoordY();
        // The stored X goes to longitude and Y to latitude; setLongitude ignores the part number
        // and code it is given.
        setLongitude(partSN, "", x, y);
        mAddressLabel.setText(adressName);
        mDescLabel.setText(smql);

    }

    private void getMultiMediaFromLocal(IResult result) {
        if (result != null
                && result instanceof GetMediaByTaskIDResult
                && !TextUtils.isEmpty(mTaskId)) {
            GetMediaByTaskIDResult res = (GetMediaByTaskIDResult) result;
            if (res.getmMediaFiles() == null || res.getmMediaFiles().size() <= 0) {
                return;
            }
            List<MediaFile> resDates = res.getmMediaFiles();

            int numRes = resDates.size();
            // When a file is removed, both numRes and i step back by one, so the element that
            // shifted into slot i is checked next. For example, with flags [0,2,1], index 1 is
            // removed, the list becomes [0,1], numRes becomes 2 and i goes back to 0, so the
            // loop's next pass looks at the former third file. Files for which isMediaFileExisting
            // is false are skipped, but they stay in res.
            for (int i = 0; i < numRes; i++) {
                MediaFile mediaFile = resDates.get(i);

                String type = mediaFile.getmType();
                String name = mediaFile.getName();
                int uploadedFlag = mediaFile.getmUploadedFlag();
                // 已删除的文件从列表中移除
                if (uploadedFlag == 2) {
                    res.getmMediaFiles().remove(i);
                    numRes--;
                    i--;
                } else if (isMediaFileExisting(type, name)) {
                    photoFileList.add(name);
                    uploadFlag.add(uploadedFlag);
                }

            }
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new report opens locateMap so a location can be picked; an existing task opens
            // viewMap to show the stored one.
            case R.id.end_gird_ic_locate:
                if (TextUtils.isEmpty(mTaskId)) {
                    locateMap(getActivity(), false, mAddressLabel.getText().toString(), mLongitude, mLatitude);
                } else {
                    viewMap(getActivity(), false, mAddressLabel.getText().toString(), mLongitude, mLatitude);
                }
                break;
            case R.id.end_media_photo:
                int size = photoFileList.size();
                // Six photos is the limit: with 5 a new photo may be taken, with 6 the toast is
                // shown instead.
                if (size >= 6) {
                    Toast.makeText(getActivity(), getString(R.string.text_most_put_photo),
                            Toast.LENGTH_SHORT).show();
                } else {
                    takePicture();
                }
                break;
            case R.id.end_media_select:
                int selectSize = photoFileList.size();
                if (selectSize >= 6) {
                    Toast.makeText(getActivity(), getString(R.string.text_most_put_photo),
                            Toast.LENGTH_SHORT).show();
                } else {
                    selectPhoto();
                }
                break;
            // 上报
            case R.id.end_report_report:
                // Only a new report can be submitted; a screen opened with a task id refuses with
                // a toast.
                if (!TextUtils.isEmpty(mTaskId)) {
                    Toast.makeText(getActivity(), "不可重复上报",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                checkParamValid();
                break;
            default:
                break;

        }
    }

    /**
     * Builds the upload record from the current fields. The photo count is used both as the photo
     * number and as the not-reported number, the voice count is 0, and the other codes are fixed
     * values. No task id is set here.
     */
    private UploadTextInfo getUploadTextInfo() {
        UploadTextInfo result = new UploadTextInfo();

        String keeperSn = mMainApplication.getKeeperSn();

        result.setmKeeperSN(keeperSn);
        result.setmUploadType(0);
        result.setmInfoTypeID(1);

        result.setmBCCODE("99");
        result.setmSCCODE("04");

        result.setmCoordX(mLongitude);
        result.setmCoordY(mLatitude);

        result.setmUploadResult(0);

        String timeStringCurrent = mMainApplication.getTimeString();

        result.setmUploadTime(timeStringCurrent);
        result.setmUploadText(mDescLabel.getText().toString()); // 用户描述
        result.setmAddress(mAddressLabel.getText().toString()); // 地址

        int photoNumber = photoFileList.size();
        result.setmPhotoNumber(photoNumber);
        result.setmVoiceNumber(0);
        result.setNotReportNumber(photoNumber);
        return result;
    }

    private void checkParamValid() {

        // At least one photo is required before anything else is checked.
        if (photoFileList.size() <= 0) {
            Toast.makeText(getActivity(), R.string.picture_cannot_null, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        uploadTextInfo = getUploadTextInfo();

        double coordX = 0;
        double coordY = 0;
        try {
            coordX = uploadTextInfo.getmCoordX();
            coordY = uploadTextInfo.getmCoordY();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A coordinate part within 1e-10 of zero fails the check; for example (0, 30.5) is
        // rejected, while (114.1, 22.5) passes.
        if (Math.abs(coordX) < 1e-10 || Math.abs(coordY) < 1e-10) {
            Toast.makeText(getActivity(), getString(R.string.coord_invalid),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        reportProblem();

    }

    private void reportProblem() {
        // uploadTextInfo is always set by checkParamValid before this call; the guard covers any
        // other caller.
        if (uploadTextInfo == null) {
            return;
        }

        new SimpleDialog(getActivity(), "是否上报？").setAlertDialogUser(new SimpleDialog.OkDialogUser() {

            @Override
            public void onOk(Bundle bundle) {
                showProgress(R.string.text_reporting);
                // The progress stays visible after a successful upload and is only hidden by back
                // or by one of the failure paths further on.
                DataManager.getInstance().uploadTask(
                        isNetworkConnected(getActivity()), uploadTextInfo,
                        new IDataHandler() {
                            @Override
                            public void onSuccess(List<IResult> result) {
                                updateMultiMedia();
                            }

                            @Override
                            public void onSuccess(IResult result) {
                                updateMultiMedia();
                            }

                            @Override
                            public void onFailure(String error) {
                                hideProgress();
                                Toast.makeText(getActivity(),
                                        R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }
        }).show();

    }

    private void updateMultiMedia() {
        if (uploadTextInfo == null) {
            hideProgress();
            return;
        }
        // If the uploaded record carries no task id, the photos are not registered; progress is
        // hidden but the activity stays open.
        if (TextUtil.isNullOrEmpty(uploadTextInfo.getmTaskID())) {
            hideProgress();
            return;
        }
        // Each photo becomes one INSERT condition with file type 1, tied to the task and event ids
        // of the uploaded record.
        List<MultiMediaCondition> conditions = new ArrayList<MultiMediaCondition>();
        String keeperSn = mMainApplication.getKeeperSn();
        if (photoFileList != null && photoFileList.size() > 0) {
            for (String string : photoFileList) {
                MultiMediaCondition condition = new MultiMediaCondition();
                condition.setS_KEEPERSN(keeperSn);
                condition.setS_TASKID(uploadTextInfo.getmTaskID());
                condition.setS_EVENTID(uploadTextInfo.getmEventID());
                condition.setD_CREATETIME(mMainApplication.getTimeString());
                condition.setI_FILETYPE(1);
                condition.setS_FILENAME(string);
                condition.setmCondition(MultiMediaCondition.Condition.INSERT);
                conditions.add(condition);
            }

        }
        // With no conditions to send, the report still ends through back.
        if (conditions.size() <= 0) {
            back();
            return;
        }
        DataManager.getInstance().updateMultiMedia(conditions, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> result) {
                back();
            }

            @Override
            public void onSuccess(IResult result) {
                back();
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                Toast.makeText(getActivity(),
                        R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * back needs the fragment to still be attached, because it uses getActivity for the toast, the
     * broadcasts, setResult and finish.
     */
    private void back() {
        hideProgress();
        Toast.makeText(getActivity(), R.string.text_append_uploaded_queue_success, Toast.LENGTH_SHORT)
                .show();
        sendBroadcastOfCommittingTask();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Sends two broadcasts: ACTION_COMMITTING with EVENT_ID "RESULT_SUCCESS", and
     * ACTION_DATA_DAEMON with UPLOADING_TASK "RESULT_SUCCESS".
     */
    public void sendBroadcastOfCommittingTask() {
        Intent intentPass = new Intent();
        intentPass.setAction("ACTION_COMMITTING");
        intentPass.putExtra("EVENT_ID", "RESULT_SUCCESS");
        getActivity().sendBroadcast(intentPass);

        Intent data = new Intent();
        data.putExtra(
                "UPLOADING_TASK",
                "RESULT_SUCCESS");
        data.setAction("ACTION_DATA_DAEMON");
        getActivity().sendBroadcast(data);
    }

    /**
     * Only the coordinate is stored; partsNum and partCode are not used. The icon turns green
     * without checking the values.
     */
    public void setLongitude(String partsNum, String partCode,
                             double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
        if (ivLocate != null) {
            ivLocate.setImageResource(R.drawable.ic_address_green);
        }
    }

    @Override
    protected void updateMultiMedia(int typeFile, String path, long fileSize) {
        // Only type-1 files are added, and a path already in the list is rejected. With a task,
        // uploadFlag gets a 0 for the new photo; the 6-photo limit is not rechecked.
        if (path != null && typeFile == 1) {
            // Duplicates are found by exact string match, so two different path strings for the
            // same file both get added.
            for (String item : photoFileList) {
                if (item.equals(path)) {
                    Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            photoFileList.add(path);
            if (!TextUtils.isEmpty(mTaskId)) {
                uploadFlag.add(0);
            }
            myAdapter.notifyDataSetChanged();
        }
    }

}
