package com.dallemex.citymanager.core;

import static com.dallemex.citymanager.AppTestSupport.SN;
import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.call;
import static com.dallemex.citymanager.AppTestSupport.caseSteps;
import static com.dallemex.citymanager.AppTestSupport.confirmDialog;
import static com.dallemex.citymanager.AppTestSupport.login;
import static com.dallemex.citymanager.AppTestSupport.post;
import static com.dallemex.citymanager.AppTestSupport.record;
import static com.dallemex.citymanager.AppTestSupport.report;
import static com.dallemex.citymanager.AppTestSupport.runStartedServices;
import static com.dallemex.citymanager.AppTestSupport.taskMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.MainActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.NotificationUtils;
import com.dallemex.dataprovider.entity.MultiMedias;
import com.dallemex.dataprovider.schema.CityManagerDataManager;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.PdaServer;

/** The work behind the screens (DataDaemon, remote SQL, UpdateService, GpsService, notifications). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();
    private final List<String> mCommitted = new ArrayList<>();

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Test
    public void timerFetchesNewTaskAcknowledgesItRaisesBadgesAndNotifies() throws Exception {
        Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");
        openMain(login());
        int before = TaskCountHelper.get().getCountWithId(1005);
        // 接单 elsewhere: the server hands task T2101 out again
        post("UpLoadPDATask", "<TaskID>T2101</TaskID><UploadText>16@</UploadText>");

        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm timer = alarms.peekNextScheduledAlarm();
        long left = timer.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(left > 110000 && left <= 120000); // every 120 s
        alarms.fireAlarm(timer);
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        await(() -> shadowOf(nm).getNotification(NotificationUtils.TASK_ID) != null);
        assertEquals(before + 1, TaskCountHelper.get().getCountWithId(1005));
        assertEquals(TaskCountHelper.get().getCounts(), Launcher.sBadge);
        assertFalse(post("GetPDATask", "").contains("<Task>"));
        // a tap on it brings the running main screen to the front instead of a second one
        Intent tap = shadowOf(shadowOf(nm).getNotification(NotificationUtils.TASK_ID).contentIntent).getSavedIntent();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, mApp.getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode);
    }

    @Test
    public void startSendsEveryUnsentHistoryThenMovesAndUploadsItsMedia() throws Exception {
        Intent login = login();
        storeOfflineReport(16, "", "p1.jpg", true); // 网格心声
        UpLoadPDATask take = new UpLoadPDATask(); // 接单
        take.setmKeeperSN(SN);
        take.setmTaskID("T2101");
        take.setmEventID("E2101");
        take.setmUploadType(5);
        take.setmUploadText("16@");
        take.setmUploadTime("2024-05-06 07:10:00");
        call(h -> DataManager.getInstance().uploadTask(false, take, h));

        openMain(login);
        await(() -> mCommitted.contains("30001>30001>p1.jpg"));
        assertEquals("[new_2024-05-06 07:08:09>30001>null, E2101>E2101>null, 30001>30001>p1.jpg]", mCommitted.toString());
        assertTrue(caseSteps("30001").contains("网格心声"));
        assertTrue(taskMedia("30001").contains(">p1.jpg<"));
        assertTrue(caseSteps("T2101").contains("张三 接单"));
        assertEquals(1, CityManagerDataManager.getDataProvider().getMultiMedias("30001").get(0).getI_UPLOADEDFLAG());
    }

    @Test
    public void eachSentHistoryIsReportedWithItsOwnEventId() throws Exception {
        Intent login = login();
        report(false, record("T2003", 2, 1, "路灯完好", "2024-05-06 07:00:00")); // 核实不属实, kept offline
        storeOfflineReport(0, "", "p1.jpg", true); // then a new report
        openMain(login);
        await(() -> mCommitted.contains("30001>30001>p1.jpg"));
        assertEquals("E2003>E2003>null", mCommitted.get(0));
    }

    @Test
    public void failingMediaStopsAfterItsLastTry() throws Exception {
        Intent login = login();
        storeOfflineReport(0, "", "gone.jpg", false); // its file is gone
        openMain(login);
        for (int i = 0; i < 8; i++) { // more upload runs than tries allowed
            await(AppTestSupport::daemonIdle);
            mApp.sendBroadcast(new Intent("ACTION_DATA_DAEMON").putExtra("UPLOADING_TASK", "RESULT_SUCCESS"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(AppTestSupport::daemonIdle);
        assertEquals(6, tries("30001")); // tried while its count of tries is 0 to 5
    }

    @Test
    public void tappingUnsentPhotoSendsItsRecordAndThatPhoto() throws Exception {
        openMain(login());
        UploadTextInfo report = storeOfflineReport(10, "E2201", "p2.jpg", true); // 专项调查, made offline
        Intent intent = new Intent("ACTION_DATA_DAEMON");
        intent.putExtra("EVENT_ID", "E2201");
        intent.putExtra("MULTIMEDIA_TASKID", report.getmTaskID());
        intent.putExtra("MULTMEDIANAME", "p2.jpg");
        intent.putExtra("UPLOADFLAG", 0);
        mApp.sendBroadcast(intent);
        await(() -> mCommitted.contains("E2201>E2201>p2.jpg"));
        assertTrue(taskMedia("30001").contains(">p2.jpg<"));
        MultiMedias row = CityManagerDataManager.getDataProvider().getMultiMedias("30001").get(0);
        assertEquals("p2.jpg E2201 1", row.getS_FILENAME() + " " + row.getS_EVENTID() + " " + row.getI_UPLOADEDFLAG());
    }

    @Test
    public void serverSqlOrdersRunOnDeviceAndReportBack() {
        openMain(login());
        await(() -> {
            runStartedServices();
            return PdaServer.last.events().stream().anyMatch(e -> e.contains(" log 91: "));
        });
        await(() -> PdaServer.last.events().stream().anyMatch(e -> e.endsWith("1001 log 90: true")));
        assertTrue(PdaServer.last.events().stream().anyMatch(e -> e.endsWith("1001 log 91: [{\"N\":\"10\"}]")));
        assertEquals("[{\"R\":\"1\"}]", CityManagerDataManager.getDataProvider().query("SELECT task_read AS R FROM CM_TASKS WHERE I_TASKTYPE=10"));
    }

    @Test
    public void failedConfigDownloadIsReportedOnMainScreen() {
        Robolectric.buildActivity(MainActivity.class, login()).setup();
        Intent[] update = {null};
        await(() -> {
            Intent i = shadowOf(mApp).getNextStartedService();
            if (i != null && i.getComponent().getClassName().equals(UpdateService.class.getName())) update[0] = i;
            return update[0] != null;
        });
        AppTestSupport.stopServer(); // the offered file can no longer be fetched
        Robolectric.buildService(UpdateService.class, update[0]).create().startCommand(0, 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && "下载失败~".contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText()));
        assertEquals("1.0", ConfigHelper.loadUserSetting(SN).getString("type.config.version"));
    }

    @Test
    public void offeredAppUpdateAsksFirstThenDownloadsConfigAndAppForTheInstaller() throws Exception {
        AppTestSupport.stopServer();
        Files.write(mTmp.newFile("citymanager-1.4.0.apk").toPath(), new byte[]{'P', 'K', 3, 4});
        Path data = mTmp.newFile("pda.properties").toPath();
        Files.writeString(data, Files.readString(Paths.get("stubs/pda-data.properties"))
                .replace("../src/", new File("src").getAbsolutePath() + "/")
                .replace("version.0=1.3.0|", "version.0=1.4.0|citymanager-1.4.0.apk"));
        HttpServer server = PdaServer.start(8090, data);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
            await(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString()
                    .contains(main.getString(R.string.update_app)));
            confirmDialog();
            await(() -> {
                runStartedServices();
                Intent next = shadowOf(mApp).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            });
            Intent install = shadowOf(mApp).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("PK", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.ISO_8859_1).substring(0, 2));
            assertEquals("1.1", ConfigHelper.loadUserSetting(SN).getString("type.config.version"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emptyAppDownloadIsReportedOnMainScreen() throws Exception {
        AppTestSupport.stopServer();
        mTmp.newFile("citymanager-1.4.0.apk"); // offered, but its body is empty
        Path data = mTmp.newFile("pda.properties").toPath();
        Files.writeString(data, Files.readString(Paths.get("stubs/pda-data.properties"))
                .replace("../src/", new File("src").getAbsolutePath() + "/")
                .replace("version.0=1.3.0|", "version.0=1.4.0|citymanager-1.4.0.apk"));
        HttpServer server = PdaServer.start(8090, data);
        try {
            Robolectric.buildActivity(MainActivity.class, login()).setup();
            await(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing());
            confirmDialog();
            await(() -> {
                runStartedServices();
                return ShadowDialog.getLatestDialog() instanceof SimpleDialog && "下载失败~".contentEquals(
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText());
            });
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void gpsPositionsReachServerAtConfiguredFrequencyAndDriveToolbarIcon() throws Exception {
        Intent login = login();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        mApp.setTimeDifference(noon.getTimeInMillis() - System.currentTimeMillis()); // daytime: gps_day=30 s
        MainActivity main = openMain(login);
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(NotificationUtils.GPS_ID));
        assertEquals(2, shadowOf(nm).getNotificationChannels().size());

        LocationManager lm = mApp.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(121.4737);
        here.setLatitude(31.2304);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int s = 0; s < 300 && shadowOf(mApp).getBroadcastIntents().stream()
                .noneMatch(i -> "GPS_STATUS".equals(i.getAction())); s++) {
            looper.idleFor(Duration.ofSeconds(1)); // to the first (empty) round
        }
        shadowOf(lm).simulateLocation(here);
        looper.idleFor(Duration.ofSeconds(29));
        Thread.sleep(500);
        looper.idle();
        assertTrue(PdaServer.last.events().stream().noneMatch(e -> e.contains(" GPS ")));
        looper.idleFor(Duration.ofSeconds(1));
        MenuItem gps = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.menu_gps);
        await(() -> shadowOf(gps.getIcon()).getCreatedFromResId() == R.drawable.icon_gps1);
        assertTrue(PdaServer.last.events().stream().anyMatch(e -> e.endsWith("1001 GPS 1")));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        await(() -> "GPS 未打开".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the main screen, keeping what DataDaemon reports by ACTION_COMMITTING. */
    private MainActivity openMain(Intent login) {
        mApp.initReceiver();
        mApp.addOnReceiverListener((o, e, name) -> mCommitted.add(o + ">" + e + ">" + name));
        return AppTestSupport.openMain(login);
    }

    /** A new report of this type kept offline with one photo, as the report screens keep it. */
    private static UploadTextInfo storeOfflineReport(int type, String eventId, String photo, boolean withFile) throws Exception {
        UploadTextInfo report = record("", type, 0, "井盖缺失", "2024-05-06 07:08:09");
        report.setmEventID(eventId);
        if (withFile) {
            Files.write(new File(ConfigHelper.getImagePath(), photo).toPath(), new byte[]{1, 2, 3});
        }
        report(false, report, photo);
        return report;
    }

    private static int tries(String taskId) {
        List<MultiMedias> rows = CityManagerDataManager.getDataProvider().getMultiMedias(taskId);
        return rows.isEmpty() ? -1 : rows.get(0).getI_REPORTNUMBER();
    }

    /** Stands in for the launcher's badge provider; keeps the last count. */
    public static class Launcher extends ContentProvider {
        static int sBadge = -1;
        @Override public Bundle call(String method, String arg, Bundle extras) {
            sBadge = extras.getInt("badgenumber");
            return null;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
