package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.SN;
import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.call;
import static com.dallemex.citymanager.AppTestSupport.confirmDialog;
import static com.dallemex.citymanager.AppTestSupport.login;
import static com.dallemex.citymanager.AppTestSupport.openMain;
import static com.dallemex.citymanager.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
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
import com.dallemex.datautils.entity.InterestPoint;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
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
    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Test
    public void startChainUpdatesConfigStoresTasksAndShowsBadges() {
        Intent next = login();
        call(h -> DataManager.getInstance().saveInterestPoint(new InterestPoint(SN, "中心", "人民路1号",
                121.47, 31.23, InterestPoint.Operation.INSERT, ""), h));
        File config = new File(Environment.getExternalStorageDirectory(), "sh3h/citymanager/config");
        assertTrue(new File(config, "value_name.json").delete());
        MainActivity main = openMain(next);

        assertEquals("   张三", main.getSupportActionBar().getTitle().toString());
        // the offered config is unzipped where the code keeps its files, and its version kept
        assertTrue(new File(config, "value_name.json").isFile());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sh3h/citymanager/user/1001/config/part_type.json").isFile());
        assertEquals("1.1", ConfigHelper.loadUserSetting(SN).getString("type.config.version"));
        for (String type : new String[] {"GetTask", "GetPDATask"}) {
            assertFalse("verified tasks are not handed out again", post(type, "").contains("<Task>"));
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
    public void gpsOffAsksToOpenLocationSettings() {
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
        Dialog gps = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SimpleDialog).reduce((a, b) -> b).get();
        assertEquals(main.getString(R.string.text_main_opening_gps),
                ((TextView) gps.findViewById(R.id.alert_message)).getText().toString());
        gps.findViewById(R.id.btn_ok).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void workTilesAreThoseTheKeeperIsPermitted() {
        MainActivity main = openMain(AppTestSupport.login("1003")); // permission 1001,1003,1004,1009,1011
        RecyclerView tiles = main.findViewById(R.id.recyclerview);
        assertEquals(5, tiles.getAdapter().getItemCount());
        AppTestSupport.settle();
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ProblemVerifyListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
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
        confirmDialog();
        assertEquals(GpsService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        await(main::isFinishing);
        assertTrue(PdaServer.last.events().toString().contains(SN + " 下班"));
    }
}
