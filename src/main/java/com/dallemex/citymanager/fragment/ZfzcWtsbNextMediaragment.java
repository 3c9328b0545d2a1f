/*
 * Keeps the photo paths and sound recordings attached to one task, shows them in a grid and a
 * list, and holds a spinner of result choices read from the word config. Media are loaded from the
 * host activity's GetMediaByTaskIDResult, either at once in onCreateView when the activity has it
 * ready, or later through updateMultimedia. Photos come from the camera or picker radio buttons,
 * and recordings from press-and-hold on the record button with a popup shown. When both a task id
 * and the "statistics" argument are present, the inputs are disabled and tapping an item offers to
 * broadcast ACTION_DATA_DAEMON for it. Items are then marked uploaded when
 * sendComprehensiveBroadcast is called with their path; otherwise tapping an item deletes it.
 * dataPhoto and uploadflag are parallel lists indexed by photo position, and uploadflag may be
 * shorter.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.HandleBySelfActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.helper.WordConfigHelper;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.WordConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own radio-group, touch, multimedia-update and receiver listener, so it must be
 * registered and unregistered in step with its lifecycle.
 */
public class ZfzcWtsbNextMediaragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener, HandleBySelfActivity.OnUpdateMultimedia, OnReceiverListener {
    /**
     * Set in onCreate by casting the host activity, so the fragment can only be hosted by a
     * HandleBySelfActivity.
     */
    private HandleBySelfActivity zfzcWtsbActivity = null;
    private Spinner spResult = null;
    private View rootView;
    private GridView gvPhoto = null;
    private ListView lvMusic = null;
    private RadioGroup rgButton = null;
    private RadioButton rbBen = null, rbPhoto = null, rbRecord = null;

    /**
     * Read from the arguments. Non-null together with a task id switches the fragment to upload
     * mode.
     */
    private String statistics;

    private GridViewAdapter myAdapter;//图片适配器对象
    private RecordAdapter reAdapter;//录音适配器对象
    /**
     * Entry i here pairs with entry i of uploadflag when that entry exists.
     */
    private List<String> dataPhoto;//照片的路径列表
    /**
     * Each map holds "address" and "time", and may hold "create" with the upload flag as a string.
     * Recordings loaded from the task have "create"; recordings just made do not.
     */
    private List<Map<String, String>> listMusic;//录音文件的路径列表

    /**
     * Shown while the record button is held down and dismissed on release or cancel.
     */
    private PopupWindow popWindow;
    private ImageView imageView;

    /**
     * Upload flags copied from the task's MediaFile entries, where 1 means uploaded. Photos added
     * in this screen get no entry.
     */
    private List<Integer> uploadflag = null;

    private WordConfigHelper mWordConfigHelper;
    /**
     * True from the end of onCreateView until onDestroy.
     */
    private boolean isCreated = false;

    public ZfzcWtsbNextMediaragment() {
        // Sets the inherited phase before any lifecycle call.
        mPhase = 1;
        isCreated = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zfzcWtsbActivity = (HandleBySelfActivity) getActivity();

        Bundle b = this.getArguments();
        // getArguments must not be null here. A missing "statistics" key leaves the fragment in
        // edit mode.
        statistics = b.getString("statistics");

        // Paired with removeOnReceiverListener in onDestroy, so broadcasts reach this fragment for
        // its whole lifetime.
        mMainApplication.addOnReceiverListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zfzcwtsbfragment_next_media, container, false);
        // Order matters: views must be found before initView uses them. reStoreData must create or
        // restore the lists before initView builds adapters over those same list objects.
        findView(rootView);
        reStoreData(savedInstanceState);
        initView();

        // If the activity already has the task's media, fill the lists now. Otherwise wait for its
        // updateMultimedia callback.
        if (zfzcWtsbActivity.isMultimediaInitSuccess()) {
            GetMediaByTaskIDResult result = zfzcWtsbActivity.getGetMediaByTaskIDResult();
            if (result != null) {
                updateMultimedia(result);
            }
        } else {
            zfzcWtsbActivity.addOnUpdateMultimedia(this);
        }

        // Upload mode: the same condition that picks the upload adapters in initView.
        if (zfzcWtsbActivity.getTaskID() != null && statistics != null) {
            setUnEditable();
        }
        if (savedInstanceState != null) {

            // Runs after initView, so a saved spinner position overrides the selection initView
            // derived from the task.
            int uploadResult = savedInstanceState.getInt("UPLOAD_RESULT", 0);
            spResult.setSelection(uploadResult, true);

        }

