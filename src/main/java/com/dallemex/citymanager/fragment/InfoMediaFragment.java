/*
 * A fragment that collects up to six photos and three voice recordings for a task and shows them
 * in a grid and a list. onCreate registers for broadcasts and reads the task id. onCreateView
 * restores or creates the lists, builds the views and adapters, then loads the task's stored
 * media. New files come back from the parent class through updateMultiMedia, and upload broadcasts
 * mark items as uploaded. The lists must exist before initViews runs, because the adapters are
 * built over them and every later change only mutates them and notifies.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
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

import com.dallemex.citymanager.R;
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

public class InfoMediaFragment extends MultiMediasFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, OnReceiverListener {
    private PopupWindow popWindow; // 录音提示面板
    private ImageView imageView; // 录音提示图标

    /**
     * Photo paths, kept index-aligned with uploadflag so that entry i of both describes the same
     * photo.
     */
    private List<String> datas;
    private GridViewAdapter myAdapter;
    /**
     * 0 for photos added or restored here, 1 once an upload broadcast names the file, otherwise
     * the MediaFile's flag as loaded.
     */
    private List<Integer> uploadflag; // 上传图片标识符

    /**
     * Each map holds "address" (file path), "time" (seconds as a string) and, for loaded or
     * uploaded items, "create" (the upload flag as a string).
     */
    private List<Map<String, String>> list; // 用于保存所录制的音频文件
    private RecordAdapter reAdapter;
    private ListView recordLV;
    /**
     * Stays null when no arguments were passed, and then no stored media is loaded.
     */
    private String mTaskId;
    private RadioButton photoBtn;
    private RadioButton recordBtn;
    private RadioButton selectBtn;
    private RadioGroup radioGroup; // 切换按钮的事件响应
    private GridView gridView; // 显示上传的照片
    /**
     * Root of the inflated layout, kept as the anchor for the recording popup.
     */
    private View view;

    public InfoMediaFragment() {
        mPhase = 9;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy. It is what routes sendComprehensiveBroadcast calls
        // to this fragment.
        mMainApplication.addOnReceiverListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTaskId = bundle.getString("task_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info_media, container, false);
        // Must run before initViews so the adapters receive non-null lists.
        reStoreData(savedInstanceState);
        initViews(view);
        if (mTaskId != null) {
            // Called after initViews because the load result notifies both adapters.
            getMultiMedias();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists exist only after onCreateView has run. Upload flags are not saved, and
        // reStoreData rebuilds them.
        if (datas != null && list != null) {
            BundleListMap listMap = new BundleListMap(datas, list);
            outState.putSerializable("BUNDLE_LIST_MAP", listMap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapters are null if the view was never created.
        if (myAdapter != null) {
            myAdapter.release();
        }
        if (reAdapter != null) {
            reAdapter.release();
        }
        mMainApplication.removeOnReceiverListener(this);
    }

    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId,
            String mediaName) {
        // Only mediaName locates the item. Photos are searched first, and the first matching path
        // gets flag 1. If uploadflag is empty, the photo match is passed over and the search moves
        // on to recordings. A recording is matched by "address" and gets "create" set to "1". Only
        // the first match is updated.
        if (eventId == null) {
            return;
        }
        if (mediaName != null) {
            for (int i = 0; i < datas.size(); i++) {
                if (mediaName.equals(datas.get(i)) && uploadflag.size() > 0) {
                    uploadflag.set(i, 1);
                    myAdapter.notifyDataSetChanged();
                    return;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = list.get(i);
                if (map.get("address").equals(mediaName)) {
                    map.put("create", "1");
                    list.set(i, map);
                    reAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * The progress indicator is hidden on every callback path. Only the single-result onSuccess
     * applies data.
     */
    private void getMultiMedias() {
        showProgress(R.string.text_downing_picture);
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
            public void onFailure(String msg) {
                hideProgress();
            }
        });
    }

    private void getMultiMediaFromLocal(IResult result) {
        if (result != null) {
            // Only a GetMediaByTaskIDResult with a non-empty file list changes anything, and it
            // replaces the listed media (restored lists included). Type "1" entries go to the
            // photo grid and type "2" to the recording list, each only if the file exists.
            if (result instanceof GetMediaByTaskIDResult) {
               
                GetMediaByTaskIDResult r = (GetMediaByTaskIDResult) result;
                if (r.getmMediaFiles() != null
                        && r.getmMediaFiles().size() > 0) {
                    List<MediaFile> mediaFiles = r.getmMediaFiles();
                    datas.clear();
                    uploadflag.clear();
                    list.clear();
                    int size = mediaFiles.size();
                    for (int i = 0; i < size; i++) {
                        MediaFile mediaFile = mediaFiles.get(i);
                        String mediaType = mediaFile.getmType();
                        String filePath = mediaFile.getName();
                        int flag = mediaFile.getmUploadedFlag();
                        // The flagged entry is removed from the result list itself, and i and size
                        // are stepped back so the element that shifts into slot i is not skipped.
                        // For example, with [A, B(flag 2), C], B is removed at i=1, i drops to 0,
                        // the loop raises it to 1, and C is read next.
                        if (flag == 2) { // 删除过的多媒体文件则移除
                            r.getmMediaFiles().remove(i);
                            i--;
                            size--;
                            continue;
                        }
                        if (mediaType.equals(String.valueOf(1))) {// 图片
                            // Files missing on disk are dropped silently, so the grid can show
                            // fewer items than the result holds.
                            if (isMediaFileExisting(mediaType, filePath)) {
                                datas.add(filePath);
                                uploadflag.add(flag);
                            }
                        } else if (mediaType.equals(String.valueOf(2))) {// 语音
                            if (isMediaFileExisting(mediaType, filePath)) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("address", filePath);
                               
                                // The getTime value is divided by 1000 with truncation, so 2900
                                // gives "2". Recordings added in updateMultiMedia are rounded
                                // instead.
                                map.put("time", String
                                        .valueOf(getTime(filePath) / 1000));
                                map.put("create", "" + flag);
                                list.add(map);
                            }
                        } 
                    }
                    // Both adapters are refreshed even when every entry was filtered out, so the
                    // emptied lists are displayed.
                    myAdapter.notifyDataSetChanged();
                    reAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * There are three cases: no saved state, saved state without the key (the lists did not exist
     * at save time), and saved lists. The capacities 6 and 3 match the limits enforced by the
     * photo and record buttons.
     */
    private void reStoreData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            uploadflag = new ArrayList<Integer>(6);
            datas = new ArrayList<String>(6);
            list = new ArrayList<Map<String, String>>(3);
        } else {
            BundleListMap listMap = (BundleListMap) savedInstanceState
                    .getSerializable("BUNDLE_LIST_MAP");
            if (listMap == null) {
                uploadflag = new ArrayList<Integer>(6);
                datas = new ArrayList<String>(6);
                list = new ArrayList<Map<String, String>>(3);
                return;
            }
            datas = listMap.getPhotoList();
            list = listMap.getMusicList();
            // Upload flags are rebuilt as 0, one per restored photo.
            uploadflag = new ArrayList<Integer>(6);
            for (int i = 0; i < datas.size(); i++) {
                uploadflag.add(0);
            }
        }
    }

    private void initViews(View view) {
        photoBtn = (RadioButton) view.findViewById(R.id.report_media_photo); // 照相
        recordBtn = (RadioButton) view.findViewById(R.id.report_media_record); // 录音
        selectBtn = (RadioButton) view.findViewById(R.id.report_media_select); // 选取现有图片
        radioGroup = (RadioGroup) view.findViewById(R.id.report_media_btGroup); // 按钮切换事件处理
        gridView = (GridView) view.findViewById(R.id.problemreport_grid); // 显示照相获得图片

        recordLV = (ListView) view.findViewById(R.id.report_lv_record); // 显示录音文件

        // The delete callback asks for confirmation first. On OK it reads the path from datas at
        // the given position and ignores alterType and filePath.
        myAdapter = new GridViewAdapter(datas, uploadflag, getActivity(),
                new GridViewAdapter.DeleteOrCheckMultMedia() {
                    @Override
                    public void deleteOrCheckMultiMedia(int alterType,
                            String filePath, int postion) {
                        SimpleDialog dialog = new SimpleDialog(getActivity(),
                                R.string.delete_picture);
                        dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                            @Override
                            public void onOk(Bundle data) {
                                String path = datas.get(postion);
                                deleteMultiMediaFile(1, path,
                                        postion);
                            }
                        }).show();
                    }
                });
        gridView.setAdapter(myAdapter);

        reAdapter = new RecordAdapter(list, getActivity(), recordLV,
                new RecordAdapter.OnLongClickListener() {
                    @Override
                    public void onLongClick(String filePath, int postion) {
                        // Recordings are removed on long-click without any confirmation dialog.
                        deleteMultiMediaFile(2, filePath, postion);
                    }
                }, false);
        reAdapter.bindListener();

        radioGroup.setOnCheckedChangeListener(this);
        // Recording is driven by touch events rather than the radio group, so holding the button
        // records and releasing it stops.
        recordBtn.setOnTouchListener(this);

        // 设置声音图标
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mypopwindow, null, false);
        imageView = (ImageView) layout.findViewById(R.id.iv_popwindow);
        // The popup is 160 by 160 and focusable. Its icon is updated through updateMusic.
        popWindow = new PopupWindow(layout, 160, 160, true);
    }

    /**
     * Clears all three lists in place so the adapters keep their references. It needs onCreateView
     * to have run, because both adapters are dereferenced.
     */
    public void resetMedia() {
        if (list != null) {
            list.clear();
        }
        if (uploadflag != null) {
            uploadflag.clear();
        }
        if (datas != null) {
            datas.clear();
        }
        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
        case R.id.report_media_photo:
            // Unchecking right away makes the photo and select options act as plain buttons
            // instead of a held selection.
            photoBtn.setChecked(false);
            if (controlButton) {// 正在下载多媒体
                Toast.makeText(getActivity(), R.string.loading_multmedia_wait,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            // The photo limit of 6 covers camera and gallery photos together.
            if (datas.size() >= 6) {
                Toast.makeText(getActivity(),
                        getString(R.string.text_most_put_photo),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            takePicture(); // 拍照，点击事件处理
            break;
        case R.id.report_media_select:
            selectBtn.setChecked(false);
            if (controlButton) { // 正在下载多媒体
                Toast.makeText(getActivity(), R.string.loading_multmedia_wait,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            if (datas.size() >= 6) { // 图片数量已达上限
                Toast.makeText(getActivity(),
                        getString(R.string.text_most_put_photo),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            selectPhoto();
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pressed look is set by hand on every event, since this listener handles the touch
        // itself.
        recordBtn.setPressed(true);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (controlButton) { // 正在下载多媒体
                Toast.makeText(getActivity(), R.string.loading_multmedia_wait,
                        Toast.LENGTH_SHORT).show();
                // Returning false here leaves the gesture unconsumed, while reaching the limit
                // returns true.
                return false;
            }
            if (list.size() >= 3) { // 录音数量已达上限
                Toast.makeText(getActivity(),
                        getString(R.string.text_most_put_music),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            show(popWindow); // 显示录音提示
            actionDown(); // 设置按键按下事件
            break;
        case MotionEvent.ACTION_UP:
            recordBtn.setPressed(false);
            // At the limit, ACTION_DOWN never called actionDown, so release only hides the popup.
            if (list.size() >= 3) { // 录音数量已达上限
                hide(popWindow);
                return true;
            }
            actionUp(); // 结束录音
            hide(popWindow); // 隐藏提示
            break;
        // A cancelled gesture ends through actionCancel instead of actionUp.
        case MotionEvent.ACTION_CANCEL:
            recordBtn.setPressed(false);
            if (list.size() >= 3) { // 录音数量已达上限
                hide(popWindow);
                return true;
            }
            actionCancel();
            hide(popWindow); // 隐藏提示
            break;
        }
        // Returning true consumes the gesture so its later events keep arriving here.
        return true;
    }

    /**
     * 显示提示符号
     */
    private void show(PopupWindow popupWindow) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // The popup is centred over the fragment's root view.
            popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 隐藏提示符号
     */
    private void hide(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void updateMultiMedia(int type, String filePath, long recordTime) {
        // A null path is ignored. This method checks no count limits; those are enforced only by
        // the buttons.
        if (filePath != null) {
            switch (type) {
            case 1: // 图片
                for (String path : datas) {
                    // A duplicate photo path is rejected with a toast, so datas never holds the
                    // same path twice through this route.
                    if (path.equals(filePath)) {
                        Toast.makeText(getActivity(), "请勿选择重复图片",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                datas.add(filePath);
                uploadflag.add(0);
                myAdapter.notifyDataSetChanged();
                break;
            case 2: // 语音
                Map<String, String> map = new HashMap<String, String>();
                map.put("address", filePath);
                // The duration is rounded to the nearest second, so 2500 gives "3" and 2499 gives
                // "2". No "create" key is set for new recordings.
                map.put("time", String.valueOf((recordTime + 500) / 1000));
                list.add(map);
                reAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Callers receive the field itself, not a copy.
     */
    public List<String> getPictures() {
        return datas;
    }

    public int getPictureCount() {
        return datas.size();
    }

    /**
     * Returns the recording maps themselves, each with the keys described at the list's
     * declaration.
     */
    public List<Map<String, String>> getSounds() {
        return list;
    }

    public int getSoundCount() {
        return list.size();
    }

    /**
     * Position decides what is removed; filePath is only checked for null. For photos, both
     * parallel lists lose the same index so they stay aligned.
     */
    private void deleteMultiMediaFile(int type, String filePath, int position) {
        if (filePath == null) {
            return;
        }
        if (type == 1) {
            datas.remove(position);
            uploadflag.remove(position);
            myAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            list.remove(position);
            reAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void updateMusic(int sec) {
        // The parent class updates the popup icon from the seconds value.
        updateMusic(sec, imageView);
    }

}
