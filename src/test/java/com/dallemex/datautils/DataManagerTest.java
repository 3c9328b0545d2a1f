package com.dallemex.datautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.datautils.entity.DeleteTask;
import com.dallemex.datautils.entity.Enterprise;
import com.dallemex.datautils.entity.GetEnterprise;
import com.dallemex.datautils.entity.GetEnterpriseResult;
import com.dallemex.datautils.entity.GetMediaByTaskID;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.LoginInfo;
import com.dallemex.datautils.entity.LoginResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.TaskCount;
import com.dallemex.datautils.entity.TaskCountResult;
import com.dallemex.datautils.entity.UploadTask;
import com.dallemex.datautils.entity.UploadTaskResult;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.dallemex.datautils.entity.VerifyGetTask;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/**
 * DataManager on a freshly created database, against the stand-in PDA server (stubs/PdaServer.java)
 * with its seed state (stubs/pda-data.properties: keeper 1001 has tasks T2001/T2002 of type 1,
 * T2003/T2004 of type 2 (T2003 with two media), one each of 8, 9, 10, and the orders 90/91).
 * Callbacks arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {
    private static final String SN = AppTestSupport.SN;
    private static final String URL = "http://127.0.0.1:8090/PDAServicenew/PDAReqHandler.ashx";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private final DataManager mDataManager = DataManager.getInstance();
    private String mDbPath;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        mDataManager.setUrl(URL);
        mDbPath = new File(mTmp.getRoot(), "main.cbj").getPath();
        assertTrue(mDataManager.init(mDbPath, RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    // session

    @Test
    public void wrongPasswordIsRefusedWithMessage() throws Exception {
        List<IResult> reply = call(h -> mDataManager.login(true, new LoginInfo(SN, "654321", ""), h)).list;
        assertEquals(1, reply.size());
        LoginResult r = (LoginResult) reply.get(0);
        assertEquals("False", r.getResult());
        assertEquals("密码错误", r.getExpMsg());
    }

    // tasks

    @Test
    public void fetchedTasksAreSavedAndListedByType() throws Exception {
        fetchTasks();
        List<IResult> inspections = tasks(2);
        assertEquals(Set.of("T2003", "T2004"), ids(inspections));
        GetTaskResult t = (GetTaskResult) inspections.stream()
                .filter(r -> ((GetTaskResult) r).getTaskId().equals("T2003")).findFirst().get();
        assertEquals("0201", t.getmSCCODE());
        assertEquals(2, t.getMediaFiles().size());
    }

    @Test
    public void fetchedTaskMediaAreStoredAsDownloaded() throws Exception {
        fetchTasks();
        GetMediaByTaskID query = new GetMediaByTaskID("T2003");
        query.setmEventID("E2003");
        query.setMediaType(GetMediaByTaskID.MediaType.DOWNLOAD);
        List<MediaFile> files = ((GetMediaByTaskIDResult) call(h -> mDataManager.getMultiMediaRecords(query, h)).one).getmMediaFiles();
        assertEquals(Set.of("T2003_01.jpg", "T2003_01.amr"), files.stream().map(MediaFile::getName).collect(Collectors.toSet()));
    }

    @Test
    public void acknowledgedTasksAreNotHandedOutAgain() throws Exception {
        List<IResult> handed = fetchTasks();
        String events = handed.stream().map(r -> ((GetTaskResult) r).getmEventID()).collect(Collectors.joining(","));
        String taskIds = handed.stream().map(r -> ((GetTaskResult) r).getTaskId()).collect(Collectors.joining(","));
        assertNotNull(call(h -> mDataManager.verifyTask(true, new VerifyGetTask(events, SN, taskIds), h)).list);
        assertTrue(fetchTasks().isEmpty());
        assertEquals(Set.of("T2001", "T2002"), ids(tasks(1)));
    }

    @Test
    public void taskCountsAreCountedByType() throws Exception {
        fetchTasks();
        TaskCount count = new TaskCount();
        count.setmKeeperSN(SN);
        TaskCountResult r = (TaskCountResult) call(h -> mDataManager.getTaskCount(count, h)).list.get(0);
        assertEquals(2, r.getWthcCount());
        assertEquals(2, r.getWthsCount());
        assertEquals(1, r.getZxdcCount());
        assertEquals(1, r.getQjdcCount());
    }

    @Test
    public void deletedTaskIsGone() throws Exception {
        fetchTasks();
        assertNotNull(call(h -> mDataManager.deleteDate2Local(new DeleteTask(SN, "T2001", "E2001"), h)).list);
        assertEquals(Set.of("T2002"), ids(tasks(1)));
    }

    @Test
    public void tasksSurviveRestart() throws Exception {
        fetchTasks();
        mDataManager.destroy();
        assertTrue(mDataManager.init(mDbPath, RuntimeEnvironment.getApplication()));
        assertEquals(Set.of("T2001", "T2002"), ids(tasks(1)));
    }

    @Test
    public void serverFailureReportsErrorAndSavesNothing() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        mDataManager.setUrl("http://127.0.0.1:" + closed + "/PDAServicenew/PDAReqHandler.ashx");
        assertEquals("请求失败", call(h -> mDataManager.getAllTasks(true, new GetTask(SN), h)).error);
        assertTrue(tasks(1).isEmpty());
    }

    // histories

    @Test
    public void uploadedReportIsSavedAsHistoryAndClosesItsTask() throws Exception {
        fetchTasks();
        UploadTextInfo info = report();
        info.setmTaskID("T2001");
        info.setmEventID("E2001");
        assertNotNull(call(h -> mDataManager.uploadTask(true, info, h)).list);
        assertEquals(Set.of("T2002"), ids(tasks(1)));
        HistoryResult h = onlyHistory();
        assertEquals("T2001", h.getmTaskID());
        assertEquals(UploadTextInfo.UPLOADED_FLAG_SERVER, h.getmUploadFlag());
        assertEquals("310101", h.getZcCode());
    }

    @Test
    public void newReportGetsItsTaskIdFromServer() throws Exception {
        assertNotNull(call(h -> mDataManager.uploadTask(true, report(), h)).list);
        HistoryResult h = onlyHistory();
        assertEquals("30001", h.getmTaskID());
        assertEquals("30001", h.getmEventID());
        assertEquals(UploadTextInfo.UPLOADED_FLAG_SERVER, h.getmUploadFlag());
    }

    @Test
    public void offlineReportIsKeptAndLaterUploadedUnderServerTaskId() throws Exception {
        UploadTextInfo info = report();
        assertNotNull(call(h -> mDataManager.uploadTask(false, info, h)).list);
        UploadTask pending = new UploadTask();
        pending.setmKeeperSN(SN);
        HistoryResult kept = ((UploadTaskResult) call(c -> mDataManager.getUploadTaskList(pending, c)).list.get(0)).getmHistoryResult();
        assertEquals("new_2024-05-01 10:00:00", kept.getmTaskID());
        assertEquals("310101", kept.getZcCode());

        // later, online: the new_ id goes out empty and the server's id replaces the local row
        assertNotNull(call(h -> mDataManager.uploadTask(true, info, h)).list);
        HistoryResult sent = onlyHistory();
        assertEquals("30001", sent.getmTaskID());
        assertEquals(UploadTextInfo.UPLOADED_FLAG_SERVER, sent.getmUploadFlag());
        assertTrue(call(c -> mDataManager.getUploadTaskList(pending, c)).list.isEmpty());
    }

    // second path (ProblemEnterpriseFragment)

    @Test
    public void enterpriseComesFromSecondPathOfTheSameServer() throws Exception {
        CompletableFuture<String> body = new CompletableFuture<>();
        mDataManager.post(new GetEnterprise(SN), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body.complete(response.isSuccessful() ? response.body().string() : "HTTP " + response.code());
            }
        });
        Enterprise e = new Persister().read(GetEnterpriseResult.class, body.get(10, TimeUnit.SECONDS)).getEnterprise();
        assertEquals("江南食品有限公司", e.getCompanyName());
        assertEquals(121.4745, e.getX(), 1e-9);
    }

    private List<IResult> fetchTasks() throws Exception {
        List<IResult> handed = call(h -> mDataManager.getAllTasks(true, new GetTask(SN), h)).list;
        assertNotNull(handed);
        return handed;
    }

    private List<IResult> tasks(int type) throws Exception {
        GetTask query = new GetTask(SN);
        query.setType(type);
        return call(h -> mDataManager.getTasksByType(query, h)).list;
    }

    private static Set<String> ids(List<IResult> tasks) {
        return tasks.stream().map(r -> ((GetTaskResult) r).getTaskId()).collect(Collectors.toSet());
    }

    private HistoryResult onlyHistory() throws Exception {
        HistoryCondition all = new HistoryCondition();
        all.setmKeeperSN(SN);
        List<IResult> histories = call(c -> mDataManager.getHistories(all, c)).list;
        assertEquals(1, histories.size());
        return (HistoryResult) histories.get(0);
    }

    private static UploadTextInfo report() {
        UploadTextInfo info = new UploadTextInfo();
        info.setmKeeperSN(SN);
        info.setmUploadTime("2024-05-01 10:00:00");
        info.setmUploadText("路面破损");
        info.setZcCode("310101");
        return info;
    }

    /** Runs one DataManager call and waits for its callback on the main looper. */
    private static Callback call(Consumer<IDataHandler> request) throws InterruptedException {
        Callback callback = new Callback();
        request.accept(callback);
        for (long end = System.currentTimeMillis() + 10000; !callback.mDone && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no callback", callback.mDone);
        assertTrue("callback off the main thread", callback.mOnMain);
        return callback;
    }

    private static class Callback implements IDataHandler {
        List<IResult> list;
        IResult one;
        String error;
        boolean mDone;
        boolean mOnMain;

        private void done() {
            mDone = true;
            mOnMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSuccess(List<IResult> results) {
            list = results;
            done();
        }

        @Override
        public void onSuccess(IResult result) {
            one = result;
            done();
        }

        @Override
        public void onFailure(String errorCode) {
            error = errorCode;
            done();
        }
    }
}
