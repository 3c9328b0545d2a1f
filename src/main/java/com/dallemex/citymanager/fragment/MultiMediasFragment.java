/*
 * Shared helpers for fragments that show, record and upload photos and audio belonging to a task.
 * Two methods read a GetMediaByTaskIDResult, keep only files that isMediaFileExisting finds, and
 * fill lists owned by the caller. The report variant also measures each audio clip's length with a
 * MediaPlayer that is kept between calls and released in onDestroy. The two
 * updateMultiMediaCondition overloads turn the chosen photos and audio into INSERT conditions
 * tagged with the keeper serial, task, event and the current phase. There is also an input filter
 * that blocks "@" and a check that a stored photo can be decoded.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiMediasFragment extends ParentFragment {

    /**
     * Scratch holder: a fresh HashMap is assigned before each add, so every list entry is a
     * separate map and this field just keeps the last one.
     */
    private Map<String, String> map;
    /**
     * Created lazily by getTime, reset before each reuse and released in onDestroy.
     */
    private MediaPlayer player = null;

    protected void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A chunk of typed or pasted text containing "@" is dropped whole (returning "" inserts
     * nothing), while null keeps the input as typed; setFilters replaces any filters already on
     * each field.
     */
    public void setEditTextInputFilter(EditText... editTexts) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("@");                                                                                                                               // 制定规则
                Matcher matcher = pattern.matcher(source.toString());                                                                            // 传入EditText需要过滤的数据

                if (matcher.find()) {                                                                                             // 按照制定的规则匹配
                    Toast.makeText(getActivity(), "禁止输入@", Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            }
        };

        for (EditText editText : editTexts)
            editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Returns the clip length in milliseconds, or 0 if the path cannot be set or prepare fails;
     * prepare runs synchronously on the calling thread.
     */
    private int getTime(File file) {

        // reset returns a used player to its idle state, which setDataSource requires before it
        // can be called again.
        if (player == null) {
            player = new MediaPlayer();
        } else
            player.reset();

        try {
            player.setDataSource(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Returns how many listed files are missing on disk, or 0 when there is no result or no file
     * list. Type "1" entries are appended in arrival order, while type "2" entries are pushed to
     * the front, so they end up first and reversed: arrivals 1a, 2b, 2c yield [c, b, a].
     */
    protected int resetDownloadMediaView(GetMediaByTaskIDResult taskIDResult, List<Map<String, String>> audios) {
        int media_missing = 0;

        if (taskIDResult == null) return media_missing;

        List<MediaFile> mediaResult = taskIDResult.getmMediaFiles();
        if (mediaResult == null) return media_missing;

        for (MediaFile mediaFile : mediaResult) {
            String type = mediaFile.getmType();
            String address = mediaFile.getName();

            boolean exist = isMediaFileExisting(type, address);

            if (!exist) {
                media_missing++;
                continue;
            }

            map = new HashMap<>();
            map.put("FILE_NAME", mediaFile.getName());
            map.put("FILE_PHASE", mediaFile.getmPhase());
            map.put("FILE_TYPE", mediaFile.getmType());

            if (type.equals("1")) {
                audios.add(map);
            } else if (type.equals("2")) {
                audios.add(0, map);
            }
        }

        return media_missing;
    }

    // 流水号不匹配的，不显示在提交UI界面中
    protected void resetReportMediaView(GetMediaByTaskIDResult taskIDResult, List<Map<String, String>> audios, List<String> images, List<Integer> imagTypes, String eventId) {

        // With no result or no event id the caller's lists are left untouched.
        if (taskIDResult == null || eventId == null) return;

        List<MediaFile> mediaResult = taskIDResult.getmMediaFiles();
        if (mediaResult == null) return;

        int lenght = mediaResult.size();

        for (int i = 0; i < lenght; i++) {

            MediaFile mediaFile = mediaResult.get(i);

            // 2: already uploaded
            if (mediaFile.getmUploadedFlag() == 2) continue;

            String type = mediaFile.getmType();
            String address = mediaFile.getName();
            int UploadedFlag = mediaFile.getmUploadedFlag();

            boolean exist = isMediaFileExisting(type, address);
            if (!exist) continue;

            // An entry with an empty event id is kept; only a non-empty id that differs from
            // eventId drops the entry.
            String mw_id = mediaFile.getmEventId();

            if (!TextUtil.isNullOrEmpty(mw_id) && !eventId.equals(mw_id))
                continue;

            // images and imagTypes are parallel lists, so a photo and its upload flag share the
            // same index.
            if (type.equals("1")) {
                images.add(address);
                imagTypes.add(UploadedFlag);
            } else if (type.equals("2")) {
                map = new HashMap<>();
                map.put("address", address);
                File file = new File(ConfigHelper.getSoundPath() + "/" + address);
                // Integer division gives whole seconds: a 65,400 ms clip is stored as "65", and an
                // unreadable one as "0".
                map.put("time", String.valueOf(getTime(file) / 1000));
                map.put("create", UploadedFlag + "");
                audios.add(map);
            }
        }
    }

    /**
     * Photo conditions (file type 1) come before audio conditions (type 2); the audio file name is
     * taken from the "address" key that resetReportMediaView writes, and each item calls
     * getTimeString separately.
     */
    public List<MultiMediaCondition> updateMultiMediaCondition(UpLoadPDATask upLoadPDATask, List<Map<String, String>> mData_audio, List<String> mData_photos) {

        List<MultiMediaCondition> multiMediaConditions = new ArrayList<>();
        String keeperSN = mMainApplication.getKeeperSn();

        if (mData_photos != null && mData_photos.size() > 0) {
            for (String item : mData_photos) {
                MultiMediaCondition mediaCondition = new MultiMediaCondition();
                mediaCondition.setS_KEEPERSN(keeperSN);
                mediaCondition.setS_TASKID(upLoadPDATask.getmTaskID());
                mediaCondition.setS_EVENTID(upLoadPDATask.getmEventID());
                mediaCondition.setI_PHASE(mPhase);
                mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                mediaCondition.setI_FILETYPE(1);
                mediaCondition.setS_FILENAME(item);
                mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                multiMediaConditions.add(mediaCondition);
            }
        }
        if (mData_audio != null && mData_audio.size() > 0) {
            for (Map<String, String> item : mData_audio) {
                MultiMediaCondition mediaCondition = new MultiMediaCondition();
                mediaCondition.setS_KEEPERSN(keeperSN);
                mediaCondition.setS_TASKID(upLoadPDATask.getmTaskID());
                mediaCondition.setS_EVENTID(upLoadPDATask.getmEventID());
                mediaCondition.setI_PHASE(mPhase);
                mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                mediaCondition.setI_FILETYPE(2);
                mediaCondition.setS_FILENAME(item.get("address"));
                mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                multiMediaConditions.add(mediaCondition);
            }
        }
        return multiMediaConditions;
    }

    /**
     * Builds the same conditions as the overload above, taking task and event ids from an
     * UploadTextInfo instead.
     */
    public List<MultiMediaCondition> updateMultiMediaCondition(UploadTextInfo uploadTextInfo, List<Map<String, String>> mData_audio, List<String> mData_photos) {

        List<MultiMediaCondition> multiMediaConditions = new ArrayList<>();
        String keeperSN = mMainApplication.getKeeperSn();

        if (mData_photos != null && mData_photos.size() > 0) {
            for (String item : mData_photos) {
                MultiMediaCondition mediaCondition = new MultiMediaCondition();
                mediaCondition.setS_KEEPERSN(keeperSN);
                mediaCondition.setS_TASKID(uploadTextInfo.getmTaskID());
                mediaCondition.setS_EVENTID(uploadTextInfo.getmEventID());
                mediaCondition.setI_PHASE(mPhase);
                mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                mediaCondition.setI_FILETYPE(1);
                mediaCondition.setS_FILENAME(item);
                mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                multiMediaConditions.add(mediaCondition);
            }
        }
        if (mData_audio != null && mData_audio.size() > 0) {
            for (Map<String, String> item : mData_audio) {
                MultiMediaCondition mediaCondition = new MultiMediaCondition();
                mediaCondition.setS_KEEPERSN(keeperSN);
                mediaCondition.setS_TASKID(uploadTextInfo.getmTaskID());
                mediaCondition.setS_EVENTID(uploadTextInfo.getmEventID());
                mediaCondition.setI_PHASE(mPhase);
                mediaCondition.setD_CREATETIME(mMainApplication.getTimeString());
                mediaCondition.setI_FILETYPE(2);
                mediaCondition.setS_FILENAME(item.get("address"));
                mediaCondition.setmCondition(MultiMediaCondition.Condition.INSERT);
                multiMediaConditions.add(mediaCondition);
            }
        }
        return multiMediaConditions;
    }

    /**
     * FILE_TYPE must hold an integer string; only type 1 is checked, so any other type passes as
     * intact.
     */
    protected boolean checkPhotoIntact(Map<String, String> photo) {
        boolean result = true;
        int type = Integer.parseInt(photo.get("FILE_TYPE"));
        if (type == 1) {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Bounds-only decoding reads the image header without loading pixels; a file that
            // cannot be decoded leaves outWidth and outHeight at -1.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ConfigHelper.getImagePath() + "/" + photo.get("FILE_NAME"), opt);

            if (opt.mCancel || opt.outWidth == -1
                    || opt.outHeight == -1) {
                result = false;
                Toast.makeText(getActivity(), R.string.photo_is_damage, Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }


}
