package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.service.GpsService;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.InterestPoint;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PdaServer;

/** The main screen after login: its start chain, GPS check, pages, time sync and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static MainActivity openMain() {
        return AppTestSupport.openMain(AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD));
    }

    @Test
    public void startChainUpdatesConfigStoresTasksAndShowsBadges() throws Exception {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        AtomicBoolean saved = new AtomicBoolean();
        DataManager.getInstance().saveInterestPoint(new InterestPoint(AppTestSupport.SN, "中心", "人民路1号",
                121.47, 31.23, InterestPoint.Operation.INSERT, ""), new IDataHandler() {
            public void onSuccess(List<IResult> list) { saved.set(true); }
            public void onSuccess(IResult result) { saved.set(true); }
            public void onFailure(String error) { }
        });
        await(saved::get);
        MainActivity main = AppTestSupport.openMain(next);

        assertEquals("   张三", main.getSupportActionBar().getTitle().toString());
        assertEquals("1.1", ConfigHelper.loadUserSetting(AppTestSupport.SN).getString("type.config.version"));
        for (String type : new String[] {"GetTask", "GetPDATask"}) {
            assertFalse("verified tasks are not handed out again", AppTestSupport.post("<Req type=\"" + type
                    + "\"><KeeperSN>" + AppTestSupport.SN + "</KeeperSN></Req>").contains("<Task>"));
        }
        int[][] badges = {{1003, 2}, {1004, 2}, {1005, 3}, {1006, 1}, {1008, 1}, {1001, 0}};
        for (int[] b : badges) {
            assertEquals(b[1], TaskCountHelper.get().getCountWithId(b[0]));
        }
        RecyclerView tiles = main.findViewById(R.id.recyclerview);
        assertEquals(25, tiles.getAdapter().getItemCount());
        ViewGroup tile = (ViewGroup) tiles.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("问题处置", ((TextView) tile.getChildAt(1)).getText().toString());
        assertEquals("3", ((TextView) tile.getChildAt(2)).getText().toString());
        assertEquals("中心", mApp.getInterestPoint().get(0).getName());
    }

    @Test
    public void offeredAppUpdateAsksThenDownloadsConfigAndStartsInstaller() throws Exception {
        AppTestSupport.stopServer();
        Files.write(mTmp.newFile("app.apk").toPath(), new byte[] {1});
        Path data = mTmp.newFile("pda.properties").toPath();
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/pda-data.properties")), StandardCharsets.UTF_8)
                .replace("../src/", new File("src").getAbsolutePath() + "/")
                .replace("version.0=1.3.0|", "version.0=1.4.0|app.apk").getBytes(StandardCharsets.UTF_8));
        HttpServer server = PdaServer.start(8090, data);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD)).setup().get();
            await(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString()
                    .contains(main.getString(R.string.update_app)));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            await(() -> {
                AppTestSupport.runStartedServices();
                return shadowOf(main).peekNextStartedActivity() != null;
            });
            assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
            assertEquals("1.1", ConfigHelper.loadUserSetting(AppTestSupport.SN).getString("type.config.version"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() {
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD)).setup().get();
        Dialog gps = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SimpleDialog).reduce((a, b) -> b).get();
        assertEquals(main.getString(R.string.text_main_opening_gps),
                ((TextView) gps.findViewById(R.id.alert_message)).getText().toString());
        gps.findViewById(R.id.btn_ok).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void bottomButtonsSwitchWorkAndStatisticsPages() {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.main_viewPager);
        main.findViewById(R.id.parent_statistics).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.parent_statistics).isActivated());
        main.findViewById(R.id.parent_work).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.findViewById(R.id.parent_statistics).isActivated());
    }

    @Test
    public void checkTimeAtLoginAndOnTimeSetFollowsServerClock() {
        long hour = 3600000L;
        mApp.setTimeDifference(hour);
        MainActivity main = openMain();
        assertTrue(Math.abs(mApp.getTime() - System.currentTimeMillis()) < 3000);
        mApp.setTimeDifference(hour);
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        await(() -> Math.abs(mApp.getTime() - System.currentTimeMillis()) < 3000);
    }

    @Test
    public void backTwiceAndConfirmGoesOffDutyAndCloses() {
        MainActivity main = openMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序?", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(GpsService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        await(main::isFinishing);
        assertTrue(PdaServer.last.events().toString().contains(AppTestSupport.SN + " 下班"));
    }
}
