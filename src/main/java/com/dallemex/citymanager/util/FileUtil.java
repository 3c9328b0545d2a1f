package com.dallemex.citymanager.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.dallemex.citymanager.core.SetupHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 文件辅助方法，下载文件放在sd/sh3h/citymanager/update下
 */
public class FileUtil {
    // 当前下载的更新文件，createFile时确定
    public static File updateFile;
    public static boolean isCreateFileSucess;

    /**
     * 在update目录下准备名为name的下载文件，结果见isCreateFileSucess
     */
    public static void createFile(String name) {
        isCreateFileSucess = false;
        if (!Utils.checkStorageState()) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), SetupHelper.FOLDER_UPDATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        updateFile = new File(dir, name);
        try {
            isCreateFileSucess = updateFile.exists() || updateFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制文件，目标已存在时只有overwrite为true才覆盖
     */
    public static void copyFile(String oldPath, String newPath, boolean overwrite) {
        File newFile = new File(newPath);
        if (newFile.exists() && !overwrite) {
            return;
        }
        File parent = newFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(oldPath);
             OutputStream out = new FileOutputStream(newFile)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读出整个流(UTF-8)并关闭
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            is.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * 上报前的确认提示
     */
    public static String getMediaReportInfo(List<String> pictures) {
        int count = pictures == null ? 0 : pictures.size();
        return "共有" + count + "张照片，是否上报？";
    }

    public static String getMediaReportInfo(List<String> pictures, List<String> others) {
        int count = others == null ? 0 : others.size();
        return "共有" + (count + (pictures == null ? 0 : pictures.size())) + "张照片，是否上报？";
    }

    /**
     * 选择文件返回的uri对应的本地路径，取不到返回null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[split.length - 1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                if ("image".equals(split[0])) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                args = new String[]{split[1]};
            }
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
