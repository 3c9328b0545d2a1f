/*
 * Shows the pictures and sound records of one task read-only inside
 * StatisticsVerifyReportActivity, using the UploadText from that activity's intent. onCreateView
 * binds the views, builds the grid and record adapters over this fragment's lists, disables the
 * three radio buttons, then loads the task's media with getMultiMedias and hands any result to
 * resetRecycleView. Tapping an item not yet marked uploaded asks for confirmation and broadcasts
 * an ACTION_DATA_DAEMON intent naming the file, while sendComprehensiveBroadcast marks a matching
 * file as uploaded. onDestroy releases both adapters, clears myAdapter and unregisters from
 * mMainApplication, and resetRecycleView then ignores any late result.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.StatisticsVerifyReportActivity;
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

public class StatisticsVerifyMediaReportFragment extends MultiMediasFragment implements OnReceiverListener {
    private GridView gridView = null;
    private RadioButton rbBen = null;
    private RadioButton rbPhoto = null;
    private RadioButton rbRecord = null;
    private ListView recordLV = null;

    /**
     * Set to null in onDestroy; resetRecycleView treats null as "no views to fill".
     */
    private GridViewAdapter myAdapter = null;
    private RecordAdapter reAdapter = null;

    private StatisticsVerifyReportActivity statisticsVerifyReportActivity ;
    /**
     * Sound record rows; "address" holds the file name and "create" holds "1" once that file
     * counts as uploaded.
     */
    private List<Map<String, String>> list = null;
    /**
     * Picture names for the grid; uploadflag shares its indexes, with 1 meaning the picture at
     * that index is uploaded.
     */
    private List<String> datas = null;
    private List<Integer> uploadflag = null;
    private UploadText uploadText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes this fragment only runs inside StatisticsVerifyReportActivity; another
        // host throws ClassCastException.
        statisticsVerifyReportActivity = (StatisticsVerifyReportActivity) getActivity();
        // The application object is taken from the activity before registering, so this
        // registration and the removal in onDestroy use the same object.
        mMainApplication = (MainApplication) statisticsVerifyReportActivity.getApplication();
        mMainApplication.addOnReceiverListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root gets no layout params from a container
        // here.
        View view = View.inflate(getContext(), R.layout.fragment_verify_report_media, null);
        findViews(view);
        // initView must come before bindListener, which uses the reAdapter it builds, and before
        // getData, which needs the uploadText it reads.
        initView();
        bindListener();
        getData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myAdapter != null) {
            myAdapter.release();
        }
        // Clearing the field is what lets resetRecycleView recognise a destroyed fragment.
        myAdapter = null;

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
        // The picture grid is checked first and only the first match is marked: with datas
        // ["p1.jpg", "p1.jpg"] and mediaName "p1.jpg", only index 0 of uploadflag becomes 1.
        for (int i = 0; i < datas.size(); i++) {
            if (mediaName.equals(datas.get(i))) {
                uploadflag.set(i, 1);
                myAdapter.notifyDataSetChanged();
                return;
            }
        }
        // Reached only when no picture name matched; the record whose "address" equals mediaName
        // gets "create" set to "1" in place.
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
     * The progress indicator is hidden on every outcome; a failure leaves the grid and list empty.
     */
    private void getData(){
        showProgress(R.string.text_downing_picture);
        getMultiMedias(statisticsVerifyReportActivity, uploadText.getTaskId() , new IDataHandler() {

            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                // Null or empty results change nothing, and only the first of several results is
                // used.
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
                hideProgress();
            }
        });
    }

    public void resetRecycleView(GetMediaByTaskIDResult result) {
        // A media result that arrives after onDestroy finds myAdapter null and is dropped instead
        // of touching released adapters.
        if (myAdapter == null) {
            return;
        }
        // The three lists and the event ID go to resetReportMediaView; both adapters are redrawn
        // afterwards so they show the lists' new contents.
        resetReportMediaView(result , list , datas , uploadflag , uploadText.getmEventID());

        reAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Besides reAdapter's own listener setup, disables the three radio buttons so the shown
     * selection cannot be changed.
     */
    private void bindListener() {
        reAdapter.bindListener();
        rbBen.setEnabled(false);
        rbRecord.setEnabled(false);
        rbPhoto.setEnabled(false);
    }

    private void initView() {

        // Every later use of uploadText, including getData, relies on this extra being present in
        // the activity intent.
        uploadText = statisticsVerifyReportActivity.getIntent().getParcelableExtra("UPLOAD_TEXT");
        datas = new ArrayList<>();
        uploadflag = new ArrayList<>();
        myAdapter = new GridViewAdapter(datas, uploadflag, statisticsVerifyReportActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
            @Override
            public void deleteOrCheckMultiMedia(int i, String s, final int positon) {
                // Taps that isRepeatClick reports as repeats are ignored.
                if(isRepeatClick()){
                    return;
                }
                // positon indexes both uploadflag and datas; a 1 only shows a toast, anything else
                // asks for confirmation first.
                if (uploadflag.get(positon) == 1) {
                    Toast.makeText(statisticsVerifyReportActivity, R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
                } else {
                    new SimpleDialog(getActivity(), R.string.if_report).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle bundle) {
                            // The intent carries task ID, event ID, file name and upload flag; the
                            // grid is not marked here but only when sendComprehensiveBroadcast
                            // later reports the same name.
                            Intent intent = new Intent();
                            intent.putExtra("MULTIMEDIA_TASKID" , uploadText.getTaskId());
                            intent.putExtra("EVENT_ID" , uploadText.getmEventID());
                            intent.putExtra("MULTMEDIANAME", datas.get(positon));
                            intent.putExtra("UPLOADFLAG", uploadText.getUploadFalg());
                            intent.setAction("ACTION_DATA_DAEMON");
                            statisticsVerifyReportActivity.sendBroadcast(intent);
                        }
                    }).show();
                }
            }
        });
        gridView.setAdapter(myAdapter);
        list = new ArrayList<>();
        // Long presses on records mirror the grid logic, comparing "create" with "1" and sending
        // the row's "address" as the file name.
        reAdapter = new RecordAdapter(list, statisticsVerifyReportActivity, recordLV, new RecordAdapter.OnLongClickListener() {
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
                            statisticsVerifyReportActivity.sendBroadcast(intent);
                        }
                    }).show();
                }
            }
        }, true);
    }

    /**
     * Must run before initView and bindListener, which use these views.
     */
    private void findViews(View view) {
        gridView = view.findViewById(R.id.gv_verify_report);
        recordLV = view.findViewById(R.id.lv_verify_report);
        rbBen = view.findViewById(R.id.rb_verify_select);
        rbPhoto = view.findViewById(R.id.rb_verify_photo);
        rbRecord = view.findViewById(R.id.rb_verify_record);
    }
}
