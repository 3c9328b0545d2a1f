package com.dallemex.citymanager.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.activity.BaseActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.LoadingFragment;
import com.dallemex.citymanager.entity.SpinnerAddress;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.TypeConfigHelper;
import com.dallemex.citymanager.map.ArcGISMapActivity;
import com.dallemex.citymanager.util.FileUtil;
import com.dallemex.citymanager.util.PointUtil;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskID;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.TrackPoint;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有Fragment的基类：进度框、任务转换、多媒体记录、拍照/选图/录音、打开地图
 */
public class ParentFragment extends Fragment {

    protected MainApplication mMainApplication;
    protected TypeConfigHelper mTypeConfigHelper;
    /**
     * 多媒体所属阶段
     */
    protected int mPhase;
    /**
     * 拍照、选图或录音进行中，其他多媒体操作须等待
     */
    public boolean controlButton = false;
    protected long lastClickTime = 0;
    protected ArrayList<TrackPoint> trackPointList;

    private LoadingFragment mLoadingFragment;
    private File mPhotoFile;
    private File mSoundFile;
    private MediaRecorder mRecorder;
    private long mRecordStart;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                // 音量换成 0~10000 的级别，供录音图标显示
                updateMusic(mRecorder.getMaxAmplitude() * 10000 / 32768);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMainApplication = (MainApplication) context.getApplicationContext();
        mTypeConfigHelper = mMainApplication.getTypeConfigHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionCancel();
    }

    public void showProgress(int msgId) {
        hideProgress();
        if (!isAdded()) {
            return;
        }
        mLoadingFragment = LoadingFragment.newInstance(msgId);
        getChildFragmentManager().beginTransaction().add(mLoadingFragment, "load").commitNowAllowingStateLoss();
    }

    public void hideProgress() {
        if (mLoadingFragment != null && mLoadingFragment.isAdded()) {
            mLoadingFragment.dismissAllowingStateLoss();
        }
        mLoadingFragment = null;
    }

    public boolean isNetworkConnected(FragmentActivity activity) {
        return BaseActivity.isNetworkConnected(activity);
    }

    public void hideKeyboard(FragmentActivity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 1秒内的重复点击返回true
     */
    public boolean isRepeatClick() {
        long now = mMainApplication.getTime();
        boolean repeat = now - lastClickTime < 1000;
        lastClickTime = now;
        return repeat;
    }

    /**
     * null 转成 ""
     */
    public String getString(String s) {
        return s == null ? "" : s;
    }

    /**
     * 经纬度都不为0才有效
     */
    public boolean isValidCoordinate(double x, double y) {
        return Math.abs(x) > 1E-10 && Math.abs(y) > 1E-10;
    }

    // ---------------- 任务转换 ----------------

    /**
     * 任务转成JSON字符串放进 Intent 的 UPLOAD_TEXT，字段名与 UploadText 相同，
     * 由打开的 ParentActivity 读回成 UploadText；多媒体只带个数
     */
    public String transform(GetTaskResult task) {
        JsonObject json = new Gson().toJsonTree(task).getAsJsonObject();
        json.addProperty("mMediaFileCount", task.getMediaFiles().size());
        return json.toString();
    }

    /**
     * 核实/核查结果（UploadText请求），上报类型与任务类型相同：核实2、核查1；上报内容由调用者填写
     */
    public UploadTextInfo transform(UploadText uploadText, int mediaCount) {
        UploadTextInfo info = new UploadTextInfo();
        info.setmTaskID(uploadText.getTaskId());
        info.setmEventID(uploadText.getmEventID());
        info.setmKeeperSN(mMainApplication.getKeeperSn());
        info.setmUploadType(uploadText.getmTaskType());
        info.setmInfoTypeID(uploadText.getmInfoType());
        info.setmPartSN(uploadText.getmPartSN());
        info.setmBCCODE(uploadText.getmBCCODE());
        info.setmSCCODE(uploadText.getmSCCODE());
        info.setmCoordX(uploadText.getmCoordX());
        info.setmCoordY(uploadText.getmCoordY());
        info.setmAddress(uploadText.getmAddress());
        info.setmUploadResult(0);
        info.setmUploadTime(mMainApplication.getTimeString());
        info.setNotReportNumber(mediaCount);
        info.setmExtendedInfo(uploadText.getmUploadTextExtendedInfo() == null ? ""
                : uploadText.getmUploadTextExtendedInfo().toString());
        return info;
    }

    /**
     * 处置类操作（UpLoadPDATask请求），上报内容为 操作码@任务说明第3段@text
     */
    public UpLoadPDATask transform(UploadText uploadText, String code, String text, int mediaCount) {
        UpLoadPDATask task = new UpLoadPDATask();
        task.setmKeeperSN(mMainApplication.getKeeperSn());
        task.setmUploadType(UploadTextType.Type.WTCZ.getUploadType());
        task.setmTaskID(uploadText.getTaskId());
        task.setmEventID(uploadText.getmEventID());
        task.setmUploadTime(mMainApplication.getTimeString());
        task.setmAddress(uploadText.getmAddress());
        task.setmUploadedFlag(0);//默认未上传
        task.setmPartSN(uploadText.getmPartSN());
        task.setmBCCODE(uploadText.getmBCCODE());
        task.setmSCCODE(uploadText.getmSCCODE());
        task.setmCoordX(uploadText.getmCoordX());
        task.setmCoordY(uploadText.getmCoordY());
        task.setmUploadText(TextUtil.stitchString(code, uploadText.getmTaskDescription().split("@")[2], text));
        task.setNotReportNumber(mediaCount);
        return task;
    }

    public SpinnerAddress change(UploadText uploadText) {
        SpinnerAddress address = new SpinnerAddress();
        address.setTaskID(uploadText.getTaskId());
        address.setLongitude(uploadText.getmCoordX());
        address.setLatitude(uploadText.getmCoordY());
        address.setProperty(uploadText.getmInfoType());
        address.setBigType(uploadText.getmBCCODE());
        address.setSmallType(uploadText.getmSCCODE());
        address.setAddress(uploadText.getmAddress());
        address.setPartSN(uploadText.getmPartSN());
        return address;
    }

    public UploadText change(UploadText uploadText, SpinnerAddress address) {
        uploadText.setmCoordX(address.getLongitude());
        uploadText.setmCoordY(address.getLatitude());
        uploadText.setmInfoType(address.getProperty());
        uploadText.setmBCCODE(address.getBigType());
        uploadText.setmSCCODE(address.getSmallType());
        uploadText.setmAddress(address.getAddress());
        uploadText.setmPartSN(address.getPartSN());
        return uploadText;
    }

    // ---------------- 多媒体记录 ----------------

    /**
     * 本地保存的该任务全部多媒体记录，结果为一个 GetMediaByTaskIDResult
     */
    public void getMultiMedias(FragmentActivity activity, String taskId, IDataHandler handler) {
        GetMediaByTaskID media = new GetMediaByTaskID();
        media.setmTaskID(taskId);
        DataManager.getInstance().getMultiMediaRecords(media, handler);
    }

    /**
     * 下发任务的多媒体记录：先查本地，没有再向服务器取（结果为列表）；
     * 然后通知 DataDaemon 下载本地还没有的文件，下完一个发一次 ACTION_MULTIMEDIA 广播
     */
    public void getDownLoadMultiMedias(final String taskId, final String eventId, final IDataHandler handler) {
        final GetMediaByTaskID media = new GetMediaByTaskID();
        media.setmTaskID(taskId);
        media.setmEventID(eventId);
        media.setmKeeperSN(mMainApplication.getKeeperSn());
        media.setMediaType(GetMediaByTaskID.MediaType.DOWNLOAD);
        final IDataHandler downloadHandler = new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
                downloadMultiMedias(taskId, eventId);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
                downloadMultiMedias(taskId, eventId);
            }

            @Override
            public void onFailure(String error) {
                handler.onFailure(error);
            }
        };
        DataManager.getInstance().getMultiMediaRecords(media, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                downloadHandler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                if (result instanceof GetMediaByTaskIDResult
                        && ((GetMediaByTaskIDResult) result).getmMediaFiles().size() > 0) {
                    downloadHandler.onSuccess(result);
                } else {
                    DataManager.getInstance().getMultiMediaRecords(
                            BaseActivity.isNetworkConnected(mMainApplication), media, downloadHandler);
                }
            }

            @Override
            public void onFailure(String error) {
                handler.onFailure(error);
            }
        });
    }

    private void downloadMultiMedias(String taskId, String eventId) {
        Intent intent = new Intent("ACTION_DATA_DAEMON");
        intent.putExtra("DOWNLOADING_MULTIMEDIA", "RESULT_SUCCESS");
        intent.putExtra("DOWNLOADING_MULTIMEDIA_TASKID", taskId);
        intent.putExtra("EVENT_ID", eventId);
        mMainApplication.sendBroadcast(intent);
    }

    public File getImageFilePath() {
        return new File(ConfigHelper.getImagePath());
    }

    public File getSoundFilePath() {
        return new File(ConfigHelper.getSoundPath());
    }

    /**
     * type "1" 照片（images/），"2" 录音（sounds/）
     */
    public boolean isMediaFileExisting(String type, String name) {
        if (TextUtil.isNullOrEmpty(name)) {
            return false;
        }
        if ("1".equals(type)) {
            return new File(getImageFilePath(), name).exists();
        }
        return "2".equals(type) && new File(getSoundFilePath(), name).exists();
    }

    /**
     * 录音文件时长（毫秒），读不出为0
     */
    public int getTime(String name) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(new File(getSoundFilePath(), name).getPath());
            player.prepare();
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            player.release();
        }
    }

    /**
     * 新增多媒体：type 1 照片（文件名，大小），2 录音（文件名，时长毫秒）
     */
    protected void updateMultiMedia(int type, String fileName, long size) {
    }

    // ---------------- 拍照 / 选图 / 录音 ----------------

    public void takePicture() {
        getImageFilePath().mkdirs();
        mPhotoFile = new File(getImageFilePath(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        startForMedia(intent, RequestCode.TAKING_PIC_REQ_CODE);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startForMedia(intent, RequestCode.PICK_PHOTO_REQ_CODE);
    }

    private void startForMedia(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            controlButton = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RequestCode.TAKING_PIC_REQ_CODE && requestCode != RequestCode.PICK_PHOTO_REQ_CODE) {
            return;
        }
        controlButton = false;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        File file = mPhotoFile;
        if (requestCode == RequestCode.PICK_PHOTO_REQ_CODE) {
            // 选中的图片按原文件名复制到 images/，同一张图再选时文件名相同
            String path = data == null || data.getData() == null ? null : FileUtil.getPath(getActivity(), data.getData());
            if (path == null) {
                return;
            }
            file = new File(getImageFilePath(), new File(path).getName());
            FileUtil.copyFile(path, file.getPath(), false);
        }
        if (file != null && file.length() > 0) {
            compressPhoto(file);
            updateMultiMedia(1, file.getName(), file.length());
        }
    }

    /**
     * 图片质量为普通时，照片按一半尺寸重新保存；高清时保持原样
     */
    private void compressPhoto(File file) {
        if (isHighDefinition(ConfigHelper.SystemSetting.PARAM_IMAGE_QUALITY)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    private static boolean isHighDefinition(String qualityKey) {
        return ConfigHelper.SystemSetting.PARAM_HIGH_DEFINITION.equals(ConfigHelper.getSystemConfig().getString(qualityKey));
    }

    /**
     * 按下录音键开始录音（录音质量为高清时用宽带 AMR）
     */
    public void actionDown() {
        getSoundFilePath().mkdirs();
        mSoundFile = new File(getSoundFilePath(), System.currentTimeMillis() + ".amr");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            boolean highDefinition = isHighDefinition(ConfigHelper.SystemSetting.PARAM_SOUND_QUALITY);
            mRecorder.setOutputFormat(highDefinition ? MediaRecorder.OutputFormat.AMR_WB : MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(highDefinition ? MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mSoundFile.getPath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getActivity(), "无法录音", Toast.LENGTH_SHORT).show();
            return;
        }
        controlButton = true;
        mRecordStart = System.currentTimeMillis();
        mHandler.post(mVolumeRunnable);
    }

    /**
     * 松开录音键：保存录音，不足1秒的丢弃
     */
    public void actionUp() {
        if (!stopRecord()) {
            return;
        }
        long duration = System.currentTimeMillis() - mRecordStart;
        if (duration < 1000) {
            mSoundFile.delete();
            Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        updateMultiMedia(2, mSoundFile.getName(), duration);
    }

    /**
     * 录音被取消：丢弃录音
     */
    public void actionCancel() {
        if (stopRecord()) {
            mSoundFile.delete();
        }
    }

    private boolean stopRecord() {
        if (mRecorder == null) {
            return false;
        }
        mHandler.removeCallbacks(mVolumeRunnable);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 录音太短时 stop 会失败
        }
        mRecorder.release();
        mRecorder = null;
        controlButton = false;
        return true;
    }

    /**
     * 录音时按音量级别（0~10000）回调，子类转给录音图标
     */
    public void updateMusic(int level) {
    }

    public void updateMusic(int level, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageLevel(level);
        }
    }

    // ---------------- 地图 ----------------

    /**
     * 在地图上选点（isPart 时选部件），结果经 ParentActivity.handleMapLocation 返回
     */
    public void locateMap(Activity activity, boolean isPart, String address, double x, double y) {
        locateMap(activity, isPart, address, x, y, "");
    }

    /**
     * part：部件图层（部件类型配置）
     */
    public void locateMap(Activity activity, boolean isPart, String address, double x, double y, String part) {
        activity.startActivityForResult(mapIntent(activity, PointUtil.MapStatus.LOCATE_MAP.name(), isPart, address, x, y)
                .putExtra("part", part), RequestCode.MAP_LOCATION_REQ_CODE);
    }

    /**
     * 兴趣点标注位置，结果同 locateMap
     */
    public void markMap(Activity activity, boolean isPart, String address, double x, double y) {
        locateMap(activity, isPart, address, x, y);
    }

    /**
     * 只查看位置
     */
    public void viewMap(Activity activity, boolean isPart, String address, double x, double y) {
        activity.startActivity(mapIntent(activity, PointUtil.MapStatus.VIEW_MAP.name(), isPart, address, x, y));
    }

    /**
     * 先纬度后经度（网页的查看点即这样调用）；layer：要显示的图层
     */
    public void jump2Map(Activity activity, boolean isPart, String address, double y, double x,
                         PointUtil.MapStatus status, String layer) {
        Intent intent = mapIntent(activity, status.name(), isPart, address, x, y).putExtra("layer", layer);
        if (status == PointUtil.MapStatus.LOCATE_MAP) {
            activity.startActivityForResult(intent, RequestCode.MAP_LOCATION_REQ_CODE);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 在地图上显示任务点，点选的任务经 forward() 打开
     */
    public void trackMap(Activity activity, ArrayList<TrackPoint> points) {
        activity.startActivityForResult(mapIntent(activity, "TRACK_MAP", false, "", 0, 0)
                .putExtra("trackPoints", points), RequestCode.MAP_LOCATION_AND_FORWARD_REQ_CODE);
    }

    private Intent mapIntent(Activity activity, String status, boolean isPart, String address, double x, double y) {
        return new Intent(activity, ArcGISMapActivity.class).putExtra("status", status)
                .putExtra("isPart", isPart).putExtra("address", address).putExtra("x", x).putExtra("y", y);
    }

    /**
     * 列表在地图上显示全部任务
     */
    public void trackMap() {
    }

    /**
     * 地图上点选了任务点（extra "trackPoint"）
     */
    public void forward(Intent intent) {
    }
}
