/*
 * Shows one punch record: its time, the on/off-duty text from the host activity's intent, and a
 * grid of media names with their upload flags. From onCreate to onDestroy it is registered with
 * the application as a receiver listener. Callbacks either replace the task id or mark a named
 * media item as uploaded. Tapping an item that is not uploaded asks for confirmation, then
 * broadcasts "ACTION_DATA_DAEMON" with the task id, media name and an upload flag. datas and
 * uploadflag are parallel lists shared with GridViewAdapter, where index i in one belongs to index
 * i in the other.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.PunchSignDetailActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡记录详情界面
 */
public class PunchSignDetailFragment extends MultiMediasFragment implements OnReceiverListener {
    private PunchSignDetailActivity punchSignDetailActivity;
    private String taskID;
    private TextView timeTv;
    private String time;
    private TextView commuteTv;
    private String shangxiaban;
    private GridView photoGv;
    private GridViewAdapter myAdapter;
    private List<String> datas;
    private List<Integer> uploadflag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoGv=null;
        // The cast means the fragment can only be hosted by PunchSignDetailActivity; any other
        // host throws ClassCastException.
        punchSignDetailActivity=(PunchSignDetailActivity)getActivity();
        taskID=punchSignDetailActivity.getIntent().getStringExtra("taskID");
        shangxiaban=punchSignDetailActivity.getIntent().getStringExtra("shangxiaban");
        time=punchSignDetailActivity.getIntent().getStringExtra("time");
        mMainApplication.addOnReceiverListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_punch_sign_detail, container, false);
        // Order matters here: initView binds the views that initData writes to, and initData
        // creates the lists that getData appends into.
        initView(view);
        initData();
        getData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        mMainApplication.removeOnReceiverListener(this);
    }

    @Override
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
        if(eventId==null){
            return;
        }
        // A null media name means only the task id changes; later confirmation broadcasts then
        // carry the new id. Otherwise the first matching name gets flag 1 and the grid refreshes.
        // A name that is not found changes nothing.
        if (mediaName==null){
            taskID=eventId;
        }else{
            for(int i=0;i<datas.size();i++){
                if(mediaName.equals(datas.get(i))){
                    if(uploadflag.size()>0){
                        uploadflag.set(i,1);
                        myAdapter.notifyDataSetChanged();
                        return ;
                    }
                }
            }
        }
    }

    private void initData() {
        timeTv.setText(time);
        commuteTv.setText(shangxiaban);
        datas=new ArrayList<>();
        uploadflag=new ArrayList<>();
        myAdapter = new GridViewAdapter(datas, uploadflag,punchSignDetailActivity, new GridViewAdapter.DeleteOrCheckMultMedia() {
            @Override
            public void deleteOrCheckMultiMedia(int position, String mMultiMediaType, int flag) {
                // The adapter's flag argument, not position, is used as the index into uploadflag
                // and datas.
                if(isRepeatClick()) return;
                final int mPosition=flag;
                // Flag 1 is the value sendComprehensiveBroadcast sets; such items only show a
                // toast instead of a dialog.
                if(uploadflag.get(flag)==1){
                    Toast.makeText(punchSignDetailActivity, R.string.text_upload_picture_success, Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.if_report);
                    dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle bundle) {
                            Intent intent = new Intent();
                            intent.putExtra("MULTIMEDIA_TASKID", taskID);
                            intent.putExtra("EVENT_ID", taskID);
                            intent.putExtra("MULTMEDIANAME", datas.get(mPosition));
                            // Task ids containing "new_" send UPLOADFLAG 0, and all others send 2.
                            if(taskID.contains("new_")){
                                intent.putExtra("UPLOADFLAG", 0);
                            }else{
                                intent.putExtra("UPLOADFLAG", 2);
                            }
                            // The intent has only an action and no target component, so it is
                            // delivered to whatever receivers are registered for that action.
                            intent.setAction("ACTION_DATA_DAEMON");
                            punchSignDetailActivity.sendBroadcast(intent);
                        }
                    });
                    dialog.show();
                }
            }
        });
        photoGv.setAdapter(myAdapter);
    }


    private void getData() {
        showProgress(R.string.fetching_signs);
        // Only the single-result onSuccess fills the grid; the list form and failure just close
        // the progress dialog.
        getMultiMedias(punchSignDetailActivity, taskID, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> items) {
                hideProgress();
            }

            @Override
            public void onSuccess(IResult item) {
                hideProgress();
                getMedias(item);
            }

            @Override
            public void onFailure(String message) {
                hideProgress();
            }
        });
    }

    private void getMedias(IResult item) {
        // Ignored unless the result is a GetMediaByTaskIDResult and a task id is known.
        if(item!=null && item instanceof GetMediaByTaskIDResult && taskID!=null) {
            GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) item;
            List<MediaFile> mediaFiles = getMediaByTaskIDResult.getmMediaFiles();
            if (mediaFiles == null)
                return;
            int size = mediaFiles.size();
            for (int i = 0; i < size; i++) {
                MediaFile mediaFile=mediaFiles.get(i);
                // Items with flag 2 are skipped. They are neither shown nor removed from the
                // result.
                if(mediaFile.getmUploadedFlag()==2) continue;
                String mMultiMediaType=mediaFile.getmType();
                String mMultiMediaName=mediaFile.getName();
                int flag=mediaFile.getmUploadedFlag();
                // Missing files are removed from the result's own list. size and i are stepped
                // back so the element that shifts into slot i is checked next. For example, in
                // [a,b,c] with b missing, c moves to index 1 and is examined on the next pass.
                if(isMediaFileExisting(mMultiMediaType, mMultiMediaName)){
                    datas.add(mMultiMediaName);
                    uploadflag.add(flag);
                }else{//删除不存在的多媒体
                    getMediaByTaskIDResult.getmMediaFiles().remove(i);
                    size--;
                    i--;
                }
            }
            myAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        timeTv = (TextView) view.findViewById(R.id.punchSignDetial_time_tv);
        commuteTv = (TextView) view.findViewById(R.id.punchSignDetail_commute_tv);
        photoGv = (GridView) view.findViewById(R.id.punchSignDetail_photo_grid);
    }
}
