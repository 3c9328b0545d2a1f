package com.dallemex.citymanager.fragment;

import static com.dallemex.citymanager.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.CaseManageActivity;
import com.dallemex.citymanager.activity.MainActivity;
import com.dallemex.citymanager.activity.StatisticsDisposeItemActivity;
import com.dallemex.citymanager.activity.StatisticsInspectNotThoughActivity;
import com.dallemex.citymanager.activity.StatisticsPostponeActivity;
import com.dallemex.citymanager.activity.StatisticsRefundActivity;
import com.dallemex.citymanager.activity.StatisticsVerifyInvalidActivity;
import com.dallemex.citymanager.activity.StatisticsVerifyReportActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.util.Utils;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.MultiMediaResult;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.io.File;
import java.io.FileOutputStream;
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

/** The statistics page (second main page): the keeper's records, their read-only screens and re-sending media. */
@RunWith(RobolectricTestRunner.class)
public class WorkStatisticsFragmentTest {
    private static final String NOW = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** A record as the report screens build it. */
    public static UploadTextInfo record(String taskId, int type, int result, String text, String time) {
        UploadTextInfo info = new UploadTextInfo();
        info.setmTaskID(taskId);
        info.setmEventID(taskId.isEmpty() ? "" : "E" + taskId.substring(1));
        info.setmKeeperSN(AppTestSupport.SN);
        info.setmUploadType(type);
        info.setmInfoTypeID(1);
        info.setmBCCODE("02");
        info.setmSCCODE("0201");
        info.setmCoordX(121.4751);
        info.setmCoordY(31.2316);
        info.setmUploadResult(result);
        info.setmUploadTime(time);
        info.setmUploadText(text);
        info.setmAddress("人民路30号");
        info.setmExtendedInfo("{\"BCCODE\":\"102\",\"SCCODE\":\"1021\"}");
        return info;
    }

    /** Sends it as an UploadText request (kept to send later when offline), then queues its photos. */
    public static void report(UploadTextInfo info, String... photos) {
        info.setmPhotoNumber(photos.length);
        info.setNotReportNumber(photos.length);
        AtomicBoolean done = new AtomicBoolean();
        List<MultiMediaCondition> media = new ArrayList<>();
        DataManager.getInstance().uploadTask(Utils.isNetworkConnected(RuntimeEnvironment.getApplication()), info, new IDataHandler() {
            public void onSuccess(List<IResult> results) {
                if (!media.isEmpty() || photos.length == 0) { // the media rows are saved too
                    done.set(true);
                    return;
                }
                for (String photo : photos) {
                    MultiMediaCondition c = new MultiMediaCondition();
                    c.setS_KEEPERSN(AppTestSupport.SN);
                    c.setS_TASKID(info.getmTaskID());
                    c.setS_EVENTID(info.getmEventID());
                    c.setI_PHASE(2);
                    c.setD_CREATETIME(info.getmUploadTime());
                    c.setI_FILETYPE(1);
                    c.setS_FILENAME(photo);
                    c.setmCondition(MultiMediaCondition.Condition.INSERT);
                    media.add(c);
                }
                DataManager.getInstance().updateMultiMedia(media, this);
            }
            public void onSuccess(IResult result) { done.set(true); }
            public void onFailure(String error) { throw new AssertionError(error); }
        });
        await(done::get);
    }

