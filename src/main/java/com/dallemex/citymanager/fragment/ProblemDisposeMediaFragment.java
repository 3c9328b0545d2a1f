/*
 * Manages the photos and voice recordings attached to a problem-handling step, with at most six
 * photos and three recordings. New photo paths are appended to datas and recording maps to list in
 * updateMultiMedia. The grid adapter and the record adapter render those same list objects, so
 * every change is followed by notifyDataSetChanged. Upload notices arrive through
 * sendComprehensiveBroadcast, which is registered in onCreate and removed in onDestroy, and mark
 * the matching entry. Photo paths and recordings survive recreation through a BundleListMap in the
 * saved state, while upload flags always start empty.
 */
package com.dallemex.citymanager.fragment;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemDisposeMediaFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener, OnReceiverListener {

    private RadioGroup radioGroup;
    private RadioButton recordBtn;
    private RadioButton photoBtn;
    private RadioButton selectBtn;

    /**
     * Recording entries, each map holding "address" (the file path), "time" (the rounded length)
     * and, after an upload notice, "create" set to "1"; onTouch caps the count at three.
     */
    private List<Map<String,String>> list;
    private RecordAdapter reAdapter;
    private ListView recordLV;

    private GridView gridView;
    private GridViewAdapter myAdapter;

    /**
     * Photo paths in display order, capped at six by onCheckedChanged; the grid adapter's
     * positions index straight into this list when deleting.
     */
    private List<String> datas;
    /**
     * Per-photo upload marks shared with GridViewAdapter; they are never saved, so after a restore
     * this list is empty even when datas is not.
     */
    private List<Integer> uploadflag;

    private View view;
    private ImageView imageView;
    /**
     * Popup shown while the record button is held; its imageView is what updateMusic hands to the
     * superclass.
     */
    private PopupWindow popWindow;


    public ProblemDisposeMediaFragment() {
        mPhase = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy, so notices stop once the fragment is gone.
        mMainApplication.addOnReceiverListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dispose_media, container, false);
        // Must run before initViews, because both adapters are built on the lists this creates or
        // restores.
        reStoreData(savedInstanceState);
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only photo paths and recordings are saved; upload flags are rebuilt empty by
        // reStoreData.
        if (datas != null && list != null) {
            outState.putSerializable("BUNDLE_LIST_MAP", new BundleListMap(datas, list));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapters stay null if onCreateView never ran, hence the checks.
        if (myAdapter != null) {
            myAdapter.release();
        }
        if (reAdapter != null) {
            reAdapter.release();
        }
        mMainApplication.removeOnReceiverListener(this);
    }

    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
        // eventId only gates the update; the entry is matched by mediaName alone.
        if (eventId == null)
            return;
        //图片
        if (mediaName != null) {
            for (int i = 0; i < datas.size(); i++) {
                if (mediaName.equals(datas.get(i))) {
                    // If the photo matches but uploadflag is empty, as after a restore, the search
                    // falls through to the recordings.
                    if (uploadflag.size() > 0) {
                        uploadflag.set(i, 1);
                        myAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            //音频

            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = list.get(i);
                String addres = map.get("address");
                // Recordings match on their "address" value; set writes back the same map object
                // that was just changed.
                if (addres.equals(mediaName)) {
                    map.put("create", "1");
                    list.set(i, map);
                    reAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private void reStoreData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Capacities match the six-photo and three-recording limits but are only initial
            // sizes, not caps.
            uploadflag = new ArrayList<>(6);
            datas = new ArrayList<>(6);
            list = new ArrayList<>(3);
            return;
        }
        BundleListMap bundleListMap = (BundleListMap)
                savedInstanceState.getSerializable("BUNDLE_LIST_MAP");
        // If the bundle has no saved entry, the lists start empty.
        if (bundleListMap == null) {
            uploadflag = new ArrayList<>(6);
            datas = new ArrayList<>(6);
            list = new ArrayList<>(3);
            return;
        }
        datas = bundleListMap.getPhotoList();
        list = bundleListMap.getMusicList();
        // Restored paths and recordings come from the bundle, while upload flags start over.
        uploadflag = new ArrayList<>(6);
    }

    private void initViews(View view) {
        photoBtn = view.findViewById(R.id.report_media_photo);
        recordBtn = view.findViewById(R.id.report_media_record);
        selectBtn = view.findViewById(R.id.report_media_select);
        radioGroup = view.findViewById(R.id.report_media_btGroup);
        gridView = view.findViewById(R.id.problemreport_grid);
        recordLV = view.findViewById(R.id.report_lv_record);
        // The adapter receives the live datas and uploadflag lists, so later edits show after
        // notifyDataSetChanged.
        myAdapter = new GridViewAdapter(datas, uploadflag, getActivity(), new GridViewAdapter.DeleteOrCheckMultMedia() {
            @Override
            public void deleteOrCheckMultiMedia(final int type, final String path, final int position) {
                SimpleDialog simpleDialog = new SimpleDialog(getActivity(), R.string.delete_picture);
                simpleDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        // On confirmation the path is read again from datas at that position,
                        // rather than taken from the callback's path argument.
                        String path = datas.get(position);
                        deleteMultiMediaFile(1, path, position);

                    }
                }).show();

            }
        });
        gridView.setAdapter(myAdapter);
        //音频
        reAdapter = new RecordAdapter(list, getActivity(), recordLV, new RecordAdapter.OnLongClickListener() {

            @Override
            public void onLongClick(String path, int position) {
                // Recordings are removed right on long click, with no confirmation dialog as
                // photos have.
                deleteMultiMediaFile(2, path, position);

            }
        }, false);
        reAdapter.bindListener();
        radioGroup.setOnCheckedChangeListener(this);
        // Recording is driven by raw touches on this button; the record case in onCheckedChanged
        // does nothing.
        recordBtn.setOnTouchListener(this);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popt = inflater.inflate(R.layout.mypopwindow, null, false);
        imageView = popt.findViewById(R.id.iv_popwindow);
        // 160 by 160 pixels and focusable.
        popWindow = new PopupWindow(popt, 160, 160, true);
    }

    /**
     * Clears in place so the adapters, which hold these same list objects, show empty data.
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.report_media_photo: {
                // Unchecking at once lets the next tap on the same button fire a change again; a
                // RadioGroup only calls back when the checked id changes.
                photoBtn.setChecked(false);
                // While controlButton is true, a toast asks the user to wait and nothing is
                // started.
                if (controlButton) {
                    Toast.makeText(getActivity(), R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    break;
                }
                // With six photos already, for example size 6, only the limit toast is shown.
                if (datas.size() >= 6) {
                    Toast.makeText(getActivity(), getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                } else {
                    takePicture();
                }
                break;
            }
            case R.id.report_media_record: {
                break;
            }
            case R.id.report_media_select: {
                selectBtn.setChecked(false);
                if (controlButton) {
                    Toast.makeText(getActivity(), R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (datas.size() >= 6) {
                    Toast.makeText(getActivity(), getString(R.string.text_most_put_photo), Toast.LENGTH_SHORT).show();
                } else {
                    selectPhoto();
                }
                break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pressed look is forced on for every event and cleared on up or cancel, so the button
        // stays lit while held.
        recordBtn.setPressed(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (controlButton) {
                    Toast.makeText(getActivity(), R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    // Returning false lets the button's own touch handling receive this DOWN.
                    return false;
                }
                // At three recordings DOWN neither shows the popup nor calls actionDown; UP and
                // CANCEL test the same bound and only hide the popup, so actionUp and actionCancel
                // follow only a DOWN that started recording.
                if (list.size() >= 3) {
                    Toast.makeText(getActivity(), getString(R.string.text_most_put_music), Toast.LENGTH_SHORT).show();
                    return true;
                }
                show(popWindow);
                actionDown();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                recordBtn.setPressed(false);
                if (list.size() >= 3) {
                    hide(popWindow);
                    return true;
                }
                actionCancel();
                hide(popWindow);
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
        }
        // Every other action, such as MOVE, is consumed.
        return true;
    }

    /**
     * 显示popwindow
     *
     * @param popupWindow
     */
    private void show(PopupWindow popupWindow) {
        // Skipped when already showing; the popup is centred over the fragment's root view.
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏popwindow
     *
     * @param popupWindow
     */
    private void hide(PopupWindow popupWindow) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        popupWindow.dismiss();
    }

    @Override
    protected void updateMultiMedia(int type, String filePath, long time) {
        // A null path is ignored for both media types.
        if (filePath == null) {
            return;
        }

        switch (type) {
            case 1: {
                // Duplicate photo paths are rejected with a toast; the comparison is exact string
                // equality.
                for (String data : datas) {
                    if (data.equals(filePath)) {
                        Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                        return;

                    }
                }
                datas.add(filePath);
                myAdapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                Map<String, String> map = new HashMap<>();
                map.put("address", filePath);
                // Adds 500 before dividing by 1000, rounding half up for non-negative time: 2499
                // gives 2999 / 1000 = 2, while 2500 gives 3.
                long l = (time + 500) / 1000;
                String ll = String.valueOf(l);
                map.put("time", ll);
                list.add(map);
                reAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes made by callers reach the adapter.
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
     * filePath is only checked for null; removal goes by position, and no file is deleted here.
     */
    private void deleteMultiMediaFile(int type, String filePath, int position) {
        if (filePath == null) {
            return;
        }

        if (type == 1) {
            datas.remove(position);
            myAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            list.remove(position);
            reAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateMusic(int time) {
        // Supplies the popup's image view to the superclass's two-argument version.
        super.updateMusic(time, imageView);
    }

}
