package com.dallemex.datautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallemex.datautils.entity.DeleteTask;
import com.dallemex.datautils.entity.GetMediaByTaskID;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.TaskCount;
import com.dallemex.datautils.entity.TaskCountResult;
import com.dallemex.datautils.entity.UploadTask;
import com.dallemex.datautils.entity.UploadTaskResult;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * DataManager on a freshly created database, with a loopback stand-in answering every POST with
 * mReply (null: HTTP 500). Callbacks arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {
    private static final String SN = "k1";
    private static final String MEDIA = "<F type=\"1\" time=\"2024-05-01 07:00:00\" phase=\"0\">a.jpg</F>";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private final DataManager mDataManager = DataManager.getInstance();
    private HttpServer mServer;
    private volatile String mReply;
    private String mDbPath;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = mReply == null ? new byte[0] : mReply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(mReply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        mDataManager.setUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/PDAReqHandler.ashx");
        mDbPath = new File(mTmp.getRoot(), "main.cbj").getPath();
        assertTrue(mDataManager.init(mDbPath, RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        mDataManager.destroy();
        mServer.stop(0);
    }

    // tasks

    @Test
    public void fetchedTasksAreSavedAndListedByType() throws Exception {
        fetchTasks(task("t1", 1, MEDIA) + task("t2", 2, ""));
        GetTaskResult t = (GetTaskResult) tasks(1).get(0);
        assertEquals("t1", t.getTaskId());
        assertEquals("0102", t.getmSCCODE());
        assertEquals(1, t.getMediaFiles().size());
    }

    @Test
    public void fetchedTaskMediaAreStoredAsDownloaded() throws Exception {
        fetchTasks(task("t1", 1, MEDIA));
        GetMediaByTaskID query = new GetMediaByTaskID("t1");
        query.setmEventID("e-t1");
        query.setMediaType(GetMediaByTaskID.MediaType.DOWNLOAD);
        List<MediaFile> files = ((GetMediaByTaskIDResult) call(h -> mDataManager.getMultiMediaRecords(query, h)).one).getmMediaFiles();
        assertEquals(1, files.size());
        assertEquals("a.jpg", files.get(0).getName());
    }

    @Test
    public void taskCountsAreCountedByType() throws Exception {
        fetchTasks(task("t1", 1, "") + task("t2", 2, "") + task("t3", 2, "") + task("t4", 8, ""));
        TaskCount count = new TaskCount();
        count.setmKeeperSN(SN);
        TaskCountResult r = (TaskCountResult) call(h -> mDataManager.getTaskCount(count, h)).list.get(0);
        assertEquals(1, r.getWthcCount());
        assertEquals(2, r.getWthsCount());
        assertEquals(1, r.getZxdcCount());
    }

    @Test
    public void deletedTaskIsGone() throws Exception {
        fetchTasks(task("t1", 1, ""));
        assertNotNull(call(h -> mDataManager.deleteDate2Local(new DeleteTask(SN, "t1", "e-t1"), h)).list);
        assertTrue(tasks(1).isEmpty());
    }

    @Test
    public void tasksSurviveRestart() throws Exception {
        fetchTasks(task("t1", 1, ""));
        mDataManager.destroy();
        assertTrue(mDataManager.init(mDbPath, RuntimeEnvironment.getApplication()));
        assertEquals(1, tasks(1).size());
    }

    @Test
    public void serverFailureReportsErrorAndSavesNothing() throws Exception {
        mReply = null;
        assertEquals("请求失败", call(h -> mDataManager.getAllTasks(true, new GetTask(SN), h)).error);
        assertTrue(tasks(1).isEmpty());
    }

    // histories

    @Test
    public void uploadedReportIsSavedAsHistoryAndClosesItsTask() throws Exception {
        fetchTasks(task("t1", 1, ""));
        mReply = "<Res type=\"UploadText\"><TaskID>t1</TaskID></Res>";
        UploadTextInfo info = report();
        info.setmTaskID("t1");
        info.setmEventID("e-t1");
        assertNotNull(call(h -> mDataManager.uploadTask(true, info, h)).list);
        assertTrue(tasks(1).isEmpty());
        HistoryCondition all = new HistoryCondition();
        all.setmKeeperSN(SN);
        HistoryResult h = (HistoryResult) call(c -> mDataManager.getHistories(all, c)).list.get(0);
        assertEquals("t1", h.getmTaskID());
        assertEquals(UploadTextInfo.UPLOADED_FLAG_SERVER, h.getmUploadFlag());
        assertEquals("310101", h.getZcCode());
    }

    @Test
    public void offlineReportIsKeptForLaterUpload() throws Exception {
        assertNotNull(call(h -> mDataManager.uploadTask(false, report(), h)).list);
        UploadTask pending = new UploadTask();
        pending.setmKeeperSN(SN);
        HistoryResult h = ((UploadTaskResult) call(c -> mDataManager.getUploadTaskList(pending, c)).list.get(0)).getmHistoryResult();
        assertEquals("new_2024-05-01 10:00:00", h.getmTaskID());
        assertEquals("310101", h.getZcCode());
    }

    private static String task(String id, int type, String media) {
        return "<Task><TaskID>" + id + "</TaskID><EventID>e-" + id + "</EventID><TaskType>" + type
                + "</TaskType><InfoType>1</InfoType><BCCODE>01</BCCODE><SCCODE>02</SCCODE><CoordX>121.5</CoordX>"
                + "<CoordY>31.2</CoordY><TaskDescription>d</TaskDescription><MediaFileList>" + media + "</MediaFileList></Task>";
    }

    private void fetchTasks(String tasks) throws Exception {
        mReply = "<Res type=\"GetTask\">" + tasks + "</Res>";
        assertNotNull(call(h -> mDataManager.getAllTasks(true, new GetTask(SN), h)).list);
    }

    private List<IResult> tasks(int type) throws Exception {
        GetTask query = new GetTask(SN);
        query.setType(type);
        return call(h -> mDataManager.getTasksByType(query, h)).list;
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
