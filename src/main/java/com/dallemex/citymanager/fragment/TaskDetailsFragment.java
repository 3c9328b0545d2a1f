/*
 * Shows one inspection task, taken from the launching intent's UploadText, as a read-only form:
 * the JSON description fills the time, content and scope fields, three locked spinners are
 * preselected from the type configuration, and a horizontal strip shows the task's media.
 * onCreateView runs findViews, initView, getData and bindListener in that order, because initView
 * creates the list and adapter that the later steps write to. Media arrive first as one batch from
 * getDownLoadMultiMedias and later one file at a time through updatingMultimedia. Both paths share
 * list, size, wid and notDownloadMediaNumber, and they widen the strip container by one fifth of
 * the adjusted screen width per item until it fills the parent at five.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.TaskDetailsActivity;
import com.dallemex.citymanager.activity.TaskReportActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.UpdateMediaListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.widget.RecyclerViewAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailsFragment extends MultiMediasFragment implements View.OnClickListener,UpdateMediaListener{

    /**
     * Cast from getActivity in onCreate, so any other host activity throws ClassCastException; it
     * supplies the intent and the context used across this fragment.
     */
    private TaskDetailsActivity districtInspectActivity;
    /**
     * Read from the "UPLOAD_TEXT" extra, and every later method dereferences it without a null
     * check.
     */
    private UploadText uploadText;
    private String content;
    private String scope;
    private EditText et_start_time, et_end_time, et_content, et_scope;
    private Button btn_add;
    private LinearLayout ll_recycler_view;
    private RecyclerView recycler_view;
    private RecyclerViewAdapter reAdapter;
    private Spinner spProperty,spBig,spSmall;
    private List<Map<String,String>> list; // 存放图片的路径和类型（废水图片，还是巡检图片）
    private TextView tvDownloadMedia;

    /**
     * Screen width and height after the scaling in initView; wid is the strip's current pixel
     * width and size mirrors the item count.
     */
    private int width;
    private int hight;
    private int wid;
    private int size;
    /**
     * Set by resetRecycleView and counted down by updatingMultimedia; the download label is hidden
     * when it reaches zero.
     */
    private int notDownloadMediaNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        districtInspectActivity = (TaskDetailsActivity) getActivity();
        Intent intent = districtInspectActivity.getIntent();
        uploadText = intent.getParcelableExtra("UPLOAD_TEXT");
        // Registering here lets later downloads reach updatingMultimedia; onDestroy removes it so
        // the application holds no reference to a dead fragment.
        mMainApplication.addUpdateMediaListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_details, container,false);
        findViews(view);
        initView();
        // Must run after initView, since its callback fills list and notifies reAdapter.
        getData();
        bindListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainApplication.removeUpdateMediaListener(this);

        if (reAdapter != null)
            reAdapter.release();
    }

    @Override
    public void updatingMultimedia(String eventID, String fileType, String filePhase, String fileName) {
        // Drops notifications for other tasks; note that the incoming eventID is compared with the
        // task id, not with getmEventID.
        if (eventID == null || !eventID.equals(uploadText.getTaskId()))
            return ;

        if (!isMediaFileExisting(fileType, fileName))
            return ;

        // Each accepted file lowers the pending count, and the label is hidden at zero or below.
        if(--notDownloadMediaNumber <= 0)
            tvDownloadMedia.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<>();
        map.put("FILE_PHASE", filePhase);
        map.put("FILE_TYPE", fileType);
        map.put("FILE_NAME", fileName);
        // Type "1" is appended and type "2" is put at the front; any other value is not added to
        // list.
        if (fileType.equals("1"))
            list.add(map);
        else if (fileType.equals("2"))
            list.add(0, map);
        size++;
        // Widths for one to four items grow by width/5 each, e.g. 1026/5 = 205 px per item; at
        // five the container fills the parent, and after that its layout is left as it is.
        if (size > 0 && size < 5) {
            wid += width / 5;
            // Strip height is a fixed share of screen height, e.g. 1900/6.6 gives 287 px.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(wid, (int) (hight / 6.6));
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            ll_recycler_view.setLayoutParams(linearParams);
        } else if (size == 5) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (hight / 6.6));
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            ll_recycler_view.setLayoutParams(linearParams);
        }

        reAdapter.addImage(fileName, fileType);
        reAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_task_detail_scope:
                new SimpleDialog(getActivity(), R.string.inspect_area).show();
                break;
            case R.id.et_task_detail_content:
                new SimpleDialog(getActivity(), R.string.inspect_standard).show();
                break;
            case R.id.btn_task_detail_add:
                Intent intent = new Intent(districtInspectActivity, TaskReportActivity.class);
                // The report screen gets a copy without the task id; this fragment keeps its own.
                Parcel parcel = Parcel.obtain();
                uploadText.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                UploadText report = UploadText.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                report.setTaskId(null);
                intent.putExtra("UPLOAD_TEXT", report);
                districtInspectActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void findViews(View view) {
        et_start_time = (EditText) view.findViewById(R.id.et_task_detail_start_time);
        et_end_time = (EditText) view.findViewById(R.id.et_task_detail_end_time);
        et_content = (EditText) view.findViewById(R.id.et_task_detail_content);
        et_scope = (EditText) view.findViewById(R.id.et_task_detail_scope);
        btn_add = (Button) view.findViewById(R.id.btn_task_detail_add);
        ll_recycler_view = (LinearLayout) view.findViewById(R.id.ll_task_detail_rv);
        recycler_view = (RecyclerView) view
                .findViewById(R.id.rv_task_detail);
        spProperty = (Spinner) view.findViewById(R.id.sp_task_problem_property);
        spBig = (Spinner) view.findViewById(R.id.sp_task_big_type);
        spSmall = (Spinner) view.findViewById(R.id.sp_task_small_type);
        tvDownloadMedia = (TextView) view.findViewById(R.id.tv_download_media_task);
    }

    private void initView() {
        String str = uploadText.getmTaskDescription();
        try {
            JSONObject jsonObject = new JSONObject(str);
            String startTime = jsonObject.getString("starttime");
            // Drops the last three characters of each time, e.g. "12:30:00" becomes "12:30".
            et_start_time.setText(startTime.substring(0, startTime.length() - 3));
            String endTime = jsonObject.getString("endtime");
            et_end_time.setText(endTime.substring(0, endTime.length() - 3));
            content = jsonObject.getString("content");
            scope = jsonObject.getString("scope");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        et_content.setText(content);
        et_scope.setText(scope);

        // Positions default to 0; when no small-type name matches, sItem becomes -1 so that the +1
        // below selects the blank entry.
        int tItem = 0,cItem = 0,sItem = 0;
        String sTypeName = mTypeConfigHelper.selectSingleSNameById(uploadText.getmInfoType(), uploadText.getmSCCODE());
        if (sTypeName != null) {
            tItem = mTypeConfigHelper.getDYTposition(sTypeName);
            cItem = mTypeConfigHelper.getDYCposition(sTypeName);
            sItem = mTypeConfigHelper.getDYSposition(sTypeName);
        }else {
            sItem = -1;
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(
                districtInspectActivity,
                R.layout.simple_spinner_item, mTypeConfigHelper.selectTypeName());
        spProperty.setAdapter(stringArrayAdapter);
        spProperty.setSelection(tItem, true);

        ArrayAdapter<String> casetImg = new ArrayAdapter<String>(
                districtInspectActivity,
                R.layout.simple_spinner_item, mTypeConfigHelper.selectCName(spProperty.getSelectedItem().toString()));
        spBig.setAdapter(casetImg);
        spBig.setSelection(cItem, true);

        List<String> snameList = new ArrayList<>();
        // A leading empty entry shifts every small-type index by one, which is why the selection
        // below uses sItem + 1.
        snameList.add("");
        snameList.addAll(mTypeConfigHelper.selectSName(spProperty.getSelectedItem().toString(), spBig.getSelectedItem().toString()));
        ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, snameList);
        spSmall.setAdapter(sAdapter);
        spSmall.setSelection(sItem + 1, true);

        // The spinners only show the stored classification; the user cannot change it here.
        spProperty.setEnabled(false);
        spBig.setEnabled(false);
        spSmall.setEnabled(false);

        recycler_view.setHasFixedSize(true);
        LinearLayoutManager linearManager = new LinearLayoutManager(
                districtInspectActivity);
        linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(linearManager);
        // The same list object is given to the adapter, so each change to it below is followed by
        // notifyDataSetChanged.
        list = new ArrayList<>();
        reAdapter = new RecyclerViewAdapter(list, districtInspectActivity);
        recycler_view.setAdapter(reAdapter);

        WindowManager wm = (WindowManager) districtInspectActivity.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        hight = wm.getDefaultDisplay().getHeight();
        // Narrow screens are widened by 8%, e.g. 480 becomes 518 after the compound assignment's
        // truncating cast; wider ones shrink by 5%, e.g. 1080 becomes 1026.
        if (width < 500) {
            width *= 1.08;
            hight *= 0.98;
        }else {
            width *= 0.95;
            hight *= 0.99;
        }
    }

    private void getData() {
        // With no media recorded, nothing is downloaded and the strip keeps its layout default.
        if(uploadText.getmMediaFileCount() <= 0)
            return ;
        showProgress(R.string.is_downing);
        getDownLoadMultiMedias(uploadText.getTaskId(),uploadText.getmEventID(), new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> resultList) {
                hideProgress();
                if (resultList != null && resultList.size() > 0) {
                    // The list form of the callback uses only the first result; both success forms
                    // cast to GetMediaByTaskIDResult.
                    GetMediaByTaskIDResult result = (GetMediaByTaskIDResult) resultList.get(0);
                    resetRecycleView(result);
                }
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                GetMediaByTaskIDResult getMediaByTaskIDResult = (GetMediaByTaskIDResult) result;
                resetRecycleView(getMediaByTaskIDResult);
            }

            @Override
            public void onFailure(String message) {
                // On failure only the progress indicator is cleared; the list stays empty.
                hideProgress();
            }
        });
    }

    private void resetRecycleView(GetMediaByTaskIDResult result) {
        // The superclass helper fills list from the result, and its return value becomes the
        // pending count.
        notDownloadMediaNumber = resetDownloadMediaView(result, list);

        size = list.size();
        if (size > 0 && size < 5) {
            // Integer division happens before the multiplication, e.g. 1026/5*3 = 205*3 = 615 px.
            wid = width / 5 * size;
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(wid, (int) (hight / 6.6));
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            ll_recycler_view.setLayoutParams(linearParams);
        } else if (size > 4) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (hight / 6.6));
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            ll_recycler_view.setLayoutParams(linearParams);
        }
        reAdapter.notifyDataSetChanged();

        if(notDownloadMediaNumber > 0)
            tvDownloadMedia.setVisibility(View.VISIBLE);

        // 发广播，更新“未下载多媒体数量”信息
        sendDownloadMediaBroadcast();
    }

    private void bindListener() {
        et_scope.setOnClickListener(this);
        et_content.setOnClickListener(this);
        reAdapter.setOnItemLongClickListener(new RecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                Map<String, String> map = list.get(position);
                // An intact photo only triggers the adapter's toast; otherwise the local file is
                // deleted, and the entry is removed only if the delete succeeds.
                if (checkPhotoIntact(map))
                    reAdapter.toast(position);
                else {
                    String path = ConfigHelper.getImagePath() + "/" + map.get("FILE_NAME");
                    File file = new File(path);
                    if(file.delete()) {
                        list.remove(position);
                        size = list.size();
                        // wid is recomputed from the new count so that later arrivals in
                        // updatingMultimedia grow from it; the container's layout params are not
                        // reapplied here.
                        wid = width / 5 * size;
                        reAdapter.notifyDataSetChanged();
                        // 发广播，更新“未下载多媒体数量”信息
                        sendDownloadMediaBroadcast();
                    }
                }
                // Returning true consumes the long press so that no click follows it.
                return true;
            }
        });
        reAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                reAdapter.click(view, position);
            }
        });
        btn_add.setOnClickListener(this);
    }

    /**
     * 发送广播，更新“未下载多媒体数量”信息
     */
    private void sendDownloadMediaBroadcast() {
        Intent intentTask = new Intent();
        intentTask.putExtra("DOWNLOADING_MULTIMEDIA", "RESULT_SUCCESS");
        intentTask.putExtra("DOWNLOADING_MULTIMEDIA_TASKID", uploadText.getTaskId());
        intentTask.putExtra("EVENT_ID", uploadText.getmEventID());
        // The broadcast is sent through the application under this action string and carries both
        // the task id and the event id.
        intentTask.setAction("ACTION_DATA_DAEMON");
        mMainApplication.sendBroadcast(intentTask);
    }
}
