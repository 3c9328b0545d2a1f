/*
 * Shows one task's details and lets the user act on it: the task record arrives as a Parcelable
 * argument, its '@'-separated description fills the text fields and sets which buttons are
 * enabled, and its solve status picks which bottom button row is visible. Task media are
 * downloaded into a horizontal list whose container width grows with the item count, and files
 * that finish downloading later are added through the media-update callback. Buttons open the
 * refund, postpone or dispose screens for a result, or upload a push or receive record and then
 * close the host activity. onCreate must read the argument before onCreateView, which runs
 * findViews, initViews, getData and bindListener in that order.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.DisposeWithOneActivity;
import com.dallemex.citymanager.activity.DisposeWithThreeActivity;
import com.dallemex.citymanager.activity.PostponeActivity;
import com.dallemex.citymanager.activity.ProblemDisposeActivity;
import com.dallemex.citymanager.activity.RefundActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.core.UpdateMediaListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.util.ActivityUtils;
import com.dallemex.citymanager.widget.RecyclerViewAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GridInfo;
import com.dallemex.datautils.entity.GridResult;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.UpLoadPDATaskResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for most buttons and as the media-update listener registered with
 * the application, so it receives file arrivals for every task and filters them by task id.
 */
public class ProblemDisposeFragment extends MultiMediasFragment implements View.OnClickListener, UpdateMediaListener {
    private ProblemDisposeActivity mProblemDisposeActivity = null;
    private Button mRefund, mPostpone, mEnter, mPush, mPushBefore, mRefundBefore, receiveTask;
    private String mRuleId, mDeptCode;
    private EditText etTime, etMissionRequirement;
    private UploadText uploadText;
    private LinearLayout disposeMenu, disposeBeforeMenu;
    private RecyclerView mTaskMedias;
    private RecyclerViewAdapter reAdapter;
    private TextView tvSendInfo, tvDownloadMedia;
    private LinearLayout ll;
    /**
     * width and height hold the scaled screen size from initViews; wid is the media container
     * width in pixels while fewer than five items are shown, and size mirrors the number of list
     * entries.
     */
    private int width, height, wid, size;
    /**
     * Set from the result of resetDownloadMediaView and lowered by one for each file that arrives
     * through updatingMultimedia; the download hint is hidden once it reaches zero.
     */
    private int notDownloadMediaNumber = 0;
    /**
     * Each map holds FILE_PHASE, FILE_TYPE and FILE_NAME; the same list instance backs reAdapter,
     * so every change to it is followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity; the
        // reference is reused for intents, the layout manager and the window service.
        mProblemDisposeActivity = (ProblemDisposeActivity) getActivity();
        // Registration is undone in onDestroy, so updatingMultimedia can be called at any point
        // between the two.
        mMainApplication.addUpdateMediaListener(this);
        mRuleId = mMainApplication.getRuleId();
        mDeptCode = mMainApplication.getDeptCode();
        // initViews dereferences uploadText without a null check, so the arguments must carry a
        // parcelable under UPLOAD_TEXT.
        uploadText = getArguments().getParcelable("UPLOAD_TEXT");
        // Without this call the framework never invokes onCreateOptionsMenu and the share item
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 0x11111 is the item id that onOptionsItemSelected matches; SHOW_AS_ACTION_ALWAYS keeps
        // the item in the action bar instead of the overflow menu.
        menu.add(Menu.FIRST,  0x11111, 1, "刷新").setIcon(R.drawable.ic_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id= item.getItemId();
        if(id==0x11111){
            ArrayList<Uri> imageUris = new ArrayList<>();
            // Collects a file URI for each entry whose FILE_TYPE parses to 1, built from the image
            // directory plus FILE_NAME; parseInt throws if the type is missing or not numeric, and
            // with no such entries the chooser still opens with an empty stream list.
            for (Map map : list) {
                int type = Integer.parseInt((String) map.get("FILE_TYPE"));
                if (type == 1) {
                    String filename = ConfigHelper.getImagePath() + "/" + (String) map.get("FILE_NAME");
                    File imageFileToShare = new File(filename);
                    Uri bmpUri = Uri.fromFile(imageFileToShare);
                    imageUris.add(bmpUri);

                }
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "案件分享"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run first because initViews and bindListener use the found views, and
        // initViews creates list and reAdapter before getData's callbacks fill them.
        View view = inflater.inflate(R.layout.fragment_problem_dispose, container, false);
        findViews(view);
        initViews();
        getData();
        bindListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops media callbacks from reaching a destroyed fragment; reAdapter is
        // still null if onCreateView never ran.
        mMainApplication.removeUpdateMediaListener(this);
        if (reAdapter != null) {
            reAdapter.release();
        }
    }





    private void initViews() {
        mTaskMedias.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mProblemDisposeActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTaskMedias.setLayoutManager(layoutManager);
        list = new ArrayList<Map<String, String>>();
        // create the adapter of the list
        reAdapter = new RecyclerViewAdapter(list, mProblemDisposeActivity);
        mTaskMedias.setAdapter(reAdapter);
        // The screen size is scaled before use: a 480x800 display gives width 518 (480*1.08) and
        // height 784 (800*0.98), while a 1080x1920 display gives 1026 and 1900.
        WindowManager wm = (WindowManager) mProblemDisposeActivity.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        if (width < 500) {
            width = (int) (width * 1.08);
            height = (int) (height * 0.98);
        } else {
            width = (int) (width * 0.95);
            height = (int) (height * 0.99);
        }
        // Fields are positional: index 4 is the send info, 5 the mission requirement, 6 the refund
        // flag, 7 the postpone flag, and index 0 is checked against the solve status below. split
        // drops trailing empty strings, so "a@b@c@d@info@@" yields only five parts and leaves the
        // refund and postpone buttons untouched.
        String[] strings = uploadText.getmTaskDescription().split("@");

        if (strings.length >= 5) {
            tvSendInfo.setText(strings[4]);
        } else {
            tvSendInfo.setText("");
        }
        if (strings.length >= 6) {
            etMissionRequirement.setText(strings[5]);
        } else {
            etMissionRequirement.setText("");
        }
        if (strings.length >= 7) {
            // A flag of "0" enables both refund buttons; the label depends only on whether the
            // feedback way string has three characters, such as "101" or "103" seen in onClick.
            if (strings[6].equals("0")) {
                mRefundBefore.setEnabled(true);
                mRefund.setEnabled(true);
                if(uploadText.getFeedbackWay().length() == 3){
                    mRefundBefore.setText("上推");
                    mRefund.setText("上推");
                }else {
                    mRefundBefore.setText("退单");
                    mRefund.setText("退单");
                }
            } else {
                mRefundBefore.setEnabled(false);
                mRefund.setEnabled(false);
                if(uploadText.getFeedbackWay().length() == 3){
                    mRefundBefore.setText("不可上推");
                    mRefund.setText("不可上推");
                }else {
                    mRefundBefore.setText("不可退单");
                    mRefund.setText("不可退单");
                }
            }
            // Only this department code combined with rule id 11 or 15 fetches the grid and keeps
            // both push buttons; every other combination hides them. When the description has
            // fewer than seven parts this block is skipped and the push buttons keep their layout
            // visibility.
            if(mDeptCode.equals("2004")
                    && (mRuleId.equals("11") || mRuleId.equals("15"))){

                showProgress(R.string.get_keepers);
                GridInfo gridInfo = new GridInfo();
                gridInfo.setKeeperSN(mMainApplication.getKeeperSn());

                DataManager.getInstance().getGrid(true,gridInfo, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> result) {
                        IResult data = result.get(0);
                        if(data instanceof GridResult){
                            // The local name shadows the list field; the grid string is stored on
                            // the application, and the progress shown above is hidden on every
                            // callback path.
                            String list = ((GridResult) data).getResult();
                            mMainApplication.setGrid(list);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        hideProgress();
                    }

                    @Override
                    public void onFailure(String error) {
                        hideProgress();
                    }
                });
            }else {
                mPushBefore.setVisibility(View.GONE);
                mPush.setVisibility(View.GONE);
            }
        }
        if (strings.length >= 8) {
            // As with the refund flag, "0" enables postpone; without an eighth field the button
            // keeps its layout state.
            if (strings[7].equals("0")) {
                mPostpone.setEnabled(true);
                mPostpone.setText("延期");

            } else {
                mPostpone.setEnabled(false);
                mPostpone.setText("不可延期");
            }
        }
        etTime.setText(uploadText.getEndTime());
        etTime.setEnabled(false);
        String solveStatus = uploadText.getSolveStatues();
        // With no solve status the receive button and the main action row are hidden, while the
        // before-processing row keeps whatever visibility the layout gives it.
        if(TextUtils.isEmpty(solveStatus)){
            receiveTask.setVisibility(View.GONE);
            disposeMenu.setVisibility(View.GONE);
        }else {

            if(solveStatus.equals("-2")){
                Toast.makeText(getActivity(),"处置中",Toast.LENGTH_LONG).show();
            }
            if(solveStatus.equals("-1")){
                Toast.makeText(getActivity(),"接单中",Toast.LENGTH_LONG).show();
            }
            if(solveStatus.equals("6")){
                Toast.makeText(getActivity(),"申请延期中",Toast.LENGTH_LONG).show();
            }
            if(solveStatus.equals("10")){
                Toast.makeText(getActivity(),"申请退单中",Toast.LENGTH_LONG).show();
            }
            if(solveStatus.equals("12")){
                Toast.makeText(getActivity(),"网格上推中",Toast.LENGTH_LONG).show();
            }
            if(solveStatus.equals("-6")){
                Toast.makeText(getActivity(),"网格上交中",Toast.LENGTH_LONG).show();
            }

            // For status 0, 1 or 7 an empty or "0" first description field shows the
            // before-processing row; otherwise status 1 or 7 shows the main row, and status 0 only
            // hides the main row. Every other status, including those toasted above, hides both
            // rows.
            if (solveStatus.equals("0") || solveStatus.equals("1") || solveStatus.equals("7")) {
                if(TextUtils.isEmpty(strings[0])||strings[0].equals("0")){
                    disposeBeforeMenu.setVisibility(View.VISIBLE);
                    disposeMenu.setVisibility(View.GONE);
                }else {
                    if(solveStatus.equals("1") || solveStatus.equals("4")|| solveStatus.equals("7")){
                        disposeBeforeMenu.setVisibility(View.GONE);
                        disposeMenu.setVisibility(View.VISIBLE);
                    } else {
                        disposeMenu.setVisibility(View.GONE);
                    }
                }
            } else {
                disposeBeforeMenu.setVisibility(View.GONE);
                disposeMenu.setVisibility(View.GONE);
            }
        }
    }


    private void resetRecycleView(GetMediaByTaskIDResult result) {
        // resetDownloadMediaView fills list from the result and returns how many files are not on
        // disk yet. The container width divides before it multiplies: width 1026 with three items
        // gives 1026/5 = 205, times 3 = 615, and height 1900 gives 287 (1900/6.6).
        notDownloadMediaNumber = resetDownloadMediaView(result, list);
        size = list.size();
        // Five or more items fill the parent width; an empty list leaves the container's layout
        // params unchanged.
        if (size > 0 && size < 5) {
            wid = width / 5 * size;
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(wid, (int) (height / 6.6));
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        } else if (size > 4) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height / 6.6));
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            ll.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        }
        reAdapter.notifyDataSetChanged();
        if (notDownloadMediaNumber > 0) {
            tvDownloadMedia.setVisibility(View.VISIBLE);
        }
        // Sent after every reset so the task id and event id in the broadcast reflect this task's
        // media state.
        sendDownloadMediaBroadcast();
    }

    @Override
    public void onClick(View v) {
        // Only cases that assign intent launch a screen; push and the mission dialog act directly
        // and leave intent null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.dispose_push_task:
                push();
                break;
            case R.id.rg_problem_dispose_refund:
            // The refund button in both rows opens the same screen.
            case R.id.dispose_refund_task:
                intent = new Intent(mProblemDisposeActivity, RefundActivity.class);
                break;
            case R.id.rg_problem_dispose_postpone:
                intent = new Intent(mProblemDisposeActivity, PostponeActivity.class);
                break;
            case R.id.rg_problem_dispose_enter:
                // Feedback way "1" or "101" opens the one-step dispose screen and "3" or "103" the
                // three-step one; any other value leaves intent null, so the click does nothing.
                String str = uploadText.getFeedbackWay();
                if (str.equals("1")||str.equals("101")) {
                    intent = new Intent(mProblemDisposeActivity, DisposeWithOneActivity.class);
                } else if (str.equals("3")||str.equals("103")) {

                    intent = new Intent(mProblemDisposeActivity, DisposeWithThreeActivity.class);
                }
                break;
            case R.id.tv_mission_requirement_up:
                new SimpleDialog(getActivity(),getString(R.string.mission_info),
                        etMissionRequirement.getText().toString(),false).show();
                break;
            default:
                break;
        }
        if (intent != null) {
            intent.putExtra("UPLOAD_TEXT", uploadText);
            // Started through the activity, so the result is delivered to the activity's
            // onActivityResult, with the task record passed along under UPLOAD_TEXT.
            mProblemDisposeActivity.startActivityForResult(intent, RequestCode.PROBLEM_DISPOSE_CODE);
        }
    }

    private void bindListener() {
        etMissionRequirement.setOnClickListener(this);
        mRefund.setOnClickListener(this);
        mPostpone.setOnClickListener(this);
        mEnter.setOnClickListener(this);
        mPushBefore.setOnClickListener(this);
        mRefundBefore.setOnClickListener(this);
        // A long click removes an entry only when checkPhotoIntact reports the file as not intact
        // and the file delete succeeds; returning true consumes the long click in every case.
        reAdapter.setOnItemLongClickListener(new RecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int pos) {
                Map map = list.get(pos);
                boolean result = checkPhotoIntact(map);
                if (!result) {
                    String filename = ConfigHelper.getImagePath() + "/" + (String) map.get("FILE_NAME");
                    File fileObj = new File(filename);
                    if (fileObj.delete()) {
                        list.remove(pos);
                        size = list.size();
                        // size and wid are recomputed for the shorter list, but the container's
                        // layout params are not reapplied here.
                        wid = width / 5 * size;
                        reAdapter.notifyDataSetChanged();
                        sendDownloadMediaBroadcast();
                    }
                }
                return true;
            }
        });
        reAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                reAdapter.click(view, pos);
            }
        });
        // mPush has its own listener rather than going through onClick, whose switch has no case
        // for this button.
        mPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                push();
            }
        });
    }

    /**
     *上报操作
     */
    private void push() {

        // The upload happens only after the user confirms in the dialog; cancelling does nothing.
        new SimpleDialog(getActivity(), R.string.push_task)
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        pushTask();
                    }
                })
                .show();
    }

    private void pushTask() {
        // transform builds the upload record from the task with the given code and text; the first
        // argument to uploadTask is the current connectivity state.
        UpLoadPDATask upLoadPDATask = transform(uploadText, "26C", "上交", 0);

        DataManager.getInstance().uploadTask(isNetworkConnected(getActivity()),upLoadPDATask, new IDataHandler(){

            @Override
            public void onSuccess(List<IResult> result) {
                // An empty result list, a "True" result, an error result and onFailure all set
                // PROBLEM_DISPOSE_LIST_CODE and finish the activity; only a non-empty list whose
                // first element is not an UpLoadPDATaskResult leaves the screen open. The
                // comparison with "True" is case-sensitive.
                if(result.size()<=0){
                    Toast.makeText(ProblemDisposeFragment.this.getActivity(),
                            "已加入上报列表",
                            Toast.LENGTH_SHORT).show();
                    getActivity().setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
                    getActivity().finish();
                }else {
                    if(result.get(0) instanceof  UpLoadPDATaskResult){
                        UpLoadPDATaskResult uploadPdaTaskResult = (UpLoadPDATaskResult)result.get(0);
                        if(uploadPdaTaskResult.getResult().equals("True")){
                            Toast.makeText(ProblemDisposeFragment.this.getActivity(),
                                    "申请上交中",
                                    Toast.LENGTH_SHORT).show();
                            getActivity().setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
                            getActivity().finish();
                        }else {
                            Toast.makeText(ProblemDisposeFragment.this.getActivity(),
                                    uploadPdaTaskResult.getError(),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
                            getActivity().finish();
                        }
                    }
                }
            }

            @Override
            public void onSuccess(IResult result) {

            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(ProblemDisposeFragment.this.getActivity(),
                        "加入上报列表失败",
                        Toast.LENGTH_SHORT).show();
                getActivity().setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
                getActivity().finish();
            }
        });
    }

    // 下载任务的多媒体文件
    private void getData() {
        // A media count of zero or less skips the download, so no progress is shown and the list
        // stays empty.
        if(uploadText.getmMediaFileCount()<=0){
            return;
        }
        showProgress(R.string.is_downing);
        getDownLoadMultiMedias(uploadText.getTaskId(), uploadText.getmEventID(), new IDataHandler() {

            @Override
            public void onSuccess(List<IResult> result) {
                hideProgress();
                if ((result != null) && (result.size() > 0)) {
                    // The first result is cast without a type check; both success callbacks end in
                    // resetRecycleView, and failure only hides the progress.
                    GetMediaByTaskIDResult r = (GetMediaByTaskIDResult) result.get(0);
                    resetRecycleView(r);
                }
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                GetMediaByTaskIDResult r = (GetMediaByTaskIDResult) result;
                resetRecycleView(r);
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
            }
        });

    }

    private void findViews(View view) {
        etTime = (EditText) view.findViewById(R.id.tv_dead);
        etMissionRequirement = (EditText) view.findViewById(R.id.tv_mission_requirement_up);
        disposeMenu = (LinearLayout) view.findViewById(R.id.problem_dispose_bottom_menu);
        disposeBeforeMenu = (LinearLayout) view.findViewById(R.id.problem_dispose_bottom_before);
        mRefundBefore = (Button) view.findViewById(R.id.dispose_refund_task);
        mPushBefore = (Button) view.findViewById(R.id.dispose_push_task);
        mEnter = (Button) view.findViewById(R.id.rg_problem_dispose_enter);
        mPush = (Button) view.findViewById(R.id.rg_problem_dispose_push);
        mPostpone = (Button) view.findViewById(R.id.rg_problem_dispose_postpone);
        mRefund = (Button) view.findViewById(R.id.rg_problem_dispose_refund);
        mTaskMedias = (RecyclerView) view.findViewById(R.id.rv_dispose);
        ll = (LinearLayout) view.findViewById(R.id.ll_dispose_rv);
        tvSendInfo = (TextView) view.findViewById(R.id.send_info);
        tvDownloadMedia = (TextView) view.findViewById(R.id.tv_download_media_dispose);
        receiveTask = (Button) view.findViewById(R.id.dispose_receive_task);
        // The receive upload runs only after confirmation in the dialog.
        receiveTask.setOnClickListener(v -> {
                    new SimpleDialog(getActivity(),R.string.receive_task)
                            .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                                @Override
                                public void onOk(Bundle bundle) {
                                    receive();
                                }
                            }).show();
        });

        // The child fragment manager restores an existing address fragment when the view is
        // recreated, so a new one is added only when none is present in the container.
        SpinnerAddressFragment fragmentAddress = (SpinnerAddressFragment) getChildFragmentManager().findFragmentById(R.id.fragment_dispose);
        // addressFragment 已经有了就不需要再去重新创建了
        if (fragmentAddress == null) {
            SpinnerAddressFragment fragment = SpinnerAddressFragment.newInstance(change(uploadText), true);
            ActivityUtils.addFragmentToActivity(getChildFragmentManager(), fragment, R.id.fragment_dispose);
        }

    }
    //接单
    final void receive(){
        // Mirrors pushTask with a different code and text; its list success and failure paths
        // finish the activity, while the single-result callback only shows a toast and leaves the
        // screen open.
        UpLoadPDATask upLoadPDATask = transform(uploadText, "16", "接单",0);
        DataManager.getInstance().uploadTask(isNetworkConnected(getActivity()),upLoadPDATask, new IDataHandler(){

            @Override
            public void onSuccess(List<IResult> result) {
                if(result.size()<=0){
                    Toast.makeText(ProblemDisposeFragment.this.getActivity(),
                            "已加入上报列表",
                            Toast.LENGTH_SHORT).show();
                    getActivity().setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
                    getActivity().finish();
                }else {
                    if(result.get(0) instanceof  UpLoadPDATaskResult){
                        UpLoadPDATaskResult uploadPdaTaskResult = (UpLoadPDATaskResult)result.get(0);
                        if(uploadPdaTaskResult.getResult().equals("True")){
                            Toast.makeText(ProblemDisposeFragment.this.getActivity(),"已申请接单",
                                    Toast.LENGTH_SHORT).show();
                            getActivity().setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
                            getActivity().finish();
                        }else {
                            Toast.makeText(ProblemDisposeFragment.this.getActivity(),
                                    uploadPdaTaskResult.getError(),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
                            getActivity().finish();
                        }
                    }
                }
            }
            @Override
            public void onSuccess(IResult result) {
                String res = "";
                if(result instanceof UpLoadPDATaskResult ){
                    res = ((UpLoadPDATaskResult)result).getResult();
                }
                Toast.makeText(getActivity(), "接单2"+res, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String error) {

                Toast.makeText(ProblemDisposeFragment.this.getActivity(),
                        "加入上报列表失败",
                        Toast.LENGTH_SHORT).show();
                getActivity().setResult(ResultCode.PROBLEM_DISPOSE_LIST_CODE);
                getActivity().finish();
            }
        });
    }

    @Override
    public void updatingMultimedia(String taskId, String mediaType, String filePhase, String fileName) {
        // Callbacks for other tasks are ignored, as are files isMediaFileExisting does not find;
        // each accepted file lowers the pending count by one.
        if ((taskId != null) && (taskId.equals(uploadText.getTaskId()))) {
            boolean result = isMediaFileExisting(mediaType, fileName);
            if (!result) {
                return;
            }
            --notDownloadMediaNumber;
            if (notDownloadMediaNumber <= 0) {
                tvDownloadMedia.setVisibility(View.GONE);
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("FILE_PHASE", filePhase);
            map.put("FILE_TYPE", mediaType);
            map.put("FILE_NAME", fileName);
            // Type "1" is appended and type "2" is inserted at the front; list changes only for
            // these two types.
            if (mediaType.equals("1")) {
                list.add(map);
            } else if (mediaType.equals("2")) {
                list.add(0, map);
            }

            // The width grows one fifth of the screen width per item: with width 1026 and wid 615
            // for three items, a fourth item gives 820. At exactly five items the container
            // switches to full width.
            size++;
            if (size > 0 && size < 5) {
                wid = wid + width / 5;
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(wid, (int) (height / 6.6));
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                ll.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
            } else if (size == 5) {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height / 6.6));
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                ll.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
            }

            // The adapter is told about the new file by name and type in addition to the shared
            // list update.
            reAdapter.addImage(fileName, mediaType);
            reAdapter.notifyDataSetChanged();
        }
    }

    private void sendDownloadMediaBroadcast() {
        // 多媒体文件下载状况发送广播通知
        Intent intent = new Intent();
        intent.putExtra("DOWNLOADING_MULTIMEDIA", "RESULT_SUCCESS");
        intent.putExtra("DOWNLOADING_MULTIMEDIA_TASKID", uploadText.getTaskId());
        intent.putExtra("EVENT_ID", uploadText.getmEventID());
        intent.setAction("ACTION_DATA_DAEMON");
        mMainApplication.sendBroadcast(intent);
    }

}
