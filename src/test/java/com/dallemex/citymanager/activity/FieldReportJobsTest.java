package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.caseSteps;
import static com.dallemex.citymanager.AppTestSupport.confirmDialog;
import static com.dallemex.citymanager.AppTestSupport.handBack;
import static com.dallemex.citymanager.AppTestSupport.histories;
import static com.dallemex.citymanager.AppTestSupport.nextScreen;
import static com.dallemex.citymanager.AppTestSupport.openMain;
import static com.dallemex.citymanager.AppTestSupport.openTile;
import static com.dallemex.citymanager.AppTestSupport.pickPhoto;
import static com.dallemex.citymanager.AppTestSupport.post;
import static com.dallemex.citymanager.AppTestSupport.pressTile;
import static com.dallemex.citymanager.AppTestSupport.taskMedia;
import static com.dallemex.citymanager.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.baseui.widget.UiLabel;
import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.fragment.AspirationReportInfoFragment;
import com.dallemex.citymanager.fragment.GridSignListFragment;
import com.dallemex.citymanager.fragment.InfoMediaFragment;
import com.dallemex.citymanager.fragment.PunchHistoryFragment;
import com.dallemex.citymanager.fragment.PunchSignFragment;
import com.dallemex.citymanager.widget.LabelText;
import com.dallemex.datautils.entity.HistoryResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The field report jobs of the main screen's tiles, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FieldReportJobsTest {
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // SignFragment.isToday counts days in UTC+8
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        TimeZone.setDefault(mZone);
    }

    @Test
    public void reportProblemSendsTextAndMedia() throws Exception {
        ProblemReportActivity a = openTile(openMain(), 1001, ProblemReportActivity.class);
        ((TextView) a.findViewById(R.id.report_task_address)).setText("人民路1号");
        ((TextView) a.findViewById(R.id.report_task_des)).setText("井盖破损");
        locate(a, R.id.report_info_ic_locate);
        String photo = pickPhoto(a, R.id.report_media_select);
        String sound = record(a.findViewById(R.id.report_media_record), a.getSounds());
        a.findViewById(R.id.task_report_report).performClick();
        confirmDialog();
        await(a::isFinishing);
        assertEquals("已加入上传队列", ShadowToast.getTextOfLatestToast());
        HistoryResult h = stored("井盖破损");
        assertEquals("人民路1号 01/0101/010101", h.getmAddress() + " " + h.getmBCCODE() + "/" + h.getmSCCODE() + "/" + h.getZcCode());
        assertEquals(121.47, h.getmCoordX(), 1e-9);
        assertTrue(caseSteps(h.getmTaskID()).contains("问题上报: 井盖破损"));
        await(() -> taskMedia(h.getmTaskID()).matches(".*" + photo + ".*" + sound + ".*"));
    }

    @Test
    public void reportRefusesQuoteAndAngleBrackets() {
        ProblemReportActivity a = openTile(openMain(), 1001, ProblemReportActivity.class);
        for (String bad : new String[]{"it's", "a<b", "a>b"}) {
            ((TextView) a.findViewById(R.id.report_task_des)).setText(bad);
            a.findViewById(R.id.task_report_report).performClick();
            assertEquals(a.getString(R.string.describe_character), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog() instanceof SimpleDialog);
        }
    }

    @Test
    public void enterpriseDemandTakesNameFromServer() throws Exception {
        ProblemEnterpriseActivity a = openTile(openMain(), 1025, ProblemEnterpriseActivity.class);
        TextView name = a.findViewById(R.id.enterprise_name);
        await(() -> name.getText().length() > 0);
        assertEquals("江南食品有限公司", name.getText().toString());
        ((TextView) a.findViewById(R.id.enterprise_department)).setText("人事部");
        ((TextView) a.findViewById(R.id.enterprise_demand)).setText("招工");
        a.findViewById(R.id.task_report_report).performClick();
        confirmDialog();
        await(a::isFinishing);
        HistoryResult h = stored("人事部@招工(江南食品有限公司)");
        assertEquals("97", h.getmBCCODE());
        assertEquals("人民路88号", h.getmAddress());
        assertTrue(caseSteps(h.getmTaskID()).contains("人事部@招工"));
    }

    @Test
    public void gridVoiceSendsCategoryTextAndRecording() throws Exception {
        AspirationReportActivity a = openTile(openMain(), 1024, AspirationReportActivity.class);
        AspirationReportInfoFragment f = fragment(a, AspirationReportInfoFragment.class);
        ((Spinner) a.findViewById(R.id.report_info_type)).setSelection(1);
        ((TextView) a.findViewById(R.id.report_task_des)).setText("路面积水");
        String sound = record(a.findViewById(R.id.report_media_record), f.getSounds());
        a.findViewById(R.id.problem_report_report).performClick();
        confirmDialog();
        await(a::isFinishing);
        HistoryResult h = stored("路面积水");
        assertEquals(16, h.getmUploadType());
        assertEquals(2, h.getmUploadResult());
        await(() -> taskMedia(h.getmTaskID()).contains("phase=\"16\">" + sound));
        Intent fromStatistics = new Intent(a, AspirationReportActivity.class).putExtra("task_id", h.getmTaskID());
        Activity view = Robolectric.buildActivity(AspirationReportActivity.class, fromStatistics).setup().get();
        assertEquals(View.GONE, view.findViewById(R.id.problem_bottom_bar).getVisibility());
    }

    @Test
    public void enterpriseRecordWithAtSignInDemandOpensFromStatistics() throws Exception {
        ProblemEnterpriseActivity a = openTile(openMain(), 1025, ProblemEnterpriseActivity.class);
        TextView name = a.findViewById(R.id.enterprise_name);
        await(() -> name.getText().length() > 0);
        ((TextView) a.findViewById(R.id.enterprise_department)).setText("人事部");
        ((TextView) a.findViewById(R.id.enterprise_demand)).setText("简历发给hr@jn");
        a.findViewById(R.id.task_report_report).performClick();
        confirmDialog();
        await(a::isFinishing);
        HistoryResult h = stored("人事部@简历发给hr@jn(江南食品有限公司)");
        Activity view = Robolectric.buildActivity(ProblemEnterpriseActivity.class,
                new Intent().putExtra("task_id", h.getmTaskID())).setup().get();
        TextView demand = view.findViewById(R.id.enterprise_demand);
        await(() -> demand.getText().length() > 0);
        assertEquals("简历发给hr@jn", demand.getText().toString());
        assertEquals("江南食品有限公司", ((TextView) view.findViewById(R.id.enterprise_name)).getText().toString());
    }

    @Test
    public void workLogRecordFromStatisticsTakesAnotherPhoto() throws Exception {
        InfoListActivity list = openTile(openMain(), 1007, InfoListActivity.class);
        list.findViewById(R.id.one).performClick();
        WriteInfoActivity a = nextScreen(list, WriteInfoActivity.class);
        ((Spinner) a.findViewById(R.id.journal_list)).setSelection(1);
        ((UiLabel) a.findViewById(R.id.journal_info)).setText("清理小广告");
        pickPhoto(a, R.id.report_media_select);
        a.findViewById(R.id.report).performClick();
        confirmDialog();
        await(a::isFinishing);
        HistoryResult h = stored("2@1@清理小广告");
        WriteInfoActivity view = Robolectric.buildActivity(WriteInfoActivity.class,
                new Intent().putExtra("task_id", h.getmTaskID())).setup().get();
        GridView photos = view.findViewById(R.id.problemreport_grid);
        await(() -> photos.getChildCount() == 1);
        pickPhoto(view, R.id.report_media_select);
        await(() -> photos.getChildCount() == 2);
    }

    @Test
    public void leaveStartLaterThanEndIsRefused() {
        LeaveActivity a = openTile(openMain(), 1011, LeaveActivity.class);
        a.findViewById(R.id.start_time).performClick();
        setTime(9, 0);
        a.findViewById(R.id.end_time).performClick();
        setTime(11, 30);
        a.findViewById(R.id.start_time).performClick();
        setTime(12, 0);
        assertEquals("开始时间必须早于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals("9:00", ((TextView) a.findViewById(R.id.start_time)).getText().toString());
        assertEquals("2 小时 30 分钟", ((TextView) a.findViewById(R.id.all_time)).getText().toString());
    }

    @Test
    public void workLogAndGridCollectionPage() throws Exception {
        InfoListActivity list = openTile(openMain(), 1007, InfoListActivity.class);
        list.findViewById(R.id.two).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("Form5.frm"));
        list.findViewById(R.id.one).performClick();
        WriteInfoActivity a = nextScreen(list, WriteInfoActivity.class);
        ((Spinner) a.findViewById(R.id.journal_list)).setSelection(1);
        ((UiLabel) a.findViewById(R.id.journal_info)).setText("巡查三条道路");
        String sound = record(a.findViewById(R.id.report_media_record), fragment(a, InfoMediaFragment.class).getSounds());
        a.findViewById(R.id.report).performClick();
        confirmDialog();
        await(a::isFinishing);
        HistoryResult h = stored("2@1@巡查三条道路");
        assertEquals(9, h.getmUploadType());
        await(() -> taskMedia(h.getmTaskID()).contains(sound));
    }

    @Test
    public void leaveIsRegistered() {
        LeaveActivity a = openTile(openMain(), 1011, LeaveActivity.class);
        a.findViewById(R.id.start_time).performClick();
        setTime(9, 0);
        a.findViewById(R.id.end_time).performClick();
        setTime(8, 30);
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.end_time).performClick();
        setTime(11, 30);
        assertEquals("2 小时 30 分钟", ((TextView) a.findViewById(R.id.all_time)).getText().toString());
        a.findViewById(R.id.leave_report).performClick();
        await(a::isFinishing);
        assertEquals("登记成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selfHandledDraftThenReportWithBeforeAndAfterPhotos() throws Exception {
        ZFZCActivity list = openTile(openMain(), 1002, ZFZCActivity.class);
        list.findViewById(R.id.zfzc_add).performClick();
        draft(list, "乱堆物料");
        ListView rows = list.findViewById(R.id.zfzc_lv);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(stored("乱堆物料").getmTaskID().startsWith("new_"));
        assertFalse(post("Query", "<QueryType>1000</QueryType><KeyWord></KeyWord>").contains("乱堆物料"));
        shadowOf(rows).performItemClick(0);
        HandleBySelfActivity b = nextScreen(list, HandleBySelfActivity.class);
        b.findViewById(R.id.zfzcwtsb_report).performClick();
        assertEquals("处置后图片不能为空", ShadowToast.getTextOfLatestToast());
        String after = pickPhoto(b, R.id.rb_zfzc_select);
        locate(b, R.id.zfzcwtsb_info_ic_locate); // 重开草稿后类型联动清掉了位置
        b.findViewById(R.id.zfzcwtsb_report).performClick();
        confirmDialog();
        await(b::isFinishing);
        HistoryResult h = stored("乱堆物料");
        assertEquals(6, h.getmUploadType());
        assertTrue(caseSteps(h.getmTaskID()).contains("自发自处: 乱堆物料"));
        await(() -> taskMedia(h.getmTaskID()).matches(".*phase=\"0\">.*phase=\"1\">" + after + ".*"));
    }

    @Test
    public void selfHandledDraftResetAndDeleteByLongPress() throws Exception {
        ZFZCActivity list = openTile(openMain(), 1002, ZFZCActivity.class);
        list.findViewById(R.id.zfzc_add).performClick();
        draft(list, "占道经营");
        ListView rows = list.findViewById(R.id.zfzc_lv);
        shadowOf(rows).performItemClick(0);
        HandleBySelfActivity b = nextScreen(list, HandleBySelfActivity.class);
        assertEquals("占道经营", ((TextView) b.findViewById(R.id.zfzcwtsb_info_wtms2)).getText().toString());
        b.findViewById(R.id.zfzcwtsb_reset).performClick();
        confirmDialog();
        assertEquals("", ((TextView) b.findViewById(R.id.zfzcwtsb_info_wtms2)).getText().toString());
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirmDialog();
        await(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void specialSurveyDropsExpiredAndReports() throws Exception {
        MainActivity main = openMain();
        ZXDCActivity list = openTile(main, 1006, ZXDCActivity.class);
        ListView rows = list.findViewById(R.id.zxdc_lv);
        await(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        ZXDC_RWXQActivity details = nextScreen(list, ZXDC_RWXQActivity.class);
        assertEquals("沿街商铺门前三包专项调查", ((TextView) details.findViewById(R.id.zxdcrwxq_dcbt2)).getText().toString());
        details.findViewById(R.id.zxdcrwxq_add).performClick();
        ZXDC_DCSBActivity a = nextScreen(details, ZXDC_DCSBActivity.class);
        ((TextView) a.findViewById(R.id.zxdcdcsb_info_wtms2)).setText("三包已落实");
        locate(a, R.id.zxdcdcsb_info_ic_locate);
        pickPhoto(a, R.id.rb_select_select);
        a.findViewById(R.id.zxdcdcsb_report).performClick();
        confirmDialog();
        await(a::isFinishing);
        handBack(a, details);
        assertTrue(details.isFinishing());
        HistoryResult h = stored("三包已落实");
        assertEquals(10, h.getmUploadType());
        assertTrue(caseSteps(h.getmTaskID()).contains("专项调查: 三包已落实"));
        ((MainApplication) main.getApplication()).setTimeDifference(8L * 24 * 3600 * 1000);
        ListView later = openTile(main, 1006, ZXDCActivity.class).findViewById(R.id.zxdc_lv);
        await(() -> TaskCountHelper.get().getCountWithId(1006) == 0);
        assertEquals(0, later.getAdapter().getCount());
    }

    @Test
    public void specialSurveyRowTellsTimeLeft() throws Exception {
        ListView rows = openTile(openMain(), 1006, ZXDCActivity.class).findViewById(R.id.zxdc_lv);
        await(() -> rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_list_zxdc).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("还有06天23小时")); // T2201 ends in 7 days
    }

    @Test
    public void districtInspectionReport() throws Exception {
        DistrictInspectActivity list = openTile(openMain(), 1008, DistrictInspectActivity.class);
        ListView rows = list.findViewById(R.id.lv_district_inspect);
        await(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        TaskDetailsActivity details = nextScreen(list, TaskDetailsActivity.class);
        assertEquals("本责任区", ((TextView) details.findViewById(R.id.et_task_detail_scope)).getText().toString());
        details.findViewById(R.id.btn_task_detail_add).performClick();
        TaskReportActivity a = nextScreen(details, TaskReportActivity.class);
        ((Spinner) a.findViewById(R.id.report_info_wtxl2)).setSelection(1);
        ((TextView) a.findViewById(R.id.report_info_wtms2)).setText("背街垃圾未清");
        locate(a, R.id.report_info_ic_locate);
        pickPhoto(a, R.id.report_media_select);
        a.findViewById(R.id.task_report_report).performClick();
        confirmDialog();
        await(a::isFinishing);
        assertEquals(DistrictInspectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        HistoryResult h = stored("背街垃圾未清");
        assertEquals(11, h.getmUploadType());
        assertTrue(caseSteps(h.getmTaskID()).contains("区级督查: 背街垃圾未清"));
    }


    @Test
    public void districtTaskKeepsItsIdWhenAReportIsAdded() {
        DistrictInspectActivity list = openTile(openMain(), 1008, DistrictInspectActivity.class);
        ListView rows = list.findViewById(R.id.lv_district_inspect);
        await(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        TaskDetailsActivity details = nextScreen(list, TaskDetailsActivity.class);
        UploadText task = details.getIntent().getParcelableExtra("UPLOAD_TEXT");
        String id = task.getTaskId();
        details.findViewById(R.id.btn_task_detail_add).performClick();
        assertEquals(null, nextScreen(details, TaskReportActivity.class).getUploadText().getTaskId());
        assertEquals(id, task.getTaskId());
    }

    @Test
    public void punchInThenOutWithDetail() throws Exception {
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        MainActivity main = openMain();
        pressTile(main, 1009);
        ActivityController<PunchSignActivity> list =
                Robolectric.buildActivity(PunchSignActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        View tip = list.get().findViewById(R.id.tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(null, fragment(list.get(), PunchSignFragment.class).getChildFragmentManager().findFragmentByTag("load"));
        punch(list, "上班", true);
        punch(list, "下班", false);
        RecyclerView rv = list.get().findViewById(R.id.punch_sign_list_view);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, tip.getVisibility());
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        PunchSignDetailActivity detail = nextScreen(list.get(), PunchSignDetailActivity.class);
        assertEquals("上班", ((TextView) detail.findViewById(R.id.punchSignDetail_commute_tv)).getText().toString());
        GridView photos = detail.findViewById(R.id.punchSignDetail_photo_grid);
        await(() -> photos.getAdapter().getCount() == 1);
    }

    @Test
    public void gridPatrolStartAndEndArePaired() throws Exception {
        GridSignListActivity list = openTile(openMain(), 1020, GridSignListActivity.class);
        RecyclerView rows = list.findViewById(R.id.grid_list_view);
        patrol(list, "start", "开始巡查");
        assertEquals(1, rows.getAdapter().getItemCount());
        patrol(list, "end", "结束巡查");
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(android.R.id.text2)).getText().toString().startsWith("结束: "));
        assertEquals("03", stored("开始巡查").getmSCCODE());
        assertEquals("04", stored("结束巡查").getmSCCODE());
    }

    @Test
    public void punchHistoryListsTheDaysPatrols() throws Exception {
        GridSignListActivity list = openTile(openMain(), 1020, GridSignListActivity.class);
        patrol(list, "start", "开始巡查");
        PunchHistoryFragment history = new PunchHistoryFragment();
        list.getSupportFragmentManager().beginTransaction().add(history, "history").commitNow();
        assertEquals(text(list, R.id.current_time), text(history.getView(), R.id.current_time));
        RecyclerView rows = history.getView().findViewById(R.id.grid_list_view);
        await(() -> rows.getAdapter().getItemCount() == 1);
    }

    // ---- as the user does it ----

    /** Fills a new self-handled form, takes a before photo and saves it as a draft; the list reloads. */
    private static void draft(ZFZCActivity list, String text) throws Exception {
        HandleBySelfActivity a = nextScreen(list, HandleBySelfActivity.class);
        ((TextView) a.findViewById(R.id.zfzcwtsb_info_wtms2)).setText(text);
        locate(a, R.id.zfzcwtsb_info_ic_locate);
        pickPhoto(a, R.id.zfzcwtsb_select);
        a.findViewById(R.id.zfzcwtsb_save).performClick();
        confirmDialog();
        await(a::isFinishing);
        handBack(a, list);
        ListView rows = list.findViewById(R.id.zfzc_lv);
        await(() -> rows.getAdapter().getCount() > 0);
    }

    /** Punches from the list's add button, with a photo from the camera when asked; the list reloads on resume. */
    private static void punch(ActivityController<PunchSignActivity> list, String expected, boolean photo) throws Exception {
        list.get().findViewById(R.id.fab_add_sign).performClick();
        SignActivity a = nextScreen(list.get(), SignActivity.class);
        await(() -> expected.equals(((Spinner) a.findViewById(R.id.sp_sign_commute)).getSelectedItem()));
        if (photo) {
            a.findViewById(R.id.rb_take_photo).performClick();
            Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(out.getPath()).toPath(), AppTestSupport.jpeg());
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        }
        a.findViewById(R.id.rb_take_report).performClick();
        if (!photo) {
            confirmDialog(); // 没有照片也上报
        }
        confirmDialog();
        await(a::isFinishing);
        list.pause().resume();
        RecyclerView rv = list.get().findViewById(R.id.punch_sign_list_view);
        int n = rv.getAdapter().getItemCount();
        await(() -> rv.getAdapter().getItemCount() > n);
    }

    /** Records the start or end of a patrol from the list's button; the list reloads on the result. */
    private static void patrol(GridSignListActivity list, String which, String text) throws Exception {
        boolean start = "start".equals(which);
        list.findViewById(R.id.fab_edit_sign).performClick();
        GridSignActivity a = nextScreen(list, GridSignActivity.class);
        ((LabelText) a.findViewById(start ? R.id.start_gird_des : R.id.end_gird_des)).setText(text);
        locate(a, start ? R.id.start_gird_ic_locate : R.id.end_gird_ic_locate);
        pickPhoto(a, start ? R.id.start_media_select : R.id.end_media_select);
        a.findViewById(start ? R.id.start_report_report : R.id.end_report_report).performClick();
        confirmDialog();
        await(a::isFinishing);
        handBack(a, list);
        Fragment f = fragment(list, GridSignListFragment.class);
        await(() -> f.getChildFragmentManager().findFragmentByTag("load") == null);
    }

    /** Picks a point on the map screen with this button (handed back as the map screen does). */
    private static void locate(Activity screen, int button) {
        screen.findViewById(button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("partSn", "").putExtra("code", "").putExtra("x", 121.47).putExtra("y", 31.23));
    }

    /** Sets the time picker on top and presses OK. */
    private static void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Holds the record button for a second; the recorder writes nothing here, so the file is written as it would. */
    private static String record(View button, List<Map<String, String>> sounds) throws Exception {
        int n = sounds.size();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        String name = sounds.get(n).get("address");
        Files.write(new File(Environment.getExternalStorageDirectory(), "sh3h/citymanager/sounds/" + name).toPath(),
                "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        return name;
    }

    private static <T> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // ---- what the app stored ----

    /** The one record the app keeps with this text. */
    private static HistoryResult stored(String text) {
        List<HistoryResult> found = histories().stream().filter(h -> text.equals(h.getmUploadText())).collect(Collectors.toList());
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The media provider's file scan, which SDK 35 asks before handing a file to the camera: the file stays as is. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
