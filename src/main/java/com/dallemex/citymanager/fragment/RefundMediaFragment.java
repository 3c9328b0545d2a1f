/*
 * Collects up to six photos and up to three voice recordings for a refund report. Photo paths go
 * into datas, which the grid adapter shows. Each recording becomes a map with address and rounded
 * time in list, which the record adapter shows. Capture starts through methods inherited from
 * MultiMediasFragment, and the updateMultiMedia override adds each resulting file; while the
 * inherited controlButton flag is set, new captures are refused with a wait message. Both lists
 * are saved to the instance state as a BundleListMap and restored in onCreateView before the
 * adapters are built. onCreate registers the fragment with the application as a receiver listener
 * and onDestroy removes it.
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

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.RefundActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment is used to take pictures, record sound or select pictures from
 * the album. And the taken media will be displayed on parent view though this
 * fragment.
 *
 */
public class RefundMediaFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener
        , View.OnTouchListener, OnReceiverListener {
    private static final String TAG = "ProblemReport";
    /**
     * Image inside the recording popup; updateMusic hands it to the base class.
     */
    private ImageView imageView;
    /**
     * Popup shown centred over the fragment while the record button is held down.
     */
    private PopupWindow popWindow;
    private RefundActivity mProblemReportActivity = null;
    private RadioButton photoBtn = null;// photograph;
    private RadioButton recordBtn = null;// record
    private RadioButton selectBtn = null;// select picture
    private RadioGroup radioGroup = null;
    private ListView recordLV = null;
    private GridView gridView = null;
    /**
     * Photo file paths, at most six; the grid adapter is built with this same list, and
     * getPictures returns it.
     */
    private List<String> datas = null;
    /**
     * Per-photo flags handed to the grid adapter; this fragment only creates and clears the list.
     */
    private List<Integer> uploadflag;
    private GridViewAdapter myAdapter = null;
    /**
     * One map per recording, at most three, with the keys "address" and "time".
     */
    private List<Map<String, String>> list = null;
    private RecordAdapter reAdapter = null;
    private View view;

    public RefundMediaFragment() {
        super();
        mPhase = 5;
    }

    /**
     * Set up relevant parameters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProblemReportActivity = (RefundActivity) getActivity();
        mMainApplication = (MainApplication) mProblemReportActivity
                .getApplication();
        // Undone in onDestroy, so the two calls must stay paired.
        mMainApplication.addOnReceiverListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_refund_media,
                container, false);
        // Must run before initViews, since the adapters are built around the lists it creates or
        // restores.
        reStoreData(savedInstanceState);

        initViews(view);
        return view;
    }

    /**
     * Save the data to be uploaded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until both lists exist; reStoreData falls back to empty lists when the
        // key is missing.
        if (datas != null && list != null) {
            BundleListMap bundle = new BundleListMap(datas, list);
            outState.putSerializable("BUNDLE_LIST_MAP", bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myAdapter != null) {
            // Both adapters are released before the fragment unregisters from the application.
            myAdapter.release();
        }
        if (reAdapter != null) {
            reAdapter.release();
        }
        mMainApplication.removeOnReceiverListener(this);
    }

    private void reStoreData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The capacities match the limits enforced on input: six photos and three recordings.
            uploadflag = new ArrayList<Integer>(6);
            datas = new ArrayList<String>(6);
            list = new ArrayList<Map<String, String>>(3);
        } else {
            BundleListMap map = (BundleListMap) savedInstanceState
                    .getSerializable("BUNDLE_LIST_MAP");
            // A saved state without the key, as when onSaveInstanceState skipped the lists, starts
            // with empty lists.
            if (map == null) {
                datas = new ArrayList<String>(6);
                list = new ArrayList<Map<String, String>>(3);
                return;
            }
            // The restored lists replace the fields, so the adapters built afterwards show the
            // saved media.
            datas = map.getPhotoList();
            list = map.getMusicList();
        }
    }

    private void initViews(View view) {
        photoBtn = (RadioButton) view.findViewById(R.id.report_media_photo);
        recordBtn = (RadioButton) view.findViewById(R.id.report_media_record);
        selectBtn = (RadioButton) view.findViewById(R.id.report_media_select);
        radioGroup = (RadioGroup) view.findViewById(R.id.report_media_btGroup);
        gridView = (GridView) view.findViewById(R.id.problemreport_grid);
        recordLV = (ListView) view.findViewById(R.id.report_lv_record);
        // The grid adapter is given datas and uploadflag, and its callback asks for confirmation
        // before a photo is removed.
        myAdapter = new GridViewAdapter(datas, uploadflag, mProblemReportActivity,
                new GridViewAdapter.DeleteOrCheckMultMedia() {
                    @Override
                    public void deleteOrCheckMultiMedia(int type, String path, final int position) {
                        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), R.string.delete_picture);
                        simpleDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                            @Override
                            public void onOk(Bundle args) {
                                // The path is read from datas at confirm time instead of taken
                                // from the callback argument, and removal then goes by position.
                                String file = datas.get(position);
                                deleteMultiMediaFile(1, file, position);
                            }
                        });
                        simpleDialog.show();
                    }
                });
        gridView.setAdapter(myAdapter);
        // Recordings are removed on long press, with no confirmation dialog.
        reAdapter = new RecordAdapter(list, mProblemReportActivity, recordLV,
                new RecordAdapter.OnLongClickListener() {
                    @Override
                    public void onLongClick(String path, int pos) {
                        deleteMultiMediaFile(2, path, pos);
                    }
                }, false);
        reAdapter.bindListener();
        radioGroup.setOnCheckedChangeListener(this);
        // The record button is driven by touch events rather than by the radio group; see onTouch.
        recordBtn.setOnTouchListener(this);
        //设置PopupWindow
        LayoutInflater layoutInflater = (LayoutInflater) mProblemReportActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.mypopwindow, null,
                false);
        imageView = (ImageView) popupView.findViewById(R.id.iv_popwindow);
        // The popup is 160 by 160 pixels and focusable, so it takes input focus while open.
        popWindow = new PopupWindow(popupView, 160, 160, true);
    }

    /**
     * Empties all media lists and redraws both adapters. The adapters are used without a null
     * check, so this must only run after onCreateView.
     */
    public void resetMedia() {
        if (list != null)
            list.clear();
        if (uploadflag != null) {
            uploadflag.clear();
        }
        if (datas != null) {
            datas.clear();
        }
        // 刷新适配器
        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.report_media_photo:// 拍照
                // Unchecking at once lets the radio button act as a one-shot action that can be
                // tapped again.
                photoBtn.setChecked(false);
                if (controlButton == true) {
                    Toast.makeText(mProblemReportActivity,
                            R.string.loading_multmedia_wait, Toast.LENGTH_SHORT)
                            .show();
                } else if (datas.size() >= 6) {
                    Toast.makeText(mProblemReportActivity,
                            getString(R.string.text_most_put_photo),
                            Toast.LENGTH_SHORT).show();
                } else {
                    takePicture();
                }
                break;
            case R.id.report_media_select:// 从相册选取
                // Album picking is guarded the same way as taking a photo: wait while busy, refuse
                // once six photos exist.
                selectBtn.setChecked(false);
                if (controlButton == true) {
                    Toast.makeText(mProblemReportActivity,
                            R.string.loading_multmedia_wait, Toast.LENGTH_SHORT)
                            .show();
                } else if (datas.size() >= 6) {
                    Toast.makeText(mProblemReportActivity,
                            getString(R.string.text_most_put_photo),
                            Toast.LENGTH_SHORT).show();
                } else {
                    selectPhoto();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressed state is set by hand because, for each event this returns true on, the button's
        // own touch handling does not run.
        recordBtn.setPressed(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 开始录音
                if (controlButton == true) {
                    Toast.makeText(mProblemReportActivity,
                            R.string.loading_multmedia_wait, Toast.LENGTH_SHORT)
                            .show();
                    // Returning false here lets the button's own touch handling receive this DOWN
                    // event.
                    return false;
                }
                // With three recordings stored, the popup never opens and actionDown is not
                // called.
                if (list.size() >= 3) {
                    Toast.makeText(mProblemReportActivity,
                            getString(R.string.text_most_put_music),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                // The popup is shown before the inherited actionDown is called.
                show(popWindow);
                actionDown();
                break;
            case MotionEvent.ACTION_CANCEL:// 取消录音
                recordBtn.setPressed(false);
                // At the limit only the popup is closed and actionCancel is skipped, since DOWN
                // did not begin anything at that count.
                if (list.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                actionCancel();
                hide(popWindow);
                break;
            case MotionEvent.ACTION_UP:// 正常结束录音
                recordBtn.setPressed(false);
                // Same rule for a normal release: actionUp runs only below the limit.
                if (list.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                actionUp();
                hide(popWindow);
                break;
        }
        // Consuming the event keeps the button's own click handling from running, so the radio
        // group never sees the record button checked.
        return true;
    }

    private void show(PopupWindow popWindow) {
        // Only the argument is checked, but the field is what gets shown; every caller passes that
        // same field.
        if (popWindow != null && !popWindow.isShowing()) {
            // Anchored to the fragment's root view with no offset, so the popup appears centred.
            this.popWindow.showAtLocation(view,
                    Gravity.CENTER, 0, 0);
        }
    }

    private void hide(PopupWindow popWindow) {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    protected void updateMultiMedia(int type, String file, long time) {
        // A null file is ignored, so no empty entry is added to either list.
        if (file == null) {
            return;
        }
        switch (type) {
            case 1:// 图片
                // Duplicates are found by exact path comparison, so the same picture under a
                // different path is still added.
                for (String file1 : datas) {
                    if (file1.equals(file)) {
                        Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                datas.add(file);
                myAdapter.notifyDataSetChanged();
                break;
            case 2:// 语音文件
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("address", file);
                // Rounds to the nearest multiple of 1000: 2499 gives 2999 / 1000 = 2, and 2500
                // gives 3000 / 1000 = 3.
                map1.put("time", String.valueOf((time + 500) / 1000));
                list.add(map1);
                reAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Get the multimedia added in the fragment.
     */
    public List<String> getPictures() {
        // Returns the list itself, not a copy, so callers see later additions and removals.
        return datas;
    }

    /**
     * Get the number of pictures
     */
    public int getPictureCount() {
        return datas.size();
    }

    public List<Map<String, String>> getSounds() {
        return list;
    }

    /**
     * Get the number of sounds
     */
    public int getSoundCount() {
        return list.size();
    }

    /*
     * Functions used to delete pictures or sounds
     */
    private void deleteMultiMediaFile(int type, String file, int position) {
        if (file == null) {
            return;
        }
        switch (type) {
            case 1:// 图片
                datas.remove(position);
                myAdapter.notifyDataSetChanged();
                break;
            case 2:// 语音文件
                list.remove(position);
                reAdapter.notifyDataSetChanged();
                break;
        }
    }

    /*
     * Update music
     */
    @Override
    public void updateMusic(int id) {
        // Passes the popup's image view so the base-class overload can update it for this id.
        updateMusic(id, imageView);
    }

    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {

    }
}
