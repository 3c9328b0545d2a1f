/*
 * Shows one inspection task with its description, an address sub-fragment, and a horizontal strip
 * of media thumbnails loaded through the inherited getDownLoadMultiMedias. The strip's container
 * grows by one fifth of the adjusted screen width per item, up to four items, and fills its parent
 * from five on. The fields size and wid track that width as the application's media-update
 * callback adds items and long presses delete them. Loading and deleting send an
 * ACTION_DATA_DAEMON broadcast carrying the task and event ids. Picking a radio button records the
 * result in uploadText and opens InspectNotThougtActivity through the host activity.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.InspectNotThougtActivity;
import com.dallemex.citymanager.activity.ProblemInspectActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.UpdateMediaListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.util.ActivityUtils;
import com.dallemex.citymanager.widget.RecyclerViewAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemInspectFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, UpdateMediaListener {

    private RadioGroup rg;
    private RadioButton rbNot;
    private RadioButton rbThou;
    private RecyclerView rv;
    private TextView tvDownloadMedia;
    private EditText etMission;

    private RecyclerViewAdapter reAdapter;
    private List<Map<String, String>> list;
    private ProblemInspectActivity mProblemInspectActivity = null;
    private SpinnerAddressFragment fragment;

    private LinearLayout ll;

    private int width;
    private int hight;
    private int size;
    private int wid;
    private UploadText uploadText;
    private int notDownloadMediaNumber = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ProblemInspectActivity, or this cast throws ClassCastException.
        mProblemInspectActivity = (ProblemInspectActivity) getActivity();
        // Registers for updatingMultimedia; the matching removal is in onDestroy, so the
        // application drops this fragment once it is destroyed.
        mMainApplication.addUpdateMediaListener(this);
        Bundle bundle = getArguments();
        // Later steps read uploadText without a null check, so the arguments must carry it.
        uploadText = BundleHelper.extract(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_problem_inspect, container, false);
        findViews(root);
        // Order matters: findViews supplies the views, and initViews creates list and reAdapter
        // before getData and bindListener use them.
        initViews();
        getData();
        bindListener();
        return root;

    }

    private void initViews() {
        rv.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mProblemInspectActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(manager);
        list = new ArrayList<>();
        reAdapter = new RecyclerViewAdapter(list, mProblemInspectActivity);
        rv.setAdapter(reAdapter);
        WindowManager wm = (WindowManager) mProblemInspectActivity.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        hight = wm.getDefaultDisplay().getHeight();
        // Scales the raw display size. For example, a 480-pixel-wide screen gives 518 (480 ×
        // 1.08), and a 1080 by 1920 screen gives 1026 by 1900.
        if (width < 500) {
            width = (int) (width * 1.08);
            hight = (int) (hight * 0.98);
        } else {
            width = (int) (width * 0.95);
            hight = (int) (hight * 0.99);
        }
        etMission.setText(uploadText.getmTaskDescription());
    }

    private void findViews(View root) {
        rg = (RadioGroup) root.findViewById(R.id.rg_inspect);
        rbNot = (RadioButton) root.findViewById(R.id.rb_inspect_not_though);
        rbThou = (RadioButton) root.findViewById(R.id.rb_inspect_though);
        rv = (RecyclerView) root.findViewById(R.id.rv_inspect);
        etMission = (EditText) root.findViewById(R.id.et_inspect_mission_requirement_ne);
        // This lookup runs before the add below, so the field stays null when the child fragment
        // is created here.
        fragment = (SpinnerAddressFragment) getChildFragmentManager().findFragmentById(R.id.fragment_inspect);
        ll = (LinearLayout) root.findViewById(R.id.ll_inspect_rv);
        tvDownloadMedia = (TextView) root.findViewById(R.id.tv_download_media_inspect);
        // A child fragment is added only when none is held yet, so recreating the view does not
        // stack a second address fragment.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_inspect) == null) {
            SpinnerAddressFragment addressFragment = SpinnerAddressFragment.newInstance(change(uploadText), true);
            ActivityUtils.addFragmentToActivity(getChildFragmentManager(), addressFragment, R.id.fragment_inspect);
        }
    }

    private void bindListener() {
        etMission.setOnClickListener(this);
        rg.setOnCheckedChangeListener(this);
        reAdapter.setOnItemLongClickListener(new RecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                Map<String, String> map = list.get(position);

                // When checkPhotoIntact returns true, the item is not deleted, and the adapter
                // shows a toast for it instead.
                if (checkPhotoIntact(map)) {
                    reAdapter.toast(position);
                } else {
                    String path = ConfigHelper.getImagePath() + "/" + map.get("FILE_NAME");
                    File file = new File(path);
                    // The row is removed only if the file on disk was actually deleted; otherwise
                    // list, size and the layout stay unchanged.
                    if (file.delete()) {
                        list.remove(position);
                        size--;
                        if (size < 5) {
                            // Integer division comes first. With width 1026 and size down to 3,
                            // wid is 205 × 3 = 615. At five or more items, the match-parent layout
                            // is kept.
                            wid = width / 5 * size;
                            // The strip height is a fixed fraction of the adjusted height; for
                            // example, 1900 / 6.6 truncates to 287.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, (int) (hight / 6.6));
                            // A gravity of 1 is Gravity.CENTER_HORIZONTAL, which centres the
                            // narrowed strip.
                            params.gravity = 1;
                            ll.setLayoutParams(params);
                        }
                        reAdapter.notifyDataSetChanged();
                        sendDownloadMediaBroadcast();
                    }
                }
                return true;
            }
        });
        reAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                reAdapter.click(view, position);
            }
        });
    }

    private void getData() {


        // With no media on record, nothing is fetched: the strip stays empty and no broadcast is
        // sent.
        if (uploadText.getmMediaFileCount() <= 0) {
            return;
        }

        showProgress(R.string.is_downing);

        getDownLoadMultiMedias(uploadText.getTaskId(), uploadText.getmEventID(), new IDataHandler() {

            @Override
            public void onSuccess(List<IResult> resultList) {
                hideProgress();
                if (resultList != null && resultList.size() > 0) {
                    // Only the first result of the list variant is used.
                    GetMediaByTaskIDResult result = (GetMediaByTaskIDResult) resultList.get(0);
                    resetRecycleView(result);
                }
            }

            @Override
            public void onSuccess(IResult iResult) {
                hideProgress();
                GetMediaByTaskIDResult mResult = (GetMediaByTaskIDResult) iResult;
                resetRecycleView(mResult);
            }

            @Override
            public void onFailure(String s) {
                // On failure, only the progress indicator is hidden, and the strip stays empty.
                hideProgress();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainApplication.removeUpdateMediaListener(this);
        if (reAdapter != null) {
            reAdapter.release();
        }
    }

    private void resetRecycleView(GetMediaByTaskIDResult result) {

        // resetDownloadMediaView fills list from the result. Its return value decides below
        // whether the download notice appears, and updatingMultimedia counts it down.
        notDownloadMediaNumber = resetDownloadMediaView(result, list);
        size = list.size();
        // An empty list leaves the layout params untouched.
        if (size > 0 && size < 5) {
            wid = width / 5 * size;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, (int) (hight / 6.6));///显示的View宽高，和size大小有关系
            params.gravity = 1;
            ll.setLayoutParams(params);
        } else if (size > 4) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (hight / 6.6));///显示的View宽高，和size大小有关系
            params.gravity = 1;
            ll.setLayoutParams(params);
        }

        reAdapter.notifyDataSetChanged();

        // The notice is shown only here and hidden again in updatingMultimedia once the counter
        // reaches zero or below.
        if (notDownloadMediaNumber > 0) {
            tvDownloadMedia.setVisibility(View.VISIBLE);
        }
        sendDownloadMediaBroadcast();
    }

    private void sendDownloadMediaBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("DOWNLOADING_MULTIMEDIA", "RESULT_SUCCESS");
        intent.putExtra("DOWNLOADING_MULTIMEDIA_TASKID", uploadText.getTaskId());
        intent.putExtra("EVENT_ID", uploadText.getmEventID());
        intent.setAction("ACTION_DATA_DAEMON");
        // Sent through the application context, so it does not depend on this fragment's lifetime.
        mMainApplication.sendBroadcast(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Intent intent = new Intent(mProblemInspectActivity, InspectNotThougtActivity.class);
        switch (checkedId) {
            case R.id.rb_inspect_not_though:
                // The pressed button is unchecked right away; the choice lives only in
                // uploadResult (0 or 1), which is passed on in the intent.
                rbNot.setChecked(false);
                uploadText.setUploadResult(0);
                break;
            case R.id.rb_inspect_though:
                rbThou.setChecked(false);
                uploadText.setUploadResult(1);
                break;
            // Any other id still starts the activity, with uploadResult left as it was.
            default:
                break;
        }
        intent.putExtra("UPLOAD_TEXT", uploadText);
        // Started from the host activity, so the result arrives in its onActivityResult with
        // PROBLEM_INSPECT_CODE.
        mProblemInspectActivity.startActivityForResult(intent, RequestCode.PROBLEM_INSPECT_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_inspect_mission_requirement_ne:
                // Tapping the description field shows the full task description in a dialog.
                SimpleDialog sim = new SimpleDialog(getActivity(), R.string.mission_requirement, uploadText.getmTaskDescription());
                sim.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void updatingMultimedia(String taskID, String fileType, String filePhase, String fileName) {
        if (taskID != null) {
            if (taskID.equals(uploadText.getTaskId())) {
                // Callbacks for other tasks, a null task id, or a file that isn't on disk change
                // nothing.
                if (!isMediaFileExisting(fileType, fileName)) {
                    return;
                }
                // Each accepted file lowers the count of pending media.
                notDownloadMediaNumber--;

                if (notDownloadMediaNumber <= 0) {
                    tvDownloadMedia.setVisibility(View.GONE);
                }

                Map<String, String> map = new HashMap<>();
                map.put("FILE_PHASE", filePhase);
                map.put("FILE_TYPE", fileType);
                map.put("FILE_NAME", fileName);
                // Type "1" is appended at the end, while type "2" is inserted at the front of the
                // strip.
                if (fileType.equals("1")) {
                    list.add(map);
                } else if (fileType.equals("2")) {
                    list.add(0, map);
                }
                size++;
                if (size > 0 && size < 5) {
                    // Width grows one fifth per item. For example, with width 1026, each step adds
                    // 205, so size 3 gives 615 if wid started at 0.
                    wid += width / 5;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, (int) (hight / 6.6));///显示的View宽高，和size大小有关系
                    params.gravity = 1;
                    ll.setLayoutParams(params);
                } else if (size == 5) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (hight / 6.6));///显示的View宽高，和size大小有关系
                    params.gravity = 1;
                    ll.setLayoutParams(params);
                }
                reAdapter.addImage(fileName, fileType);
                reAdapter.notifyDataSetChanged();
            }
        }
    }
}
