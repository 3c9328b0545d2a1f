package com.dallemex.citymanager.activity;

import static com.dallemex.citymanager.AppTestSupport.SN;
import static com.dallemex.citymanager.AppTestSupport.await;
import static com.dallemex.citymanager.AppTestSupport.caseSteps;
import static com.dallemex.citymanager.AppTestSupport.chooseInListDialog;
import static com.dallemex.citymanager.AppTestSupport.confirmDialog;
import static com.dallemex.citymanager.AppTestSupport.findViews;
import static com.dallemex.citymanager.AppTestSupport.handBack;
import static com.dallemex.citymanager.AppTestSupport.histories;
import static com.dallemex.citymanager.AppTestSupport.nextScreen;
import static com.dallemex.citymanager.AppTestSupport.openMain;
import static com.dallemex.citymanager.AppTestSupport.openTile;
import static com.dallemex.citymanager.AppTestSupport.pickPhoto;
import static com.dallemex.citymanager.AppTestSupport.post;
import static com.dallemex.citymanager.AppTestSupport.pressTile;
import static com.dallemex.citymanager.AppTestSupport.settle;
import static com.dallemex.citymanager.AppTestSupport.taskMedia;
import static com.dallemex.citymanager.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.baseui.widget.UiLabel;
import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.map.ArcGISMapActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The case task tiles 1003, 1004, 1005 and 1010 against the stand-in's seed tasks of keeper 1001. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CaseTaskJobsTest {
    private MainActivity mMain;

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Before
    public void setUp() {
        mMain = openMain();
    }

    @Test
    public void verifyTasksAreReportedAndLeaveTheList() throws Exception {
        assertEquals(2, badge(1003));
        ProblemVerifyListActivity list = openTile(mMain, 1003, ProblemVerifyListActivity.class);
        ListView rows = list.findViewById(R.id.lv_problem_dispose);
        await(() -> rows.getChildCount() == 2);
        assertEquals("", text(rows.getChildAt(0), R.id.task_state));
        assertEquals("核实路灯损坏情况", text(rows.getChildAt(0), R.id.task_des));

        shadowOf(rows).performItemClick(0);
        ProblemVerifyActivity detail = nextScreen(list, ProblemVerifyActivity.class);
        assertEquals("核实路灯损坏情况", text(detail, R.id.et_veri_miss_requirement));
        RecyclerView media = detail.findViewById(R.id.rv_verify);
        await(() -> media.getAdapter().getItemCount() == 2);
        // the task's media are fetched from the stand-in and written as files
        assertEquals((byte) 0xFF, Files.readAllBytes(new File(ConfigHelper.getImagePath(), "T2003_01.jpg").toPath())[0]);
        assertTrue(new String(Files.readAllBytes(new File(ConfigHelper.getSoundPath(), "T2003_01.amr").toPath()),
                StandardCharsets.US_ASCII).startsWith("#!AMR"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_download_media_verify).getVisibility());
        String photo = reportInvalid(detail, "路灯已修好");
        handBack(detail, list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, badge(1003));

        shadowOf(rows).performItemClick(0);
        detail = nextScreen(list, ProblemVerifyActivity.class);
        detail.findViewById(R.id.rb_false).performClick();
        VerifyReportActivity report = nextScreen(detail, VerifyReportActivity.class);
        pickPhoto(report, R.id.rb_verify_select);
        ((EditText) report.findViewById(R.id.et_report_describe)).setText("占道经营属实");
        report.findViewById(R.id.verify_report_report).performClick();
        confirm(report);
        handBack(report, detail, list);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, badge(1003));

        assertTrue(caseSteps("T2003").contains("张三 问题核实: 路灯已修好"));
        assertTrue(caseSteps("T2004").contains("张三 问题核实: 占道经营属实"));
        assertEquals("2/1", stored("T2003"));
        assertEquals("2/0", stored("T2004"));
        await(() -> taskMedia("T2003").contains("phase=\"2\">" + photo));
    }


    @Test
    public void verifyReportWithoutSmallTypeAsksForOne() throws Exception {
        ProblemVerifyListActivity list = openTile(mMain, 1003, ProblemVerifyListActivity.class);
        ListView rows = list.findViewById(R.id.lv_problem_dispose);
        await(() -> rows.getChildCount() == 2);
        shadowOf(rows).performItemClick(0);
        ProblemVerifyActivity detail = nextScreen(list, ProblemVerifyActivity.class);
        detail.findViewById(R.id.rb_false).performClick();
        VerifyReportActivity report = nextScreen(detail, VerifyReportActivity.class);
        pickPhoto(report, R.id.rb_verify_select);
        ((Spinner) report.findViewById(R.id.sp_smalltype)).setSelection(0);
        report.findViewById(R.id.verify_report_report).performClick();
        assertEquals(report.getString(R.string.select_small_type), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }

    @Test
    public void inspectNotPassedIsReportedThenLongPressDeletes() throws Exception {
        assertEquals(2, badge(1004));
        ProblemInspectListActivity list = openTile(mMain, 1004, ProblemInspectListActivity.class);
        ListView rows = list.findViewById(R.id.lv_problem_dispose);
        await(() -> rows.getChildCount() == 2);
        shadowOf(rows).performItemClick(1);
        ProblemInspectActivity detail = nextScreen(list, ProblemInspectActivity.class);
        assertEquals("复查垃圾是否已清运", text(detail, R.id.et_inspect_mission_requirement_ne));
        detail.findViewById(R.id.rb_inspect_not_though).performClick();
        InspectNotThougtActivity report = nextScreen(detail, InspectNotThougtActivity.class);
        pickPhoto(report, R.id.rb_inspect_not_though_ben);
        ((EditText) report.findViewById(R.id.et_inspect_not_though_present)).setText("垃圾仍未清运");
        report.findViewById(R.id.rb_inspect_not_though_report).performClick();
        confirm(report);
        handBack(report, detail, list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, badge(1004));
        assertTrue(caseSteps("T2002").contains("张三 问题核查: 垃圾仍未清运"));
        assertEquals("1/0", stored("T2002"));

        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        confirmDialog();
        await(() -> rows.getAdapter().getCount() == 0);
        assertEquals(0, badge(1004));
        assertEquals(3, badge(1005));
    }

    @Test
    public void disposeTasksAreAcceptedPostponedAndHandled() throws Exception {
        assertEquals(3, badge(1005));
        ProblemDisposeListActivity list = openTile(mMain, 1005, ProblemDisposeListActivity.class);
        await(() -> "3".equals(text(list, R.id.task_number)));
        ProblemDisposeActivity detail = open(list, "T2101");
        await(() -> badge(1005) == 2);
        assertEquals("清理占道堆物", text(detail, R.id.tv_mission_requirement_up));
        assertFalse(detail.findViewById(R.id.rg_problem_dispose_enter).isShown());
        accept(detail, list);
        assertEquals("已申请接单", ShadowToast.getTextOfLatestToast());
        await(() -> "接单中".equals(state(list, "T2101")));
        accept(open(list, "T2103"), list);
        pull(list, () -> "待处理".equals(state(list, "T2101")) && "待处理".equals(state(list, "T2103")));

        detail = open(list, "T2101");
        detail.findViewById(R.id.rg_problem_dispose_postpone).performClick();
        PostponeActivity postpone = nextScreen(detail, PostponeActivity.class);
        ((EditText) postpone.findViewById(R.id.et_condition_present)).setText("材料未到");
        postpone.findViewById(R.id.rb_refund_report).performClick();
        confirm(postpone);
        handBack(postpone, detail, list);
        await(() -> "申请延期中".equals(state(list, "T2101")));
        pull(list, () -> "待处理".equals(state(list, "T2101")));

        detail = open(list, "T2101");
        assertFalse(detail.findViewById(R.id.rg_problem_dispose_postpone).isEnabled());
        detail.findViewById(R.id.rg_problem_dispose_enter).performClick();
        DisposeWithOneActivity one = nextScreen(detail, DisposeWithOneActivity.class);
        pickTimes(one, R.id.arrive_time, R.id.finish_time);
        for (int id : new int[]{R.id.arrive_people, R.id.finish_people}) {
            ((UiLabel) one.findViewById(id)).setText("张三");
        }
        ((UiLabel) one.findViewById(R.id.process_situation)).setText("已清理");
        RecyclerView assist = one.findViewById(R.id.assist_people);
        assertEquals(View.GONE, one.findViewById(R.id.assist_null).getVisibility());
        assist.findViewHolderForAdapterPosition(0).itemView.performClick();
        one.findViewById(R.id.report).performClick();
        confirm(one);
        handBack(one, detail, list);
        await(() -> "处置上报中".equals(state(list, "T2101")));

        detail = open(list, "T2103");
        detail.findViewById(R.id.rg_problem_dispose_enter).performClick();
        DisposeWithThreeActivity three = nextScreen(detail, DisposeWithThreeActivity.class);
        for (int id : new int[]{R.id.facts_info, R.id.claim_info, R.id.contact_before, R.id.process_people,
                R.id.situation_result, R.id.result_explain, R.id.result_info}) {
            ((UiLabel) three.findViewById(id)).setText("已办");
        }
        pickTimes(three, R.id.arrive_time, R.id.finish_time, R.id.reply_time);
        three.findViewById(R.id.report).performClick();
        confirm(three);
        handBack(three, detail, list);

        String t2101 = caseSteps("T2101");
        assertTrue(t2101.contains("张三 接单: 16@0@接单"));
        assertTrue(t2101.contains("张三 延期: 21@1@材料未到@"));
        assertTrue(t2101.contains("@张三@1@已清理@1002\""));
        assertTrue(t2101.contains("\"已处理\""));
        assertTrue(caseSteps("T2103").contains("\"已处理\""));
    }

    @Test
    public void refundPushUpAndRefusedHandOver() throws Exception {
        ProblemDisposeListActivity list = openTile(mMain, 1005, ProblemDisposeListActivity.class);
        await(() -> "3".equals(text(list, R.id.task_number)));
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

        assertTrue(caseSteps("T2101").contains("\"已退单\""));
        assertTrue(caseSteps("T2101").contains("张三 退单: 26@0@非本人职责@"));
        assertTrue(caseSteps("T2103").contains("张三 上推: 26B@0@非本部门职责@"));
        assertFalse(caseSteps("T2102").contains("步骤2"));
    }

    @Test
    public void disposeListKeepsFiltersAndDeletesByConditions() throws Exception {
        pressTile(mMain, 1005);
        ActivityController<ProblemDisposeListActivity> controller = Robolectric.buildActivity(
                ProblemDisposeListActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
        ProblemDisposeListActivity list = controller.get();
        await(() -> "3".equals(text(list, R.id.task_number)));
        list.findViewById(R.id.dispose_people).performClick();
        chooseInListDialog(2); // 其他人 off
        await(() -> "2".equals(text(list, R.id.task_number)) && state(list, "T2102") == null);
        controller.pause().stop().destroy();
        assertTrue(Files.readAllLines(ConfigHelper.getUserSettingPath(SN).toPath()).contains("sys.task_people=11"));

        ProblemDisposeListActivity again = openTile(mMain, 1005, ProblemDisposeListActivity.class);
        await(() -> "2".equals(text(again, R.id.task_number)));
        again.findViewById(R.id.dispose_people).performClick();
        chooseInListDialog(2);
        // the keeper who holds T2102 handles it; the server hands it out again
        post("<Req type=\"UpLoadPDATask\"><TaskID>T2102</TaskID><KeeperSN>1002</KeeperSN><UploadText>24@1@x</UploadText></Req>");
        pull(again, () -> "已处理".equals(state(again, "T2102")));
        shadowOf(again).clickMenuItem(R.id.menu_delete);
        chooseInListDialog(); // 删除 with the default conditions, among them 已处理(他人)
        await(() -> "2".equals(text(again, R.id.task_number)) && state(again, "T2102") == null);

        int before = badge(1005);
        row(again, "T2101").performLongClick();
        confirmDialog();
        await(() -> "1".equals(text(again, R.id.task_number)));
        assertEquals(before - 1, badge(1005));
    }

    @Test
    public void mapOpensThePickedTaskAndLongPressDeletesATask() throws Exception {
        ProblemVerifyListActivity list = openTile(mMain, 1003, ProblemVerifyListActivity.class);
        ListView rows = list.findViewById(R.id.lv_problem_dispose);
        await(() -> rows.getChildCount() == 2);
        shadowOf(list).clickMenuItem(Menu.FIRST);
        Intent mapIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ArcGISMapActivity map = Robolectric.buildActivity(ArcGISMapActivity.class, mapIntent).setup().get();
        ListView points = findViews(map.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(2, points.getAdapter().getCount());
        assertTrue(points.getAdapter().getItem(1).toString().contains("T2004"));
        shadowOf(points).performItemClick(1);
        handBack(map, list);
        ProblemVerifyActivity detail = nextScreen(list, ProblemVerifyActivity.class);
        assertEquals("核实占道经营是否属实", text(detail, R.id.et_veri_miss_requirement));

        assertEquals("T2003", text(rows.getChildAt(0), R.id.task_id));
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        confirmDialog();
        await(() -> rows.getChildCount() == 1);
        assertEquals("T2004", text(rows.getChildAt(0), R.id.task_id));
        assertEquals(1, badge(1003));
    }

    @Test
    public void caseQueryListsCasesWithDetailAndSteps() {
        CaseQueryActivity query = openTile(mMain, 1010, CaseQueryActivity.class);
        ListView rows = query.findViewById(R.id.query_listview);
        await(() -> rows.getAdapter().getCount() == 10);
        assertEquals("案件状态", text(query, R.id.name3));
        assertEquals("T2003", text(rows.getChildAt(2), R.id.item1));
        shadowOf(rows).performItemClick(2);
        CaseDetailActivity detail = nextScreen(query, CaseDetailActivity.class);
        ListView pairs = detail.findViewById(R.id.case_listview);
        assertEquals(6, pairs.getAdapter().getCount());
        assertEquals("核实路灯损坏情况", text(pairs.getChildAt(5), R.id.data));

        // the statistics screens open the case's steps with its task id
        CaseManageActivity steps = Robolectric.buildActivity(CaseManageActivity.class,
                new Intent().putExtra("task_id", "T2101")).setup().get();
        ListView lines = steps.findViewById(R.id.lv_case_manager);
        await(() -> lines.getAdapter().getCount() == 5);
        assertEquals("步骤1", text(lines.getChildAt(4), R.id.name));
        assertTrue(text(lines.getChildAt(4), R.id.data).endsWith("平台 下发问题处置"));
    }

    // ---- as the user does it ----

    /** Presses OK on the form's confirmation and waits for the form to close. */
    private static void confirm(Activity form) {
        confirmDialog();
        await(form::isFinishing);
    }

    private static void pickTimes(Activity screen, int... fields) {
        for (int id : fields) {
            screen.findViewById(id).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    /** Answers "true" on the verify detail: the invalid-case form with a photo and the text; returns the photo's name. */
    private static String reportInvalid(ProblemVerifyActivity detail, String text) throws Exception {
        detail.findViewById(R.id.rb_true).performClick();
        VerifyInvalidActivity invalid = nextScreen(detail, VerifyInvalidActivity.class);
        String photo = pickPhoto(invalid, R.id.rb_verify_invalid_ben);
        ((EditText) invalid.findViewById(R.id.et_verify_invalid_condition)).setText(text);
        invalid.findViewById(R.id.rb_verify_report).performClick();
        confirm(invalid);
        handBack(invalid, detail);
        return photo;
    }

    private static ProblemDisposeActivity open(ProblemDisposeListActivity list, String taskId) {
        // a closed detail makes the list reload: wait until it holds its tasks again
        await(() -> ((RecyclerView) list.findViewById(R.id.dispose_list)).getAdapter().getItemCount() > 0);
        row(list, taskId).performClick();
        ProblemDisposeActivity detail = nextScreen(list, ProblemDisposeActivity.class);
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
        RefundActivity refund = nextScreen(detail, RefundActivity.class);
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

    // ---- what the app shows and stored ----

    private static View row(Activity list, String taskId) {
        settle();
        ViewGroup rows = list.findViewById(R.id.dispose_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (taskId.equals(text(rows.getChildAt(i), R.id.task_id))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String state(Activity list, String taskId) {
        View row = row(list, taskId);
        return row == null ? null : text(row, R.id.task_state);
    }

    private static int badge(int tile) {
        return TaskCountHelper.get().getCountWithId(tile);
    }

    /** Upload type / result of the task's record in the app's database. */
    private static String stored(String taskId) {
        return histories().stream().filter(h -> taskId.equals(h.getmTaskID()))
                .map(h -> h.getmUploadType() + "/" + h.getmUploadResult()).findFirst().orElse(null);
    }
}
