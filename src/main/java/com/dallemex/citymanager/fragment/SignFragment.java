/*
 * Runs the commute sign-in screen. The user picks a direction in a spinner, takes up to six photos
 * shown in a grid, and reports. Reporting uploads an UploadTextInfo, then records each photo as a
 * multimedia INSERT under the task ID the upload returned, then shows success, broadcasts and
 * closes the activity. The datas path list is the shared state: the grid adapter shows it, its
 * size caps capture and sets the photo counts, and its entries become the media rows. When the
 * spinner is built, today's history is fetched asynchronously and may change the spinner's
 * selection.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.SignActivity;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.FileUtil;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.GridViewAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class SignFragment extends ParentFragment {
    private static final String TAG = "SignFragment";
    private Spinner sp_commute;
    private RadioButton rb_take_picture;
    private RadioButton rb_take_report;
    private GridView multi_photo_grid;
    private GridViewAdapter myAdapter;
    /**
     * Photo paths in capture order. The grid adapter holds this same list, so an add or remove
     * followed by notifyDataSetChanged is all the grid needs.
     */
    private List<String> datas;
    private ArrayAdapter<String> adapter;
    private SignActivity signActivity;
    /**
     * Same resource array the spinner adapter shows, so a spinner position indexes straight into
     * it.
     */
    private String[] commute;
    /**
     * Set only by the spinner listener. getUploadTextInfo turns "上班" into SC code "01" and any
     * other value into "02".
     */
    private String checkedCommute;
    private MainApplication mainApplication;
    /**
     * Built when a report starts and kept so the upload callback can read its task and event IDs,
     * which getUploadTextInfo itself never sets.
     */
    private UploadTextInfo uploadTextInfo;

    public SignFragment() {
        mPhase = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by a SignActivity, or this cast throws.
        signActivity = (SignActivity)getActivity();
        mainApplication = (MainApplication) signActivity.getApplication();
        // Loaded in onCreate so it is ready before onCreateView wires the spinner listener that
        // indexes into it.
        commute = signActivity.getResources().getStringArray(R.array.commute);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign, container, false);
        // initSpinner also starts the asynchronous query for today's last punch, which can change
        // the selection after the view is returned.
        initSpinner(view);
        initGridView(view);
        initTakePicture(view);
        initTakeReport(view);

        return view;
    }

    /**
     * 初始化GridView
     *
     * @param view view
     */
    private void initGridView(View view) {
        multi_photo_grid = view.findViewById(R.id.multi_photo_grid);
        datas = new ArrayList<>();
        // The delete callback ignores its type and path and always asks for confirmation first.
        myAdapter = new GridViewAdapter(datas, null, signActivity,
                new GridViewAdapter.DeleteOrCheckMultMedia() {
                    @Override
                    public void deleteOrCheckMultiMedia(final int type, String path,final int position) {
                            new SimpleDialog(getActivity(), R.string.delete_picture)
                                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                                        @Override
                                        public void onOk(Bundle data) {
                                            // 删除文件
                                            String path = datas.get(position);
                                            deleteMultiMediaFile(path, position);
                                        }
                                    }).show();
                    }
                });
        multi_photo_grid.setAdapter(myAdapter);
    }

    /**
     * 初始化上报按钮
     *
     * @param view
     */
    private void initTakeReport(View view) {
        rb_take_report = (RadioButton) view.findViewById(R.id.rb_take_report);
        rb_take_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio button is used as a plain button: it is unchecked at once so it never
                // stays selected.
                rb_take_report.setChecked(false);
                checkMultiMedia();
            }
        });
    }

    /**
     * 初始化拍照按钮
     *
     * @param view
     */
    private void initTakePicture(View view) {
        rb_take_picture = (RadioButton) view.findViewById(R.id.rb_take_photo);
        rb_take_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_take_picture.setChecked(false);
                // With six paths already held, only a toast is shown and no capture starts.
                if (datas.size() >= 6) {
                    Toast.makeText(signActivity, "最多拍6张照片", Toast.LENGTH_SHORT).show();
                } else {
                    takePicture();
                }
            }
        });
    }

    private void reportProblem() {
        // The text record is built before the confirmation dialog, so its photo counts reflect
        // datas at this moment.
        uploadTextInfo = getUploadTextInfo();
        new SimpleDialog(getActivity(), FileUtil.getMediaReportInfo(datas))
                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle data) {
                        // Both success callbacks go to updateMultiMedia(), and every path through
                        // it, including its failure callback, hides this progress.
                        showProgress(R.string.text_reporting);
                        DataManager.getInstance().uploadTask(isNetworkConnected(signActivity), uploadTextInfo, new IDataHandler() {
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
                                Toast.makeText(signActivity, R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Only type 1 (photo) is handled. A null path or any other type does nothing, and a path
     * already in datas is rejected with a toast.
     */
    @Override
    protected void updateMultiMedia(int type, String filePath, long currentTime) {
        if (filePath != null) {

            switch (type) {
                case 1: // 拍照
                    for (String picPath : datas) {
                        if (picPath.equals(filePath)) {
                            Toast.makeText(getActivity(), "请勿选择重复图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    datas.add(filePath);
                    myAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
    * 初始化上下班下拉框
    *
    * @param rootView 根视图
    */
    private void initSpinner(final View rootView) {
        sp_commute = rootView.findViewById(R.id.sp_sign_commute);
        // Built from the same string resource as commute, so spinner positions and commute indexes
        // match.
        adapter = new ArrayAdapter<>(signActivity, R.layout.simple_spinner_item, signActivity.getResources().getStringArray(R.array.commute));
        sp_commute.setAdapter(adapter);
        // Called before the listener is attached, and its result arrives later through a callback,
        // so the selection it sets still reaches onItemSelected.
        getLastPunchSign();
        sp_commute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkedCommute = commute[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Second stage of a report, run after the text upload succeeds. If there is no record or task
     * ID, progress is hidden and the activity stays open.
     */
    private void updateMultiMedia() {
        if (uploadTextInfo == null) {
            hideProgress();
            return;
        }

        String taskID = uploadTextInfo.getmTaskID();
        if (TextUtil.isNullOrEmpty(taskID)) {
            hideProgress();
            return;
        }

        List conditions = new ArrayList<>();
        List<String> names = datas;
        String keeperSN = mMainApplication.getKeeperSn();
        if (names != null && names.size() > 0) {
            MultiMediaCondition condition;
            // One INSERT per photo, each sharing the task, event and keeper, with file type 1 and
            // a fresh time string. For example, three photos give three conditions.
            for (String name : names) {
                condition = new MultiMediaCondition();
                condition.setS_KEEPERSN(keeperSN);
                condition.setS_TASKID(taskID);
                condition.setS_EVENTID(uploadTextInfo.getmEventID());
                condition.setD_CREATETIME(mainApplication.getTimeString());
                condition.setI_FILETYPE(1);
                condition.setS_FILENAME(name);
                condition.setmCondition(MultiMediaCondition.Condition.INSERT);
                conditions.add(condition);
            }
        }
        // With no photos, the text upload alone counts as success and the screen closes at once.
        if (conditions.size() <= 0) {
            back();
            return;
        }
        // Either success overload closes the screen. A failure hides progress, shows a toast and
        // leaves the photos in place so the user can retry.
        DataManager.getInstance().updateMultiMedia(conditions, new IDataHandler() {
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
                Toast.makeText(signActivity, R.string.text_append_uploaded_queue_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void checkMultiMedia() {
        // With no photos the user is prompted to take one, but pressing OK still reports without
        // photos.
        if (datas.size() <= 0) { // 提示拍照
            new SimpleDialog(getActivity(), R.string.taking_picture)
                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle data) {
                            reportProblem();
                        }
                    }).show();
        } else {
            reportProblem();
        }
    }

    /**
     * Fixed values: info type 1, BC code "99", zero coordinates, address "0", empty text and no
     * voice. Info type and BC code are the same ones getLastPunchSign queries.
     */
    private UploadTextInfo getUploadTextInfo() {
        // 上传文本信息
        UploadTextInfo uploadTextInfo = new UploadTextInfo();
        uploadTextInfo.setmKeeperSN(mainApplication.getKeeperSn());
        uploadTextInfo.setmUploadType(UploadTextType.Type.DKQD.getUploadType());
        uploadTextInfo.setmInfoTypeID(1);
        uploadTextInfo.setmBCCODE("99");
        if (checkedCommute.equals("上班")) {
            uploadTextInfo.setmSCCODE("01");
        } else {
            uploadTextInfo.setmSCCODE("02");
        }
        // 坐标
        uploadTextInfo.setmCoordX(0);
        uploadTextInfo.setmCoordY(0);
        uploadTextInfo.setmUploadResult(0);

        // time
        uploadTextInfo.setmUploadTime(mainApplication.getTimeString());
        uploadTextInfo.setmUploadText("");
        uploadTextInfo.setmAddress("0");
        int size = datas.size();
        // Photo count and not-reported count are both the list size. For example, four photos set
        // both to 4.
        uploadTextInfo.setmPhotoNumber(size);
        uploadTextInfo.setmVoiceNumber(0);
        uploadTextInfo.setNotReportNumber(size);
        return uploadTextInfo;
    }

    /**
     * 删除多媒体文件
     *
     * @param path path
     */
    private void deleteMultiMediaFile(String path, int position) {
        // Removal goes by position. That is unambiguous because updateMultiMedia rejects duplicate
        // paths.
        if (path == null) {
            return;
        }
        datas.remove(position);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * The broadcast is sent before finish() so it goes out while the activity is still alive.
     */
    private void back() {
        hideProgress();
        Toast.makeText(signActivity, R.string.text_append_uploaded_queue_success,
                Toast.LENGTH_SHORT).show();
        signActivity.sendBroadcastOfCommittingTask();
        signActivity.finish();
    }

    /**
     * 取得当天最新的考勤状态并据此设置上下班下拉框
     *
     * @return 始终为null
     */
    private String getLastPunchSign() {// 得到考勤状态
        // The query filters by keeper, the DKQD condition, info type "1", BC code "99" and today's
        // date as "yyyy-MM-dd".
        HistoryCondition  mCondition = new HistoryCondition();// 历史任务查询条件
        mCondition.setmKeeperSN(mMainApplication.getKeeperSn());
        mCondition.setCondition(HistoryCondition.Condition.DKQD);
        mCondition.setmInfoTypeID("1");
        mCondition.setmBCCODE("99");
        mCondition.setmUploadTime(TextUtil.format(mainApplication.getTime(), "yyyy-MM-dd"));
        // Each of the three callbacks hides this progress.
        showProgress(R.string.fetching_signs);
        DataManager.getInstance().getHistories(mCondition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                if (results == null || results.size() <= 0) {
                    return;
                }
                // Keeps only HistoryResult entries whose upload time falls today.
                List<IResult> data = new ArrayList<IResult>();
                IResult iResult = null;
                for (IResult r : results) {
                    if (r instanceof HistoryResult) {
                        HistoryResult historyResult = (HistoryResult) r;
                        if (isToday(historyResult.getmUploadTime())) {
                            data.add(historyResult);
                        }
                    }
                }
                if (data.size() == 0)  {
                    return;
                } else {
                    // The last of today's matches, in the order returned, is taken as the latest
                    // punch.
                    iResult = data.get(data.size()-1);
                }
                if (iResult == null) {
                    return;
                }
                HistoryResult historyTask = (HistoryResult) iResult;
                String status = historyTask.getmSCCODE(); // 01--上班签到 02--下班签到
                // The spinner suggests the opposite of the last punch: status "01" selects index 1
                // and "02" selects index 0. Any other status leaves the selection unchanged.
                if(status.equals("01")) {
                    sp_commute.setSelection(1);
                } else if (status.equals("02")) {
                    sp_commute.setSelection(0);
                }
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
            }

            @Override
            public void onFailure(String msg) {
                hideProgress();
            }
        });
        return null;
    }

    /**
     * 判断是否是今天
     */
    private boolean isToday(String uploadTime) {
        long l = mainApplication.getTime();
        // Finds today's window as a whole number of UTC+8 days minus an 8-hour offset. For day = 1:
        // date = 86,400,000 - 28,800,000 = 57,600,000 and date2 = 144,000,000.
        long day = (l + 8*60*60*1000) /(24*60*60*1000);
        long date = (day * (24*60*60*1000)) - 8*60*60*1000;  //当天的00:00:00
        long date2 = date + 24*60*60*1000;  //第二天的00:00:00
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        try {
            // Upload times must use "yyyy-MM-dd HH:mm:ss". A string that fails to parse is logged
            // and treated as not today.
            long d1 = dateFormat.parse(uploadTime).getTime();
            // Both bounds are inclusive, so a time of exactly midnight at the end of the window
            // also counts.
            return date <= d1 && d1 <= date2;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

}
