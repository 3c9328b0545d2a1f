package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.baseui.widget.UiLabel;
import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.map.ArcGISMapActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9: the case task tiles 1003, 1004, 1005 and 1010 against the stand-in's seed tasks of keeper 1001. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CaseTaskJobsTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        mMain = AppTestSupport.openMain(AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void verifyTasksAreReportedAndLeaveTheList() throws Exception {
        assertEquals(2, badge(1003));
        ProblemVerifyListActivity list = tile(1003, ProblemVerifyListActivity.class).get();
        ListView rows = list.findViewById(R.id.lv_problem_dispose);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("", text(rows.getChildAt(0), R.id.task_state));
        assertEquals("核实路灯损坏情况", text(rows.getChildAt(0), R.id.task_des));

        shadowOf(rows).performItemClick(0);
        ProblemVerifyActivity detail = next(list, ProblemVerifyActivity.class);
        assertEquals("核实路灯损坏情况", text(detail, R.id.et_veri_miss_requirement));
        RecyclerView media = detail.findViewById(R.id.rv_verify);
        waitFor(() -> media.getAdapter().getItemCount() == 2);
        assertTrue(new File(ConfigHelper.getImagePath(), "T2003_01.jpg").length() > 0);
        assertTrue(new File(ConfigHelper.getSoundPath(), "T2003_01.amr").length() > 0);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_download_media_verify).getVisibility());
        reportInvalid(detail, "路灯已修好", "v1.jpg");
        handBack(detail, list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, badge(1003));

        shadowOf(rows).performItemClick(0);
        detail = next(list, ProblemVerifyActivity.class);
        detail.findViewById(R.id.rb_false).performClick();
        VerifyReportActivity report = next(detail, VerifyReportActivity.class);
        pick(report, R.id.rb_verify_select, "v2.jpg");
        ((EditText) report.findViewById(R.id.et_report_describe)).setText("占道经营属实");
        report.findViewById(R.id.verify_report_report).performClick();
        confirm(report);
        handBack(report, detail, list);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, badge(1003));

        assertTrue(steps("T2003").contains("张三 问题核实: 路灯已修好"));
        assertTrue(steps("T2004").contains("张三 问题核实: 占道经营属实"));
        assertEquals("2/1", stored("T2003"));
        assertEquals("2/0", stored("T2004"));
        await(() -> stub("<Req type=\"GetMediaByTaskID\"><TaskID>T2003</TaskID></Req>").contains("phase=\"2\">v1.jpg"));
    }

    @Test
    public void inspectNotPassedIsReported() throws Exception {
        assertEquals(2, badge(1004));
        ProblemInspectListActivity list = tile(1004, ProblemInspectListActivity.class).get();
        ListView rows = list.findViewById(R.id.lv_problem_dispose);
        waitFor(() -> rows.getChildCount() == 2);
        shadowOf(rows).performItemClick(1);
        ProblemInspectActivity detail = next(list, ProblemInspectActivity.class);
        assertEquals("复查垃圾是否已清运", text(detail, R.id.et_inspect_mission_requirement_ne));
        detail.findViewById(R.id.rb_inspect_not_though).performClick();
        InspectNotThougtActivity report = next(detail, InspectNotThougtActivity.class);
        pick(report, R.id.rb_inspect_not_though_ben, "i1.jpg");
        ((EditText) report.findViewById(R.id.et_inspect_not_though_present)).setText("垃圾仍未清运");
        report.findViewById(R.id.rb_inspect_not_though_report).performClick();
        confirm(report);
        handBack(report, detail, list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, badge(1004));
        assertTrue(steps("T2002").contains("张三 问题核查: 垃圾仍未清运"));
        assertEquals("1/0", stored("T2002"));
    }

    @Test
    public void disposeTasksAreAcceptedPostponedAndHandled() throws Exception {
        assertEquals(3, badge(1005));
        ProblemDisposeListActivity list = tile(1005, ProblemDisposeListActivity.class).get();
        waitFor(() -> "3".equals(text(list, R.id.task_number)));
        ProblemDisposeActivity detail = open(list, "T2101");
        waitFor(() -> badge(1005) == 2);
        assertEquals("清理占道堆物", text(detail, R.id.tv_mission_requirement_up));
        assertFalse(detail.findViewById(R.id.rg_problem_dispose_enter).isShown());
        accept(detail, list);
        assertEquals("已申请接单", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "接单中".equals(state(list, "T2101")));
        accept(open(list, "T2103"), list);
        pull(list, () -> "待处理".equals(state(list, "T2101")) && "待处理".equals(state(list, "T2103")));

        detail = open(list, "T2101");
        detail.findViewById(R.id.rg_problem_dispose_postpone).performClick();
        PostponeActivity postpone = next(detail, PostponeActivity.class);
        ((EditText) postpone.findViewById(R.id.et_condition_present)).setText("材料未到");
        postpone.findViewById(R.id.rb_refund_report).performClick();
        confirm(postpone);
        handBack(postpone, detail, list);
        waitFor(() -> "申请延期中".equals(state(list, "T2101")));
        pull(list, () -> "待处理".equals(state(list, "T2101")));

        detail = open(list, "T2101");
        assertFalse(detail.findViewById(R.id.rg_problem_dispose_postpone).isEnabled());
        detail.findViewById(R.id.rg_problem_dispose_enter).performClick();
        DisposeWithOneActivity one = next(detail, DisposeWithOneActivity.class);
        pickTimes(one, R.id.arrive_time, R.id.finish_time);
        for (int id : new int[]{R.id.arrive_people, R.id.finish_people}) ((UiLabel) one.findViewById(id)).setText("张三");
        ((UiLabel) one.findViewById(R.id.process_situation)).setText("已清理");
        RecyclerView assist = one.findViewById(R.id.assist_people);
        assertEquals(View.GONE, one.findViewById(R.id.assist_null).getVisibility());
        assist.findViewHolderForAdapterPosition(0).itemView.performClick();
        one.findViewById(R.id.report).performClick();
        confirm(one);
        handBack(one, detail, list);
        waitFor(() -> "处置上报中".equals(state(list, "T2101")));

        detail = open(list, "T2103");
        detail.findViewById(R.id.rg_problem_dispose_enter).performClick();
        DisposeWithThreeActivity three = next(detail, DisposeWithThreeActivity.class);
        for (int id : new int[]{R.id.facts_info, R.id.claim_info, R.id.contact_before, R.id.process_people,
                R.id.situation_result, R.id.result_explain, R.id.result_info}) {
            ((UiLabel) three.findViewById(id)).setText("已办");
        }
        pickTimes(three, R.id.arrive_time, R.id.finish_time, R.id.reply_time);
        three.findViewById(R.id.report).performClick();
        confirm(three);
        handBack(three, detail, list);

        String t2101 = steps("T2101");
        assertTrue(t2101.contains("张三 接单: 16@0@接单"));
        assertTrue(t2101.contains("张三 延期: 21@1@材料未到@"));
        assertTrue(t2101.contains("@张三@1@已清理@1002\""));
        assertTrue(t2101.contains("\"已处理\""));
        assertTrue(steps("T2103").contains("\"已处理\""));
    }

    @Test
    public void refundPushUpAndRefusedHandOver() throws Exception {
        ProblemDisposeListActivity list = tile(1005, ProblemDisposeListActivity.class).get();
        waitFor(() -> "3".equals(text(list, R.id.task_number)));
        ProblemDisposeActivity detail = open(list, "T2101");
        assertEquals("退单", text(detail, R.id.dispose_refund_task));
        refund(detail, list, "非本人职责");
        detail = open(list, "T2103");
        assertEquals("上推", text(detail, R.id.dispose_refund_task));
        assertEquals("上推", refund(detail, list, "非本部门职责"));

        detail = open(list, "T2102");
        detail.findViewById(R.id.rg_problem_dispose_push).performClick();
        confirm(detail);
        assertEquals("任务已被1002锁定", ShadowToast.getTextOfLatestToast());

        assertTrue(steps("T2101").contains("\"已退单\""));
        assertTrue(steps("T2101").contains("张三 退单: 26@0@非本人职责@"));
        assertTrue(steps("T2103").contains("张三 上推: 26B@0@非本部门职责@"));
        assertFalse(steps("T2102").contains("步骤2"));
    }

    @Test
    public void disposeListKeepsFiltersAndDeletesByConditions() throws Exception {
        ActivityController<ProblemDisposeListActivity> controller = tile(1005, ProblemDisposeListActivity.class);
        ProblemDisposeListActivity list = controller.get();
        waitFor(() -> "3".equals(text(list, R.id.task_number)));
        choose(list, R.id.dispose_people, 2); // 其他人 off
        waitFor(() -> "2".equals(text(list, R.id.task_number)) && state(list, "T2102") == null);
        controller.pause().stop().destroy();
        assertTrue(Files.readAllLines(ConfigHelper.getUserSettingPath(AppTestSupport.SN).toPath()).contains("sys.task_people=11"));

        ProblemDisposeListActivity again = tile(1005, ProblemDisposeListActivity.class).get();
        waitFor(() -> "2".equals(text(again, R.id.task_number)));
        choose(again, R.id.dispose_people, 2);
        // the keeper who holds T2102 handles it; the server hands it out again
        stub("<Req type=\"UpLoadPDATask\"><TaskID>T2102</TaskID><KeeperSN>1002</KeeperSN><UploadText>24@1@x</UploadText></Req>");
        pull(again, () -> "已处理".equals(state(again, "T2102")));
        choose(again, 0, -1); // 删除 with the default conditions, among them 已处理(他人)
        waitFor(() -> "2".equals(text(again, R.id.task_number)) && state(again, "T2102") == null);

        int before = badge(1005);
        row(again, "T2101").performLongClick();
        ok();
        waitFor(() -> "1".equals(text(again, R.id.task_number)));
        assertEquals(before - 1, badge(1005));
    }

    @Test
    public void mapOpensThePickedTaskAndLongPressDeletesTheOther() throws Exception {
        ProblemVerifyListActivity list = tile(1003, ProblemVerifyListActivity.class).get();
        ListView rows = list.findViewById(R.id.lv_problem_dispose);
        waitFor(() -> rows.getChildCount() == 2);
        shadowOf(list).clickMenuItem(Menu.FIRST);
        Intent mapIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ArcGISMapActivity map = Robolectric.buildActivity(ArcGISMapActivity.class, mapIntent).setup().get();
        ListView points = find(map.getWindow().getDecorView(), ListView.class);
        assertEquals(2, points.getAdapter().getCount());
        assertTrue(points.getAdapter().getItem(1).toString().contains("T2004"));
        shadowOf(points).performItemClick(1);
        shadowOf(list).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        ProblemVerifyActivity detail = next(list, ProblemVerifyActivity.class);
        assertEquals("核实占道经营是否属实", text(detail, R.id.et_veri_miss_requirement));
        reportInvalid(detail, "已取缔", "m1.jpg");
        handBack(detail, list);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("T2003", text(rows.getChildAt(0), R.id.task_id));

        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ok();
        waitFor(() -> rows.getChildCount() == 0);
        assertEquals(0, badge(1003));
    }

    @Test
    public void caseQueryListsCasesWithDetailAndSteps() throws Exception {
        CaseQueryActivity query = tile(1010, CaseQueryActivity.class).get();
        ListView rows = query.findViewById(R.id.query_listview);
        waitFor(() -> rows.getAdapter().getCount() == 10);
        assertEquals("案件状态", text(query, R.id.name3));
        assertEquals("T2003", text(rows.getChildAt(2), R.id.item1));
        shadowOf(rows).performItemClick(2);
        CaseDetailActivity detail = Robolectric.buildActivity(CaseDetailActivity.class,
                shadowOf(query).getNextStartedActivity()).setup().get();
        ListView pairs = detail.findViewById(R.id.case_listview);
        assertEquals(6, pairs.getAdapter().getCount());
        assertEquals("核实路灯损坏情况", text(pairs.getChildAt(5), R.id.data));

        // the statistics screens open the case's steps with its task id
        CaseManageActivity steps = Robolectric.buildActivity(CaseManageActivity.class,
                new Intent().putExtra("task_id", "T2101")).setup().get();
        ListView lines = steps.findViewById(R.id.lv_case_manager);
        waitFor(() -> lines.getAdapter().getCount() == 5);
        assertEquals("步骤1", text(lines.getChildAt(4), R.id.name));
        assertTrue(text(lines.getChildAt(4), R.id.data).endsWith("平台 下发问题处置"));
    }

    // ---- as the user does it ----

    private <T extends Activity> ActivityController<T> tile(int id, Class<T> screen) {
        RecyclerView tiles = mMain.findViewById(R.id.recyclerview);
        tiles.findViewHolderForAdapterPosition(id - 1001).itemView.performClick();
        return Robolectric.buildActivity(screen, shadowOf(mMain).getNextStartedActivity()).setup();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands each screen's result to the one that opened it, as the system does when it closes. */
    private static void handBack(Activity form, Activity... openers) {
        for (Activity opener : openers) {
            shadowOf(opener).receiveResult(shadowOf(opener).getNextStartedActivityForResult().intent,
                    shadowOf(form).getResultCode(), null);
            form = opener;
        }
        settle();
    }

    private static void confirm(Activity screen) {
        ok();
        await(screen::isFinishing);
    }

    private static void ok() {
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static void pick(Activity screen, int button, String name) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        screen.findViewById(button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static void pickTimes(Activity screen, int... fields) {
        for (int id : fields) {
            screen.findViewById(id).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    private static void reportInvalid(ProblemVerifyActivity detail, String text, String photo) throws Exception {
        detail.findViewById(R.id.rb_true).performClick();
        VerifyInvalidActivity invalid = next(detail, VerifyInvalidActivity.class);
        pick(invalid, R.id.rb_verify_invalid_ben, photo);
        ((EditText) invalid.findViewById(R.id.et_verify_invalid_condition)).setText(text);
        invalid.findViewById(R.id.rb_verify_report).performClick();
        confirm(invalid);
        handBack(invalid, detail);
    }

    private static ProblemDisposeActivity open(ProblemDisposeListActivity list, String taskId) {
        row(list, taskId).performClick();
        ProblemDisposeActivity detail = next(list, ProblemDisposeActivity.class);
        settle();
        return detail;
    }

    private static void accept(ProblemDisposeActivity detail, ProblemDisposeListActivity list) {
        detail.findViewById(R.id.dispose_receive_task).performClick();
        confirm(detail);
        handBack(detail, list);
    }

    /** 退单 / 上推 from the detail; returns the form's title. */
    private static String refund(ProblemDisposeActivity detail, ProblemDisposeListActivity list, String reason) {
        detail.findViewById(R.id.dispose_refund_task).performClick();
        RefundActivity refund = next(detail, RefundActivity.class);
        String title = refund.getSupportActionBar().getTitle().toString();
        ((EditText) refund.findViewById(R.id.et_condition_present)).setText(reason);
        refund.findViewById(R.id.rb_refund_report).performClick();
        confirm(refund);
        handBack(refund, detail, list);
        return title;
    }

    /** Pulls the list down, again while the daemon is still fetching, until the reloaded list shows the condition. */
    private static void pull(ProblemDisposeListActivity list, BooleanSupplier shown) {
        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        await(() -> {
            listener.onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shown.getAsBoolean();
        });
    }

    /** Opens a filter dialog (or the 删除 menu with viewId 0), toggles an item (none for -1) and confirms. */
    private static void choose(Activity list, int viewId, int item) {
        if (viewId == 0) {
            shadowOf(list).clickMenuItem(R.id.menu_delete);
        } else {
            list.findViewById(viewId).performClick();
        }
        settle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (item >= 0) {
            dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    // ---- what the app shows and stored, and what reached the stand-in ----

    private static View row(Activity list, String taskId) {
        settle();
        ViewGroup rows = list.findViewById(R.id.dispose_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (taskId.equals(text(rows.getChildAt(i), R.id.task_id))) return rows.getChildAt(i);
        }
        return null;
    }

    private static String state(Activity list, String taskId) {
        View row = row(list, taskId);
        return row == null ? null : text(row, R.id.task_state);
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static int badge(int tile) {
        return TaskCountHelper.get().getCountWithId(tile);
    }

    private static String steps(String taskId) {
        return stub("<Req type=\"Query\"><KeeperSN>1001</KeeperSN><QueryType>1001</QueryType><KeyWord>" + taskId
                + "</KeyWord></Req>").replace("&quot;", "\"");
    }

    private static String stub(String request) {
        try {
            return AppTestSupport.post(request);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Upload type / result of the task's record in the app's database. */
    private static String stored(String taskId) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ConfigHelper.getChaoBiaoJiDataFilePath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select I_UPLOADTYPE, I_UPLOADRESULT from CM_HISTORIES where S_TASKID = ?",
                     new String[]{taskId})) {
            return c.moveToFirst() ? c.getInt(0) + "/" + c.getInt(1) : null;
        }
    }

    private static <V extends View> V find(View root, Class<V> type) {
        List<View> views = new ArrayList<>(List.of(root));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (type.isInstance(v)) return type.cast(v);
            for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
                views.add(((ViewGroup) v).getChildAt(k));
            }
        }
        return null;
    }

    /** Runs due work and the frames that lay out lists. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier condition) {
        await(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }
}
