package com.dallemex.citymanager.core;

import android.os.Environment;

import com.dallemex.datautils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigHelper {

    public interface UserSetting {
        // sys
        int ALL = 0x7;
        String PARAM_LOGIN_WAY = "login_way";

        String ACCOUNT_LOGIN = "account";
        String GESTURES_LOGIN = "gestures";

        // 手势密码
        String LOGIN_GESTURE_PASSWORD = "gesture_password";
        String GESTURE_PASSWORD = "000000";

        String PARAM_SYS_HOME_STYLE = "sys.display_style";
        int HOME_STYLE_LIST = 1;
        int HOME_STYLE_GRID = 2;

        String PARAM_SYS_QUALITY_PHOTO = "sys.quality.photo";
        String PARAM_SYS_QUALITY_SOUND = "sys.quality.sound";
        int QUALITY_LOW = 1;
        int QUALITY_MIDDLE = 2;
        int QUALITY_HIGH = 3;

        //工作人数和工作时长
        String PARAM_TASK_PEOPLE = "sys.task_people";
        String PARAM_TASK_SS="sys.task_ss";

        // type
        String PARAM_TYPE_CONFIG_VERSION = "type.config.version";
        String TYPE_CONFIG_VERSION_DEFAULT = "1.0";

        // setver
        String PARAM_SERVER_TYPE = "server.type";
        String SERVER_TYPE_1 = "server1";
        String SERVER_TYPE_2 = "server2";
        String SERVER_TYPE_3 = "server3";
        String SERVER_TYPE_4 = "server4";
    }

    public interface SystemSetting {
        // sys
        String PARAM_IMAGE_QUALITY = "image_quality";
        String PARAM_SOUND_QUALITY = "sound_quality";
        String PARAM_HIGH_DEFINITION = "high_definition";
        String PARAM_SUPER_CLEAR = "super_clear";

        String PARAM_GPS_FREQUENCY = "gps_frequency";
        // 白天黑夜选项
        String PARAM_COMMON = "common";
        String PARAM_GPS_DAY = "gps_day";
        String PARAM_GPS_NIGHT = "gps_night";
        String PARAM_START_DAY_HOUR = "start_day_hour";
        String PARAM_START_DAY_MIN = "start_day_min";
        String PARAM_START_NIGHT_HOUR = "start_night_hour";
        String PARAM_START_NIGHT_MIN = "start_night_min";

        // net
        String PARAM_SERVER_BASE_URI = "server.baseuri";
        // 预留4套测试地址
        String PARAM_SERVER_BASE_URI_1 = "server.baseuri1";
        String PARAM_SERVER_BASE_URI_2 = "server.baseuri2";
        String PARAM_SERVER_BASE_URI_3 = "server.baseuri3";
        String PARAM_SERVER_BASE_URI_4 = "server.baseuri4";
    }

    public interface MapSetting {
        // map.path
        String PARAM_MAP_PATH = "map.path";
        String MAP_PATH_OUTER = "outer";
        String MAP_PATH_INNER = "inner";
        // map.server.url
        String PARAM_MAP_SERVER_URL = "map.server.url";
    }

    private Properties mValues = null;

    private String mDescription = null;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Object get(String key) {
        return getString(key);
    }

    public String getString(String key) {
        return mValues.getProperty(key);
    }

    public final int DEFAULT_INTEGER = 0;

    public int getInteger(String key) {
        return getInteger(key, DEFAULT_INTEGER);
    }

    private double getDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(getString(key));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return getString(key) == null ? defaultValue : Boolean.parseBoolean(getString(key));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public int getInteger(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public void set(String key, Object value) {
        mValues.setProperty(key, value == null ? "" : value.toString());
    }

    public void set(String key, double value) {
        mValues.setProperty(key, String.valueOf(value));
    }

    public void set(String key, boolean value) {
        mValues.setProperty(key, String.valueOf(value));
    }

    public void set(String key, int value) {
        mValues.setProperty(key, String.valueOf(value));
    }

    public void set(String key, String value) {
        mValues.setProperty(key, value);
    }

    public ConfigHelper() {
        mValues = new Properties();
    }

    public ConfigHelper(String filePath) {
        this();
        readFromFile(filePath);
    }

    public ConfigHelper(InputStream input) {
        this();
        readFromStream(input);
    }

    protected void readFromFile(String filePath) {
        try {
            InputStream input = new FileInputStream(filePath);
            readFromStream(input);
            input.close();
        } catch (FileNotFoundException ex) {
            LogUtil.e("CH", "setting file not found.", ex);
        } catch (IOException ex) {
            LogUtil.e("CH", "load system setting faild.", ex);
        }
    }

    protected void readFromStream(InputStream input) {
        try {
            mValues.load(input);
        } catch (IOException ex) {
            LogUtil.e("CH", "load system setting faild.", ex);
        }
    }

    public void writeToFile(String filePath) {
        try {
            OutputStream output = new FileOutputStream(filePath);
            writeToStream(output);
            output.flush();
            output.close();
        } catch (FileNotFoundException ex) {
            LogUtil.e("Ch", "setting file not found.", ex);
        } catch (IOException ex) {
            LogUtil.e("Ch", "load system setting faild.", ex);
        }
    }

    public void writeToStream(OutputStream output) {
        mValues.save(output, getDescription());
    }
    public static String getSoundPath() {
        File sd = Environment.getExternalStorageDirectory();
        File file = new File(sd.getPath(), "sh3h/citymanager/sounds");
        return file.getPath();
    }

    public static String getLogPath() {
        File sd = Environment.getExternalStorageDirectory();
        File file = new File(sd, "sh3h/citymanager/log");
        return file.getPath();
    }
    public static String getSignaturePath() {
        File sd = Environment.getExternalStorageDirectory();
        File file = new File(sd, "sh3h/citymanager/images");
        return file.getPath();
    }
    public static String getImagePath() {
        File sd = Environment.getExternalStorageDirectory();
        File file = new File(sd, "sh3h/citymanager/images");
        return file.getPath();
    }
    public static String getChaoBiaoJiDataFilePath() {
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd, "sh3h/citymanager/data");
        File file = new File(dir, "main.cbj");
        LogUtil.i("chaobiaoji data file path", file.getPath());
        return file.getPath();
    }
    public static File getSystemSettingPath() {
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd, "sh3h/citymanager/config");
        return new File(dir, "system.properties");
    }
    public static File getMapSettingPath() {
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd, "sh3h/citymanager/config");
        return new File(dir, "map.properties");
    }
    public static File getUserSettingPath(String user) {
        // 获取外部存储卡路径
        File sd = Environment.getExternalStorageDirectory();
        // 获取文档路径
        Environment.getExternalStoragePublicDirectory("");
        File dir = new File(sd, "sh3h/citymanager/user/" + user);
        return new File(dir, "user.properties");
    }
    public static ConfigHelper loadSystemSetting() {
        return new ConfigHelper(getSystemSettingPath().getPath());
    }
    public static ConfigHelper loadMapSetting() {
        return new ConfigHelper(getMapSettingPath().getPath());
    }
    public static ConfigHelper loadDefaultUserSetting() {
        ConfigHelper settings = new ConfigHelper();
        settings.set(UserSetting.PARAM_SYS_QUALITY_PHOTO, 2);
        settings.set(UserSetting.PARAM_SYS_QUALITY_SOUND, 2);
        settings.set(UserSetting.PARAM_SYS_HOME_STYLE, 2);
        settings.set(UserSetting.PARAM_TASK_PEOPLE, 15);
        settings.set(UserSetting.PARAM_TASK_SS, 15);
        settings.set(UserSetting.LOGIN_GESTURE_PASSWORD, UserSetting.GESTURE_PASSWORD);
        settings.set(UserSetting.PARAM_LOGIN_WAY, UserSetting.ACCOUNT_LOGIN);
        settings.set(UserSetting.PARAM_SERVER_TYPE, UserSetting.SERVER_TYPE_1);
        settings.set(UserSetting.PARAM_TYPE_CONFIG_VERSION, UserSetting.TYPE_CONFIG_VERSION_DEFAULT);
        return settings;
    }
    public static ConfigHelper loadUserSetting(String user) {
        String path = getUserSettingPath(user).getPath();
        if (!new File(path).exists()) {
            return null;
        }
        return new ConfigHelper(path);
    }
    private static ConfigHelper mSystemHelper = null;
    public static ConfigHelper getSystemConfig() {
        if (mSystemHelper == null) {
            synchronized (ConfigHelper.class) {
                if (mSystemHelper == null) {
                    mSystemHelper = loadSystemSetting();
                }
            }
        }
        return mSystemHelper;
    }
    private static ConfigHelper mMapHelper = null;
    public static ConfigHelper getMapConfig() {
        if (mMapHelper == null) {
            synchronized (ConfigHelper.class) {
                if (mMapHelper == null) {
                    mMapHelper = loadMapSetting();
                }
            }
        }
        return mMapHelper;
    }
}
