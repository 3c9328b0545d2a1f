/*
 * Collects up to six photos and three voice recordings for a problem report. Photos appear in a
 * grid and recordings in a list, and the user can ask for any item to be uploaded. With no task id
 * the fragment starts empty and editable, and items are added with the buttons and removed through
 * the adapters' callbacks. With a task id it loads the task's media, disables the capture
 * controls, and taps or long presses broadcast upload requests instead. Upload results come back
 * through sendComprehensiveBroadcast, which marks the matching item as uploaded. photoList and
 * uploadFlag are shared by position with the grid adapter.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ProblemReportActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemReportMediaFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener, OnReceiverListener {
    private RadioButton photoBtn;//拍照
    private RadioButton recordBtn;//录音
    private RadioButton selectBtn;//选取
    private RadioGroup radioGroup;

    private GridView gridView;
    /**
     * Photo file names, capped at six by onCheckedChanged.
     */
    private List<String> photoList;
    /**
     * Each map holds "address" (file name) and "time" (seconds as a string). Loaded or uploaded
     * entries also hold "create", the upload flag as a string.
     */
    private List<Map<String, String>> soundLists;
    /**
     * Upload state per photo position, filled only by getMultiMediaFromLocal, so photos added
     * locally get no entry and the list can be shorter than photoList; 1 counts as already
     * uploaded.
     */
    private List<Integer> uploadFlag;
    private PopupWindow popWindow = null;
    private ImageView imageView = null;

    private ListView recordLV;
    private RecordAdapter reAdapter;
    private GridViewAdapter myAdapter;

    private ProblemReportActivity mProblemReportActivity = null;
    public ProblemReportMediaFragment() {
        this.mPhase = 0;
    }
    private String mTaskId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a ProblemReportActivity.
        mProblemReportActivity = (ProblemReportActivity) getActivity();
        // Paired with the removal in onDestroy, so upload results reach this fragment only while
        // it exists.
        mMainApplication.addOnReceiverListener(this);

        // getArguments() must be non-null; an empty or missing task_id puts the fragment in
        // new-report mode.
        mTaskId = getArguments().getString("task_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_problemreport_media, container, false);
        // The lists must exist before initViews, because the adapters are built around these same
        // list objects; replacing a list later would leave the adapters showing the old one.
        reStoreData(savedInstanceState);
        initViews(root);
        // Runs after initViews because setUnEditable needs the views.
        getMultiMedias();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // uploadFlag is not saved; reStoreData always recreates it empty.
        if (null != photoList && null != soundLists)
            outState.putSerializable("BUNDLE_LIST_MAP", new BundleListMap(photoList, soundLists));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != myAdapter)
            myAdapter.release();
        if (null != reAdapter)
            reAdapter.release();
        mMainApplication.removeOnReceiverListener(this);
    }

    /**
     * A null eventId is ignored. A null mediaName means the report itself received an id, which
     * goes to the activity. Otherwise photos are searched first, then recordings, by file name.
     */
    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
        if (eventId == null) {
            return;
        }

        if (mediaName == null) {
            mProblemReportActivity.setTaskId(eventId);
            return;
        }

        int count = photoList.size();

        for (int i = 0; i < count; i++)
            if (mediaName.equals(photoList.get(i)))
                if (uploadFlag.size() > 0) {
                    uploadFlag.set(i, 1);
                    myAdapter.notifyDataSetChanged();
                    return;
                }

        int countRecord = soundLists.size();
        for (int i = 0; i < countRecord; i++) {
            Map<String, String> mapRecord = soundLists.get(i);
            if (mapRecord.get("address").equals(mediaName)) {
                // The long-press handler checks this "1" and refuses to upload the recording
                // again.
                mapRecord.put("create", "1");
                soundLists.set(i, mapRecord);
                reAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void reStoreData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            uploadFlag = new ArrayList<>(6);
            photoList = new ArrayList<>(6);
            soundLists = new ArrayList<>(3);
            return;
        }
        // uploadFlag is always recreated empty, even when the lists are restored from the bundle.
        uploadFlag = new ArrayList<>(6);
        BundleListMap map = (BundleListMap) savedInstanceState.getSerializable("BUNDLE_LIST_MAP");
        if (map == null) {
            photoList = new ArrayList<>(6);
            soundLists = new ArrayList<>(3);
            return;
        }
        photoList = map.getPhotoList();
        soundLists = map.getMusicList();
    }

    private void initViews(View root) {
        photoBtn = (RadioButton) root.findViewById(R.id.report_media_photo);
        recordBtn = (RadioButton) root.findViewById(R.id.report_media_record);
        selectBtn = (RadioButton) root.findViewById(R.id.report_media_select);
        radioGroup = (RadioGroup) root.findViewById(R.id.report_media_btGroup);
        gridView = (GridView) root.findViewById(R.id.problemreport_grid);
        recordLV = (ListView) root.findViewById(R.id.report_lv_record);
        myAdapter = new GridViewAdapter(photoList, uploadFlag, mProblemReportActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {

            @Override
            public void deleteOrCheckMultiMedia(int deleteTag, String multiMediaName, final int position) {
                // New report: after confirmation, the photo at the position is removed. The name
                // is read again when the user confirms.
                if (TextUtils.isEmpty(mTaskId)) {
                    new SimpleDialog(getActivity(), R.string.delete_picture).setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                        @Override
                        public void onOk(Bundle args) {
                            String multiMediaName = photoList.get(position);
                            deleteMultiMediaFile(1, multiMediaName, position);
                        }
                    }).show();
                    return;
                }

                if (isRepeatClick()) {
                    return;
                }

                // A position with no flag entry gets the success toast and no request; for
                // example, the third photo when uploadFlag holds two entries.
                if (uploadFlag.size() < position + 1) {
                    Toast.makeText(getActivity(), R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
                    return;
                }


                if (uploadFlag.size() > position && uploadFlag.get(position) == 1) {
                    Toast.makeText(getActivity(), R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
                    return;
                }

                new SimpleDialog(getActivity(), R.string.if_report).setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                    @Override
                    public void onOk(Bundle args) {
                        Intent intent = new Intent();
                        intent.putExtra("EVENT_ID", mTaskId);
                        intent.putExtra("MULTIMEDIA_TASKID", mTaskId);
                        intent.putExtra("MULTMEDIANAME", photoList.get(position));
                        // Sends 0 when the task id contains "new_", and 2 otherwise.
                        intent.putExtra("UPLOADFLAG", mTaskId.contains("new_") ? 0 : 2);
                        intent.setAction("ACTION_DATA_DAEMON");
                        mProblemReportActivity.sendBroadcast(intent);
                    }
                }).show();

            }
        });
        gridView.setAdapter(myAdapter);

        // With a task id, a long press on a recording asks to upload it unless its "create" is
        // "1". Without one, a long press deletes the recording at once, with no confirmation.
        if (!TextUtils.isEmpty(mTaskId))
            reAdapter = new RecordAdapter(soundLists, mProblemReportActivity, recordLV, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String multiMediaName, final int position) {
                    if (isRepeatClick()) {
                        return;
                    }

                    if (String.valueOf(1).equals(soundLists.get(position).get("create"))) {
                        Toast.makeText(getActivity(), R.string.text_upload_sound_success, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new SimpleDialog(getActivity(), R.string.if_report).setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                        @Override
                        public void onOk(Bundle args) {
                            Intent intent = new Intent();
                            intent.putExtra("MULTIMEDIA_TASKID", mTaskId);
                            intent.putExtra("EVENT_ID", mTaskId);
                            intent.putExtra("MULTMEDIANAME", soundLists.get(position).get("address"));
                            intent.putExtra("UPLOADFLAG", mTaskId.contains("new_") ? 0 : 2);
                            intent.setAction("ACTION_DATA_DAEMON");
                            mProblemReportActivity.sendBroadcast(intent);
                        }
                    }).show();

                }
            }, true);
        else
            reAdapter = new RecordAdapter(soundLists, mProblemReportActivity, recordLV, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String multiMediaName, int position) {
                    deleteMultiMediaFile(2, multiMediaName, position);
                }
            }, false);
        // Called after construction, so the adapter's listeners are set up on recordLV.
        reAdapter.bindListener();
        radioGroup.setOnCheckedChangeListener(this);
        // Recording is hold-to-talk, so it uses raw touch events instead of the group's checked
        // change.
        recordBtn.setOnTouchListener(this);
        LayoutInflater mLayoutInflater = (LayoutInflater) mProblemReportActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = mLayoutInflater.inflate(R.layout.mypopwindow, null, false);
        imageView = (ImageView) popView.findViewById(R.id.iv_popwindow);
        // The popup is 160 by 160 pixels and focusable.
        popWindow = new PopupWindow(popView, 160, 160, true);
    }

    /**
     * Clears the lists in place so the adapters keep the same references; myAdapter and reAdapter
     * must already exist from initViews.
     */
    public void resetMedia() {
        if (null != soundLists)
            soundLists.clear();
        if (null != uploadFlag)
            uploadFlag.clear();
        if (null != photoList)
            photoList.clear();
        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.report_media_photo:
                // Unchecks right away so the button does not stay selected and a later tap on it
                // can report a change again.
                photoBtn.setChecked(false);
                // controlButton comes from the base class; while it is set, the user only gets a
                // wait toast.
                if (controlButton) {
                    Toast.makeText(mProblemReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (photoList.size() >= 6) {
                    Toast.makeText(mProblemReportActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                    return;
                }
                takePicture();
                break;
            case R.id.report_media_select:
                selectBtn.setChecked(false);
                if (controlButton) {
                    Toast.makeText(mProblemReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (photoList.size() >= 6) {
                    Toast.makeText(mProblemReportActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                    return;
                }
                selectPhoto();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Set on every event so the button looks pressed while held; UP and CANCEL clear it.
        recordBtn.setPressed(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (controlButton) {
                    Toast.makeText(mProblemReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    // While busy the event is not consumed, unlike the limit case below, which
                    // consumes it.
                    return false;
                }
                // At three recordings, no popup is shown and recording does not start.
                if (soundLists.size() >= 3) {
                    Toast.makeText(mProblemReportActivity, getString(R.string.text_most_put_music), Toast.LENGTH_SHORT).show();
                    return true;
                }
                show(popWindow);
                actionDown();
                return true;
            case MotionEvent.ACTION_UP:
                recordBtn.setPressed(false);
                // At the limit, UP only hides the popup and actionUp is not called.
                if (soundLists.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                actionUp();
                hide(popWindow);
                return true;
            // After cancelling, control falls through to default, which returns true.
            case MotionEvent.ACTION_CANCEL:
                recordBtn.setPressed(false);
                if (soundLists.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                actionCancel();
                hide(popWindow);
            default:
                return true;
        }
    }

    private void show(PopupWindow mPopupWindow) {
        // Shows the popup centred over the fragment's root view, only if it is not already
        // showing.
        if (null != mPopupWindow && !mPopupWindow.isShowing())
            popWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    private void hide(PopupWindow mPopupWindow) {
        if (null != mPopupWindow && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    @Override
    protected void updateMultiMedia(int fileType, String fileName, long duration) {
        // Called with fileType 1 for a photo and 2 for a recording; a null name is ignored.
        if (fileName == null)
            return;
        switch (fileType) {
            case 1: // 图片
                // A photo whose name is already in the list is rejected with a toast.
                for (String pos : photoList) {
                    if (pos.equals(fileName)) {
                        Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // No uploadFlag entry is added, so a new photo has no upload state.
                photoList.add(fileName);
                myAdapter.notifyDataSetChanged();
                break;
            case 2: // 录音
                Map<String, String> map = new HashMap<>();
                map.put("address", fileName);
                // Rounds milliseconds to the nearest second: 2499 gives 2999/1000 = 2, and 2500
                // gives 3000/1000 = 3.
                map.put("time", String.valueOf((duration + 500) / 1000));
                soundLists.add(map);
                reAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * These getters return the live lists, so changes made by callers appear in the views after
     * the next notify.
     */
    public List<String> getPictures() {
        return photoList;
    }

    public int getPictureCount() {
        return photoList.size();
    }

    public List<Map<String, String>> getSounds() {
        return soundLists;
    }

    public int getSoundCount() {
        return soundLists.size();
    }

    /**
     * Only removes the entry at position from the in-memory list. Both callers are in new-report
     * mode, where uploadFlag is empty and needs no matching removal.
     */
    private void deleteMultiMediaFile(int deleteFileType, String multiMediaFullPath, int position) {
        if (multiMediaFullPath == null)
            return;

        switch (deleteFileType) {
            case 1: // 图片
                photoList.remove(position);
                myAdapter.notifyDataSetChanged();
                break;
            case 2: // 录音
                soundLists.remove(position);
                reAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Runs only with a task id. The controls are disabled at once, without waiting for the
     * asynchronous load. A list result only hides the progress; a single result fills the views.
     */
    private void getMultiMedias() {
        if (TextUtils.isEmpty(mTaskId))
            return;

        showProgress(R.string.text_downing_picture);
        getMultiMedias(mProblemReportActivity, mTaskId, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> response) {
                hideProgress();
            }

            @Override
            public void onSuccess(IResult response) {
                hideProgress();
                getMultiMediaFromLocal(response);
            }

            @Override
            public void onFailure(String e) {
                hideProgress();
            }
        });

        setUnEditable();
    }

    private void setUnEditable() {
        photoBtn.setEnabled(false);
        recordBtn.setEnabled(false);
        selectBtn.setEnabled(false);
        radioGroup.setEnabled(false);
        gridView.setEnabled(false);
    }

    private void getMultiMediaFromLocal(IResult result) {
        // Results of any other type, null results, and a missing task id are ignored.
        if (result == null || !(result instanceof GetMediaByTaskIDResult) || TextUtils.isEmpty(mTaskId))
            return;

        GetMediaByTaskIDResult newResult = (GetMediaByTaskIDResult) result;
        // An empty result leaves the current lists untouched; they are cleared only when there is
        // something to show.
        if (newResult.getmMediaFiles() == null || newResult.getmMediaFiles().size() <= 0)
            return;

        List<MediaFile> mediaFiles = newResult.getmMediaFiles();
        photoList.clear();
        uploadFlag.clear();
        soundLists.clear();
        for (int i = 0, len = mediaFiles.size(); i < len; i++) {
            MediaFile mediaFile = mediaFiles.get(i);
            String mediaType = mediaFile.getmType();
            String mediaName = mediaFile.getName();
            int uploadedFlag = mediaFile.getmUploadedFlag();
            // Entries flagged 2 are removed from the result's own list. Moving i and len back
            // keeps the next entry from being skipped: for [A(2), B], A is removed at i = 0, i
            // becomes -1 and then 0, and B is read next.
            if (uploadedFlag == 2) { // 删除标记，不显示删除文件
                newResult.getmMediaFiles().remove(i);
                i--;
                len--;
                continue;
            }

            // Type codes are compared as strings, "1" for photos and "2" for recordings; other
            // types are skipped.
            if (mediaType.equals(String.valueOf(1))) { // 图片
                // Files that fail the existence check are left out of both lists, so photoList and
                // uploadFlag stay aligned by position.
                if (isMediaFileExisting(mediaType, mediaName)) {
                    photoList.add(mediaName);
                    uploadFlag.add(uploadedFlag);
                }
            } else if (mediaType.equals(String.valueOf(2))) { // 录音
                if (isMediaFileExisting(mediaType, mediaName)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("address", mediaName);
                    // Truncates to whole seconds, unlike the rounding in updateMultiMedia; 2999 ms
                    // gives "2".
                    map.put("time", String.valueOf(getTime(mediaName) / 1000));
                    map.put("create", "" + uploadedFlag);
                    soundLists.add(map);
                }
            }
        }

        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateMusic(int pic) {
        // Passes the popup's image view so the base class can update it during recording.
        updateMusic(pic, imageView);
    }
}
