/*
 * Prepares and clears the app's working folders under the external storage root.
 * initDefaultConfigFile builds the folder tree from the FOLDER_ constants, copies bundled assets
 * out of the APK's "config" and "data" asset folders, and prunes old logs. clearConfigFiles
 * removes most of that tree again through the recursive deleteFile. initUserConfig adds a per-user
 * folder named by keeperSn with a default user.properties, and compareVersion orders dotted
 * version strings. Every path is rebuilt from Environment.getExternalStorageDirectory on each
 * call, so the methods share no mutable state.
 */
package com.dallemex.citymanager.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.dallemex.citymanager.helper.UpdateHelper;
import com.dallemex.datautils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class SetupHelper {
    private static final String TAG = "SetupHelper";
    /**
     * Relative to the external storage root, and every other FOLDER_ path nests under it;
     * initDefaultConfigFile spells the same path out literally when it creates the root.
     */
    public static final String FOLDER_ROOT = "sh3h/citymanager";
    public static final String FOLDER_CONFIG = FOLDER_ROOT + "/config";
    public static final String FOLDER_MAP = FOLDER_ROOT + "/map";
    public static final String FOLDER_DATA = FOLDER_ROOT + "/data";
    public static final String FOLDER_IMAGES = FOLDER_ROOT + "/images";
    public static final String FOLDER_SOUNDS = FOLDER_ROOT + "/sounds";
    public static final String FOLDER_UPDATE = FOLDER_ROOT + "/update";
    public static final String FOLDER_LOG = FOLDER_ROOT + "/log";
    public static final String FOLDER_USER = FOLDER_ROOT + "/user";
    public static final String FOLDER_WWW = FOLDER_ROOT + "/www";
    public static final String FILE_SYSTEM_CONFIG = "system.properties";
    public static final String FILE_USER_CONFIG = "user.properties";
    public static final String FILE_MAP_CONFIG = "map.properties";
    public static final String DB_NAME = "main.cbj";
    /**
     * Names of config assets that are overwritten on each initDefaultConfigFile call for which
     * UpdateHelper.isUpdate reports true; other config assets are copied only when missing.
     */
    private List<String> baseConfigName = Arrays.asList("system.properties", "index.android.bundle");

    public SetupHelper() {
    }

    /**
     * Returns a signed difference rather than -1/0/1. For each shared dot-separated segment the
     * longer segment wins first, and String.compareTo breaks ties, so plain numeric segments
     * compare by value: "1.10" vs "1.9" gives 2 - 1 = 1. When all shared segments match, the
     * version with more segments is greater, so "1.2" vs "1.2.0" gives -1.
     */
    public static int compareVersion(String version1, String version2) {
        int result = 0;
        String[] versionArrays1 = version1.split("\\.");
        String[] versionArrays2 = version2.split("\\.");
        int minLen = Math.min(versionArrays1.length, versionArrays2.length);

        for (int i = 0; i < minLen; ++i) {
            result = versionArrays1[i].length() - versionArrays2[i].length();
            if (result != 0) {
                return result;
            }

            result = versionArrays1[i].compareTo(versionArrays2[i]);
            if (result != 0) {
                return result;
            }
        }

        if (result == 0) {
            result = versionArrays1.length - versionArrays2.length;
        }

        return result;
    }

    /**
     * Creates each missing folder and seeds it from the assets. It returns false at the first
     * exception, and whatever was already created or copied stays in place. Data assets are never
     * overwritten, so files already present there are kept.
     */
    public boolean initDefaultConfigFile(Context context) {
        try {
            File sdPath = Environment.getExternalStorageDirectory();
            File fRoot = new File(sdPath, "sh3h/citymanager");
            if (!fRoot.exists()) {
                fRoot.mkdirs();
            }

            File fConfig = new File(sdPath, FOLDER_CONFIG);
            if (!fConfig.exists()) {
                fConfig.mkdirs();
            }

            String[] configFiles = null;
            AssetManager assetManager = context.getAssets();
            configFiles = assetManager.list("config");
            if (configFiles.length > 0) {
                for (String configFile : configFiles) {
                    File oFile = new File(sdPath, FOLDER_CONFIG + "/" + configFile);
                    boolean updateConfig = this.baseConfigName.contains(configFile) && UpdateHelper.isUpdate(context);
                    if (updateConfig || !oFile.exists()) {
                        // The asset stream is closed in the outer finally, after the output file's
                        // inner finally, so both are released even if the copy fails part way.
                        InputStream is = assetManager.open("config/" + configFile);
                        try {
                            FileOutputStream fos = new FileOutputStream(oFile);
                            try {
                                byte[] buffer = new byte[256];
                                int length = is.read(buffer);

                                // InputStream.read returns -1 at the end of the asset, which ends
                                // the loop; each pass writes only the bytes actually read into the
                                // 256-byte buffer.
                                while (length > 0) {
                                    fos.write(buffer, 0, length);
                                    length = is.read(buffer);
                                }

                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }
                    }
                }
            }

            File fMap = new File(sdPath, FOLDER_MAP);
            if (!fMap.exists()) {
                fMap.mkdirs();
            }

            File fData = new File(sdPath, FOLDER_DATA);
            if (!fData.exists()) {
                fData.mkdirs();
            }

            String[] dataFiles = null;
            dataFiles = assetManager.list("data");
            if (dataFiles.length > 0) {
                for (String dataFile : dataFiles) {
                    File oData = new File(sdPath, FOLDER_DATA + "/" + dataFile);
                    // Unlike config assets, an existing data file is kept whatever the update flag
                    // says.
                    if (!oData.exists()) {
                        InputStream isDel = assetManager.open("data/" + dataFile);
                        try {
                            FileOutputStream fosDel = new FileOutputStream(oData);
                            try {
                                byte[] bufferDel = new byte[256];
                                int lenDel = isDel.read(bufferDel);

                                while (lenDel > 0) {
                                    fosDel.write(bufferDel, 0, lenDel);
                                    lenDel = isDel.read(bufferDel);
                                }

                                fosDel.flush();
                            } finally {
                                fosDel.close();
                            }
                        } finally {
                            isDel.close();
                        }
                    }
                }
            }

            File fImgs = new File(sdPath, FOLDER_IMAGES);
            if (!fImgs.exists()) {
                fImgs.mkdirs();
            }

            File fSounds = new File(sdPath, FOLDER_SOUNDS);
            if (!fSounds.exists()) {
                fSounds.mkdirs();
            }

            File fUpdate = new File(sdPath, FOLDER_UPDATE);
            if (!fUpdate.exists()) {
                fUpdate.mkdirs();
            }

            File fLog = new File(sdPath, FOLDER_LOG);
            if (!fLog.exists()) {
                fLog.mkdirs();
            }

            File fUser = new File(sdPath, FOLDER_USER);
            if (!fUser.exists()) {
                fUser.mkdirs();
            }

            // Remove log files older than 15 days or empty ones
            File[] logFiles = fLog.listFiles();
            // listFiles returns null when the log path is not a readable directory, so the check
            // avoids a NullPointerException.
            if (logFiles != null && logFiles.length > 0) {
                for (File logFile : logFiles) {
                    long LastModifyTime = logFile.lastModified();
                    // 1296000000 ms is 15 × 24 × 3600 × 1000, measured from each file's
                    // last-modified time to now.
                    if (System.currentTimeMillis() - LastModifyTime > 1296000000L || logFile.length() == 0L) {
                        logFile.delete();
                    }
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recursively deletes the config, data, images, sounds, update, www and user folders and
     * leaves map and log untouched. If any step throws, it logs the message, returns false and
     * does not attempt the later folders.
     */
    public boolean clearConfigFiles() {
        try {
            File sdPath = Environment.getExternalStorageDirectory();
            File config = new File(sdPath, FOLDER_CONFIG);
            if (config.exists()) {
                this.deleteFile(config);
            }

            File data = new File(sdPath, FOLDER_DATA);
            if (data.exists()) {
                this.deleteFile(data);
            }

            File images = new File(sdPath, FOLDER_IMAGES);
            if (images.exists()) {
                this.deleteFile(images);
            }

            File sounds = new File(sdPath, FOLDER_SOUNDS);
            if (sounds.exists()) {
                this.deleteFile(sounds);
            }

            File update = new File(sdPath, FOLDER_UPDATE);
            if (update.exists()) {
                this.deleteFile(update);
            }

            File www = new File(sdPath, "sh3h/citymanager/www");
            if (www.exists()) {
                this.deleteFile(www);
            }

            File user = new File(sdPath, FOLDER_USER);
            if (user.exists()) {
                this.deleteFile(user);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("SetupHelper", "---clearConfigFiles---%s", e.getMessage());
            return false;
        }
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete fails on a
     * non-empty directory. Individual delete results are ignored, and a path that is neither a
     * file nor a directory, such as one already gone, is skipped.
     */
    private void deleteFile(File file) {
        File[] subFiles;
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            subFiles = file.listFiles();
            if (subFiles != null && subFiles.length != 0) {
                for (File subFile : subFiles) {
                    this.deleteFile(subFile);
                }

                file.delete();
            } else {
                file.delete();
            }
        }

    }

    /**
     * Ensures user/<keeperSn> holds a user.properties file and a config subfolder. The default
     * settings are written only when the properties file is missing, after mkdirs so that its
     * parent exists, and an existing file is never overwritten.
     */
    public static boolean initUserConfig(String keeperSn) {
        File sdPath = Environment.getExternalStorageDirectory();
        File fUserConfig = new File(sdPath, FOLDER_USER + "/" + keeperSn);
        File oConfig = new File(fUserConfig, "user.properties");
        if (!oConfig.exists()) {
            fUserConfig.mkdirs();
            ConfigHelper.loadDefaultUserSetting().writeToFile(oConfig.getPath());
        }

        File fConfig = new File(fUserConfig, "config");
        if (!fConfig.exists()) {
            fConfig.mkdirs();
        }

        return true;
    }

    /**
     * Recursive delete that returns false when the path does not exist; for a directory, it
     * returns the result of the final File.delete once the children are gone.
     */
    public static boolean deleteConfig(File fileOrdirectory) {
        if (fileOrdirectory.exists()) {
            if (fileOrdirectory.isFile()) {
                fileOrdirectory.delete();
            } else if (fileOrdirectory.isDirectory()) {
                File[] files = fileOrdirectory.listFiles();

                for (int i = 0; i < files.length; ++i) {
                    deleteConfig(files[i]);
                }
            }

            return fileOrdirectory.delete();
        } else {
            return false;
        }
    }

    /**
     * Counts the entries that File.list finds in the directory fileName under root.
     */
    public int lengFile(File root, String fileName) {
        File file = new File(root, fileName);
        String[] filePaths = file.list();
        int codeCount = filePaths.length;
        if (codeCount == 0) {
            codeCount = 0;
        }

        return codeCount;
    }

    /**
     * Yields 0.0 for null, and also for text that Double.parseDouble rejects, after printing the
     * stack trace.
     */
    private double getDouble(String s) {
        if (s == null) {
            return 0.0D;
        } else {
            double d = 0.0D;

            try {
                d = Double.parseDouble(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return d;
        }
    }
}
