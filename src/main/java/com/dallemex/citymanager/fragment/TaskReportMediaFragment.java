/*
 * Collects the pictures and sound recordings for a task report and shows them in a grid and a
 * list. With no task id the user adds items by camera, gallery or a hold-to-record button and can
 * delete them. With a task id the stored media are loaded, the controls are disabled, and tapping
 * an item either reports that it is already uploaded or sends an "ACTION_DATA_DAEMON" broadcast
 * asking for its upload. The application calls back through sendComprehensiveBroadcast to mark an
 * item uploaded; the fragment registers in onCreate and unregisters in onDestroy. Picture state
 * lives in two lists matched by index, and each recording is a map keyed "address", "time" and
 * "create".
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.collection.ArrayMap;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.TaskReportActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.util.TextUtil;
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

/**
 * The fragment is its own radio-group, touch and application-receiver listener, so the callbacks
 * below all share the same fields.
 */
public class TaskReportMediaFragment extends ParentFragment implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener, OnReceiverListener {

    private final static String TAG = "ProblemReport";

    private View view;
    private TaskReportActivity mTaskReportActivity = null;

    private RadioButton photoBtn = null;
    private RadioButton recordBtn = null;
    private RadioButton selectBtn = null;
    private RadioGroup radioGroup = null;

    private ListView recordLV = null;

    private GridView gridView = null;

    /**
     * Picture file paths shown by the grid; the grid and upload checks look entries up by
     * position.
     */
    private List<String> datas = null;

    private GridViewAdapter myAdapter = null;

    /**
     * One map per recording: "address" is the file path, "time" is whole seconds as a string, and
     * "create" is the upload flag, where "1" means uploaded.
     */
    private List<Map<String, String>> list = null;

    private RecordAdapter reAdapter = null;

    private ImageView imageView;

    private PopupWindow popWindow;

    private UploadText uploadText;

    /**
     * Upload flag per picture, in step with datas when loaded from a task; a value of 1 means the
     * picture is already uploaded.
     */
    private List<Integer> uploadflag;

