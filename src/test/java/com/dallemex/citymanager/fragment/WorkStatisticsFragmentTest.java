package com.dallemex.citymanager.fragment;

import static com.dallemex.citymanager.AppTestSupport.SN;
import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.call;
import static com.dallemex.citymanager.AppTestSupport.caseSteps;
import static com.dallemex.citymanager.AppTestSupport.chooseInListDialog;
import static com.dallemex.citymanager.AppTestSupport.confirmDialog;
import static com.dallemex.citymanager.AppTestSupport.findViewWithText;
import static com.dallemex.citymanager.AppTestSupport.histories;
import static com.dallemex.citymanager.AppTestSupport.login;
import static com.dallemex.citymanager.AppTestSupport.nextScreen;
import static com.dallemex.citymanager.AppTestSupport.openMain;
import static com.dallemex.citymanager.AppTestSupport.report;
import static com.dallemex.citymanager.AppTestSupport.settle;
import static com.dallemex.citymanager.AppTestSupport.taskMedia;
import static com.dallemex.citymanager.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.GridView;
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
import com.dallemex.dataprovider.schema.CityManagerDataManager;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.MultiMediaResult;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The statistics page (second main page): the keeper's records, their read-only screens and re-sending media. */
@RunWith(RobolectricTestRunner.class)
public class WorkStatisticsFragmentTest {
    private static final String NOW = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Test
    public void recordOpensReadOnlyWithCaseMenuAndSendsOneUnsentPhoto() throws Exception {
        Intent next = login();
        report(true, record("T2003", 2, 1, "路灯已修复", NOW), "p1.jpg");
        MainActivity main = openMain(next);
        writePhoto("p1.jpg");

        RecyclerView rows = statistics(main);
        assertEquals("问题核实", row(rows, 0, R.id.tv_record_type));
        assertEquals("上报中", row(rows, 0, R.id.tv_record_status));
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(main).peekNextStartedActivity();
        UploadText text = open.getParcelableExtra("UPLOAD_TEXT");
        assertEquals("0102", text.getmUploadTextExtendedInfo().getmBCCODE());
        assertEquals("1021", text.getmUploadTextExtendedInfo().getmSCCODE());

        StatisticsVerifyInvalidActivity screen = nextScreen(main, StatisticsVerifyInvalidActivity.class);
        TextView condition = screen.findViewById(R.id.et_verify_invalid_condition_statistics);
        assertEquals("路灯已修复", condition.getText().toString());
        assertFalse(condition.isEnabled());
        GridView photos = screen.findViewById(R.id.mgv_verify_invalid_statistics);
        await(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.media_photo).performLongClick();
        confirmDialog();
        await(() -> taskMedia("T2003").contains(">p1.jpg<"));
        await(() -> shadowOf(photos.getChildAt(0).findViewById(R.id.media_status).getBackground())
                .getCreatedFromResId() == R.drawable.upload);
        assertEquals("已上报", row(rows, 0, R.id.tv_record_status));

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_case, 0);
        Intent cases = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaseManageActivity.class.getName(), cases.getComponent().getClassName());
        assertEquals("T2003", cases.getStringExtra("task_id"));
    }

    @Test
    public void eachTaskRecordOpensItsStatisticsScreenWithCaseMenu() {
        Intent next = login();
        Object[][] records = {{"T2001", 1, 0, "井盖未更换", StatisticsInspectNotThoughActivity.class, "核查不通过"},
                {"T2004", 2, 0, "占道经营属实", StatisticsVerifyReportActivity.class, "人民路30号"},
                {"T2101", 5, 0, "24@1@已清理", StatisticsDisposeItemActivity.class, "已处理"},
                {"T2102", 7, 2, "26@1@地址有误", StatisticsRefundActivity.class, "地址不详"},
                {"T2103", 8, 1, "21@1@需要三天", StatisticsPostponeActivity.class, "3天"}};
        for (int i = 0; i < records.length; i++) {
            UploadTextInfo info = record((String) records[i][0], (int) records[i][1], (int) records[i][2],
                    (String) records[i][3], "2024-01-0" + (9 - i) + " 08:00:00");
            info.setmDelayTime("3");
            report(true, info);
        }
        MainActivity main = openMain(next);
        RecyclerView rows = statistics(main);
        for (int i = 0; i < records.length; i++) {
            row(rows, i, R.id.tv_record_type);
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            @SuppressWarnings("unchecked")
            Activity screen = nextScreen(main, (Class<Activity>) records[i][4]);
            settle();
            assertNotNull((String) records[i][3], findViewWithText(screen, (String) records[i][3]));
            assertNotNull((String) records[i][5], findViewWithText(screen, (String) records[i][5]));
            ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_case, 0);
            assertEquals(records[i][0], shadowOf(screen).getNextStartedActivity().getStringExtra("task_id"));
        }
    }

    @Test
    public void photoOfRecordReportedOfflineSendsTheTextFirst() throws Exception {
        Intent next = login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        report(false, record("T2003", 2, 1, "路灯已修复", NOW), "p1.jpg");
        MainActivity main = openMain(next);
        writePhoto("p1.jpg");

        RecyclerView rows = statistics(main);
        assertEquals("未上报", row(rows, 0, R.id.tv_record_status));
        rows.getChildAt(0).performClick();
        StatisticsVerifyInvalidActivity screen = nextScreen(main, StatisticsVerifyInvalidActivity.class);
        GridView photos = screen.findViewById(R.id.mgv_verify_invalid_statistics);
        await(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.media_photo).performLongClick();
        shadowOf(cm).setActiveNetworkInfo(online);
        confirmDialog();
        await(() -> taskMedia("T2003").contains(">p1.jpg<"));
        await(() -> shadowOf(photos.getChildAt(0).findViewById(R.id.media_status).getBackground())
                .getCreatedFromResId() == R.drawable.upload);
        assertTrue(caseSteps("T2003").contains("问题核实: 路灯已修复"));
    }

    @Test
    public void longPressUnderTypeFilterResendsThatRecordsMedia() throws Exception {
        Intent next = login();
        report(true, record("", 0, 0, "井盖缺失", NOW));
        report(true, record("T2003", 2, 1, "路灯已修复", "2000-01-01 08:00:00"), "p1.jpg");
        MainActivity main = openMain(next);
        writePhoto("p1.jpg");
        RecyclerView rows = statistics(main);

        main.findViewById(R.id.tv_sort_type).performClick();
        chooseInListDialog(3);
        assertEquals("问题核实", row(rows, 0, R.id.tv_record_type));
        rows.getChildAt(0).performLongClick();
        confirmDialog();
        await(() -> taskMedia("T2003").contains(">p1.jpg<"));
        assertEquals(main.getString(R.string.re_upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resendingASentPhotoCountsItAsUnsentUntilItIsSentAgain() throws Exception {
        Intent next = login();
        report(true, record("T2003", 2, 1, "路灯已修复", NOW), "p1.jpg");
        MainActivity main = openMain(next);
        writePhoto("p1.jpg");
        await(AppTestSupport::daemonIdle);
        main.sendBroadcast(new Intent("ACTION_DATA_DAEMON").putExtra("UPLOADING_TASK", "RESULT_SUCCESS"));
        await(() -> taskMedia("T2003").contains(">p1.jpg<") && AppTestSupport.daemonIdle());
        assertEquals(0, histories().get(0).getNotUploadNumber());

        statistics(main).getChildAt(0).performLongClick();
        confirmDialog();
        await(() -> main.getString(R.string.re_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> CityManagerDataManager.getDataProvider().getMultiMedias("T2003").get(0).getI_UPLOADEDFLAG() == 1
                && AppTestSupport.daemonIdle());
        assertEquals(0, histories().get(0).getNotUploadNumber());
    }


    @Test
    public void dayAndMonthTabsLeaveOutLastYearsRecords() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the tabs compare with the device's date
        Intent next = login();
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        report(true, record("", 0, 0, "今天的上报", now.format(f)));
        report(true, record("", 0, 0, "去年今天的上报", now.minusYears(1).format(f)));
        MainActivity main = openMain(next);
        RecyclerView rows = statistics(main);
        TabLayout tabs = main.findViewById(R.id.tab);
        tabs.getTabAt(1).select();
        assertEquals("today's record and the footer", 2, rows.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void pagesOfThirtySkipPunchesAndTabsAndOrderRefilter() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the tabs compare with the device's date
        Intent next = login();
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String lastMonth = now.minusDays(40).format(f);
        report(true, record("", 0, 0, "上月的上报", lastMonth));
        report(true, record("T2001", 1, 0, "本月另一天的核查", now.withDayOfMonth(now.getDayOfMonth() == 1 ? 2 : 1).format(f)));
        for (int i = 0; i < 30; i++) {
            report(true, record("", 0, 0, "上报" + i, now.minusMinutes(1).format(f)));
        }
        UploadTextInfo punch = record("", 0, 0, "上班", NOW);
        punch.setmBCCODE("99");
        punch.setmSCCODE("01");
        report(true, punch);
        MainActivity main = openMain(next);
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

    /** A record as the report screens build it, with the fields the statistics screens show. */
    private static UploadTextInfo record(String taskId, int type, int result, String text, String time) {
        UploadTextInfo info = AppTestSupport.record(taskId, type, result, text, time);
        info.setmInfoTypeID(1);
        info.setmBCCODE("02");
        info.setmSCCODE("0201");
        info.setmCoordX(121.4751);
        info.setmCoordY(31.2316);
        info.setmAddress("人民路30号");
        info.setmExtendedInfo("{\"BCCODE\":\"102\",\"SCCODE\":\"1021\"}");
        return info;
    }

    /** Once the daemon's first upload round has tried the queued photos (their files missing), the file appears. */
    private static void writePhoto(String name) throws Exception {
        MultiMediaCondition queued = new MultiMediaCondition();
        queued.setS_KEEPERSN(SN);
        queued.setmCondition(MultiMediaCondition.Condition.SEARCH_UPLOAD);
        await(() -> ((MultiMediaResult) call(h -> DataManager.getInstance().getUploadMultimedias(queued, h)).get(0)).getNumber() > 0);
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
        settle();
        return text(rows.findViewHolderForAdapterPosition(i).itemView, id);
    }
}
