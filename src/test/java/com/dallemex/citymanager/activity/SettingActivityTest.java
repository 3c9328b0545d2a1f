package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dallemex.citymanager.fragment.WorkStatisticsFragmentTest.record;
import static com.dallemex.citymanager.fragment.WorkStatisticsFragmentTest.report;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, opened from the main screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private SettingActivity openSettings() {
        return openSettings(AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD));
    }

    private SettingActivity openSettings(Intent next) {
        mMain = AppTestSupport.openMain(next);
        shadowOf(mMain).clickMenuItem(R.id.menu_setting);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    /** Hands the finished settings screen's result back to the main screen. */
    private void back(SettingActivity settings) {
        assertTrue(settings.isFinishing());
        shadowOf(mMain).receiveResult(new Intent(mMain, SettingActivity.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    private static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the list dialog on top and presses OK. */
    private static void choose(int index) {
        AlertDialog dialog = (AlertDialog) dialog();
        ListView list = dialog.findViewById(R.id.select_dialog_listview);
        list.performItemClick(null, index, index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        dialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void homeStyleListRedrawsTheTiles() {
        SettingActivity settings = openSettings();
        RecyclerView tiles = mMain.findViewById(R.id.recyclerview);
        assertTrue(tiles.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("宫格", text(settings, R.id.tv_system_style));
        settings.findViewById(R.id.fs_system_style).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        back(settings);
        assertFalse(tiles.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, ConfigHelper.loadUserSetting(AppTestSupport.SN).getInteger("sys.display_style"));
    }

    @Test
    public void qualitiesMapPathVersionAndChangeLog() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.fs_image_quality).performClick();
        choose(1);
        settings.findViewById(R.id.fs_sound_quality).performClick();
        choose(1);
        settings.findViewById(R.id.fs_mapSave_path).performClick();
        choose(1);
        assertEquals("高清", text(settings, R.id.tv_image_quality));
        assertEquals("高清", text(settings, R.id.tv_sound_quality));
        assertEquals("外置存储卡", text(settings, R.id.set_mapSave_path));
        assertEquals("high_definition", ConfigHelper.getSystemConfig().getString("image_quality"));
        assertEquals("high_definition", ConfigHelper.getSystemConfig().getString("sound_quality"));
        assertEquals("outer", ConfigHelper.getMapConfig().getString("map.path"));

        settings.findViewById(R.id.fs_versionMsg).performClick();
        assertEquals("应用程序版本: V1.3.0\n配置文件版本: V1.1",
                ((TextView) dialog().findViewById(R.id.alert_message)).getText().toString());

        settings.findViewById(R.id.fs_update_info).performClick();
        UpdateJournalActivity journal = Robolectric.buildActivity(UpdateJournalActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView entries = journal.findViewById(R.id.journal_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, entries.getAdapter().getItemCount());
        assertEquals("V1.3.0", ((TextView) entries.getChildAt(0).findViewById(R.id.no)).getText().toString());
    }

    private static List<IResult> histories() {
        HistoryCondition all = new HistoryCondition();
        all.setmKeeperSN(AppTestSupport.SN);
        all.setCondition(HistoryCondition.Condition.ALL_REFRESH);
        all.setLimit(30);
        List<IResult> found = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        DataManager.getInstance().getHistories(all, new IDataHandler() {
            public void onSuccess(List<IResult> results) { found.addAll(results); done.set(true); }
            public void onSuccess(IResult result) { done.set(true); }
            public void onFailure(String error) { done.set(true); }
        });
        await(done::get);
        return found;
    }

    @Test
    public void clearHistoryDropsRecordsMediaAndFilesOlderThan31Days() throws Exception {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        report(record("T2001", 1, 0, "旧的核查", now.minusDays(32).format(f)));
        report(record("T2004", 2, 0, "新的核实", now.minusDays(30).format(f)));
        File old = new File(ConfigHelper.getImagePath(), "old.jpg");
        File recent = new File(ConfigHelper.getImagePath(), "recent.jpg");
        for (File photo : new File[]{old, recent}) {
            Files.write(photo.toPath(), new byte[]{1});
        }
        old.setLastModified(System.currentTimeMillis() - 32L * 24 * 3600 * 1000);
        SettingActivity settings = openSettings(next);

        settings.findViewById(R.id.fs_clear_history).performClick();
        confirm();
        await(() -> "清理完毕".equals(ShadowToast.getTextOfLatestToast()));
        List<IResult> left = histories();
        assertEquals(1, left.size());
        assertEquals("T2004", ((HistoryResult) left.get(0)).getmTaskID());
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void passwordChangeReachesServerAndShowsItsMessage() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.fs_reset_password).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        String[][] tries = {{"000000", "654321", "原密码错误"}, {"123456", "654", "新密码长度最短4位"},
                {"123456", "654321", "密码修改成功"}};
        for (String[] t : tries) {
            ((TextView) reset.findViewById(R.id.old_password)).setText(t[0]);
            ((TextView) reset.findViewById(R.id.new_password)).setText(t[1]);
            ((TextView) reset.findViewById(R.id.confirm_password)).setText(t[1]);
            reset.findViewById(R.id.confirm).performClick();
            await(() -> t[2].equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(t[2].equals("密码修改成功"), reset.isFinishing());
        }
        assertTrue(AppTestSupport.post("<Req type=\"Login\"><KeeperSN>1001</KeeperSN><Password>654321</Password></Req>")
                .contains("<LoginResult>True</LoginResult>"));
        // the gesture login sends the session's password: it must be the new one
        assertEquals("654321", ((MainApplication) RuntimeEnvironment.getApplication()).getPassword());
    }

    @Test
    public void logoutThenFactoryResetExitAndTheNextStartAsksForLogin() throws Exception {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        report(record("T2001", 1, 0, "井盖未更换", "2024-01-01 08:00:00"));
        SettingActivity settings = openSettings(next);
        settings.findViewById(R.id.fs_logout).performClick();
        confirm();
        back(settings);
        assertTrue(mMain.isFinishing());
        assertEquals("account", ConfigHelper.loadUserSetting(AppTestSupport.SN).getString("login_way"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("1001", ((TextView) login.findViewById(R.id.login_keeper_sn)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.login_password)).getText().toString());

        settings = openSettings();
        settings.findViewById(R.id.fs_restore_factory).performClick();
        confirm();
        back(settings);
        assertTrue(mMain.isFinishing());
        DataManager.getInstance().destroy(); // as the main screen does before the process exits
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((TextView) login.findViewById(R.id.login_keeper_sn)).getText().toString());
        assertTrue(histories().isEmpty());
    }

    @Test
    public void configUpdateDownloadsFromServerAndNothingNewerIsOffered() throws Exception {
        SettingActivity settings = openSettings();
        File zip = new File(Environment.getExternalStorageDirectory(), "sh3h/citymanager/update/config_1.1.zip");
        assertTrue("the start chain fetched it", zip.delete());
        settings.findViewById(R.id.fs_update_config).performClick();
        await(() -> {
            AppTestSupport.runStartedServices();
            return zip.length() > 0;
        });
        settings.findViewById(R.id.fs_updateversion).performClick();
        await(() -> "版本无需更新".equals(ShadowToast.getTextOfLatestToast()));
    }
}
