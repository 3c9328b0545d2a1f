/*
 * Shows one recorded task read-only: its text, a grid of picture names and a list of sound
 * records, all drawn from the UploadText in the hosting activity's intent. onCreateView binds the
 * views, builds both adapters over this fragment's own lists, then asks getMultiMedias for the
 * task's media and hands any result to resetRecycleView. Tapping a picture or long-pressing a
 * record that is not yet marked uploaded asks for confirmation, then broadcasts an
 * ACTION_DATA_DAEMON intent naming that file. sendComprehensiveBroadcast, which arrives because
 * the fragment registers itself with mMainApplication in onCreate and leaves in onDestroy, marks a
 * matching file as uploaded and redraws its adapter.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.StatisticsVerifyInvalidActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsVerifyInvalidFragment extends MultiMediasFragment implements OnReceiverListener {
    /**
     * Host activity, cast once in onCreate; it is the Context for adapters, toasts and broadcasts
     * and the source of the UPLOAD_TEXT extra.
     */
    private StatisticsVerifyInvalidActivity statisticsVerifyInvalidActivity = null;
    private EditText et = null;
    private GridView mgv = null;
    private ListView recordLV = null;
    private GridViewAdapter myAdapter = null;
    private RecordAdapter reAdapter = null;
    /**
     * Sound record rows; each map keeps the file name under "address" and holds "1" under "create"
     * once that file counts as uploaded.
     */
    private List<Map<String, String>> list = null;
    /**
     * Picture file names shown in the grid; uploadflag is indexed in step with this list, and a 1
     * there marks the picture at the same index as uploaded.
     */
    private List<String> datas = null;
    private List<Integer> uploadflag = null;
    /**
     * Read from the activity intent in initData; getData and both click handlers read its task ID,
     * event ID and upload flag, so it must be set before getData runs.
     */
    private UploadText uploadText = null;
    private RadioGroup rg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes this fragment is only hosted by StatisticsVerifyInvalidActivity; any
        // other host throws ClassCastException here.
        statisticsVerifyInvalidActivity = (StatisticsVerifyInvalidActivity) getActivity();
        // Pairs with the removal in onDestroy; only while registered can
        // sendComprehensiveBroadcast be called on this fragment.
        mMainApplication.addOnReceiverListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_verify_invalid, container, false);
        // Order matters: initData uses the views bound by findViews, and getData needs the
        // uploadText that initData reads.
        findViews(view);
        initData();
        getData();
        return view;
    }

    /**
     * Each callback hides the progress indicator; only a success goes on to resetRecycleView.
     */
    private void getData(){
        showProgress(R.string.text_downing_picture);
        getMultiMedias(statisticsVerifyInvalidActivity, uploadText.getTaskId() , new IDataHandler() {

            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                // A null or empty list leaves the views unchanged; when there are several results
                // only the first is used.
                if(null != results && results.size() > 0){
                    GetMediaByTaskIDResult mResult = (GetMediaByTaskIDResult) results.get(0);
                    resetRecycleView(mResult);
                }
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                GetMediaByTaskIDResult mResult = (GetMediaByTaskIDResult) result;
                resetRecycleView(mResult);
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure the grid and list stay as they were, and errorMsg is not shown.
                hideProgress();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapters exist only if onCreateView ran, hence the null checks.
        if (null != myAdapter) {
            myAdapter.release();
        }

        if(null != reAdapter){
            reAdapter.release();
        }

        mMainApplication.removeOnReceiverListener(this);
    }

    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
        // A broadcast without a file name (a text upload) has nothing to mark.
        if (eventId == null || mediaName == null) {
            return;
        }
        // Pictures are searched first and the first matching name wins: with datas ["a.jpg",
        // "b.jpg"] and mediaName "b.jpg", uploadflag index 1 becomes 1 and the record list is
        // never examined.
        for (int i = 0; i < datas.size(); i++) {
            if (mediaName.equals(datas.get(i))) {
                uploadflag.set(i, 1);
                myAdapter.notifyDataSetChanged();
                return;
            }
        }
        // Only when no picture matched is the record list searched by its "address" key; the row's
        // map is changed in place and stored back at the same index.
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

    /**
     * Passes the fragment's three lists and the task's event ID to resetReportMediaView, then
     * redraws both adapters so the grid and list show what those lists now hold.
     */
    public void resetRecycleView(GetMediaByTaskIDResult result) {
        resetReportMediaView(result , list , datas , uploadflag , uploadText.getmEventID());

        reAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetChanged();
    }

    private void initData() {

        uploadText = statisticsVerifyInvalidActivity.getIntent().getParcelableExtra("UPLOAD_TEXT");
        datas = new ArrayList<>();
        uploadflag = new ArrayList<>();
        myAdapter = new GridViewAdapter(datas, uploadflag, statisticsVerifyInvalidActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
            @Override
            public void deleteOrCheckMultiMedia(int pos, String s, final int position) {
                // A tap that isRepeatClick reports as a repeat is ignored.
                if(isRepeatClick()){
                    return;
                }
                // An uploaded picture only gets a toast; otherwise the user must confirm before
                // anything is sent.
                if (uploadflag.get(position) == 1) {
                    Toast.makeText(statisticsVerifyInvalidActivity, R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
                } else {
                    new SimpleDialog(getActivity(), R.string.if_report).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle bundle) {
                            // Nothing is marked here; the picture's flag changes only when
                            // sendComprehensiveBroadcast later receives the same file name.
                            Intent intent = new Intent();
                            intent.putExtra("MULTIMEDIA_TASKID" , uploadText.getTaskId());
                            intent.putExtra("EVENT_ID" , uploadText.getmEventID());
                            intent.putExtra("MULTMEDIANAME", datas.get(position));
                            intent.putExtra("UPLOADFLAG", uploadText.getUploadFalg());
                            intent.setAction("ACTION_DATA_DAEMON");
                            statisticsVerifyInvalidActivity.sendBroadcast(intent);
                        }
                    }).show();
                }
            }
        });
        mgv.setAdapter(myAdapter);
        list = new ArrayList<>();
        // Record rows follow the same rules on long press, testing "create" against "1" and
        // sending the row's "address" as the file name.
        reAdapter = new RecordAdapter(list, statisticsVerifyInvalidActivity, recordLV, new RecordAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(String s, final int position) {
                if(isRepeatClick()){
                    return;
                }
                if (String.valueOf(1).equals(list.get(position).get("create"))) {
                    Toast.makeText(getActivity(), R.string.text_upload_sound_success, Toast.LENGTH_SHORT).show();
                } else {
                    new SimpleDialog(getActivity(), R.string.if_report).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle bundle) {
                            Intent intent = new Intent();
                            intent.putExtra("MULTIMEDIA_TASKID" , uploadText.getTaskId());
                            intent.putExtra("EVENT_ID" , uploadText.getmEventID());
                            intent.putExtra("MULTMEDIANAME", list.get(position).get("address"));
                            intent.putExtra("UPLOADFLAG", uploadText.getUploadFalg());
                            intent.setAction("ACTION_DATA_DAEMON");
                            statisticsVerifyInvalidActivity.sendBroadcast(intent);
                        }
                    }).show();
                }
            }
        }, true);

        et.setText(uploadText.getUploadText());

        reAdapter.bindListener();
        // The text field and radio group are disabled, keeping the task read-only.
        et.setEnabled(false);
        rg.setEnabled(false);
    }

    /**
     * Must run before initData, which uses all four views.
     */
    private void findViews(View view) {
        et = view.findViewById(R.id.et_verify_invalid_condition_statistics);
        mgv = view.findViewById(R.id.mgv_verify_invalid_statistics);
        rg = view.findViewById(R.id.rg_verify_invalid_statistics);
        recordLV = view.findViewById(R.id.lv_verify_invalid_statistics);
    }
}
