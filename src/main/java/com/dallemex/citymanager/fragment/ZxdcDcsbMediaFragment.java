/*
 * Collects the photos and voice recordings for a survey report. Picture file names are kept in
 * datas and shown in a grid; recordings are kept in list as maps of file name and length and shown
 * in a list view. updateMultiMedia, called from the MultiMediasFragment base class, adds entries,
 * and deleteMultiMediaFile removes the file and then the entry at the same position. In statistics
 * mode the capture controls get no listeners and picture deletion is ignored, and the task's
 * existing media is downloaded and loaded into the same lists. New input is capped at six pictures
 * and three recordings, and it is refused while the inherited controlButton flag is set.
 */
package com.dallemex.citymanager.fragment;

import android.app.Activity;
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
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ZXDC_DCSBActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调查上报，多媒体填写界面
 */
public class ZxdcDcsbMediaFragment extends MultiMediasFragment implements View.OnClickListener, View.OnTouchListener {

    private ZXDC_DCSBActivity mZXDC_DCSBActivity = null;
    private RadioButton rbBen;
    private RadioButton rbPhoto;
    private RadioButton rbRecord;
    private ListView lv;
    private GridView gv;
    private View rootView;
    /**
     * Picture file names. An entry's index here is the position the grid adapter reports, and
     * deleteMultiMediaFile removes by that index.
     */
    private List<String> datas;
    /**
     * One map per recording, with the file name under "address" and the length in seconds under
     * "time".
     */
    private List<Map<String, String>> list;
    /**
     * Handed to the grid adapter and filled by resetReportMediaView. This class reads it nowhere
     * else.
     */
    private List<Integer> uploadflag;
    private GridViewAdapter myAdapter;
    private RecordAdapter reAdapter;
    private PopupWindow popWindow;
    private ImageView imageView;
    private UploadText uploadText;
    /**
     * Cached in initView and read later by bindListener and by the delete callback.
     */
    private boolean statistics;

    public ZxdcDcsbMediaFragment() {
        mPhase = 10;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mZXDC_DCSBActivity = (ZXDC_DCSBActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zxdc_dcsb_media, container, false);
        findView(rootView);
        initView();
        // initView creates the lists and adapters that getData and bindListener use, so it has to
        // run first.
        getData();
        bindListener();
        return rootView;
    }

    private void bindListener() {
        // In statistics mode the three buttons get no listeners, so nothing can be added.
        if (!statistics) {
            rbPhoto.setOnClickListener(this);
            rbBen.setOnClickListener(this);
            rbRecord.setOnTouchListener(this);
        }
        reAdapter.bindListener();
    }

