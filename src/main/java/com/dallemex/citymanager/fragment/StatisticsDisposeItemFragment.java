/*
 * Shows a read-only record of how a task item was handled, filled from the UploadText parcelable
 * in the host activity's intent, and lists the task's photos and sound records with their upload
 * state. initData fills the disabled result spinner, condition field and radio group, and getData
 * then downloads the media and passes it to resetRecycleView. That method fills the shared
 * collections in place and refreshes both adapters. Tapping a photo or long-pressing a record that
 * is not yet uploaded asks for confirmation and sends an ACTION_DATA_DAEMON broadcast. The
 * fragment is registered as a receiver listener from onCreate to onDestroy, so
 * sendComprehensiveBroadcast can then mark that media as uploaded.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.StatisticsDisposeItemActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.WordConfigHelper;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.citymanager.widget.RecordAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.WordConfigInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsDisposeItemFragment extends MultiMediasFragment implements
        OnReceiverListener{
    private Spinner spResult;
    private EditText etCondition;
    private ListView lv;

    private WordConfigHelper mWordConfigHelper;
    private RadioGroup rg;

    private GridView mgv;
    private GridViewAdapter myAdapter;
    /**
     * Parallel lists shared with GridViewAdapter: uploadflag.get(i) is 1 once the photo named
     * datas.get(i) is uploaded, so both must always be changed together and in place.
     */
    private List<String> datas;
    private List<Integer> uploadflag;

    private StatisticsDisposeItemActivity statisticsDisposeItemActivity = null;
    private RecordAdapter reAdapter;
    /**
     * Each map is one sound record, and RecordAdapter holds this same list; "address" is the media
     * name and "create" holds "1" once uploaded.
     */
    private List<Map<String,String>> list;
    private UploadText uploadText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by StatisticsDisposeItemActivity, whose
        // intent also supplies the UploadText read in initData.
        statisticsDisposeItemActivity = (StatisticsDisposeItemActivity) getActivity();
        // Paired with removeOnReceiverListener in onDestroy, so upload notifications reach the
        // fragment only while it exists.
        mMainApplication.addOnReceiverListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_dispose_item, container, false);
        // Order matters: initData attaches adapters to the views found here, bindLIstener uses
        // reAdapter created in initData, and getData's callback needs uploadText and both
        // adapters.
        findViews(view);
        initData();
        bindLIstener();
        getData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapters are null if onCreateView never ran, hence the checks before release.
        if (myAdapter != null) {
            myAdapter.release();
        }
        if (reAdapter != null) {
            reAdapter.release();
        }
        mMainApplication.removeOnReceiverListener(this);
    }

    /**
     * Marks the file named mediaName as uploaded. Photos are searched first, then sound records; only
     * the first match is updated.
     */
    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
        // A notification without a media name or event id cannot be matched and is ignored.
        if (mediaName == null || eventId == null) {
            return;
        }
        for (int temp=0;temp<datas.size();temp++) {
            if (mediaName.equals(datas.get(temp))) {
                // Setting the flag at the same index keeps uploadflag aligned with datas; the grid
                // then redraws that photo as uploaded.
                uploadflag.set(temp,1);
                myAdapter.notifyDataSetChanged();
                return;
            }
        }

        for (int temp=0;temp< list.size();temp++) {
            Map<String,String> map = list.get(temp);
            if (map.get("address").equals(mediaName)) {
                // "1" is the value the long-click handler checks to show the already-uploaded
                // toast instead of the dialog.
                map.put("create","1");
                list.set(temp,map);
                reAdapter.notifyDataSetChanged();
                return;
            }
        }


    }

    public void resetRecycleView(GetMediaByTaskIDResult getMediaByTaskIDResult) {
        // resetReportMediaView fills list, datas and uploadflag in place for this event; because
        // the adapters hold these same instances, notifying them is enough to show the new media.
        resetReportMediaView(getMediaByTaskIDResult,list,datas,uploadflag,uploadText.getmEventID());
        myAdapter.notifyDataSetChanged();
        reAdapter.notifyDataSetChanged();
    }

    private void initData() {
        mWordConfigHelper = mMainApplication.getWordConfigHelper();
        List<WordConfigInfo> wordConfigInfos = mWordConfigHelper.getConfig();
        // Every later use of uploadText assumes the "UPLOAD_TEXT" extra is present.
        uploadText = (UploadText) statisticsDisposeItemActivity.getIntent().getParcelableExtra("UPLOAD_TEXT");
        datas = new ArrayList<>();
        uploadflag = new ArrayList<>();
        myAdapter = new GridViewAdapter(datas, uploadflag, statisticsDisposeItemActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
            @Override
            public void deleteOrCheckMultiMedia(int uploadStatus, String picAddress, final int position) {
                // isRepeatClick drops a tap that follows another too quickly, so a burst of taps
                // does not open several dialogs.
                if (isRepeatClick()) {
                    return;
                }
                // Uploaded photos only show a toast; a report can be sent only for a photo whose
                // flag is not 1.
                if (uploadflag.get(position) == 1) {
                    Toast.makeText(statisticsDisposeItemActivity,R.string.text_upload_picture_success,Toast.LENGTH_SHORT).show();
                    return;
                }
                SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
                dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                    @Override
                    public void onOk(Bundle extras) {
                        Intent reportIntent = new Intent();
                        reportIntent.putExtra("MULTIMEDIA_TASKID",uploadText.getTaskId());
                        reportIntent.putExtra("EVENT_ID",uploadText.getmEventID());
                        // position is final so the OK callback reads the name at that index when
                        // the user confirms.
                        reportIntent.putExtra("MULTMEDIANAME",datas.get(position));
                        reportIntent.putExtra("UPLOADFLAG",uploadText.getUploadFalg());
                        reportIntent.setAction("ACTION_DATA_DAEMON");
                        statisticsDisposeItemActivity.sendBroadcast(reportIntent);
                    }
                });
                dialog.show();
            }
        });
        mgv.setAdapter(myAdapter);

        list = new ArrayList<>();
        reAdapter = new RecordAdapter(list, statisticsDisposeItemActivity, lv, new RecordAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(String position, final int p) {
                if (isRepeatClick()) {
                    return;
                }
                // Records marked "1" in "create" are already uploaded and get a toast instead of
                // the report dialog.
                if (String.valueOf(1).equals(list.get(p).get("create"))) {
                    Toast.makeText(getActivity(),R.string.text_upload_sound_success,Toast.LENGTH_SHORT).show();
                } else {
                    SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
                    dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

                        @Override
                        public void onOk(Bundle extras) {
                            Intent reportIntent = new Intent();
                            reportIntent.putExtra("MULTIMEDIA_TASKID",uploadText.getTaskId());
                            reportIntent.putExtra("EVENT_ID",uploadText.getmEventID());
                            reportIntent.putExtra("MULTMEDIANAME",list.get(p).get("address"));
                            reportIntent.putExtra("UPLOADFLAG",uploadText.getUploadFalg());
                            reportIntent.setAction("ACTION_DATA_DAEMON");
                            statisticsDisposeItemActivity.sendBroadcast(reportIntent);
                        }
                    });
                    dialog.show();
                }
            }
        },true);


        // Fallback selection is the raw upload result value, used as the spinner position when no
        // config entry's value id matches it.
        int disPose = uploadText.getUploadResult();
        List<String> results = new ArrayList();
        for (int temp=0;temp<wordConfigInfos.size();temp++) {
            // An entry is kept when its word name is "ProcessingResults".
            if ("ProcessingResults".equals(wordConfigInfos.get(temp).getmWordName())) {
                // The matching entry's index is taken before it is added. Example: entries with
                // ids "3" then "5" and upload result 5 give results.size() of 1 at the second
                // entry, so position 1 is selected.
                if (wordConfigInfos.get(temp).getmWordValueId().equals(String.valueOf(uploadText.getUploadResult()))) {
                    disPose = results.size();
                }
                results.add(wordConfigInfos.get(temp).getmWordContent());
            }
        }
        ArrayAdapter<String> mResultAdapter = new ArrayAdapter<>(statisticsDisposeItemActivity,R.layout.simple_spinner_item,results);
        spResult.setAdapter(mResultAdapter);
        // The selection is set before the spinner is disabled, so it shows the stored result but
        // cannot be changed.
        spResult.setSelection(disPose,true);
        spResult.setEnabled(false);

        etCondition.setText(uploadText.getUploadText());
        etCondition.setEnabled(false);
        rg.setEnabled(false);

    }

    private void bindLIstener() {
        reAdapter.bindListener();
    }

    private void findViews(View view) {
        spResult = (Spinner) view.findViewById(R.id.sp_dispose_result_statistics);
        etCondition = (EditText) view.findViewById(R.id.et_dispose_condition_statistics);
        lv = (ListView) view.findViewById(R.id.lv_dispose_item_statistics);
        rg = (RadioGroup) view.findViewById(R.id.rg_problem_dispose_photo_statistics);
        mgv = (GridView) view.findViewById(R.id.gv_problem_dispose_show_statistics);
    }

    private void getData() {
        // The progress indicator is hidden on every callback path: success, empty result and
        // failure.
        showProgress(R.string.text_downing_picture);
        getMultiMedias(statisticsDisposeItemActivity, uploadText.getTaskId(), new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                // An empty or null result leaves the grid and list empty.
                if (results == null || results.size () <= 0) {
                    return;
                }
                // Only the first result is used; any others are ignored.
                GetMediaByTaskIDResult resultItem = (GetMediaByTaskIDResult) results.get(0);
                resetRecycleView(resultItem);
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                GetMediaByTaskIDResult mediaByTaskIDResult = (GetMediaByTaskIDResult) result;
                resetRecycleView(mediaByTaskIDResult);
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
            }
        });
    }
}
