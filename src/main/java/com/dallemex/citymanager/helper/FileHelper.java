/*
 * Base for config loaders: the constructor and reload() resolve a per-user file with a shared
 * fallback, hand it to the subclass's parse(), and cache the result in mConfigList for
 * getConfig(). A null result means nothing loaded.
 */
package com.dallemex.citymanager.helper;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 加载配置文件
 * sd/sh3h/citymanager/config
 * sd/sh3h/citymanager/user/username/config
 * 该类加载时优先加载user下的文件
 * 当user下不存在配置文件，会加载sd/sh3h/citymanager/config下的文件
 */

public abstract class FileHelper<T> {

    protected T mConfigList;

    /**
     * Runs getFileName() and parse() before the subclass constructor body, so overrides must not
     * depend on the subclass's own instance fields.
     */
    public FileHelper(String username){
        mConfigList = parse(getConfigFile(username));
    }

    public abstract String getFileName();

    /**
     * With a username, the per-user file is used only if it exists; otherwise, or with an empty
     * username, the shared config directory is used. The returned file itself may not exist.
     */
    public File getConfigFile(String username){
        File root = Environment.getExternalStorageDirectory();
        File file;
        if (TextUtils.isEmpty(username)) {
            file = new File(new File(root, "sh3h/citymanager/config"), getFileName());
        } else {
            file = new File(new File(root, "sh3h/citymanager/user" + File.separator + username + File.separator + "config"), getFileName());
            if (!file.exists()) {
                file = new File(new File(root, "sh3h/citymanager/config"), getFileName());
            }
        }
        return file;
    }

    public void reload(String username) {
        mConfigList = parse(getConfigFile(username));
    }

    public abstract T parse(File f);

    public boolean isNotLoaded() {
        return mConfigList == null;
    }

    public T getConfig() {
        return mConfigList;
    }

}
