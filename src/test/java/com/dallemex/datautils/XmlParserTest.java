package com.dallemex.datautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dallemex.datautils.entity.CheckTimeResult;
import com.dallemex.datautils.entity.GetCaseResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GetMediaResult;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.GridResult;
import com.dallemex.datautils.entity.LeaveResult;
import com.dallemex.datautils.entity.LoginResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.StatusResult;
import com.dallemex.datautils.entity.UpLoadPDATaskResult;
import com.dallemex.datautils.entity.UpdatePwdResult;
import com.dallemex.datautils.entity.UploadMediaResult;
import com.dallemex.datautils.entity.UploadTextResult;
import com.dallemex.datautils.entity.VerifyGetTaskResult;
import com.dallemex.datautils.entity.VersionUpdateResult;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server replies, in the XML the stand-in PDA server answers with, as the jobs receive them from XmlParser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlParserTest {

    private static List<IResult> parse(String xml) {
        return new XmlParser().parsingXml(xml);
    }

    private static <T> T only(Class<T> type, String resType, String body) {
        List<IResult> list = parse("<Res type=\"" + resType + "\">" + body + "</Res>");
        assertEquals(1, list.size());
        return type.cast(list.get(0));
    }

    // session

    @Test
    public void login() {
        LoginResult r = only(LoginResult.class, "Login", "<LoginResult>True</LoginResult><ExpMsg></ExpMsg>"
                + "<ServiceTime>2024-05-01 08:00:00</ServiceTime><KeeperName>张三</KeeperName>"
                + "<KeeperPermission>1,2</KeeperPermission><KeeperDeptCode>d1</KeeperDeptCode><RuleID>r1</RuleID><DeptCode>c1</DeptCode>");
        assertEquals("True", r.getResult());
        assertEquals("张三", r.getKeeperName());
        assertEquals("1,2", r.getKeeperPermission());
        assertEquals("c1", r.getDeptCode());
    }

    @Test
    public void checkTime() {
        assertEquals("2024-05-01 08:00:00", only(CheckTimeResult.class, "CheckTime", "<Time>2024-05-01 08:00:00</Time>").getTime());
    }

    @Test
    public void versionUpdate() {
        VersionUpdateResult r = only(VersionUpdateResult.class, "VersionUpdate", "<VersionInfo><UpdateType>0</UpdateType>"
                + "<VersionCode>V1.4.0</VersionCode><FileUrl>http://127.0.0.1/a.apk</FileUrl><MD5></MD5><Destination></Destination>"
                + "<FileOperation></FileOperation></VersionInfo>");
        assertEquals("0", r.getmUpdateType());
        assertEquals("V1.4.0", r.getmVersionCode());
        assertEquals("http://127.0.0.1/a.apk", r.getmFileUrl());
        assertTrue(parse("<Res type=\"VersionUpdate\"/>").isEmpty());
    }

    @Test
    public void updatePwd() {
        UpdatePwdResult r = only(UpdatePwdResult.class, "UpdatePwd", "<Result>True</Result><Message>修改成功</Message>");
        assertEquals("True", r.getResult());
        assertEquals("修改成功", r.getMessage());
    }

    // tasks

    @Test
    public void getTaskWithMediaFileList() {
        GetTaskResult t = only(GetTaskResult.class, "GetTask", "<Task><TaskID>t1</TaskID><EventID>e1</EventID>"
                + "<TaskType>5</TaskType><InfoType>1</InfoType><BCCODE>01</BCCODE><SCCODE>02</SCCODE><CoordX>121.5</CoordX>"
                + "<CoordY>31.25</CoordY><TaskDescription>d</TaskDescription><TaskTime>2024-05-01 08:00:00</TaskTime>"
                + "<PartSN>p</PartSN><EndTime>2024-05-02 08:00:00</EndTime><Address>路1号</Address><MediaFileList>"
                + "<F type=\"1\" time=\"2024-05-01 07:00:00\" phase=\"0\">a.jpg</F><F type=\"2\" time=\"t\" phase=\"1\">b.amr</F>"
                + "</MediaFileList></Task>");
        assertEquals("t1", t.getTaskId());
        assertEquals("e1", t.getmEventID());
        assertEquals(5, t.getmTaskType());
        assertEquals(31.25, t.getmCoordY(), 0);
        assertEquals("路1号", t.getmAddress());
        assertEquals(2, t.getMediaFiles().size());
        MediaFile f = t.getMediaFiles().get(1);
        assertEquals("2", f.getmType());
        assertEquals("1", f.getmPhase());
        assertEquals("b.amr", f.getName());
    }

    @Test
    public void verifyGetTask() {
        assertEquals("True", only(VerifyGetTaskResult.class, "VerifyGetTask", "<VerifyResult>True</VerifyResult>").getVerifyResult());
    }

    @Test
    public void uploadText() {
        assertEquals("t9", only(UploadTextResult.class, "UploadText", "<TaskID>t9</TaskID>").getmTaskID());
    }

    @Test
    public void upLoadPDATask() {
        UpLoadPDATaskResult r = only(UpLoadPDATaskResult.class, "UpLoadPDATask",
                "<Result>False</Result><Erorr>已被锁定</Erorr><LockUser>k2</LockUser>");
        assertEquals("False", r.getResult());
        assertEquals("已被锁定", r.getError());
    }

    // media

    @Test
    public void uploadMediaAsync() {
        UploadMediaResult r = only(UploadMediaResult.class, "UploadMediaAsync",
                "<UploadMediaResult>True</UploadMediaResult><MediaFile>a.jpg</MediaFile>");
        assertEquals("True", r.getUploadMediaResult());
        assertEquals("a.jpg", r.getMediaFile());
    }

    @Test
    public void getMediaByTaskID() {
        List<MediaFile> files = only(GetMediaByTaskIDResult.class, "GetMediaByTaskID", "<MediaFileList>"
                + "<F type=\"1\" time=\"2024-05-01 07:00:00\" phase=\"5\">a.jpg</F></MediaFileList>").getmMediaFiles();
        assertEquals(1, files.size());
        assertEquals("5", files.get(0).getmPhase());
        assertEquals("a.jpg", files.get(0).getName());
    }

    @Test
    public void getMedia() {
        GetMediaResult r = only(GetMediaResult.class, "GetMedia",
                "<MediaFile>a.jpg</MediaFile><MediaExt>jpg</MediaExt><MediaContent>QUJD</MediaContent>");
        assertEquals("a.jpg", r.getMediaFile());
        assertEquals("QUJD", r.getMediaContent());
    }

    // other requests

    @Test
    public void query() {
        GetCaseResult r = only(GetCaseResult.class, "Query", "<ColumnName>[\"a\",\"b\",\"c\"]</ColumnName><Result>[{\"a\":\"1\"}]</Result>");
        assertEquals("[\"a\",\"b\",\"c\"]", r.getColumnName());
        assertEquals("[{\"a\":\"1\"}]", r.getResult());
    }

    @Test
    public void uploadLeave() {
        assertEquals("True", only(LeaveResult.class, "UploadLeave", "<Result>True</Result>").getResult());
    }

    @Test
    public void gridKeepers() {
        assertEquals("k1,张三,k2,李四", only(GridResult.class, "GridKeepers", "<Result>k1,张三,k2,李四</Result>").getResult());
    }

    @Test
    public void status() {
        assertEquals("3", only(StatusResult.class, "Status", "<Num>3</Num>").getmNum());
    }

    // error paths: a bad reply gives an empty or partial list, never null and never an exception

    @Test
    public void unknownResTypeGivesNoResult() {
        assertTrue(parse("<Res type=\"GetMediaGzip\"><MediaContent>QUJD</MediaContent></Res>").isEmpty());
    }

    @Test
    public void emptyOrBrokenBodyGivesEmptyList() {
        assertTrue(parse("").isEmpty());
        assertTrue(parse(null).isEmpty());
        assertTrue(parse("<Res type=\"Login\"><LoginResult>True").isEmpty());
    }

    @Test
    public void badNumberEndsParseKeepingEarlierTasks() {
        List<IResult> list = parse("<Res type=\"GetTask\"><Task><TaskID>t1</TaskID><TaskType>1</TaskType><MediaFileList/></Task>"
                + "<Task><TaskID>t2</TaskID><TaskType>x</TaskType><MediaFileList/></Task></Res>");
        assertEquals(1, list.size());
        assertEquals("t1", ((GetTaskResult) list.get(0)).getTaskId());
    }
}
