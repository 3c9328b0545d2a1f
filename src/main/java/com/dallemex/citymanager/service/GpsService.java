package com.dallemex.citymanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.core.BroadcastAction;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.ConfigHelper.SystemSetting;
import com.dallemex.citymanager.util.NotificationUtils;
import com.dallemex.citymanager.util.Utils;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.ServerData;
import com.dallemex.datautils.entity.LonLat;
import com.dallemex.datautils.entity.StatusInfo;
import com.dallemex.datautils.entity.StatusResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 后台定位：按system.properties的gps_frequency(秒)取GPS位置，白天每gps_day秒、夜间每gps_night秒
 * 把取到的位置回传服务器(Status)，白天从start_day_hour:start_day_min开始，夜间从
 * start_night_hour:start_night_min开始。回传结果以GPS_STATUS广播给主界面。
 */
public class GpsService extends Service implements LocationListener {
    private MainApplication mMainApplication;
    private LocationManager mLocationManager;
    private final List<LonLat> mLonLatList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mSendRunnable = new Runnable() {
        @Override
        public void run() {
            sendGps();
            mHandler.postDelayed(this, getSendInterval());
        }
    };

    public static Intent getStartIntent(Context context) {
        return new Intent(context, GpsService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMainApplication = (MainApplication) getApplication();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            startForeground(NotificationUtils.GPS_ID, NotificationUtils.Companion.createGps(this));
            int frequency = Math.max(1, getConfig(SystemSetting.PARAM_GPS_FREQUENCY, 10));
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, frequency * 1000L, 0, this);
        } catch (SecurityException e) {
            // 没有定位权限
            e.printStackTrace();
        }
        mHandler.postDelayed(mSendRunnable, getSendInterval());
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mSendRunnable);
        mLocationManager.removeUpdates(this);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLonLatList.add(new LonLat(String.valueOf(location.getLongitude()),
                String.valueOf(location.getLatitude()), mMainApplication.getTimeString()));
    }

    @Override
    public void onProviderDisabled(String provider) {
        sendStatus(0, 0, true);
    }

    private int getConfig(String key, int defaultValue) {
        return ConfigHelper.getSystemConfig().getInteger(key, defaultValue);
    }

    /**
     * 回传间隔(毫秒)，按当前时间在白天还是夜间取gps_day或gps_night
     */
    private long getSendInterval() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mMainApplication.getTime());
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int day = getConfig(SystemSetting.PARAM_START_DAY_HOUR, 6) * 60
                + getConfig(SystemSetting.PARAM_START_DAY_MIN, 0);
        int night = getConfig(SystemSetting.PARAM_START_NIGHT_HOUR, 18) * 60
                + getConfig(SystemSetting.PARAM_START_NIGHT_MIN, 0);
        boolean isDay = day <= night ? now >= day && now < night : now >= day || now < night;
        int interval = isDay ? getConfig(SystemSetting.PARAM_GPS_DAY, 60)
                : getConfig(SystemSetting.PARAM_GPS_NIGHT, 300);
        return Math.max(1, interval) * 1000L;
    }

    /**
     * 把积累的位置一次回传；无网络时交给DataManager排队，下次回传成功后补发
     */
    private void sendGps() {
        if (mLonLatList.isEmpty()) {
            sendStatus(1, 0, false);
            return;
        }
        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setmKeeperSN(mMainApplication.getKeeperSn());
        statusInfo.setmLonLatList(mLonLatList);
        mLonLatList.clear();
        if (!Utils.isNetworkConnected(this)) {
            DataManager.getInstance().addGpsDeque(statusInfo);
            sendStatus(1, 0, false);
            return;
        }
        DataManager.getInstance().sendGps(statusInfo, new ServerData.ServerHandler() {
            @Override
            public void onSuccess(List<IResult> list) {
                int count = 0;
                for (IResult result : list) {
                    if (result instanceof StatusResult) {
                        try {
                            count = Integer.parseInt(((StatusResult) result).getmNum());
                        } catch (NumberFormatException e) {
                            count = 0;
                        }
                    }
                }
                sendStatus(1, count, false);
            }

            @Override
            public void onFailure(String str) {
                sendStatus(1, 0, false);
            }
        });
    }

    /**
     * type 1：count为服务器写入的位置数(主界面GPS图标)；type 0：GPS已关闭，checkGps时提示
     */
    private void sendStatus(int type, int count, boolean checkGps) {
        Intent intent = new Intent(BroadcastAction.GPS_STATUS);
        intent.putExtra(BroadcastAction.GPS_TYPE, type);
        intent.putExtra(BroadcastAction.VALIDCOUNT, count);
        intent.putExtra(BroadcastAction.CHECKGPS, checkGps);
        sendBroadcast(intent);
    }
}