        isCreated = true;

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The spinner position is saved only together with the lists, so without them a restore
        // falls back to position 0.
        if (dataPhoto != null && listMusic != null) {
            BundleListMap bundleListMap = new BundleListMap(dataPhoto, listMusic);
            outState.putSerializable("BUNDLE_LIST_MAP", bundleListMap);

            int uploadResult = spResult.getSelectedItemPosition();
            outState.putInt("UPLOAD_RESULT", uploadResult);
        }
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
        // Unregisters both callbacks so neither the activity nor the application calls into a
        // destroyed fragment.
        zfzcWtsbActivity.removeOnUpdateMultimedia(this);
        mMainApplication.removeOnReceiverListener(this);

        isCreated = false;
    }

    //获取之前Fragment里的数据
    private void reStoreData(Bundle savedInstanceState) {

        // Fresh lists on every view creation. The capacities match the limits of six photos and
        // three recordings enforced in onCheckedChanged and onTouch.
        uploadflag = new ArrayList<>(6);
        dataPhoto = new ArrayList<>(6);
        listMusic = new ArrayList<>(3);

        if (savedInstanceState == null) {

            return;
        }

        BundleListMap bundleListMap = (BundleListMap) savedInstanceState.getSerializable("BUNDLE_LIST_MAP");
        if (bundleListMap == null) {
            return;
        }

        // Only photos and recordings are restored. uploadflag stays empty, so restored photos
        // count as not uploaded until updateMultimedia reloads the task.
        dataPhoto = bundleListMap.getPhotoList();
        listMusic = bundleListMap.getMusicList();
    }

    /**
     * A null eventId is ignored. A null mediaName means the broadcast only carries the task id.
     * Otherwise the first photo or recording whose path equals mediaName is marked uploaded (flag 1
     * or "create" = "1").
     */
    @Override
    public void sendComprehensiveBroadcast(final String originalEventId, String eventId, String mediaName) {
        if (eventId == null) {
            return;
        }
        if (mediaName == null) {
            zfzcWtsbActivity.setTaskID(eventId);
            return;
        }
        // A matching photo without an uploadflag entry is passed over, and the search goes on into
        // the recordings.
        for (int x = 0; x < dataPhoto.size(); x++) {
            if (mediaName.equals(dataPhoto.get(x)) && x < uploadflag.size()) {
                uploadflag.set(x, 1);
                myAdapter.notifyDataSetChanged();
                return;
            }

        }
        for (int y = 0; y < listMusic.size(); y++) {
            Map<String, String> item = listMusic.get(y);
            // Maps built by this fragment always carry "address", so the lookup is never null for
            // them.
            if (item.get("address").equals(mediaName)) {
                item.put("create", ""+1);

                listMusic.set(y,item);
                reAdapter.notifyDataSetChanged();
                return;

            }


        }
    }

    public boolean isCreated() {
        return isCreated;
    }

    /**
     * Clears the lists in place rather than replacing them, so the adapters that hold the same
     * list objects see the change.
     */
    public void resetMedia() {
        if (listMusic != null) {
            listMusic.clear();
        }

        if (dataPhoto != null) {
            dataPhoto.clear();
        }

        if (uploadflag != null) {
            uploadflag.clear();
        }

        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
        if (reAdapter != null) {
            reAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes by the caller show up in the grid after its next refresh.
     */
    public List<String> getPictures() {
        return dataPhoto;
    }

    public int getPictureCount() {
        if (dataPhoto == null) {
            return 0;
        }

        return dataPhoto.size();
    }

    public List<Map<String, String>> getSounds() {
        return listMusic;
    }

    public int getSoundCount() {
        if (listMusic == null) {
            return 0;
        }

        return listMusic.size();
    }

    /**
     * Only the inputs are disabled. The grid and list still react to taps so items can be sent for
     * upload.
     */
    private void setUnEditable() {
        rbBen.setEnabled(false);
        rbRecord.setEnabled(false);
        rbPhoto.setEnabled(false);
        rgButton.setEnabled(false);
        spResult.setEnabled(false);
    }

    @Override
    protected void updateMultiMedia(int type, String multiMediaPath, long multiMediaLen) {
        if (multiMediaPath == null) {

            return;
        }

        switch (type) {
            case 1://照片


                for (String p : dataPhoto) {
                    if (p.equals(multiMediaPath)) {
                        Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // No uploadflag entry is added, so the new photo counts as not uploaded.
                dataPhoto.add(multiMediaPath);
                myAdapter.notifyDataSetChanged();

                break;

            case 2://录音
                Map<String, String> mediaSummary = new HashMap<String, String>();
                mediaSummary.put("address", multiMediaPath);
                // Adding 500 before the integer division rounds to the nearest thousand: 2600
                // gives (2600+500)/1000 = 3, and 2400 gives 2.
                mediaSummary.put("time", String.valueOf((multiMediaLen + 500) / 1000));
                listMusic.add(mediaSummary);
                reAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds the spinner entries and chooses the grid and list adapters for upload mode or edit
     * mode, then wires the record button and its popup.
     */
    private void initView() {
        List<String> ListData = new ArrayList<String>();
        mWordConfigHelper = mMainApplication.getWordConfigHelper();
        List<WordConfigInfo> configInfoList = mWordConfigHelper.getConfig();
        for (int i = 0; i < configInfoList.size(); i++) {
            // Only entries named exactly "ProcessingResults" are taken. Spinner entries keep the
            // config order.
            if ("ProcessingResults".equals(configInfoList.get(i).getmWordName())) {
                ListData.add(configInfoList.get(i).getmWordContent());
            }
        }
        ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(zfzcWtsbActivity, R.layout.simple_spinner_item, ListData);
        spResult.setAdapter(arrAdapter);
        // With a task id, the activity's stored result value is mapped to a spinner position by
        // the config helper. A reset then forces position 0 over it.
        if (zfzcWtsbActivity.getTaskID() != null) {
            int uploadResult = zfzcWtsbActivity.getUploadResult();
            int position = mWordConfigHelper.getDYvaluePosition(uploadResult);
            spResult.setSelection(position);
        }
        if (zfzcWtsbActivity.isReset()) {
            spResult.setSelection(0);
        }

        if (zfzcWtsbActivity.getTaskID() != null && statistics != null) {
            // Upload mode passes uploadflag to the grid, and a tap offers upload instead of
            // deletion.
            myAdapter = new GridViewAdapter(dataPhoto, uploadflag, zfzcWtsbActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
                @Override
                public void deleteOrCheckMultiMedia(int type, final String path, final int position) {
                    if (isRepeatClick()) {
                        return;
                    }
                    // An activity upload flag of 1 blocks any upload, and only a toast is shown.
                    if (zfzcWtsbActivity.getUploadFlag() == 1) {
                        Toast.makeText(getActivity(), "暂存状态，无法上传", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Photos without an uploadflag entry count as not uploaded. Photos with flag 1
                    // only show a toast.
                    if (position < uploadflag.size() && uploadflag.get(position) == 1) {
                        Toast.makeText(getActivity(), R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
                    } else {
                        SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
                        dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                            @Override
                            public void onOk(Bundle data) {
                                // The task id goes out as both the task and event extras. No list
                                // changes here; the item is marked only when
                                // sendComprehensiveBroadcast gets its path.
                                Intent intent = new Intent();
                                intent.putExtra("MULTIMEDIA_TASKID", zfzcWtsbActivity.getTaskID());
                                intent.putExtra("EVENT_ID", zfzcWtsbActivity.getTaskID());
                                intent.putExtra("MULTMEDIANAME", dataPhoto.get(position));
                                intent.putExtra("UPLOADFLAG", zfzcWtsbActivity.getUploadFlag());
                                intent.setAction("ACTION_DATA_DAEMON");
                                zfzcWtsbActivity.sendBroadcast(intent);
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            // Edit mode passes no flags to the grid, and a tap asks to delete the photo.
            myAdapter = new GridViewAdapter(dataPhoto, null, zfzcWtsbActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
                @Override
                public void deleteOrCheckMultiMedia(int type, final String path, final int position) {
                    SimpleDialog dialog = new SimpleDialog(getActivity(), "确定删除图片吗？");
                    dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle data) {
                            String pName = dataPhoto.get(position);
                            // Removal goes through deleteMultiMediaFile so uploadflag stays
                            // aligned with the photo positions.
                            deleteMultiMediaFile(1, pName, position);
                        }
                    });
                    dialog.show();
                }
            });
        }

        gvPhoto.setAdapter(myAdapter);

        if (zfzcWtsbActivity.getTaskID() != null && statistics != null) {

            // The recording list gets the same split: upload on long press in upload mode, delete
            // otherwise.
            reAdapter = new RecordAdapter(listMusic, zfzcWtsbActivity, lvMusic, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(final String path, final int position) {
                    if (isRepeatClick()) {
                        return;
                    }
                    if (zfzcWtsbActivity.getUploadFlag() == 1) {
                        Toast.makeText(getActivity(), "暂存状态，无法上传", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the string "1" under "create" counts as uploaded. A recording made in
                    // this screen has no "create", so it goes to the upload dialog.
                    if (String.valueOf(1).equals(listMusic.get(position).get("create"))) {
                        Toast.makeText(getActivity(), R.string.text_upload_sound_success, Toast.LENGTH_SHORT).show();
                    } else {
                        SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
                        dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                            @Override
                            public void onOk(Bundle data) {

                                Intent intent = new Intent();
                                intent.putExtra("MULTIMEDIA_TASKID", zfzcWtsbActivity.getTaskID());
                                intent.putExtra("EVENT_ID", zfzcWtsbActivity.getTaskID());
                                intent.putExtra("MULTMEDIANAME", listMusic.get(position).get("address"));
                                intent.putExtra("UPLOADFLAG", zfzcWtsbActivity.getUploadFlag());
                                intent.setAction("ACTION_DATA_DAEMON");
                                zfzcWtsbActivity.sendBroadcast(intent);
                            }
                        });
                        dialog.show();
                    }
                }
            }, true);
        } else {
            reAdapter = new RecordAdapter(listMusic, zfzcWtsbActivity, lvMusic, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String path, int position) {
                    // In edit mode a long press deletes the recording at once, with no
                    // confirmation dialog.
                    deleteMultiMediaFile(2, path, position);
                }
            }, false);
        }

        reAdapter.bindListener();

        rgButton.setOnCheckedChangeListener(this);
        // The record button is driven by touch events, not by the radio group's checked change.
        rbRecord.setOnTouchListener(this);

        LayoutInflater inflater = (LayoutInflater) zfzcWtsbActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View soundWindow = inflater.inflate(R.layout.mypopwindow, null, false);
        imageView = (ImageView) soundWindow.findViewById(R.id.iv_popwindow);
        // A 160 by 160 pixel focusable popup whose image view is handed to updateMusic.
        popWindow = new PopupWindow(soundWindow, 160, 160, true);

    }

    private void findView(View rootView) {
        spResult = (Spinner) rootView.findViewById(R.id.sp_zfzc_result);
        gvPhoto = (GridView) rootView.findViewById(R.id.gv_zfzc_next);
        lvMusic = (ListView) rootView.findViewById(R.id.lv_zfzc_next);
        rgButton = (RadioGroup) rootView.findViewById(R.id.rg_zfzc_media);
        rbRecord = (RadioButton) rootView.findViewById(R.id.rb_zfzc_record);
        rbPhoto = (RadioButton) rootView.findViewById(R.id.rb_zfzc_photo);
        rbBen = (RadioButton) rootView.findViewById(R.id.rb_zfzc_select);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each button is unchecked right away, so a later tap on the same button can check it
        // again and reach this listener.
        if (checkedId == R.id.rb_zfzc_photo) {
            rbPhoto.setChecked(false);
            // While the inherited controlButton is set, media actions are refused with a wait
            // toast.
            if (controlButton) {
                Toast.makeText(zfzcWtsbActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
            } else {
                // At six photos, both the camera and the picker are refused.
                if (dataPhoto.size() >= 6) {
                    Toast.makeText(zfzcWtsbActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                } else {
                    takePicture();
                }
            }
            return;
        }
        if (checkedId == R.id.rb_zfzc_select) {
            rbBen.setChecked(false);
            if (controlButton) {
                Toast.makeText(zfzcWtsbActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
            } else {
                if (dataPhoto.size() >= 6) {
                    Toast.makeText(zfzcWtsbActivity, getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                } else {
                    selectPhoto();
                }
            }
            return;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event consumes the touch, so the radio button is never checked
        // by it. Only the pressed state is set by hand.
        rbRecord.setPressed(true);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (controlButton) {
                    Toast.makeText(zfzcWtsbActivity, R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                } else {
                    // At three recordings a press shows a toast and starts nothing.
                    if (listMusic.size() >= 3) {
                        Toast.makeText(zfzcWtsbActivity, getString(R.string.text_most_put_music), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!popWindow.isShowing()) {
                            popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);//显示PopupWindow
                        }
                        actionDown();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                rbRecord.setPressed(false);
                // With three recordings no recording was started on press, so release only
                // dismisses the popup and skips actionUp.
                if (listMusic.size() >= 3) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    return true;
                }
                actionUp();
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                rbRecord.setPressed(false);
                if (listMusic.size() >= 3) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    return true;
                }
                // Same full-list guard as release. Otherwise the inherited cancel handling runs
                // instead of actionUp.
                actionCancel();
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;
        }
        return true;
    }

    /**
     * Needs a selected spinner item. The shown text is mapped back to its configured value by the
     * word config helper.
     */
    public int getResult() {
        String item = spResult.getSelectedItem().toString();
        int result = mWordConfigHelper.getDYvalue(item);
        return result;
    }

    /**
     * @param multiMediaType 1:照片;2:录音
     */
    private void deleteMultiMediaFile(int multiMediaType, String multiMediaName, int position) {
        // position indexes the list for the given type. A null name leaves everything unchanged.
        if (multiMediaName == null) {
            return;
        }
        switch (multiMediaType) {
            case 1://照片
                dataPhoto.remove(position);
                // The flag is removed only if it exists, so the remaining flags stay paired. For
                // example, deleting photo 0 of [a,b,c] with flags [1,0] leaves [b,c] with flags
                // [0].
                if (position < uploadflag.size()) {
                    uploadflag.remove(position);
                }
                myAdapter.notifyDataSetChanged();
                break;
            case 2://录音
                listMusic.remove(position);
                reAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void getMultiMediaFromLocal(IResult result) {
        if (result == null) {

            return;
        }
        // The result must be a GetMediaByTaskIDResult, or the cast fails.
        GetMediaByTaskIDResult r = (GetMediaByTaskIDResult) result;
        List<MediaFile> mediaFiles = r.getmMediaFiles();
        for (int i = 0; i < mediaFiles.size(); i++) {
            MediaFile mediaFile = mediaFiles.get(i);
            String type = mediaFile.getmType();
            String name = mediaFile.getName();
            String phase = mediaFile.getmPhase();
            int flag = mediaFile.getmUploadedFlag();
            // Files with flag 2 are left out of both lists.
            if (flag == 2) {
                continue;
            }
            String e = mediaFile.getmEventId();
            // An empty event id is accepted without a task id. A non-empty one needs getTaskID to
            // be non-null and equal to it.
            if (TextUtil.isNullOrEmpty(e)||zfzcWtsbActivity.getTaskID().equals(e)) {
                // Only phase "0" is excluded. A null or empty phase is accepted.
                if (TextUtil.isNullOrEmpty(phase) || !phase.equals("0")) {
                    if (type.equals(String.valueOf(1))) {
                        // A photo is added with its flag together, keeping dataPhoto and
                        // uploadflag aligned for loaded photos.
                        if (isMediaFileExisting(type, name)) {

                            dataPhoto.add(name);
                            uploadflag.add(flag);
                        }
                    } else if (type.equals(String.valueOf(2))) {
                        if (isMediaFileExisting(type, name)) {

                            Map<String, String> mediaSummary = new HashMap<String, String>();
                            mediaSummary.put("address", name);
                            // Plain division truncates here, unlike updateMultiMedia: a getTime of
                            // 2600 shows as 2.
                            mediaSummary.put("time", String.valueOf(getTime(name) / 1000));
                            mediaSummary.put("create", flag + "");
                            listMusic.add(mediaSummary);
                        }
                    }
                }
            }
        }
        // Both adapters are refreshed once after the whole loop.
        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateMultimedia(GetMediaByTaskIDResult result) {
        // Clears in place before reloading, so repeated calls replace the lists rather than
        // appending, and the adapters keep the same list objects.
        dataPhoto.clear();
        uploadflag.clear();
        listMusic.clear();

        getMultiMediaFromLocal(result);
    }

    @Override
    public void updateMusic(int position) {
        // Passes the popup's image view to the inherited updateMusic.
        updateMusic(position, imageView);
    }
}
