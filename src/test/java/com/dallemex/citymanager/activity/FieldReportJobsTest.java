package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.dallemex.citymanager.fragment.AspirationReportInfoFragment;
import com.dallemex.citymanager.fragment.GridSignListFragment;
import com.dallemex.citymanager.fragment.InfoMediaFragment;
import com.dallemex.citymanager.fragment.MyWorkFragment;
import com.dallemex.citymanager.fragment.PunchSignFragment;
import com.dallemex.citymanager.widget.LabelText;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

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
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // SignFragment.getToday counts days in UTC+8
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        TimeZone.setDefault(mZone);
    }

    @Test
    public void reportProblemSendsTextAndMedia() throws Exception {
        ProblemReportActivity a = (ProblemReportActivity) tile(openMain(), 1001);
        ((TextView) a.findViewById(R.id.report_task_address)).setText("人民路1号");
        ((TextView) a.findViewById(R.id.report_task_des)).setText("井盖破损");
        locate(a, a.findViewById(R.id.report_info_ic_locate));
        String photo = pick(a, a.findViewById(R.id.report_media_select));
        String sound = record(a.findViewById(R.id.report_media_record), a.getSounds());
        a.findViewById(R.id.task_report_report).performClick();
        ok();
        await(a::isFinishing);
        assertEquals("已加入上传队列", ShadowToast.getTextOfLatestToast());
        HistoryResult h = stored("井盖破损");
        assertEquals("人民路1号 01/0101/010101", h.getmAddress() + " " + h.getmBCCODE() + "/" + h.getmSCCODE() + "/" + h.getZcCode());
        assertEquals(121.47, h.getmCoordX(), 1e-9);
        assertTrue(post("Query", "<QueryType>1001</QueryType><KeyWord>" + h.getmTaskID() + "</KeyWord>").contains("问题上报: 井盖破损"));
        await(() -> post("GetMediaByTaskID", "<TaskID>" + h.getmTaskID() + "</TaskID>").matches(".*" + photo + ".*" + sound + ".*"));
    }

    @Test
    public void offlineReportIsQueuedAndSentWhenOnline() throws Exception {
        MainActivity main = openMain();
        ProblemReportActivity a = (ProblemReportActivity) tile(main, 1001);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((TextView) a.findViewById(R.id.report_task_des)).setText("路灯不亮");
        String photo = pick(a, a.findViewById(R.id.report_media_select));
        a.findViewById(R.id.task_report_report).performClick();
        ok();
        await(a::isFinishing);
        assertTrue(stored("路灯不亮").getmTaskID().startsWith("new_"));
        shadowOf(cm).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent("ACTION_DATA_DAEMON").putExtra("UPLOADING_TASK", "RESULT_SUCCESS"));
        await(() -> !stored("路灯不亮").getmTaskID().startsWith("new_"));
        String id = stored("路灯不亮").getmTaskID();
        assertTrue(post("Query", "<QueryType>1001</QueryType><KeyWord>" + id + "</KeyWord>").contains("问题上报: 路灯不亮"));
        await(() -> post("GetMediaByTaskID", "<TaskID>" + id + "</TaskID>").contains(photo));
    }

    @Test
    public void reportRefusesQuoteAndAngleBrackets() {
        Activity a = tile(openMain(), 1001);
        for (String bad : new String[]{"it's", "a<b", "a>b"}) {
            ((TextView) a.findViewById(R.id.report_task_des)).setText(bad);
            a.findViewById(R.id.task_report_report).performClick();
            assertEquals(a.getString(R.string.describe_character), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog() instanceof SimpleDialog);
        }
    }

    @Test
    public void enterpriseDemandTakesNameFromServer() throws Exception {
        ProblemEnterpriseActivity a = (ProblemEnterpriseActivity) tile(openMain(), 1025);
        TextView name = a.findViewById(R.id.enterprise_name);
        await(() -> name.getText().length() > 0);
        assertEquals("江南食品有限公司", name.getText().toString());
        ((TextView) a.findViewById(R.id.enterprise_department)).setText("人事部");
        ((TextView) a.findViewById(R.id.enterprise_demand)).setText("招工");
        a.findViewById(R.id.task_report_report).performClick();
        ok();
        await(a::isFinishing);
        HistoryResult h = stored("人事部@招工(江南食品有限公司)");
        assertEquals("97", h.getmBCCODE());
        assertEquals("人民路88号", h.getmAddress());
        assertTrue(post("Query", "<QueryType>1001</QueryType><KeyWord>" + h.getmTaskID() + "</KeyWord>").contains("人事部@招工"));
    }

    @Test
    public void gridVoiceSendsCategoryTextAndRecording() throws Exception {
        AspirationReportActivity a = (AspirationReportActivity) tile(openMain(), 1024);
        AspirationReportInfoFragment f = frag(a, AspirationReportInfoFragment.class);
        ((Spinner) a.findViewById(R.id.report_info_type)).setSelection(1);
        ((TextView) a.findViewById(R.id.report_task_des)).setText("路面积水");
        String sound = record(a.findViewById(R.id.report_media_record), f.getSounds());
        a.findViewById(R.id.problem_report_report).performClick();
        ok();
        await(a::isFinishing);
        HistoryResult h = stored("路面积水");
        assertEquals(16, h.getmUploadType());
        assertEquals(2, h.getmUploadResult());
        await(() -> post("GetMediaByTaskID", "<TaskID>" + h.getmTaskID() + "</TaskID>").contains("phase=\"16\">" + sound));
        Intent fromStatistics = new Intent(a, AspirationReportActivity.class).putExtra("task_id", h.getmTaskID());
        Activity view = Robolectric.buildActivity(AspirationReportActivity.class, fromStatistics).setup().get();
        assertEquals(View.GONE, view.findViewById(R.id.problem_bottom_bar).getVisibility());
    }

    @Test
    public void workLogAndGridCollectionPage() throws Exception {
        Activity list = tile(openMain(), 1007);
        list.findViewById(R.id.two).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("Form5.frm"));
        list.findViewById(R.id.one).performClick();
        WriteInfoActivity a = (WriteInfoActivity) next(list);
        ((Spinner) a.findViewById(R.id.journal_list)).setSelection(1);
        ((UiLabel) a.findViewById(R.id.journal_info)).setText("巡查三条道路");
        String sound = record(a.findViewById(R.id.report_media_record), frag(a, InfoMediaFragment.class).getSounds());
        a.findViewById(R.id.report).performClick();
        ok();
        await(a::isFinishing);
        HistoryResult h = stored("2@1@巡查三条道路");
        assertEquals(9, h.getmUploadType());
        await(() -> post("GetMediaByTaskID", "<TaskID>" + h.getmTaskID() + "</TaskID>").contains(sound));
    }

    @Test
    public void leaveIsRegistered() {
        Activity a = tile(openMain(), 1011);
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
        ZFZCActivity list = (ZFZCActivity) tile(openMain(), 1002);
        list.findViewById(R.id.zfzc_add).performClick();
        HandleBySelfActivity a = (HandleBySelfActivity) draft(list, "乱堆物料");
        ListView rows = list.findViewById(R.id.zfzc_lv);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(stored("乱堆物料").getmTaskID().startsWith("new_"));
        assertFalse(post("Query", "<QueryType>1000</QueryType><KeyWord></KeyWord>").contains("乱堆物料"));
        shadowOf(rows).performItemClick(0);
        HandleBySelfActivity b = (HandleBySelfActivity) next(list);
        b.findViewById(R.id.zfzcwtsb_report).performClick();
        assertEquals("处置后图片不能为空", ShadowToast.getTextOfLatestToast());
        String after = pick(b, b.findViewById(R.id.rb_zfzc_select));
        locate(b, b.findViewById(R.id.zfzcwtsb_info_ic_locate)); // 重开草稿后类型联动清掉了位置
        b.findViewById(R.id.zfzcwtsb_report).performClick();
        ok();
        await(b::isFinishing);
        HistoryResult h = stored("乱堆物料");
        assertEquals(6, h.getmUploadType());
        assertTrue(post("Query", "<QueryType>1001</QueryType><KeyWord>" + h.getmTaskID() + "</KeyWord>").contains("自发自处: 乱堆物料"));
        await(() -> post("GetMediaByTaskID", "<TaskID>" + h.getmTaskID() + "</TaskID>").matches(".*phase=\"0\">.*phase=\"1\">" + after + ".*"));
    }

    @Test
    public void selfHandledDraftResetAndDeleteByLongPress() throws Exception {
        ZFZCActivity list = (ZFZCActivity) tile(openMain(), 1002);
        list.findViewById(R.id.zfzc_add).performClick();
        draft(list, "占道经营");
        ListView rows = list.findViewById(R.id.zfzc_lv);
        shadowOf(rows).performItemClick(0);
        HandleBySelfActivity b = (HandleBySelfActivity) next(list);
        assertEquals("占道经营", ((TextView) b.findViewById(R.id.zfzcwtsb_info_wtms2)).getText().toString());
        b.findViewById(R.id.zfzcwtsb_reset).performClick();
        ok();
        assertEquals("", ((TextView) b.findViewById(R.id.zfzcwtsb_info_wtms2)).getText().toString());
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ok();
        await(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void specialSurveyDropsExpiredAndReports() throws Exception {
        MainActivity main = openMain();
        Activity list = tile(main, 1006);
        ListView rows = list.findViewById(R.id.zxdc_lv);
        await(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        Activity details = next(list);
        assertEquals("沿街商铺门前三包专项调查", ((TextView) details.findViewById(R.id.zxdcrwxq_dcbt2)).getText().toString());
        details.findViewById(R.id.zxdcrwxq_add).performClick();
        Intent asked = shadowOf(details).peekNextStartedActivityForResult().intent;
        Activity a = next(details);
        ((TextView) a.findViewById(R.id.zxdcdcsb_info_wtms2)).setText("三包已落实");
        locate(a, a.findViewById(R.id.zxdcdcsb_info_ic_locate));
        pick(a, a.findViewById(R.id.rb_select_select));
        a.findViewById(R.id.zxdcdcsb_report).performClick();
        ok();
        await(a::isFinishing);
        shadowOf(details).receiveResult(asked, shadowOf(a).getResultCode(), null);
        assertTrue(details.isFinishing());
        HistoryResult h = stored("三包已落实");
        assertEquals(10, h.getmUploadType());
        assertTrue(post("Query", "<QueryType>1001</QueryType><KeyWord>" + h.getmTaskID() + "</KeyWord>").contains("专项调查: 三包已落实"));
        ((MainApplication) main.getApplication()).setTimeDifference(8L * 24 * 3600 * 1000);
        ListView later = tile(main, 1006).findViewById(R.id.zxdc_lv);
        await(() -> TaskCountHelper.get().getCountWithId(1006) == 0);
        assertEquals(0, later.getAdapter().getCount());
    }

    @Test
    public void districtInspectionReport() throws Exception {
        Activity list = tile(openMain(), 1008);
        ListView rows = list.findViewById(R.id.lv_district_inspect);
        await(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        Activity details = next(list);
        assertEquals("本责任区", ((TextView) details.findViewById(R.id.et_task_detail_scope)).getText().toString());
        details.findViewById(R.id.btn_task_detail_add).performClick();
        Activity a = next(details);
        ((Spinner) a.findViewById(R.id.report_info_wtxl2)).setSelection(1);
        ((TextView) a.findViewById(R.id.report_info_wtms2)).setText("背街垃圾未清");
        locate(a, a.findViewById(R.id.report_info_ic_locate));
        pick(a, a.findViewById(R.id.report_media_select));
        a.findViewById(R.id.task_report_report).performClick();
        ok();
        await(a::isFinishing);
        assertEquals(DistrictInspectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        HistoryResult h = stored("背街垃圾未清");
        assertEquals(11, h.getmUploadType());
        assertTrue(post("Query", "<QueryType>1001</QueryType><KeyWord>" + h.getmTaskID() + "</KeyWord>").contains("区级督查: 背街垃圾未清"));
    }

    @Test
    public void punchInThenOutWithDetail() throws Exception {
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        MainActivity main = openMain();
        press(main, 1009);
        ActivityController<Activity> list = ctl(main);
        View tip = list.get().findViewById(R.id.tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(null, frag((FragmentActivity) list.get(), PunchSignFragment.class).getChildFragmentManager().findFragmentByTag("load"));
        punch(list, "上班", true);
        punch(list, "下班", false);
        RecyclerView rv = list.get().findViewById(R.id.punch_sign_list_view);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, tip.getVisibility());
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = next(list.get());
        assertEquals("上班", ((TextView) detail.findViewById(R.id.punchSignDetail_commute_tv)).getText().toString());
        GridView photos = detail.findViewById(R.id.punchSignDetail_photo_grid);
        await(() -> photos.getAdapter().getCount() == 1);
    }

    @Test
    public void gridPatrolStartAndEndArePaired() throws Exception {
        Activity list = tile(openMain(), 1020);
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

    // ---- helpers ----

    static MainActivity openMain() {
        return AppTestSupport.openMain(AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD));
    }

    static Activity tile(MainActivity main, int id) {
        press(main, id);
        return next(main);
    }

    static void press(MainActivity main, int id) {
        frag(main, MyWorkFragment.class).handleItemClick(id);
    }

    static Activity next(Activity from) {
        return ctl(from).get();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> ctl(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Fills a new self-handled form, takes a before photo and saves it as a draft; the list reloads. */
    static Activity draft(ZFZCActivity list, String text) throws Exception {
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity a = next(list);
        ((TextView) a.findViewById(R.id.zfzcwtsb_info_wtms2)).setText(text);
        locate(a, a.findViewById(R.id.zfzcwtsb_info_ic_locate));
        pick(a, a.findViewById(R.id.zfzcwtsb_select));
        a.findViewById(R.id.zfzcwtsb_save).performClick();
        ok();
        await(a::isFinishing);
        shadowOf(list).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        ListView rows = list.findViewById(R.id.zfzc_lv);
        await(() -> rows.getAdapter().getCount() > 0);
        return a;
    }

    /** Punches from the list's add button, with a photo from the camera when asked; the list reloads on resume. */
    static void punch(ActivityController<Activity> list, String expected, boolean photo) throws Exception {
        list.get().findViewById(R.id.fab_add_sign).performClick();
        Activity a = next(list.get());
        await(() -> expected.equals(((Spinner) a.findViewById(R.id.sp_sign_commute)).getSelectedItem()));
        if (photo) {
            a.findViewById(R.id.rb_take_photo).performClick();
            Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(out.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8});
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        }
        a.findViewById(R.id.rb_take_report).performClick();
        if (!photo) ok(); // 没有照片也上报
        ok();
        await(a::isFinishing);
        list.pause().resume();
        RecyclerView rv = list.get().findViewById(R.id.punch_sign_list_view);
        int n = rv.getAdapter().getItemCount();
        await(() -> rv.getAdapter().getItemCount() > n);
    }

    /** Records the start or end of a patrol from the list's button; the list reloads on the result. */
    static void patrol(Activity list, String which, String text) throws Exception {
        list.findViewById(R.id.fab_edit_sign).performClick();
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity a = next(list);
        int id = "start".equals(which) ? R.id.start_gird_des : R.id.end_gird_des;
        ((LabelText) a.findViewById(id)).setText(text);
        locate(a, a.findViewById("start".equals(which) ? R.id.start_gird_ic_locate : R.id.end_gird_ic_locate));
        pick(a, a.findViewById("start".equals(which) ? R.id.start_media_select : R.id.end_media_select));
        a.findViewById("start".equals(which) ? R.id.start_report_report : R.id.end_report_report).performClick();
        ok();
        await(a::isFinishing);
        shadowOf(list).receiveResult(asked, shadowOf(a).getResultCode(), null);
        Fragment f = frag((FragmentActivity) list, GridSignListFragment.class);
        await(() -> f.getChildFragmentManager().findFragmentByTag("load") == null);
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

    /** Picks a point on the map screen (handed back as the map screen does). */
    static void locate(Activity a, View button) {
        button.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("partSn", "").putExtra("code", "").putExtra("x", 121.47).putExtra("y", 31.23));
    }

    static void setTime(int h, int m) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static <T> T frag(FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    static String pick(Activity a, View button) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + System.nanoTime() + ".jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        button.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
        return f.getName();
    }

    /** Holds the record button for a second; the recorder writes nothing here, so the file is written as it would. */
    static String record(View button, List<java.util.Map<String, String>> sounds) throws Exception {
        int n = sounds.size();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        String name = sounds.get(n).get("address");
        Files.write(new File(Environment.getExternalStorageDirectory(), "sh3h/citymanager/sounds/" + name).toPath(),
                "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        return name;
    }

    static HistoryResult stored(String text) {
        HistoryCondition c = new HistoryCondition();
        c.setCondition(HistoryCondition.Condition.ALL_REFRESH);
        c.setmKeeperSN(AppTestSupport.SN);
        c.setLimit(100);
        List<HistoryResult> found = new ArrayList<>();
        boolean[] done = {false};
        DataManager.getInstance().getHistories(c, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                for (IResult r : results) {
                    if (text.equals(((HistoryResult) r).getmUploadText())) found.add((HistoryResult) r);
                }
                done[0] = true;
            }

            @Override
            public void onSuccess(IResult result) {
                done[0] = true;
            }

            @Override
            public void onFailure(String error) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        assertEquals(1, found.size());
        return found.get(0);
    }

    static String post(String type, String body) {
        try {
            return AppTestSupport.post("<Req type=\"" + type + "\"><KeeperSN>" + AppTestSupport.SN + "</KeeperSN>" + body + "</Req>");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