    public TaskReportMediaFragment() {
        mPhase = 11;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be a TaskReportActivity, or this cast throws ClassCastException.
        mTaskReportActivity = (TaskReportActivity) getActivity();

        mMainApplication = (MainApplication) mTaskReportActivity.getApplication();
        mMainApplication.addOnReceiverListener(this);

        // onCreateView and initViews dereference uploadText without a null check, so the activity
        // must supply it before this fragment is created.
        uploadText = mTaskReportActivity.getUploadText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_problemreport_media, container, false);
        initViews(view);
        // Stored media are loaded only for an existing task; this also locks the controls through
        // setUnEditable.
        if (uploadText.getTaskId() != null) {
            getMultiMedias();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myAdapter != null) {
            myAdapter.release();
        }
        if (reAdapter != null) {
            reAdapter.release();
        }
        // Unregistering stops the application from calling back into a destroyed fragment.
        mMainApplication.removeOnReceiverListener(this);
    }

    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
        if (eventId == null) {
            return;
        }

        // With no mediaName the broadcast only carries the task id, which is handed to the activity.
        if (mediaName == null) {
            mTaskReportActivity.setTaskId(eventId);
            return;
        }

        // Pictures are searched first; if no picture matches, or uploadflag is empty, the name is
        // looked up among recordings. Example: datas [a.jpg, b.jpg], flags [0, 0] and mediaName
        // b.jpg give flags [0, 1].
        boolean isSelected = false;
        for (int i = 0; i < datas.size(); i++) {
            if (mediaName.equals(datas.get(i))) {//上传图片
                if (uploadflag.size() > 0) {
                    uploadflag.set(i, 1);
                    isSelected = true;
                    myAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        if (!isSelected) {//上传音频
            for (int j = 0; j < list.size(); j++) {
                Map<String, String> sound = list.get(j);
                // Both add paths put an "address" key in every map, so this get returns a value
                // for each entry.
                if (sound.get("address").equals(mediaName)) {
                    sound.put("create", "1");
                    // Setting create to "1" is what makes a later long-press show the
                    // upload-success toast instead of the upload dialog.
                    list.set(j, sound);
                    reAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void initViews(View view) {
        photoBtn = view.findViewById(R.id.report_media_photo);
        recordBtn = view.findViewById(R.id.report_media_record);
        selectBtn = view.findViewById(R.id.report_media_select);

        radioGroup = view.findViewById(R.id.report_media_btGroup);

        gridView = view.findViewById(R.id.problemreport_grid);
        recordLV = view.findViewById(R.id.report_lv_record);

        datas = new ArrayList<>();
        uploadflag = new ArrayList<>();

        myAdapter = new GridViewAdapter(datas, uploadflag, mTaskReportActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
            @Override
            public void deleteOrCheckMultiMedia(int kind, String fileName, int position) {
                // No task id means a new report, so a tap offers deletion; with a task id it
                // offers upload unless already uploaded.
                if (uploadText.getTaskId() == null) {
                    SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.delete_picture);
                    dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle data) {
                            deleteMultiMediaFile(1,
                                    datas.get(position), position);
                        }
                    }).show();
                } else {
                    if (isRepeatClick()) {
                        return;
                    }

                    if (uploadflag.get(position) == 1) {
                        Toast.makeText(getActivity(), R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
                    } else {
                        SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
                        dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                            @Override
                            public void onOk(Bundle data) {
                                Intent intent = new Intent();
                                intent.putExtra("MULTIMEDIA_TASKID", uploadText.getTaskId());
                                intent.putExtra("EVENT_ID", uploadText.getmEventID());
                                intent.putExtra("MULTMEDIANAME", datas.get(position));
                                // The flag extra is 0 when the task id contains "new_" and 2
                                // otherwise; for example "new_7" sends 0.
                                intent.putExtra("UPLOADFLAG", uploadText.getTaskId().contains("new_") ? 0 : 2);
                                intent.setAction("ACTION_DATA_DAEMON");
                                mTaskReportActivity.sendBroadcast(intent);
                            }
                        }).show();
                    }
                }
            }
        });

        gridView.setAdapter(myAdapter);

        list = new ArrayList<>();
        // The recording adapter gets a long-press handler for its mode: upload request for a task,
        // direct deletion otherwise, with the last argument true only for a task.
        if (uploadText.getTaskId() != null) {
            reAdapter = new RecordAdapter(list, mTaskReportActivity, recordLV, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String address, int position) {
                    if (isRepeatClick()) {
                        return;
                    }

                    if (String.valueOf(1).equals(list.get(position).get("create"))) {
                        Toast.makeText(getActivity(), R.string.text_upload_sound_success, Toast.LENGTH_SHORT).show();
                    } else {
                        SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
                        dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                            @Override
                            public void onOk(Bundle data) {
                                Intent intent = new Intent();
                                intent.putExtra("MULTIMEDIA_TASKID", uploadText.getTaskId());
                                intent.putExtra("EVENT_ID", uploadText.getmEventID());
                                intent.putExtra("MULTMEDIANAME", list.get(position).get("address"));
                                intent.putExtra("UPLOADFLAG", uploadText.getTaskId().contains("new_") ? 0 : 2);
                                intent.setAction("ACTION_DATA_DAEMON");
                                mTaskReportActivity.sendBroadcast(intent);
                            }
                        }).show();
                    }
                }
            }, true);
        } else {
            reAdapter = new RecordAdapter(list, mTaskReportActivity, recordLV, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String address, int position) {
                    deleteMultiMediaFile(2, address, position);
                }
            }, false);
        }
        // The listener is bound only after the adapter and its list exist.
        reAdapter.bindListener();

        radioGroup.setOnCheckedChangeListener(this);
        // Recording is driven by raw touch events rather than by the radio group, so press and
        // release can start and stop it.
        recordBtn.setOnTouchListener(this);

        LayoutInflater mLayoutInflater = (LayoutInflater) mTaskReportActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.mypopwindow, null, false);
        imageView = layout.findViewById(R.id.iv_popwindow);
        // The popup is 160 by 160 and focusable; its image view is later passed to updateMusic.
        popWindow = new PopupWindow(layout, 160, 160, true);
    }

    /**
     * Clears all three lists in place so the adapters, which hold the same lists, show nothing;
     * initViews must have run first, since both adapters are dereferenced.
     */
    public void resetMedia(){
        if(list != null){
            list.clear();
        }
        if(uploadflag != null){
            uploadflag.clear();
        }
        if(datas != null){
            datas.clear();
        }

        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
        switch (radioButtonId) {
            case R.id.report_media_photo:
                // Unchecking right away lets the same button fire this callback again, because the
                // group reports only changes of the checked id.
                photoBtn.setChecked(false);
                if (controlButton) {
                    Toast.makeText(mTaskReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                } else {
                    // At most six pictures are allowed: with six already present, the toast shows
                    // and no picture is taken.
                    if (datas.size() >= 6) {
                        Toast.makeText(mTaskReportActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                    } else {
                        takePicture();
                    }
                }
                break;
            case R.id.report_media_select:
                selectBtn.setChecked(false);
                if (controlButton) {
                    Toast.makeText(mTaskReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                } else {
                    if (datas.size() >= 6) {
                        Toast.makeText(mTaskReportActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                    } else {
                        selectPhoto();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressed is set on every event and cleared on up or cancel, so the button looks held for
        // the whole gesture.
        recordBtn.setPressed(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (controlButton) {
                    Toast.makeText(mTaskReportActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    // The press is consumed without recording.
                    return true;
                }
                // At most three recordings; when the limit is reached, up and cancel only hide the
                // popup and skip actionUp or actionCancel.
                if (list.size() >= 3) {
                    Toast.makeText(mTaskReportActivity, getString(R.string.text_most_put_music), Toast.LENGTH_SHORT).show();
                    return true;
                }
                show(popWindow);
                actionDown();
                break;
            case MotionEvent.ACTION_UP:
                recordBtn.setPressed(false);
                if (list.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                actionUp();
                hide(popWindow);
                break;
            case MotionEvent.ACTION_CANCEL:
                recordBtn.setPressed(false);
                if (list.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                actionCancel();
                hide(popWindow);
                break;
            default:
                break;
        }
        // Returning true for each event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this listener.
        return true;
    }

    private void show(PopupWindow popWindow) {
        if (popWindow != null && !popWindow.isShowing()) {
            // The popup is centred over the fragment's root view; the isShowing checks make
            // repeated show or hide calls do nothing.
            popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    private void hide(PopupWindow popWindow) {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    protected void updateMultiMedia(int kind, String fileName, long musicTime) {
        // Kind 1 adds a picture and kind 2 a recording; other kinds are ignored.
        if (fileName == null) {
            return;
        }
        switch (kind) {
            case 1:
                // A path equal to one already listed is rejected with a toast and not added again.
                for (String address : datas) {
                    if (address.equals(fileName)) {
                        Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                datas.add(fileName);
                myAdapter.notifyDataSetChanged();
                break;
            case 2:
                Map<String, String> map = new HashMap<>();
                map.put("address", fileName);
                // Adding 500 before dividing rounds to the nearest second: 1499 gives "1", 1500
                // gives "2".
                map.put("time", String.valueOf((musicTime + 500) / 1000));
                list.add(map);
                reAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * These getters return the fragment's own lists, so changes made by callers show up in the
     * adapters.
     */
    public List<String> getPictures() {
        return datas;
    }

    public int getPictureCount() {
        return datas.size();
    }

    public List<Map<String, String>> getSounds() {
        return list;
    }

    public int getSoundCount() {
        return list.size();
    }

    /**
     * Only the address is null-checked; the entry is removed by position, so position must be in
     * range for the chosen list.
     */
    private void deleteMultiMediaFile(int kind, String address, int position) {
        if (address == null) {
            return;
        }

        switch (kind) {
            case 1:
                datas.remove(position);
                myAdapter.notifyDataSetChanged();
                break;
            case 2:
                list.remove(position);
                reAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void getMultiMedias() {
        // Each handler outcome hides the progress; only the single-result path fills the lists.
        showProgress(R.string.text_downing_picture);
        getMultiMedias(mTaskReportActivity, uploadText.getTaskId(), new IDataHandler() {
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
            public void onFailure(String errorMessage) {
                hideProgress();
            }
        });
        // The controls are disabled right after the request is made, whatever its outcome.
        setUnEditable();
    }

    private void setUnEditable() {
        photoBtn.setEnabled(false);
        recordBtn.setEnabled(false);
        selectBtn.setEnabled(false);
        radioGroup.setEnabled(false);
        gridView.setEnabled(false);
    }

    private void getMultiMediaFromLocal(IResult taskResult) {
        if (taskResult == null) {
            return;
        }

        if (uploadText.getTaskId() == null) {
            return;
        }

        if (taskResult instanceof GetMediaByTaskIDResult) {
            GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) taskResult;
            // A null or empty media list leaves the grid and list unchanged.
            if (getMediaByTaskIDResult.getmMediaFiles() == null || getMediaByTaskIDResult.getmMediaFiles().size() <= 0) {
                return;
            }

            List<MediaFile> mediaFiles = getMediaByTaskIDResult.getmMediaFiles();
            int size = mediaFiles.size();
            for (int i = 0; i < size; ++i) {
                MediaFile mediaFile = mediaFiles.get(i);
                String mediaKind = mediaFile.getmType();
                String filePath = mediaFile.getName();
                int uploadedFlag = mediaFile.getmUploadedFlag();
                // deleted files are dropped from the result
                if (uploadedFlag == 2) {
                    getMediaByTaskIDResult.getmMediaFiles().remove(i);
                    i--;
                    size--;
                    continue;
                }

                String eventID = mediaFile.getmEventId();
                // A file tagged with another event id is dropped; files with a null or empty event
                // id are kept.
                if (!TextUtil.isNullOrEmpty(eventID) && !uploadText.getmEventID().equals(eventID)) {
                    getMediaByTaskIDResult.getmMediaFiles().remove(i);
                    i--;
                    size--;
                    continue;
                }
                // Type "1" means picture and "2" recording; any other type, or a file that
                // isMediaFileExisting rejects, is skipped.
                if (mediaKind.equals(String.valueOf(1))) {
                    if (isMediaFileExisting(mediaKind, filePath)) {
                        datas.add(filePath);
                        uploadflag.add(uploadedFlag);
                    }
                } else if (mediaKind.equals(String.valueOf(2))) {
                    if (isMediaFileExisting(mediaKind, filePath)) {
                        Map<String, String> map = new ArrayMap<>();
                        map.put("address", filePath);
                        // Integer division truncates here, unlike the rounding in
                        // updateMultiMedia: 2999 gives "2".
                        map.put("time", String.valueOf(getTime(filePath) / 1000));
                        map.put("create", String.valueOf(uploadedFlag));
                        list.add(map);
                    }
                }
            }
            // The adapters are refreshed once, after the whole loop.
            myAdapter.notifyDataSetChanged();
            reAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateMusic(int seconds) {
        // Passes the popup's image view so the shared recording code can update it.
        updateMusic(seconds, imageView);
    }
}
