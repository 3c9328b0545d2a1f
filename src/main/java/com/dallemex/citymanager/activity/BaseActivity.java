/*
 * Gives the app's activities a common base with shared helpers. It caches MainApplication and
 * manages a loading dialog tagged "load" that can be requested even while the activity is paused.
 * It also routes the back key and the home item through destroy(). show records whether the
 * activity is resumed; needDis records a hide requested while paused. onResume replays a deferred
 * show and then a deferred hide. Further helpers check connectivity, broadcast a committed task,
 * sync the server time offset and register on/off duty, all through DataManager.
 */
package com.dallemex.citymanager.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.LoadingFragment;
import com.dallemex.citymanager.util.FileUtil;
import com.dallemex.citymanager.util.TimeUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.CheckTime;
import com.dallemex.datautils.entity.CheckTimeResult;
import com.dallemex.datautils.entity.OffDutyInfo;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A base activity.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause; while it is false, dialog transactions are deferred
     * instead of run.
     */
    protected AtomicBoolean show = new AtomicBoolean(false);
    /**
     * Set when hideProgress is called while paused, so onResume can dismiss the dialog afterwards.
     */
    protected AtomicBoolean needDis = new AtomicBoolean(false);
    /**
     * Holds a dialog requested while paused; onResume shows it once and clears it.
     */
    private LoadingFragment mLoadingFragment;
    protected MainApplication mMainApplication;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mMainApplication = (MainApplication)BaseActivity.this.getApplication();
    }

    /**
     * Set up the toolbar.
     */
    protected void setToolbar(int id)
    {
        // The layout must contain a Toolbar with this ID, or getSupportActionBar() has no bar to
        // return.
        Toolbar toolbar = (Toolbar) findViewById(id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sends two implicit broadcasts: ACTION_COMMITTING with EVENT_ID and ACTION_DATA_DAEMON with
     * UPLOADING_TASK, both carrying "RESULT_SUCCESS".
     */
    public void sendBroadcastOfCommittingTask()
    {
        final String ACTION_FILTER_DATA = "ACTION_COMMITTING";
        Intent intent = new Intent();
        intent.setAction(ACTION_FILTER_DATA);
        intent.putExtra("EVENT_ID",  "RESULT_SUCCESS");
        this.sendBroadcast(intent);

        Intent taskIntent = new Intent();
        taskIntent.putExtra("UPLOADING_TASK", "RESULT_SUCCESS");
        taskIntent.setAction("ACTION_DATA_DAEMON");
        this.sendBroadcast(taskIntent);
    }

    public String getReport(List<String> files)
    {
        return FileUtil.getMediaReportInfo(files);
    }

    @Override
    protected void onResume() {
        super.onResume();
        show.set(true);

        // The deferred show runs before the deferred hide. If show then hide were both called
        // while paused, hideProgress already cleared mLoadingFragment, so nothing appears. If hide
        // then show were called, needDis is false again and the dialog appears.
        if(mLoadingFragment!=null){
            mLoadingFragment.show(getSupportFragmentManager(),"load");
            mLoadingFragment = null;
        }
        if(needDis.get())
            hideProgress();

    }

    @Override
    protected void onPause() {
        super.onPause();
        show.set(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through destroy(), which subclasses can override to
        // change how they exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            destroy();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            destroy();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Destroy activity by clicking back menu item or click "返回" button.
     */
    public void destroy() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkInfo.isAvailable();
        }

        if (networkInfo != null) {
            networkInfo.isConnected();
        }

        // Returns true only when there is an active network that reports itself connected; no
        // active network gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * While resumed, any existing "load" dialog is dismissed before the new one is shown. While
     * paused, the dialog is only stored, and needDis is cleared so an earlier deferred hide cannot
     * cancel it.
     */
    protected void showProgress(int msgId) {
        if (!show.get()) {
            mLoadingFragment = LoadingFragment.newInstance(msgId);
            needDis.set(false);
        } else {
            Fragment prev = getSupportFragmentManager().findFragmentByTag("load");
            if (null != prev) {
                LoadingFragment loadingFragment = (LoadingFragment)prev;
                loadingFragment.dismiss();
            }
            LoadingFragment loadingFragment = LoadingFragment.newInstance(msgId);
            loadingFragment.show(getSupportFragmentManager(), "load");
        }
    }

    /**
     * While paused, this drops any pending dialog and marks a hide for onResume. While resumed, it
     * dismisses the tagged dialog if present.
     */
    protected void hideProgress() {
        if (!show.get()) {
            mLoadingFragment = null;
            needDis.set(true);
        } else {
            Fragment binddialog = getSupportFragmentManager().findFragmentByTag("load");
            if (binddialog != null) {
                LoadingFragment fragment = (LoadingFragment)binddialog;
                fragment.dismiss();
            }
            needDis.set(false);
        }
    }

    /**
     * Returns false only when mMainApplication is still null, as before onCreate; otherwise it
     * returns true at once and the result arrives through the callbacks. The caller's handler may
     * be null and receives every outcome unchanged.
     */
    public boolean adjustTimer(final IDataHandler iDataHandler) {
        if (null == mMainApplication)
            return false;
        CheckTime uploadData = new CheckTime();
        uploadData.setKeeperSN(mMainApplication.getKeeperSn());

        DataManager.getInstance().adjustTime(isNetworkConnected(BaseActivity.this),
                uploadData, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                // Only the first result is used, and only if it is a CheckTimeResult.
                if (null != results && 0 < results.size() &&
                        results.get(0) instanceof CheckTimeResult) {
                    Date date = TimeUtil.StrToDate(((CheckTimeResult) results.get(0)).getTime());
                    if (null != date) {
                        // Stores server time minus local time; for example, a server time 5
                        // seconds ahead of the device gives +5000 ms, which is then saved with the
                        // session.
                        mMainApplication.setTimeDifference(date.getTime() - System.currentTimeMillis());
                        mMainApplication.saveUserSession();
                    } else {
                        // An unparsable server time stores no offset and calls
                        // readSharedPreferences instead.
                        mMainApplication.readSharedPreferences();
                    }
                }

                if (null != iDataHandler)
                    iDataHandler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                if (null != iDataHandler)
                    iDataHandler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorInfo) {
                if (null != iDataHandler)
                    iDataHandler.onFailure(errorInfo);
            }
        });

        return true;
    }

    /**
     * Returns silently, with no progress and no callback, if any argument is null. The keeper
     * serial number and sign time come from the passed mainApp, not from the cached field.
     */
    public void registerOnOffDuty(final String commute, MainApplication mainApp,
                                  final IDataHandler iDataHandler) {
        if (null == commute || null == mainApp || null == iDataHandler)
            return;

        OffDutyInfo uploadData = new OffDutyInfo();
        uploadData.setKeeperSN(mainApp.getKeeperSn());
        uploadData.setSignTime(mainApp.getTime());
        uploadData.setCommute(commute);

        showProgress(R.string.text_off_duty);
        DataManager.getInstance().registerOnOffDuty(isNetworkConnected(BaseActivity.this),
                uploadData, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> results) {
                        // Progress is hidden before the caller is told, in every outcome.
                        hideProgress();
                        iDataHandler.onSuccess(results);
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        hideProgress();
                        iDataHandler.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        hideProgress();
                        iDataHandler.onFailure(errorInfo);
                    }
                });
    }

}
