/*
 * Drives the screen where a user records how a problem was handled: a result picked from a
 * spinner, a text note of at most 200 characters, up to six photos and up to three voice
 * recordings. onCreateView finds the views, restores or creates the two media lists, builds the
 * adapters and spinner, and then binds listeners. Pressing report leads from checkParamValid to a
 * confirmation dialog, then DataManager.uploadTask, then DataManager.updateMultiMedia, and finally
 * back(), which finishes the host activity. The photo list datas and the recording list list feed
 * the two adapters and are carried across re-creation inside a BundleListMap.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ProblemDisposeItemActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.WordConfigHelper;
import com.dallemex.citymanager.util.BundleListMap;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.WordConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for both radio groups and for touches on the record button, so
 * all button handling is in onCheckedChanged and onTouch.
 */
public class ProblemDisposeItemFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener,View.OnTouchListener {
    private final static String TAG = ProblemDisposeItemFragment.class.getSimpleName();
    private RadioButton rbBen, rbRecord, rbPhoto, rbRefill, rbRepord;
    private View rootView;
    private UpLoadPDATask mUpLoadPDATask;
    private UploadText uploadText;
    private ProblemDisposeItemActivity mProblemDisposeItemActivity = null;
    /**
     * Photo paths, capped at six by the checks in onCheckedChanged; duplicates are rejected in
     * updateMultiMedia(int, String, long).
     */
    private List<String> datas;//照片地址
    /**
     * Recordings, each a map with "address" and "time" keys, capped at three by the checks in
     * onTouch.
     */
    private List<Map<String, String>> list;//声音地址
    private ListView lv;
    private RadioGroup rg,rgPhoto;
    private RecordAdapter reAdapter;
    private GridView mgv;
    private GridViewAdapter myAdapter;
    private PopupWindow popWindow;
    private Spinner spResult;
    private EditText etCondition;
    /**
     * Filled in initData from the "ProcessingResults" config entries; the spinner shows the first
     * half and checkParamValid reads ids from the second half.
     */
    private List<String> disposeResult;
    private WordConfigHelper mWordConfigHelper;
    private ImageView imageView;

    public ProblemDisposeItemFragment() {
        mPhase = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a ProblemDisposeItemActivity, otherwise a
        // ClassCastException is thrown here.
        mProblemDisposeItemActivity = (ProblemDisposeItemActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_problem_dispose_item, container, false);
        // The order matters: reStoreData sets the spinner and text, so the views must exist first.
        // initData needs datas and list before it builds the adapters, and bindLIstener needs
        // reAdapter to exist.
        findViews(rootView);
        reStoreData(savedInstanceState);
        initData();
        bindLIstener();
        LayoutInflater inflater2 = (LayoutInflater) mProblemDisposeItemActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewPop = inflater2.inflate(R.layout.mypopwindow, null, false);
        imageView = (ImageView) viewPop.findViewById(R.id.iv_popwindow);
        // The popup is 160 by 160 pixels and focusable; its ImageView is the target of updateMusic
        // while a recording is held.
        popWindow = new PopupWindow(viewPop, 160, 160, true);
        // The spinner selection is applied again here because the call in reStoreData ran before
        // initData gave the spinner an adapter.
        if (savedInstanceState != null) {
            spResult.setSelection(savedInstanceState.getInt("UPLOAD_RESULT", 0), true);
            etCondition.setText(savedInstanceState.getString("UPLOAD_TEXT"));
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only once the lists exist; the spinner position and text are stored with
        // them under the keys that reStoreData and onCreateView read back.
        if (datas != null && list != null) {
            outState.putSerializable("BUNDLE_LIST_MAP", new BundleListMap(datas, list));
            outState.putInt("UPLOAD_RESULT", spResult.getSelectedItemPosition());
            outState.putString("UPLOAD_TEXT", etCondition.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myAdapter != null) {
            // Each adapter gets release() when the fragment is destroyed; the null checks cover a
            // fragment whose view was never created.
            myAdapter.release();
        }
        if (reAdapter != null) {
            reAdapter.release();
        }
    }

    @SuppressWarnings("unchecked")
    private void reStoreData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The initial capacities match the caps of six photos and three recordings.
            datas = new ArrayList<>(6);
            list = new ArrayList<>(3);
        } else {
            spResult.setSelection(savedInstanceState.getInt("UPLOAD_RESULT", 0), true);
            etCondition.setText(savedInstanceState.getString("UPLOAD_TEXT"));
            BundleListMap bundleListMap = (BundleListMap) savedInstanceState.getSerializable("BUNDLE_LIST_MAP");
            // The map is missing when onSaveInstanceState skipped it because the lists were null,
            // so fresh empty lists are used.
            if (bundleListMap == null) {
                datas = new ArrayList<>(6);
                list = new ArrayList<>(3);
                return;
            }
            datas = bundleListMap.getPhotoList();
            list = bundleListMap.getMusicList();

        }
    }

