/*
 * Moves file bytes between disk and Base64 strings held on request and result objects, using
 * MyTaskPool tasks. readFile loads a file named by an UploadMediaInfo or UploadLog into that
 * object's content field and returns the same object to the handler. saveFile decodes the content
 * of the first server result and writes it to a path. Each builds a MyTaskItem whose get step does
 * the I/O and stores a Boolean with setResult. Its update step turns that Boolean into
 * onSuccess(merge) or onFailure("error").
 */
package com.dallemex.datautils;

import android.text.TextUtils;
import android.util.Base64;

import com.dallemex.datautils.entity.GetMediaResult;
import com.dallemex.datautils.entity.UploadLog;
import com.dallemex.datautils.entity.UploadMediaInfo;
import com.dallemex.thirdparty.task.MyTaskItem;
import com.dallemex.thirdparty.task.MyTaskObjectListener;
import com.dallemex.thirdparty.task.MyTaskPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class MediaFileStream {

    /**
     * Callback for both operations; success carries the request merge back, now holding any
     * content read.
     */
    public interface MediaFileHandler {
        String ERROR = "error";

        void onSuccess(IMerge merge);

        void onFailure(String errorCode);
    }

    public MediaFileStream() {
    }

    /**
     * A null merge or handler returns without queuing a task or calling back.
     */
    public void readFile(final IMerge merge, final MediaFileHandler handler) {
        if (merge == null || handler == null) {
            return;
        }
        MyTaskItem task = new MyTaskItem(new MyTaskObjectListener() {
            @Override
            public void get(MyTaskItem task) {
                if (task == null) {
                    return;
                }
                boolean isSuccess = false;
                // Only these two types are read; any other merge leaves isSuccess false and ends
                // in onFailure("error").
                if (merge instanceof UploadMediaInfo) {
                    UploadMediaInfo uploadMediaInfo = (UploadMediaInfo) merge;
                    isSuccess = read(uploadMediaInfo);
                } else if (merge instanceof UploadLog) {
                    UploadLog uploadLog = (UploadLog) merge;
                    isSuccess = read(uploadLog);
                }
                task.setResult(isSuccess);
            }

            @Override
            public <T> void update(T object) {
                if (handler != null) {
                    // A null result counts as failure instead of being unboxed, which would throw.
                    if (object != null) {
                        boolean isSuccess = (Boolean) object;
                        if (isSuccess) {
                            handler.onSuccess(merge);
                        } else {
                            handler.onFailure(MediaFileHandler.ERROR);
                        }
                    } else {
                        handler.onFailure(MediaFileHandler.ERROR);
                    }
                }
            }
        });
        MyTaskPool.getInstance().execute(task);
    }

    /**
     * Writes the media content of the first result to the given path in the background.
     *
     * @param merge   request passed back to the handler on success
     * @param rList   server results
     * @param path    target file path
     * @param handler result callback
     */
    public void saveFile(final IMerge merge, List<IResult> rList, final String path, final MediaFileHandler handler) {
        // Returns without calling the handler when merge is null or the list is empty. The same
        // happens below when the first result is not a GetMediaResult or path is null. Only
        // rList.get(0) is ever written.
        if (merge == null || rList.size() == 0) {
            return;
        }
        IResult result = rList.get(0);
        if (!(result instanceof GetMediaResult) || path == null) {
            return;
        }
        final GetMediaResult getMediaResult = (GetMediaResult) result;
        MyTaskItem task = new MyTaskItem(new MyTaskObjectListener() {
            @Override
            public void get(MyTaskItem task) {
                if (task == null) {
                    return;
                }
                boolean isSuccess = false;
                if (getMediaResult != null) {
                    isSuccess = write(getMediaResult, path);

                }
                task.setResult(isSuccess);
            }

            @Override
            public <T> void update(T object) {
                if (handler != null) {
                    if (object != null) {
                        boolean isSuccess = (Boolean) object;
                        if (isSuccess) {
                            handler.onSuccess(merge);
                        } else {
                            handler.onFailure(MediaFileHandler.ERROR);
                        }
                    } else {
                        handler.onFailure(MediaFileHandler.ERROR);
                    }
                }
            }
        });
        MyTaskPool.getInstance().execute(task);
    }

    /**
     * Reads the whole file into one buffer sized from file.length() and stores it encoded with
     * Base64.DEFAULT, which adds line breaks. Example: a 3-byte file becomes 4 Base64 characters
     * plus a trailing newline. A missing file raises FileNotFoundException, an IOException, so the
     * method returns false.
     */
    private boolean read(UploadMediaInfo info) {
        if (info == null || info.getmFilePath() == null) {
            return false;
        }
        try {
            File file = new File(info.getmFilePath());
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            fis.read(buf);
            fis.close();
            info.setMediaContent(new String(Base64.encode(buf, Base64.DEFAULT)));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Same steps as the media read, but the Base64 text goes into the log content through
     * setmLogContent.
     */
    private boolean read(UploadLog uploadLog) {
        if (uploadLog == null || uploadLog.getmFilePath() == null) {
            return false;
        }
        try {
            File file = new File(uploadLog.getmFilePath());
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            fis.read(buf);
            fis.close();
            uploadLog.setmLogContent(new String(Base64.encode(buf, Base64.DEFAULT)));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes the Base64 media content and writes it to a file.
     *
     * @param getMediaResult GetMediaResult
     * @param path           String
     * @return boolean
     */
    private boolean write(GetMediaResult getMediaResult, String path) {

        if (getMediaResult == null || path == null) {
            return false;
        }

        // Null or empty content returns false before any file is opened, so nothing is created at
        // path.
        String content = getMediaResult.getMediaContent();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        byte[] buf = Base64.decode(content, Base64.DEFAULT);


        for (int i = 0; i < buf.length; i++) {//调整异常数据
            if (buf[i] < 0) {// 调整异常数据
                buf[i] += 256;
            }
        }

        // FileOutputStream replaces any existing file at path. Try-with-resources closes the
        // stream on every exit, and every exception maps to false.
        try (OutputStream in = new FileOutputStream(path)) {
            in.write(buf);
            in.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