    /** Once the daemon's first upload round has tried the queued photos (their files missing), the file appears. */
    private static void writePhoto(String name) throws Exception {
        MultiMediaCondition queued = new MultiMediaCondition();
        queued.setS_KEEPERSN(AppTestSupport.SN);
        queued.setmCondition(MultiMediaCondition.Condition.SEARCH_UPLOAD);
        AtomicBoolean tried = new AtomicBoolean();
        await(() -> {
            DataManager.getInstance().getUploadMultimedias(queued, new IDataHandler() {
                public void onSuccess(List<IResult> results) {
                    tried.compareAndSet(false, ((MultiMediaResult) results.get(0)).getNumber() > 0);
                }
                public void onSuccess(IResult result) { }
                public void onFailure(String error) { }
            });
            return tried.get();
        });
        try (FileOutputStream out = new FileOutputStream(new File(ConfigHelper.getImagePath(), name))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static RecyclerView statistics(MainActivity main) {
        main.findViewById(R.id.parent_statistics).performClick();
        RecyclerView rows = main.findViewById(R.id.rv_work_record);
        await(() -> rows.getChildCount() > 1);
        return rows;
    }

    private static String row(RecyclerView rows, int i, int id) {
        rows.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void recordOpensReadOnlyWithCaseMenuAndSendsOneUnsentPhoto() throws Exception {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        report(record("T2003", 2, 1, "路灯已修复", NOW), "p1.jpg");
        MainActivity main = AppTestSupport.openMain(next);
        writePhoto("p1.jpg");

        RecyclerView rows = statistics(main);
        assertEquals("问题核实", row(rows, 0, R.id.tv_record_type));
        assertEquals("上报中", row(rows, 0, R.id.tv_record_status));
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StatisticsVerifyInvalidActivity.class.getName(), open.getComponent().getClassName());
        UploadText text = open.getParcelableExtra("UPLOAD_TEXT");
        assertEquals("0102", text.getmUploadTextExtendedInfo().getmBCCODE());
        assertEquals("1021", text.getmUploadTextExtendedInfo().getmSCCODE());

        StatisticsVerifyInvalidActivity screen = Robolectric.buildActivity(StatisticsVerifyInvalidActivity.class, open).setup().get();
        TextView condition = screen.findViewById(R.id.et_verify_invalid_condition_statistics);
        assertEquals("路灯已修复", condition.getText().toString());
        assertTrue(!condition.isEnabled());
        GridView photos = screen.findViewById(R.id.mgv_verify_invalid_statistics);
        await(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.media_photo).performLongClick();
        confirm();
        await(() -> post("T2003").contains(">p1.jpg<"));
        await(() -> shadowOf(photos.getChildAt(0).findViewById(R.id.media_status).getBackground())
                .getCreatedFromResId() == R.drawable.upload);
        assertEquals("已上报", row(rows, 0, R.id.tv_record_status));

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_case, 0);
        Intent cases = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaseManageActivity.class.getName(), cases.getComponent().getClassName());
        assertEquals("T2003", cases.getStringExtra("task_id"));
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void eachTaskRecordOpensItsStatisticsScreenWithCaseMenu() throws Exception {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        Object[][] records = {{"T2001", 1, 0, "井盖未更换", StatisticsInspectNotThoughActivity.class, "核查不通过"},
                {"T2004", 2, 0, "占道经营属实", StatisticsVerifyReportActivity.class, "人民路30号"},
                {"T2101", 5, 0, "24@1@已清理", StatisticsDisposeItemActivity.class, "已处理"},
                {"T2102", 7, 2, "26@1@地址有误", StatisticsRefundActivity.class, "地址不详"},
                {"T2103", 8, 1, "21@1@需要三天", StatisticsPostponeActivity.class, "3天"}};
        for (int i = 0; i < records.length; i++) {
            UploadTextInfo info = record((String) records[i][0], (int) records[i][1], (int) records[i][2],
                    (String) records[i][3], "2024-01-0" + (9 - i) + " 08:00:00");
            info.setmDelayTime("3");
            report(info);
        }
        MainActivity main = AppTestSupport.openMain(next);
        RecyclerView rows = statistics(main);
        for (int i = 0; i < records.length; i++) {
            row(rows, i, R.id.tv_record_type);
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) records[i][4]).getName(), open.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) records[i][4], open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue((String) records[i][3], shows(screen.getWindow().getDecorView(), (String) records[i][3]));
            assertTrue((String) records[i][5], shows(screen.getWindow().getDecorView(), (String) records[i][5]));
            ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_case, 0);
            assertEquals(records[i][0], shadowOf(screen).getNextStartedActivity().getStringExtra("task_id"));
        }
    }

    @Test
    public void photoOfRecordReportedOfflineSendsTheTextFirst() throws Exception {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        report(record("T2003", 2, 1, "路灯已修复", NOW), "p1.jpg");
        MainActivity main = AppTestSupport.openMain(next);
        writePhoto("p1.jpg");

        RecyclerView rows = statistics(main);
        assertEquals("未上报", row(rows, 0, R.id.tv_record_status));
        rows.getChildAt(0).performClick();
        StatisticsVerifyInvalidActivity screen = Robolectric.buildActivity(StatisticsVerifyInvalidActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView photos = screen.findViewById(R.id.mgv_verify_invalid_statistics);
        await(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.media_photo).performLongClick();
        shadowOf(cm).setActiveNetworkInfo(online);
        confirm();
        await(() -> post("T2003").contains(">p1.jpg<"));
        await(() -> shadowOf(photos.getChildAt(0).findViewById(R.id.media_status).getBackground())
                .getCreatedFromResId() == R.drawable.upload);
        assertTrue(AppTestSupport.post("<Req type=\"Query\"><KeeperSN>1001</KeeperSN><QueryType>1001</QueryType>"
                + "<KeyWord>T2003</KeyWord></Req>").contains("问题核实: 路灯已修复"));
    }

    /** Picks a row of the list dialog on top and presses OK. */
    private static void choose(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.select_dialog_listview);
        list.performItemClick(null, index, index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void longPressUnderTypeFilterResendsThatRecordsMedia() throws Exception {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        report(record("", 0, 0, "井盖缺失", NOW));
        report(record("T2003", 2, 1, "路灯已修复", "2000-01-01 08:00:00"), "p1.jpg");
        MainActivity main = AppTestSupport.openMain(next);
        writePhoto("p1.jpg");
        RecyclerView rows = statistics(main);

        main.findViewById(R.id.tv_sort_type).performClick();
        choose(3);
        assertEquals("问题核实", row(rows, 0, R.id.tv_record_type));
        rows.getChildAt(0).performLongClick();
        confirm();
        await(() -> post("T2003").contains(">p1.jpg<"));
        assertEquals(main.getString(R.string.re_upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesOfThirtySkipPunchesAndTabsAndOrderRefilter() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the tabs compare with the device's date
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String lastMonth = now.minusDays(40).format(f);
        report(record("", 0, 0, "上月的上报", lastMonth));
        report(record("T2001", 1, 0, "本月另一天的核查", now.withDayOfMonth(now.getDayOfMonth() == 1 ? 2 : 1).format(f)));
        for (int i = 0; i < 30; i++) {
            report(record("", 0, 0, "上报" + i, now.minusMinutes(1).format(f)));
        }
        UploadTextInfo punch = record("", 0, 0, "上班", NOW);
        punch.setmBCCODE("99");
        punch.setmSCCODE("01");
        report(punch);
        MainActivity main = AppTestSupport.openMain(next);
        RecyclerView rows = statistics(main);
        assertEquals("the first 30 records less the punch, and the footer", 30, rows.getAdapter().getItemCount());
        rows.smoothScrollToPosition(29);
        await(() -> rows.getAdapter().getItemCount() > 30);
        assertEquals(33, rows.getAdapter().getItemCount());

        TabLayout tabs = main.findViewById(R.id.tab);
        tabs.getTabAt(1).select();
        assertEquals(31, rows.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        assertEquals(32, rows.getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        main.findViewById(R.id.ll_sort_time).performClick();
        assertEquals(lastMonth.substring(5), row(rows, 0, R.id.tv_record_time));
    }

    private static String post(String taskId) {
        try {
            return AppTestSupport.post("<Req type=\"GetMediaByTaskID\"><TaskID>" + taskId + "</TaskID></Req>");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