    private void initView() {
        statistics = mZXDC_DCSBActivity.isStatistics();
        uploadText = mZXDC_DCSBActivity.getUploadText();
        datas = new ArrayList<>();
        uploadflag = new ArrayList<>();
        myAdapter = new GridViewAdapter(datas, uploadflag, mZXDC_DCSBActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {

            @Override
            public void deleteOrCheckMultiMedia(int type, String fileName, final int position) {
                // Stored media in statistics mode cannot be deleted, and no dialog is shown.
                if (statistics) return;
                SimpleDialog simpleDialog = new SimpleDialog(getActivity(), R.string.delete_picture);
                simpleDialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                    @Override
                    public void onOk(Bundle bundle) {
                        // The name is read again by position when the dialog is confirmed. Type 1
                        // means a picture.
                        String fileName = datas.get(position);
                        deleteMultiMediaFile(1, fileName, position);
                    }
                }).show();
            }
        });

        gv.setAdapter(myAdapter);
        list = new ArrayList<>();
        if (statistics) {
            // Read-only record list whose long press does nothing. popWindow and imageView are not
            // created on this path and stay null.
            reAdapter = new RecordAdapter(list, mZXDC_DCSBActivity, lv, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String fileName, int position) {
                }
            }, true);
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) mZXDC_DCSBActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.mypopwindow, null, false);
            imageView = (ImageView) view.findViewById(R.id.iv_popwindow);
            // A focusable 160 by 160 pixel popup that onTouch shows while recording is in
            // progress.
            popWindow = new PopupWindow(view, 160, 160, true);
            reAdapter = new RecordAdapter(list, mZXDC_DCSBActivity, lv, new RecordAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(String fileName, int position) {
                    // A long press on a recording deletes its file right away, with no
                    // confirmation dialog.
                    deleteMultiMediaFile(2, fileName, position);
                }
            }, false);
        }
        lv.setAdapter(reAdapter);
    }

    private void findView(View rootView) {
        rbBen = (RadioButton) rootView.findViewById(R.id.rb_select_select);
        rbPhoto = (RadioButton) rootView.findViewById(R.id.rb_select_photo);
        rbRecord = (RadioButton) rootView.findViewById(R.id.rb_select_record);
        lv = (ListView) rootView.findViewById(R.id.lv_select_report);
        gv = (GridView) rootView.findViewById(R.id.gv_select_report);
    }

    /**
     * Clears only the in-memory lists and refreshes both views. Files on disk and uploadflag are
     * left untouched.
     */
    public void resetMedia() {
        list.clear();
        datas.clear();
        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_select_photo:
                // The radio button is unchecked at once so that it works as a plain button rather
                // than a toggle.
                rbPhoto.setChecked(false);
                if (controlButton) {
                    Toast.makeText(mZXDC_DCSBActivity, "多媒体正在加载，请稍后", Toast.LENGTH_SHORT).show();
                } else if (datas.size() >= 6) {
                    Toast.makeText(mZXDC_DCSBActivity, R.string.text_most_put_photo, Toast.LENGTH_SHORT).show();
                    rbPhoto.setChecked(false);
                } else {
                    takePicture();
                }
                break;

            case R.id.rb_select_select:
                rbBen.setChecked(false);
                if (controlButton) {
                    Toast.makeText(mZXDC_DCSBActivity, "多媒体正在加载，请稍后", Toast.LENGTH_SHORT).show();
                } else if (datas.size() >= 6) {
                    Toast.makeText(mZXDC_DCSBActivity, R.string.text_most_put_photo, Toast.LENGTH_SHORT).show();
                    rbBen.setChecked(false);
                } else {
                    selectPhoto();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pressed look is set on every event and cleared again on UP and CANCEL.
        rbRecord.setPressed(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (controlButton) {
                    Toast.makeText(mZXDC_DCSBActivity, "多媒体正在加载，请稍后", Toast.LENGTH_SHORT).show();
                    return true;
                } else if (list.size() >= 3) {
                    Toast.makeText(mZXDC_DCSBActivity, getString(R.string.text_most_put_music), Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (!popWindow.isShowing()) {
                    popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                }
                actionDown();
                break;
            case MotionEvent.ACTION_UP:
                rbRecord.setPressed(false);
                if (list.size() >= 3) {
                    if (popWindow != null) {
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                    }
                    return true;
                }
                actionUp();
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                rbRecord.setPressed(false);
                if (list.size() >= 3) {
                    if (popWindow != null) {
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                    }
                    return true;
                }
                actionCancel();
                if (popWindow != null) {
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                }
                break;
        }
        // The touch is always consumed, so the radio button's own click handling never runs.
        return true;
    }

    @Override
    protected void updateMultiMedia(int type, String fileName, long time) {
        if (fileName == null) return;
        switch (type) {
            case 1:
                // A picture whose name is already in datas is rejected with a toast. Recordings
                // get no duplicate check.
                for (String imgName : datas) {
                    if (imgName.equals(fileName)) {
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
                // Treats time as milliseconds and rounds it to the nearest second. For example,
                // 2499 becomes (2999)/1000 = 2 and 2500 becomes (3000)/1000 = 3.
                map.put("time", String.valueOf((time + 500) / 1000));
                list.add(map);
                reAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 获取图片数据
     */
    public List<String> getPictures() {
        // Returns the list itself, so a caller's changes also alter what the grid shows.
        return datas;
    }

    public int getPictureCount() {
        return datas.size();
    }

    /**
     * 获取音频数据
     */
    public List<Map<String, String>> getSounds() {
        return list;
    }

    public int getSoundCount() {
        return list.size();
    }

    /**
     * type == 1 图片 ； type == 2 音频
     */
    private void deleteMultiMediaFile(int type, String fileName, int position) {
        // The entry is removed only if the file exists and its delete succeeds. A missing file
        // leaves the entry on screen. position must be the index in the matching list.
        if (fileName == null) return;
        File file;
        if (type == 1) {
            // Pictures are resolved under ConfigHelper.getImagePath() and recordings under
            // getSoundFilePath().
            file = new File(ConfigHelper.getImagePath() + "/" + fileName);
            if (file.exists()) {
                if (file.delete()) {
                    datas.remove(position);
                    myAdapter.notifyDataSetChanged();
                }
            }
        } else if (type == 2) {
            file = new File(getSoundFilePath() + "/" + fileName);
            if (file.exists()) {
                if (file.delete()) {
                    list.remove(position);
                    reAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void getData() {
        // Only statistics mode downloads existing media. The progress indicator stays up until one
        // of the callbacks hides it.
        if (!statistics) return;
        showProgress(R.string.text_downing_picture);
        getMultiMedias(mZXDC_DCSBActivity, uploadText.getTaskId(), new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> iResults) {
                hideProgress();
                // Only the first result is used. A null or empty result just hides the progress.
                if (iResults != null && iResults.size() > 0) {
                    GetMediaByTaskIDResult media = (GetMediaByTaskIDResult) iResults.get(0);
                    resetRecycleView(media);
                }
            }

            @Override
            public void onSuccess(IResult iResult) {
                hideProgress();
                GetMediaByTaskIDResult media = (GetMediaByTaskIDResult) iResult;
                resetRecycleView(media);
            }

            @Override
            public void onFailure(String s) {
                hideProgress();
            }
        });
    }

    public void resetRecycleView(GetMediaByTaskIDResult media) {
        // The inherited resetReportMediaView fills list, datas and uploadflag for the report's
        // event id. The adapters are notified afterwards so both views redraw.
        resetReportMediaView(media, list, datas, uploadflag, uploadText.getmEventID());
        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateMusic(int position) {
        // Passes the popup's image view to the base implementation. In statistics mode that view
        // is null.
        updateMusic(position, imageView);
    }
}