    private void initData() {
        Intent intent = mProblemDisposeItemActivity.getIntent();
        // uploadText may be null; updateMultiMedia() checks for that before attaching media.
        uploadText = intent.getParcelableExtra("UPLOAD_TEXT");
        myAdapter = new GridViewAdapter(datas, null, mProblemDisposeItemActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {

            @Override
            public void deleteOrCheckMultiMedia(final int index, final String name, final int position) {
                (new SimpleDialog(getActivity(), R.string.delete_picture)).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle params) {
                        deleteMultiMediaFile(1, name, position);
                    }
                }).show();
            }
        });
        mgv.setAdapter(myAdapter);
        reAdapter = new RecordAdapter(list, mProblemDisposeItemActivity, lv, new RecordAdapter.OnLongClickListener() {

            @Override
            public void onLongClick(String name, int position) {
                // Recordings are deleted on long click with no dialog; type 2 removes from list.
                deleteMultiMediaFile(2, name, position);
            }
        }, false);

        lv.setAdapter(reAdapter);
        // first half holds the display texts, second half the matching value ids
        int i = 0;
        disposeResult = new ArrayList<>();
        mWordConfigHelper = mMainApplication.getWordConfigHelper();
        List<WordConfigInfo> configInfos = mWordConfigHelper.getConfig();
        for (int j = 0; j < configInfos.size(); j++) {
            if ("ProcessingResults".equals(configInfos.get(j).getmWordName())) {
                // Inserting the text at index i keeps all texts ahead of all ids. For entries A
                // (id 1) and B (id 2), the list goes [A, 1], then [A, B, 1], then [A, B, 1, 2].
                disposeResult.add(i, configInfos.get(j).getmWordContent());
                disposeResult.add(configInfos.get(j).getmWordValueId());
                i++;
            }
        }
        // The subList is a view over the first half, so spinner position p lines up with the id at
        // size/2 + p.
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<>(mProblemDisposeItemActivity, R.layout.simple_spinner_item, disposeResult.subList(0, disposeResult.size() / 2));
        spResult.setAdapter(adapter);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pressed state is set by hand because every event is consumed (the method always
        // returns true), so the radio button never checks itself.
        rbRecord.setPressed(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (controlButton){
                    Toast.makeText(mProblemDisposeItemActivity,R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // At three recordings, the press shows a toast and starts nothing. The UP and
                // CANCEL branches check the same cap, so actionUp and actionCancel are not called
                // for a press that was blocked.
                if (list.size()>=3){

                    Toast.makeText(mProblemDisposeItemActivity,R.string.text_most_put_music,0).show();
                    return true;
                }
                if (!popWindow.isShowing()){
                    popWindow.showAtLocation(rootView,Gravity.CENTER,0,0);
                }
                actionDown();
                break;
            case MotionEvent.ACTION_UP:
                rbRecord.setPressed(false);
                if (list.size()>=3){
                    if(popWindow!=null&&popWindow.isShowing()){
                        popWindow.dismiss();
                    }

                    return true;
                }
                actionUp();
                if(popWindow!=null&&popWindow.isShowing()){
                    popWindow.dismiss();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                rbRecord.setPressed(false);
                if (list.size()>=3){
                    if(popWindow!=null&&popWindow.isShowing()){
                        popWindow.dismiss();
                    }

                    return true;
                }
                actionCancel();
                if(popWindow!=null&&popWindow.isShowing()){
                    popWindow.dismiss();
                }
                break;
            default:

        }
        return true;
    }

    @Override
    protected void updateMultiMedia(int flag, String mUri, long time) {
        // A null uri is ignored. Flag 1 adds a photo and flag 2 adds a recording; any other flag
        // does nothing.
        if(mUri!=null){
            switch (flag) {
                case 1:
                    for (String aString : datas) {
                        // Duplicates are found by exact string match, so the same path chosen
                        // twice is rejected with a toast.
                        if (aString.equals(mUri)) {
                            Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    datas.add(mUri);
                    myAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Map<String, String> map = new HashMap<>();
                    map.put("address", mUri);
                    // The time is divided by 1000 and rounded half up; for example, 2499 gives 2
                    // and 2500 gives 3.
                    map.put("time", String.valueOf((time + 500) / 1000));
                    list.add(map);
                    reAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_problem_dispose_ben:
                // Each button is unchecked at once because RadioGroup reports only changes of the
                // checked id. Without this, a second tap on the same button would not fire.
                rbBen.setChecked(false);
                if (controlButton){
                    Toast.makeText(mProblemDisposeItemActivity,R.string.loading_multmedia_wait,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (datas.size()>=6){
                    Toast.makeText(mProblemDisposeItemActivity,R.string.text_most_put_photo, Toast.LENGTH_SHORT).show();
                    rbBen.setChecked(false);
                    return;
                }
                selectPhoto();
                break;
            case R.id.rb_problem_dispose_item_refill:
                // Refill asks for confirmation in resetProblem and then clears the form.
                resetProblem();
                rbRefill.setChecked(false);
                break;
            case R.id.rb_problem_dispose_item_report:

                // Report goes through validation, which builds the upload task before
                // reportProblem runs.
                checkMultiMedia();
                rbRepord.setChecked(false);
                break;
            case R.id.rb_problem_dispose_photo:
                rbPhoto.setChecked(false);
                if (controlButton){
                    Toast.makeText(mProblemDisposeItemActivity,R.string.loading_multmedia_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (datas.size()>=6){
                    Toast.makeText(mProblemDisposeItemActivity,R.string.text_most_put_photo, Toast.LENGTH_SHORT).show();
                    rbPhoto.setChecked(false);
                    return;
                }
                takePicture();
                break;
            default:
                break;
        }

    }

    private void resetProblem() {
        (new SimpleDialog(getActivity(), R.string.reset_multmedia)).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle params) {
                // The reset returns the spinner to its first entry, empties the text, and clears
                // both media lists in place so the adapters still hold the same list objects.
                spResult.setSelection(0, true);
                etCondition.setText("");
                list.clear();
                datas.clear();
                reAdapter.notifyDataSetChanged();
                myAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    private void checkMultiMedia() {
        checkParamValid();
    }

    private void checkParamValid() {
        String text = etCondition.getText().toString();
        // Text over 200 characters, or text holding ', < or >, stops the report with a toast.
        if (text.length() > 200) {
            Toast.makeText(mProblemDisposeItemActivity,R.string.dispose_condition,0).show();
            return;
        } else if (text.contains("'") || text.contains("<") || text.contains(">")) {
            Toast.makeText(mProblemDisposeItemActivity,R.string.dispose_character,0).show();
            return;
        }
        // The position is negative only when the spinner has no items, which happens when no
        // "ProcessingResults" entry is configured; the report then stops silently.
        if (spResult.getSelectedItemPosition() < 0) {
            return;
        }
        int newPhotoNum = datas.size();
        int newVoiceNum = list.size();
        // The count passed to transform is the total of photos and recordings; the two counts are
        // also set separately below.
        mUpLoadPDATask = transform(uploadText, "24", text, newPhotoNum + newVoiceNum);
        mUpLoadPDATask.setmPhotoNumber(newPhotoNum);
        mUpLoadPDATask.setmVoiceNumber(newVoiceNum);
        // With four configured results the list has 8 entries, so selected position 2 reads index
        // 6. An id that is not numeric makes Integer.parseInt throw NumberFormatException.
        mUpLoadPDATask.setmUploadResult(Integer.parseInt(disposeResult.get(disposeResult.size() / 2 + spResult.getSelectedItemPosition())));
        reportProblem();
    }

    private void reportProblem() {
        if (mUpLoadPDATask == null) {
            return;
        }
        (new SimpleDialog(getActivity(), mProblemDisposeItemActivity.getReport(datas))).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle params) {
                showProgress(R.string.text_reporting);
                // Both success callbacks move on to attaching media; on failure the progress is
                // hidden and the screen stays open so the user can try again.
                DataManager.getInstance().uploadTask(isNetworkConnected(mProblemDisposeItemActivity), mUpLoadPDATask, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> results) {
                        updateMultiMedia();
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        updateMultiMedia();
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideProgress();
                        Toast.makeText(mProblemDisposeItemActivity,R.string.text_append_uploaded_queue_failure,0).show();
                    }
                });
            }
        }).show();
    }

    private void updateMultiMedia() {
        // Without an upload text or a task id, only the progress is hidden, so back() is not
        // reached and the activity stays open.
        if (uploadText == null) {
            hideProgress();
            return;
        }
        if (TextUtil.isNullOrEmpty(uploadText.getTaskId())) {
            hideProgress();
            return;
        }
        List<MultiMediaCondition> mlist = updateMultiMediaCondition(mUpLoadPDATask, list, datas);
        // When the built condition list is empty there is nothing to attach, so the flow goes
        // straight to back().
        if (mlist.size() <= 0) {
            back();
            return;
        }
        DataManager.getInstance().updateMultiMedia(mlist, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                back();
            }

            @Override
            public void onSuccess(IResult result) {
                back();
            }

            @Override
            public void onFailure(String msg) {
                hideProgress();
                Toast.makeText(mProblemDisposeItemActivity,R.string.text_append_uploaded_queue_failure,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindLIstener() {
        // The record button uses touch events rather than a check change, so press and release can
        // be handled separately.
        rbRecord.setOnTouchListener(this);
        // Both groups share onCheckedChanged, which tells the buttons apart by checked id.
        rgPhoto.setOnCheckedChangeListener(this);
        reAdapter.bindListener();
        rg.setOnCheckedChangeListener(this);
    }

    private void findViews(View v) {
        spResult = (Spinner) v.findViewById(R.id.sp_dispose_result);
        etCondition = (EditText) v.findViewById(R.id.et_dispose_condition);
        rbBen = (RadioButton) v.findViewById(R.id.rb_problem_dispose_ben);
        rbRecord = (RadioButton) v.findViewById(R.id.rb_problem_dispose_record);
        rbPhoto = (RadioButton) v.findViewById(R.id.rb_problem_dispose_photo);
        rg = (RadioGroup) v.findViewById(R.id.rg_problem_dispose_item);
        rgPhoto = (RadioGroup) v.findViewById(R.id.rg_problem_dispose_photo);
        rbRepord = (RadioButton) v.findViewById(R.id.rb_problem_dispose_item_report);
        rbRefill = (RadioButton) v.findViewById(R.id.rb_problem_dispose_item_refill);
        lv = (ListView) v.findViewById(R.id.lv_dispose_item);
        mgv = (GridView) v.findViewById(R.id.gv_problem_dispose_show);
    }

    private void deleteMultiMediaFile(int type, String name, int j) {
        // A null name aborts. Index j must be a valid position in the chosen list, otherwise
        // remove throws IndexOutOfBoundsException.
        if (name == null) {
            return;
        }
        if (type == 1) {
            datas.remove(j);
            myAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            list.remove(j);
            reAdapter.notifyDataSetChanged();
        }

    }

    private void back(){
        hideProgress();
        Toast.makeText(mProblemDisposeItemActivity,R.string.text_append_uploaded_queue_success,0).show();
        // Lowers the count kept under id 1005 by one after a successful report.
        TaskCountHelper.get().addForId(1005, -1);
        mProblemDisposeItemActivity.sendBroadcastOfCommittingTask();
        // The result code is set before finish so the calling activity receives it.
        mProblemDisposeItemActivity.setResult(ResultCode.PROBLEM_DISPOSE_CODE);
        mProblemDisposeItemActivity.finish();
    }

    @Override
    public void updateMusic(int drawable) {
        // Passes the drawable on together with the popup's ImageView.
        updateMusic(drawable,imageView);
    }

}
