package com.dallemex.datautils;

import static com.dallemex.citymanager.AppTestSupport.SN;
import static com.dallemex.citymanager.AppTestSupport.call;
import static com.dallemex.citymanager.AppTestSupport.histories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dallemex.citymanager.AppTestSupport;
import com.dallemex.datautils.entity.DeleteTask;
import com.dallemex.datautils.entity.GetMediaByTaskID;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.LoginInfo;
import com.dallemex.datautils.entity.LoginResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.TaskCount;
import com.dallemex.datautils.entity.TaskCountResult;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.dallemex.datautils.entity.VerifyGetTask;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * DataManager on a freshly created database, against the stand-in PDA server (stubs/PdaServer.java)
 * with its seed state (stubs/pda-data.properties: keeper 1001 has tasks T2001/T2002 of type 1,
 * T2003/T2004 of type 2 (T2003 with two media), one each of 8, 9, 10, and the orders 90/91).
 * Callbacks arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {
    private static final String URL = "http://127.0.0.1:8090/PDAServicenew/PDAReqHandler.ashx";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private final DataManager mDataManager = DataManager.getInstance();
    private String mDbPath;

    @Rule
    public final TestRule mServer = AppTestSupport.server();

    @Before
    public void setUp() {
        mDataManager.setUrl(URL);
        mDbPath = new File(mTmp.getRoot(), "main.cbj").getPath();
        assertTrue(mDataManager.init(mDbPath, RuntimeEnvironment.getApplication()));
    }

    // session

    @Test
    public void wrongPasswordIsRefusedWithMessage() {
        List<IResult> reply = call(h -> mDataManager.login(true, new LoginInfo(SN, "654321", ""), h));
        assertEquals(1, reply.size());
        LoginResult r = (LoginResult) reply.get(0);
        assertEquals("False", r.getResult());
        assertEquals("密码错误", r.getExpMsg());
    }

    // tasks

    @Test
    public void fetchedTasksAreSavedAndListedByType() {
        fetchTasks();
        List<IResult> inspections = tasks(2);
        assertEquals(Set.of("T2003", "T2004"), ids(inspections));
        GetTaskResult t = (GetTaskResult) inspections.stream()
                .filter(r -> ((GetTaskResult) r).getTaskId().equals("T2003")).findFirst().get();
        assertEquals("0201", t.getmSCCODE());
        assertEquals(2, t.getMediaFiles().size());
    }

    @Test
    public void fetchedTaskMediaAreStoredAsDownloaded() {
        fetchTasks();
        GetMediaByTaskID query = new GetMediaByTaskID("T2003");
        query.setmEventID("E2003");
        query.setMediaType(GetMediaByTaskID.MediaType.DOWNLOAD);
        List<MediaFile> files = ((GetMediaByTaskIDResult) call(h -> mDataManager.getMultiMediaRecords(query, h)).get(0)).getmMediaFiles();
        assertEquals(Set.of("T2003_01.jpg", "T2003_01.amr"), files.stream().map(MediaFile::getName).collect(Collectors.toSet()));
    }

    @Test
    public void acknowledgedTasksAreNotHandedOutAgain() {
        List<IResult> handed = fetchTasks();
        String events = handed.stream().map(r -> ((GetTaskResult) r).getmEventID()).collect(Collectors.joining(","));
        String taskIds = handed.stream().map(r -> ((GetTaskResult) r).getTaskId()).collect(Collectors.joining(","));
        assertNotNull(call(h -> mDataManager.verifyTask(true, new VerifyGetTask(events, SN, taskIds), h)));
        assertTrue(fetchTasks().isEmpty());
        assertEquals(Set.of("T2001", "T2002"), ids(tasks(1)));
    }

    @Test
    public void taskCountsAreCountedByType() {
        fetchTasks();
        TaskCount count = new TaskCount();
        count.setmKeeperSN(SN);
        TaskCountResult r = (TaskCountResult) call(h -> mDataManager.getTaskCount(count, h)).get(0);
        assertEquals(2, r.getWthcCount());
        assertEquals(2, r.getWthsCount());
        assertEquals(1, r.getZxdcCount());
        assertEquals(1, r.getQjdcCount());
    }

    @Test
    public void deletedTaskIsGone() {
        fetchTasks();
        assertNotNull(call(h -> mDataManager.deleteDate2Local(new DeleteTask(SN, "T2001", "E2001"), h)));
        assertEquals(Set.of("T2002"), ids(tasks(1)));
    }

    @Test
    public void tasksSurviveRestart() {
        fetchTasks();
        mDataManager.destroy();
        assertTrue(mDataManager.init(mDbPath, RuntimeEnvironment.getApplication()));
        assertEquals(Set.of("T2001", "T2002"), ids(tasks(1)));
    }

    @Test
    public void upgradeFromFirstSchemaSkipsANonNumericNotUploadFlag() {
        mDataManager.destroy();
        String path = new File(mTmp.getRoot(), "old.cbj").getPath();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE CM_TASKS(S_KEEPERSN,S_TASKID,S_EVENTID,I_TASKTYPE,I_INFOTYPE,I_BCCODE,I_SCCODE,S_COORDX,S_COORDY,"
                + "S_TASKDESCRIPTION,D_TASKTIME,S_PARTSN,S_MEDIAFILELIST,S_ENDTIME,S_ADDRESS,S_EXTENDEDINFO)");
        old.execSQL("CREATE TABLE CM_HISTORIES(S_KEEPERSN,S_TASKID,I_UPLOADTYPE,I_INFOTYPEID,S_PARTSN,I_BCCODE,I_SCCODE,S_COORDX,S_COORDY,"
                + "S_UPLOADRESULT,D_UPLOADTIME,S_UPLOADTEXT,S_ADDRESS,I_PHOTONUMBER,I_VOICENUMBER,S_EVENTID,I_UPLOADEDFLAG,S_DELAYTIME,S_EXTENDEDINFO)");
        old.execSQL("CREATE TABLE CM_MULTIMEDIAS(S_KEEPERSN,S_TASKID,I_FILETYPE,S_FILENAME,D_CREATETIME,I_PHASE,I_UPLOADEDFLAG,S_EXTENDEDINFO)");
        String insert = "INSERT INTO CM_HISTORIES(S_KEEPERSN,S_TASKID,S_EVENTID,S_EXTENDEDINFO) VALUES (?,?,?,?)";
        old.execSQL(insert, new Object[] {SN, "T1", "E1", "{\"not_upload_flag\":\"x\"}"});
        old.execSQL(insert, new Object[] {SN, "T2", "E2", "{\"not_upload_flag\":\"2\"}"});
        old.setVersion(1);
        old.close();
        assertTrue(mDataManager.init(path, RuntimeEnvironment.getApplication()));
        assertEquals(Set.of("E1:0", "E2:2"), histories().stream()
                .map(h -> h.getmEventID() + ":" + h.getNotUploadNumber()).collect(Collectors.toSet()));
    }

    @Test
    public void serverFailureReportsErrorAndSavesNothing() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        mDataManager.setUrl("http://127.0.0.1:" + closed + "/PDAServicenew/PDAReqHandler.ashx");
        AssertionError failure = assertThrows(AssertionError.class, () -> call(h -> mDataManager.getAllTasks(true, new GetTask(SN), h)));
        assertEquals("请求失败", failure.getMessage());
        assertTrue(tasks(1).isEmpty());
    }

    // histories

    @Test
    public void uploadedReportIsSavedAsHistoryAndClosesItsTask() {
        fetchTasks();
        UploadTextInfo info = report();
        info.setmTaskID("T2001");
        info.setmEventID("E2001");
        assertNotNull(call(h -> mDataManager.uploadTask(true, info, h)));
        assertEquals(Set.of("T2002"), ids(tasks(1)));
        HistoryResult h = onlyHistory();
        assertEquals("T2001", h.getmTaskID());
        assertEquals(UploadTextInfo.UPLOADED_FLAG_SERVER, h.getmUploadFlag());
        assertEquals("310101", h.getZcCode());
    }

    @Test
    public void newReportGetsItsTaskIdFromServer() {
        assertNotNull(call(h -> mDataManager.uploadTask(true, report(), h)));
        HistoryResult h = onlyHistory();
        assertEquals("30001", h.getmTaskID());
        assertEquals("30001", h.getmEventID());
        assertEquals(UploadTextInfo.UPLOADED_FLAG_SERVER, h.getmUploadFlag());
    }

    private List<IResult> fetchTasks() {
        List<IResult> handed = call(h -> mDataManager.getAllTasks(true, new GetTask(SN), h));
        assertNotNull(handed);
        return handed;
    }

    private List<IResult> tasks(int type) {
        GetTask query = new GetTask(SN);
        query.setType(type);
        return call(h -> mDataManager.getTasksByType(query, h));
    }

    private static Set<String> ids(List<IResult> tasks) {
        return tasks.stream().map(r -> ((GetTaskResult) r).getTaskId()).collect(Collectors.toSet());
    }

    private static HistoryResult onlyHistory() {
        List<HistoryResult> all = histories();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static UploadTextInfo report() {
        UploadTextInfo info = new UploadTextInfo();
        info.setmKeeperSN(SN);
        info.setmUploadTime("2024-05-01 10:00:00");
        info.setmUploadText("路面破损");
        info.setZcCode("310101");
        return info;
    }
}
