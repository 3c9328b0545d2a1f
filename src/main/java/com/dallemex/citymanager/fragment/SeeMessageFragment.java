/*
 * Shows one message read-only, filling title, source and content from a JSON description in the
 * parcelable passed through the host activity's intent and the time from the same parcelable, and
 * lists the message's media in a horizontal RecyclerView. onCreateView runs its steps in order:
 * find views, fill fields and measure the screen, request media only when the message has media
 * files, then bind listeners. getData and bindListener rely on uploadText and reAdapter set in
 * initData. A media result rebuilds the list and stores a pending-file count; later
 * updatingMultimedia callbacks for this task add entries and lower that count. The strip widens by
 * a fifth of the adjusted screen width for each of the first four items, then fills its parent.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.SeeMessageActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.UpdateMediaListener;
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

public class SeeMessageFragment extends MultiMediasFragment implements View.OnClickListener, UpdateMediaListener {

    private SeeMessageActivity seeMessageActivity = null;

    private EditText etTitle;
    private EditText etSource;
    private EditText etContent;
    private EditText etTime;
    private TextView tvDownloadMedia;

    private RecyclerView rv;
    private List<Map<String, String>> list;
    private RecyclerViewAdapter reAdapter;
    private LinearLayout ll;
    /**
     * size mirrors list.size() and wid the strip's current width; resetRecycleView and
     * updatingMultimedia both keep them in step.
     */
    private int size;
    private int wid;
    /**
     * width and hight hold the screen size scaled in initData; the strip height is always hight /
     * 6.6.
     */
    private int width;
    private int hight;

    private UploadText uploadText = null;

    private String content;

    /**
     * Set from resetDownloadMediaView's return value, lowered once per arriving file, and the
     * download label is hidden once it reaches zero or below.
     */
    private int notDownloadMediaNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_see_message, container, false);
        findView(view);
        initData();
        getData();
        bindListener();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SeeMessageActivity, or this cast throws ClassCastException.
        seeMessageActivity = (SeeMessageActivity) getActivity();
        // Paired with the removal in onDestroy, so this fragment receives updatingMultimedia calls
        // only between onCreate and onDestroy.
        mMainApplication.addUpdateMediaListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainApplication.removeUpdateMediaListener(this);
    }

    private void resetRecycleView(GetMediaByTaskIDResult result) {
        notDownloadMediaNumber = resetDownloadMediaView(result, list);
        size = list.size();
        // With width 1000 and 3 items the strip gets 200 * 3 = 600 px; an empty list leaves the
        // layout params unchanged.
        if (size > 0 && size < 5) {
            wid = (width / 5) * size;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, (int) (hight / 6.6));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(params);
        } else if (size > 4) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (hight / 6.6));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(params);
        }
        reAdapter.notifyDataSetChanged();
        if (notDownloadMediaNumber > 0) {
            tvDownloadMedia.setVisibility(View.VISIBLE);
        }
        // Sent on every result, even when nothing is pending.
        sendDownloadMediaBroadcast();
    }

    private void bindListener() {
        reAdapter.setOnItemLongClickListener(new RecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int postion) {

                Map<String, String> map = list.get(postion);
                // An intact file only triggers the adapter's toast; otherwise the local file is
                // deleted, and its entry is removed only if the delete succeeds.
                if (checkPhotoIntact(map)) {
                    reAdapter.toast(postion);
                } else {
                    String name = map.get("FILE_NAME");
                    // Builds the local file path from the configured image directory and the
                    // entry's file name.
                    String url = ConfigHelper.getImagePath() + "/" + name;
                    File file = new File(url);
                    if (file.delete()) {
                        list.remove(postion);
                        size = list.size();
                        wid = (width / 5) * size;
                        reAdapter.notifyDataSetChanged();
                        sendDownloadMediaBroadcast();
                    }
                }
                return true;
            }
        });
        reAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                reAdapter.click(view, postion);
            }
        });
        etContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void initData() {
        Intent intent = seeMessageActivity.getIntent();
        // If the extra is missing, uploadText is null and the next call throws, because the catch
        // block only handles JSONException.
        uploadText = intent.getParcelableExtra("UPLOAD_TEXT");
        String source = null;
        String title = null;
        try {
            // The description must be JSON with "title", "from" and "content"; getString throws on
            // a missing key, so fields read before the failure keep their values and the rest stay
            // null.
            JSONObject jsonObject = new JSONObject(uploadText.getmTaskDescription());
            title = jsonObject.getString("title");
            source = jsonObject.getString("from");
            content = jsonObject.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        etTitle.setText(title);
        etSource.setText(source);
        etTime.setText(uploadText.getmTaskTime());
        etContent.setText(content);
        // Content gets TYPE_NULL rather than being disabled, so it stays clickable for the
        // listener bound in bindListener while showing no keyboard.
        etTitle.setEnabled(false);
        etSource.setEnabled(false);
        etTime.setEnabled(false);
        etContent.setInputType(InputType.TYPE_NULL);

        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(seeMessageActivity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);
        list = new ArrayList<>();
        reAdapter = new RecyclerViewAdapter(list, seeMessageActivity);
        rv.setAdapter(reAdapter);

        WindowManager windowManager = (WindowManager) seeMessageActivity.getSystemService(Context.WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        hight = windowManager.getDefaultDisplay().getHeight();
        // The int fields truncate after scaling: a 480 px wide screen becomes 518, and a 1080 px
        // one becomes 1026.
        if (width < 500) {
            width *= 1.08;
            hight *= 0.98;
        } else {
            width *= 0.95;
            hight *= 0.99;
        }
    }

    private void findView(View view) {
        etTitle = view.findViewById(R.id.et_notification_title);
        etSource = view.findViewById(R.id.et_notification_source);
        etTime = view.findViewById(R.id.et_accept_time);
        etContent = view.findViewById(R.id.et_notification_content);
        rv = view.findViewById(R.id.rv_notification);
        ll = view.findViewById(R.id.ll_notification_rv);
        tvDownloadMedia = view.findViewById(R.id.tv_download_media_message);
    }

    private void getData() {
        // A message with no media files makes no request and shows no progress.
        if (uploadText.getmMediaFileCount() <= 0) {
            return;
        }
        showProgress(R.string.is_downing);
        getDownLoadMultiMedias(uploadText.getTaskId(), uploadText.getmEventID(), new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                // Only the first result is used; a null or empty list leaves the view unchanged
                // apart from hiding the progress.
                if (results != null && results.size() > 0) {
                    GetMediaByTaskIDResult result = (GetMediaByTaskIDResult) results.get(0);
                    resetRecycleView(result);
                }
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                GetMediaByTaskIDResult mediaResult = (GetMediaByTaskIDResult) result;
                resetRecycleView(mediaResult);
            }

            @Override
            public void onFailure(String detail) {
                hideProgress();
            }
        });
    }

    @Override
    public void updatingMultimedia(String taskId, String fileType, String filePhase, String fileName) {
        // Callbacks for other tasks, or with a null task id, are ignored.
        if (taskId != null) {
            if (taskId.equals(uploadText.getTaskId())) {
                if (isMediaFileExisting(fileType, fileName)) {
                    --notDownloadMediaNumber;
                    if (notDownloadMediaNumber <= 0) {
                        tvDownloadMedia.setVisibility(View.GONE);
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("FILE_PHASE", filePhase);
                    map.put("FILE_TYPE", fileType);
                    map.put("FILE_NAME", fileName);
                    // Type "1" is appended and type "2" goes to the front; any other type adds no
                    // list entry, but size and the adapter are still updated.
                    if (fileType.equals("1")) {
                        list.add(map);
                    } else if (fileType.equals("2")) {
                        list.add(0, map);
                    }
                    ++size;
                    // Grows the width one step at a time: going from 3 to 4 items adds width / 5,
                    // reaching 5 switches to MATCH_PARENT, and any further item leaves the layout
                    // as it is.
                    if (size > 0 && size < 5) {
                        wid += (width / 5);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, (int) (hight / 6.6));
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        ll.setLayoutParams(params);
                    } else if (size == 5) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (hight / 6.6));
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        ll.setLayoutParams(params);
                    }
                    reAdapter.addImage(fileName, fileType);
                    reAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void sendDownloadMediaBroadcast() {
        // Sends an implicit broadcast with action ACTION_DATA_DAEMON through the application,
        // reporting success and this message's task id.
        Intent intent = new Intent();
        intent.putExtra("DOWNLOADING_MULTIMEDIA", "RESULT_SUCCESS");
        intent.putExtra("DOWNLOADING_MULTIMEDIA_TASKID", uploadText.getTaskId());
        intent.setAction("ACTION_DATA_DAEMON");
        mMainApplication.sendBroadcast(intent);
    }
}
