package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.SN;
import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.chooseInListDialog;
import static com.dallemex.citymanager.AppTestSupport.confirmDialog;
import static com.dallemex.citymanager.AppTestSupport.handBack;
import static com.dallemex.citymanager.AppTestSupport.histories;
import static com.dallemex.citymanager.AppTestSupport.login;
import static com.dallemex.citymanager.AppTestSupport.nextScreen;
import static com.dallemex.citymanager.AppTestSupport.openMain;
import static com.dallemex.citymanager.AppTestSupport.openTile;
import static com.dallemex.citymanager.AppTestSupport.pickPhoto;
import static com.dallemex.citymanager.AppTestSupport.post;
import static com.dallemex.citymanager.AppTestSupport.record;
import static com.dallemex.citymanager.AppTestSupport.report;
import static com.dallemex.citymanager.AppTestSupport.runStartedServices;
import static com.dallemex.citymanager.AppTestSupport.settle;
import static com.dallemex.citymanager.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.entity.HistoryResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, opened from the main screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();
    private MainActivity mMain;

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Test
    public void homeStyleListRedrawsTheTiles() {
        SettingActivity settings = openSettings();
        RecyclerView tiles = mMain.findViewById(R.id.recyclerview);
        assertTrue(tiles.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("宫格", text(settings, R.id.tv_system_style));
        settings.findViewById(R.id.fs_system_style).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        handBack(settings, mMain);
        assertFalse(tiles.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, ConfigHelper.loadUserSetting(SN).getInteger("sys.display_style"));
    }

    @Test
    public void qualitiesMapPathVersionAndChangeLog() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.fs_image_quality).performClick();
        chooseInListDialog(1);
        settings.findViewById(R.id.fs_sound_quality).performClick();
        chooseInListDialog(1);
        settings.findViewById(R.id.fs_mapSave_path).performClick();
        chooseInListDialog(1);
        assertEquals("高清", text(settings, R.id.tv_image_quality));
        assertEquals("高清", text(settings, R.id.tv_sound_quality));
        assertEquals("外置存储卡", text(settings, R.id.set_mapSave_path));
        assertEquals("high_definition", ConfigHelper.getSystemConfig().getString("image_quality"));
        assertEquals("high_definition", ConfigHelper.getSystemConfig().getString("sound_quality"));
        assertEquals("outer", ConfigHelper.getMapConfig().getString("map.path"));
        Robolectric.buildActivity(LoginActivity.class).setup(); // the next start keeps them
        assertEquals("high_definition", ConfigHelper.loadSystemSetting().getString("sound_quality"));

        settings.findViewById(R.id.fs_versionMsg).performClick();
        settle();
        assertEquals("应用程序版本: V1.3.0\n配置文件版本: V1.1",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());

        settings.findViewById(R.id.fs_update_info).performClick();
        UpdateJournalActivity journal = nextScreen(settings, UpdateJournalActivity.class);
        RecyclerView entries = journal.findViewById(R.id.journal_list);
        settle();
        assertEquals(2, entries.getAdapter().getItemCount());
        assertEquals("V1.3.0", text(entries.getChildAt(0), R.id.no));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoAttachedUnderCommonQualityIsStoredSmaller() throws Exception {
        int[] noise = new Random(1).ints(400 * 300).toArray();
        ByteArrayOutputStream taken = new ByteArrayOutputStream();
        Bitmap.createBitmap(noise, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, taken);
        SettingActivity settings = openSettings();
        long[] stored = new long[2];
        for (int quality = 0; quality < 2; quality++) { // 普通, 高清
            settings.findViewById(R.id.fs_image_quality).performClick();
            chooseInListDialog(quality);
            ProblemReportActivity report = openTile(mMain, 1001, ProblemReportActivity.class);
            String photo = pickPhoto(report, R.id.report_media_select, taken.toByteArray());
            stored[quality] = new File(ConfigHelper.getImagePath(), photo).length();
        }
        assertTrue(stored[0] < taken.size() / 2);
        assertEquals(taken.size(), stored[1]);
    }

    @Test
    public void clearHistoryDropsRecordsMediaAndFilesOlderThan31Days() throws Exception {
        Intent next = login();
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        report(true, record("T2001", 1, 0, "旧的核查", now.minusDays(32).format(f)));
        report(true, record("T2004", 2, 0, "新的核实", now.minusDays(30).format(f)));
        File old = new File(ConfigHelper.getImagePath(), "old.jpg");
        File recent = new File(ConfigHelper.getImagePath(), "recent.jpg");
        for (File photo : new File[]{old, recent}) {
            Files.write(photo.toPath(), new byte[]{1});
        }
        old.setLastModified(System.currentTimeMillis() - 32L * 24 * 3600 * 1000);
        SettingActivity settings = openSettings(next);

        settings.findViewById(R.id.fs_clear_history).performClick();
        confirmDialog();
        await(() -> "清理完毕".equals(ShadowToast.getTextOfLatestToast()));
        List<HistoryResult> left = histories();
        assertEquals(1, left.size());
        assertEquals("T2004", left.get(0).getmTaskID());
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void passwordChangeReachesServerAndShowsItsMessage() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.fs_reset_password).performClick();
        ResetPasswordActivity reset = nextScreen(settings, ResetPasswordActivity.class);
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
        assertTrue(post("Login", "<Password>654321</Password>").contains("<LoginResult>True</LoginResult>"));
        // the gesture login sends the session's password: it must be the new one
        assertEquals("654321", mApp.getPassword());
    }

    @Test
    public void logoutThenFactoryResetExitAndTheNextStartAsksForLogin() {
        Intent next = login();
        report(true, record("T2001", 1, 0, "井盖未更换", "2024-01-01 08:00:00"));
        SettingActivity settings = openSettings(next);
        settings.findViewById(R.id.fs_logout).performClick();
        confirmDialog();
        handBack(settings, mMain);
        assertTrue(mMain.isFinishing());
        assertEquals("account", ConfigHelper.loadUserSetting(SN).getString("login_way"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("1001", text(login, R.id.login_keeper_sn));
        assertEquals("", text(login, R.id.login_password));

        settings = openSettings();
        settings.findViewById(R.id.fs_restore_factory).performClick();
        confirmDialog();
        handBack(settings, mMain);
        assertTrue(mMain.isFinishing());
        DataManager.getInstance().destroy(); // as the main screen does before the process exits
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", text(login, R.id.login_keeper_sn));
        // the next start lays out fresh files: the user's settings gone, a new database
        File root = new File(Environment.getExternalStorageDirectory(), "sh3h/citymanager");
        assertFalse(new File(root, "user/1001").exists());
        assertTrue(new File(root, "data/main.cbj").isFile());
        assertFalse(mApp.getRecovery());
        assertTrue(histories().isEmpty());
    }

    @Test
    public void configUpdateDownloadsFromServerAndNothingNewerIsOffered() {
        SettingActivity settings = openSettings();
        File zip = new File(Environment.getExternalStorageDirectory(), "sh3h/citymanager/update/config_1.1.zip");
        assertTrue("the start chain fetched it", zip.delete());
        settings.findViewById(R.id.fs_update_config).performClick();
        await(() -> {
            runStartedServices();
            return zip.length() > 0;
        });
        settings.findViewById(R.id.fs_updateversion).performClick();
        await(() -> "版本无需更新".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in and opens the settings from the main screen's toolbar. */
    private SettingActivity openSettings() {
        return openSettings(login());
    }

    /** Opens the main screen with the login's intent, then the settings from its toolbar. */
    private SettingActivity openSettings(Intent next) {
        mMain = openMain(next);
        shadowOf(mMain).clickMenuItem(R.id.menu_setting);
        return nextScreen(mMain, SettingActivity.class);
    }
}
