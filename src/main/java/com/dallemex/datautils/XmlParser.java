/*
 * Turns server XML responses into lists of result objects, and reads local type and word
 * configuration XML files. xml2Objects queues a pooled task whose get step runs parsingXml and
 * whose update step reports the list to a ServerHandler. parsingXml reads the response type from
 * the first attribute of the Res element, then sends each later start tag to a per-type helper.
 * Each helper fills a result object and adds it to the shared list when a trigger field or closing
 * container tag arrives. The static config readers use Android's pull parser and share closeStream
 * to release their file stream.
 */
package com.dallemex.datautils;

import android.util.Log;
import android.util.Xml;

import com.dallemex.baseui.entity.CityType;
import com.dallemex.baseui.entity.TypeInfo;
import com.dallemex.datautils.entity.CheckTimeResult;
import com.dallemex.datautils.entity.GetCaseResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GetMediaResult;
import com.dallemex.datautils.entity.GetNoticeResult;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.GridResult;
import com.dallemex.datautils.entity.LeaveResult;
import com.dallemex.datautils.entity.LoginResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.OffDutyResult;
import com.dallemex.datautils.entity.StatusResult;
import com.dallemex.datautils.entity.Transfrom;
import com.dallemex.datautils.entity.TypeConfigInfo;
import com.dallemex.datautils.entity.UpLoadPDATaskResult;
import com.dallemex.datautils.entity.UpdatePwdResult;
import com.dallemex.datautils.entity.UploadLogResult;
import com.dallemex.datautils.entity.UploadMediaResult;
import com.dallemex.datautils.entity.UploadTextResult;
import com.dallemex.datautils.entity.VerifyGetPDATaskResult;
import com.dallemex.datautils.entity.VerifyGetTaskResult;
import com.dallemex.datautils.entity.VersionUpdateResult;
import com.dallemex.datautils.entity.WordConfigInfo;
import com.dallemex.thirdparty.task.MyTaskItem;
import com.dallemex.thirdparty.task.MyTaskObjectListener;
import com.dallemex.thirdparty.task.MyTaskPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML解析类
 * 1、将某对象按某种规则写入Xml字串
 * 2、将某Xml字串转换为List<IResult>对象
 */
public class XmlParser {
    private final static String LOG_TAG = "XmlParser";
    /**
     * Values of the first attribute of the Res element. parsingXml compares them with equals, so a
     * response type must match one of these exactly, case included, or its tags produce nothing.
     */
    private final static String RES_TYPE_1 = "Login";
    private final static String RES_TYPE_2 = "OffDuty";
    private final static String RES_TYPE_3 = "UploadText";
    private final static String RES_TYPE_4 = "UploadMediaAsync";
    private final static String RES_TYPE_5 = "Status";
    private final static String RES_TYPE_6 = "GetTask";
    private final static String RES_TYPE_7 = "VerifyGetTask";
    private final static String RES_TYPE_8 = "GetMedia";
    private final static String RES_TYPE_9 = "GetMediaByTaskID";
    private final static String RES_TYPE_10 = "VersionUpdate";
    private final static String RES_TYPE_11 = "GetNotice";
    private final static String RES_TYPE_12 = "CheckTime";
    private final static String RES_TYPE_13 = "UploadLog";
    private final static String RES_TYPE_14 = "Query";
    private final static String RES_TYPE_15 = "Transform";
    private final static String RES_TYPE_16 = "GetPDATask";
    private final static String RES_TYPE_17 = "VerifyGetPDATask";
    private final static String RES_TYPE_18 = "UpLoadPDATask";
    private final static String RES_TYPE_19 = "UploadLeave";
    private final static String RES_TYPE_20 = "GridKeepers";
    private final static String RES_TYPE_21 = "UpdatePwd";

    /**
     * Serialization is left entirely to the object's own xml(); the lock on this instance only
     * makes the call wait while another thread is inside a synchronized method here. A null merge
     * throws NullPointerException.
     */
    public synchronized String object2xml(IMerge merge) {
        return merge.xml();
    }

    /**
     * Returns after queuing, before any parsing happens, so results come back only through
     * serverHandler. A null response returns at once and the handler is never called, not even
     * with onFailure.
     */
    public synchronized void xml2Objects(final String response, final ServerData.ServerHandler serverHandler) {
        // check
        if (response == null) {
            return;
        }

        // run
        MyTaskItem item = new MyTaskItem(new MyTaskObjectListener() {
            @Override
            public void get(MyTaskItem item) {
                if (item != null) {
                    item.setResult(parsingXml(response));
                }
            }

            @Override
            public <T> void update(T t) {
                if (serverHandler != null) {
                    // If t is the list stored in get, it is never null, because parsingXml returns
                    // its list even after a parse error. An empty or partial list therefore still
                    // reaches onSuccess; onFailure fires only for a null or non-List value.
                    if (t != null && t instanceof List) {
                        // Unchecked cast: only List is tested at runtime, so the element type is
                        // taken on trust from parsingXml.
                        serverHandler.onSuccess((List<IResult>) t);
                    } else {
                        serverHandler.onFailure("failure to parse xml");
                    }
                }
            }
        });
        MyTaskPool.getInstance().execute(item);
    }

    /**
     * Builds a fresh parser for each call and returns the list gathered so far when any exception
     * occurs, so callers can receive a partial list. A null xmlData makes the StringReader
     * constructor throw NullPointerException, which the generic catch handles, and the method
     * returns an empty list.
     */
    public synchronized List<IResult> parsingXml(String xmlData) {
        List<IResult> list = new ArrayList<>();

        // create xml pull parser
        try {
            StringReader readStr = new StringReader(xmlData);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(readStr);

            // parse xml file
            int eventType = xmlPullParser.getEventType();
            // Stays null until a Res start tag is seen. Every start tag before that is skipped by
            // the check below.
            String resType = null;
            // current record node (Task, MediaFileList, VersionInfo, Msg)
            String resName = null;
            // current sub node (MediaFileList of a task, child of VersionInfo)
            String subNodeName = null;

            // Per-type accumulators. Most are created on first use and reused for every field tag,
            // so one response gives a single object of that type. The Task, MediaFileList,
            // VersionInfo and Msg records instead get a new object each time their opening tag
            // appears.
            LoginResult loginResult = null;
            OffDutyResult offDutyResult = null;
            UploadTextResult uploadTextResult = null;
            UploadMediaResult uploadMediaResult = null;
            StatusResult statusResult = null;
            GetTaskResult getTaskResult = null;
            GetMediaByTaskIDResult getMediaByTaskIDResult = null;
            GetMediaResult getMediaResult = null;
            VersionUpdateResult versionUpdateResult = null;
            GetNoticeResult getNoticeResult = null;
            CheckTimeResult checkTimeResult = null;
            UploadLogResult uploadLogResult = null;
            GetCaseResult getCaseResult = null;
            UpLoadPDATaskResult upLoadPDATaskResult = null;
            LeaveResult leaveResult = null;
            GridResult gridResult = null;
            UpdatePwdResult upadePwdResult=null;

            // Every continue inside the switch still runs the update clause, so the parser always
            // advances. nextText leaves the parser on the element's own END_TAG, and the following
            // next() steps past it. Fields read that way therefore never reach the END_TAG case;
            // only container ends and tags not read as text do.
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                // getName returns null for events that are not tags, such as START_DOCUMENT and
                // TEXT; the switch ignores those events anyway.
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // The type is read by attribute position 0, not by name, so it must be
                        // Res's first attribute. If Res has no attributes, the parser throws
                        // IndexOutOfBoundsException, the generic catch handles it, and parsing
                        // stops with an empty list.
                        if ("Res".equals(nodeName)) {
                            resType = xmlPullParser.getAttributeValue(0);
                            Log.d(LOG_TAG, resType);
                            continue;
                        }

                        if (resType == null) {
                            continue;
                        }

                        // Simple flat types share one pattern: read the element's text, create the
                        // accumulator if needed, and let the helper decide whether this tag is a
                        // field or the one that adds the object. nextText throws if the element
                        // has child elements, which ends parsing through the outer catch.
                        if (resType.equals(RES_TYPE_1)) { // login
                            String text = xmlPullParser.nextText();
                            if (loginResult == null) {
                                loginResult = new LoginResult();
                            }
                            processLoginResult(list, loginResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_2)) {
                            String text = xmlPullParser.nextText();
                            if (offDutyResult == null) {
                                offDutyResult = new OffDutyResult();
                            }
                            processOffDutyResult(list, offDutyResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_3)) {
                            String text = xmlPullParser.nextText();
                            if (uploadTextResult == null) {
                                uploadTextResult = new UploadTextResult();
                            }
                            processUploadTextResult(list, uploadTextResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_4)) {
                            // The complete raw response is logged once, on the first field tag of
                            // an UploadMediaAsync response, before any fields are parsed.
                            if (uploadMediaResult == null) {
                                LogUtil.i(LOG_TAG,xmlData);
                                uploadMediaResult = new UploadMediaResult();
                            }
                            String text = xmlPullParser.nextText();
                            processUploadMediaResult(list, uploadMediaResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_5)) {
                            String text = xmlPullParser.nextText();
                            if (statusResult == null) {
                                statusResult = new StatusResult();
                            }
                            processStatusResult(list, statusResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_6)) {
                            // GetTask is a two-mode state machine. Task opens a record, and its
                            // text fields are read while resName is set. MediaFileList clears
                            // resName, so its children are read as attribute-based media entries.
                            // Example: Task, TaskID, MediaFileList, one entry, then the
                            // MediaFileList end tag. TaskID is set, the entry is appended, and the
                            // end tag adds the task and clears both markers. A task is therefore
                            // added only when its MediaFileList closes.
                            if (nodeName.equals("Task")) {
                                Log.d(LOG_TAG, "---------------->Task");
                                getTaskResult = new GetTaskResult();
                                resName = nodeName;
                                subNodeName = null;
                            } else if (nodeName.equals("MediaFileList")) {
                                Log.d(LOG_TAG, "---------------->MediaFileList");
                                subNodeName = nodeName;
                                resName = null;
                            } else {
                                if (resName == null && subNodeName != null) {
                                    // Media mode: the entry's attributes and text become a
                                    // MediaFile appended to the current task's own media list, not
                                    // to the result list.
                                    processGetTaskResult(getTaskResult.getMediaFiles(), getTaskResult, xmlPullParser);
                                } else if (resName != null && subNodeName == null) {
                                    String text = xmlPullParser.nextText();
                                    processGetTaskResult(list, getTaskResult, nodeName, text);
                                }
                            }
                        } else if (resType.equals(RES_TYPE_7)) {
                            // A new VerifyGetTaskResult is created for every tag, and the helper
                            // adds it on every call. Each element under Res therefore becomes its
                            // own list entry.
                            String text = xmlPullParser.nextText();
                            VerifyGetTaskResult verifyGetTaskResult = new VerifyGetTaskResult();
                            processVerifyGetTaskResult(list, verifyGetTaskResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_8)) {
                            String text = xmlPullParser.nextText();
                            if (getMediaResult == null) {
                                getMediaResult = new GetMediaResult();
                            }
                            processGetMediaResult(list, getMediaResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_9)) {
                            // Each MediaFileList starts a new result, and every child tag inside
                            // it becomes a MediaFile. The result is added to the list when the
                            // MediaFileList end tag arrives.
                            if (nodeName.equals("MediaFileList")) {
                                Log.d(LOG_TAG, "---------------->MediaFileList");
                                resName = nodeName;
                                subNodeName = null;
                                getMediaByTaskIDResult = new GetMediaByTaskIDResult();
                            } else {
                                if (resName != null && subNodeName == null) {
                                    processGetMediaByTaskIDResult(getMediaByTaskIDResult.getmMediaFiles(), getMediaByTaskIDResult, xmlPullParser);
                                }
                            }
                        } else if (resType.equals(RES_TYPE_10)) {
                            // VersionInfo opens a record. Each child is handed to the parser-based
                            // overload, which reads its text directly. Setting subNodeName
                            // afterwards does not block later children, because this branch and
                            // the matching end-tag check test only resName.
                            if (!nodeName.equals("VersionInfo")) {
                                if (resName != null) {
                                    processVersionUpdateResult(list, versionUpdateResult, nodeName, xmlPullParser);
                                    subNodeName = nodeName;
                                }
                            } else {
                                Log.d(LOG_TAG, "---------------->VersionInfo");
                                versionUpdateResult = new VersionUpdateResult();
                                resName = nodeName;
                                subNodeName = null;
                            }
                        } else if (resType.equals(RES_TYPE_11)) {
                            // Msg opens a notice record, and its children are read as text while
                            // no sub node is active. The notice is added to the list at the Msg
                            // end tag.
                            if (nodeName.equals("Msg")) {
                                Log.d(LOG_TAG, "---------------->Msg");
                                getNoticeResult = new GetNoticeResult();
                                resName = nodeName;
                                subNodeName = null;
                            } else {
                                if (resName != null && subNodeName == null) {
                                    processGetNoticeResult(list, getNoticeResult, nodeName, xmlPullParser.nextText());
                                }
                            }
                        } else if (resType.equals(RES_TYPE_12)) {
                            String text = xmlPullParser.nextText();
                            if (checkTimeResult == null) {
                                checkTimeResult = new CheckTimeResult();
                            }
                            processCheckTimeResult(list, checkTimeResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_13)) {
                            String text = xmlPullParser.nextText();
                            if (uploadLogResult == null) {
                                uploadLogResult = new UploadLogResult();
                            }
                            processUploadLogResult(list, uploadLogResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_14)) {
                            String text = xmlPullParser.nextText();
                            if (getCaseResult == null) {
                                getCaseResult = new GetCaseResult();
                            }
                            processGetCaseResult(list, getCaseResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_15)) {
                            // The text is consumed only to move the parser past the element;
                            // Transform responses add nothing to the list.
                            String text = xmlPullParser.nextText();
                        } else if (resType.equals(RES_TYPE_16)) {
                            // Same state machine as GetTask, without the debug logs. The task is
                            // again added when its MediaFileList closes.
                            if (nodeName.equals("Task")) {
                                getTaskResult = new GetTaskResult();
                                resName = nodeName;
                                subNodeName = null;
                            } else if (nodeName.equals("MediaFileList")) {
                                subNodeName = nodeName;
                                resName = null;
                            } else {
                                if (resName == null && subNodeName != null) {
                                    processGetTaskResult(getTaskResult.getMediaFiles(), getTaskResult, xmlPullParser);
                                } else if (resName != null && subNodeName == null) {
                                    String text = xmlPullParser.nextText();
                                    processGetTaskResult(list, getTaskResult, nodeName, text);
                                }
                            }
                        } else if (resType.equals(RES_TYPE_17)) {
                            // As with VerifyGetTask, every tag yields its own new result object in
                            // the list.
                            String text = xmlPullParser.nextText();
                            VerifyGetPDATaskResult verifyGetPDATaskResult = new VerifyGetPDATaskResult();
                            processVerifyPDATaskResult(list, verifyGetPDATaskResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_18)) {
                            // The accumulator is created before the text is read. It enters the
                            // list only when the helper sees its trigger tag.
                            if (upLoadPDATaskResult == null) {
                                upLoadPDATaskResult = new UpLoadPDATaskResult();
                            }
                            String text = xmlPullParser.nextText();
                            processUploadPadTask(list, upLoadPDATaskResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_19)) {
                            if (leaveResult == null) {
                                leaveResult = new LeaveResult();
                            }
                            String text = xmlPullParser.nextText();
                            processLeave(list, leaveResult, nodeName, text);
                        } else if (resType.equals(RES_TYPE_20)) {
                            if (gridResult == null) {
                                gridResult = new GridResult();
                            }
                            String text = xmlPullParser.nextText();
                            processGrid(list, gridResult, nodeName, text);
                        }else if (resType.equals(RES_TYPE_21)) {
                            if (upadePwdResult == null) {
                                upadePwdResult = new UpdatePwdResult();
                            }
                            String text = xmlPullParser.nextText();
                            processUpdatePwd(list, upadePwdResult, nodeName, text);
                        }
                        break;

                    // Only container ends act here. Once a record is added, both markers are
                    // cleared so stray tags after it are ignored until the next opening tag. End
                    // tags that match nothing break early and leave the markers unchanged.
                    case XmlPullParser.END_TAG:
                        // The end of Res leaves resType as it is; the loop just moves on to the
                        // next event.
                        if ("Res".equals(nodeName)) {
                            Log.d(LOG_TAG, "Res");
                            continue;
                        }
                        if (resType.equals(RES_TYPE_6) && subNodeName != null && subNodeName.equals("MediaFileList")) {
                            list.add(getTaskResult);
                        } else if (resType.equals(RES_TYPE_7) && subNodeName != null && subNodeName.equals("MediaFileList")) {
                            list.add(getMediaByTaskIDResult);
                        } else if (resType.equals(RES_TYPE_9) && resName != null && resName.equals("MediaFileList")) {
                            list.add(getMediaByTaskIDResult);
                        } else if (resType.equals(RES_TYPE_10) && resName != null && resName.equals("VersionInfo")) {
                            list.add(versionUpdateResult);
                        } else if (resType.equals(RES_TYPE_11) && resName != null && resName.equals("Msg")) {
                            list.add(getNoticeResult);
                        } else if (resType.equals(RES_TYPE_16) && subNodeName != null && subNodeName.equals("MediaFileList")) {
                            list.add(getTaskResult);
                        } else {
                            break;
                        }
                        subNodeName = null;
                        resName = null;
                        break;

                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Only the Result tag matters. Setting the field and adding the object happen together, so a
     * response without Result adds no LeaveResult.
     */
    private void processLeave(List<IResult> list, LeaveResult leaveResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "Result";
        if (closeNodeName.equals(nodeName)) {
            leaveResult.setResult(text);
            list.add(leaveResult);
        }
    }

    /**
     * Same rule as processLeave: the Result tag both sets the value and puts the GridResult in the
     * list.
     */
    private void processGrid(List<IResult> list, GridResult gridResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "Result";
        if (closeNodeName.equals(nodeName)) {
            gridResult.setResult(text);
            list.add(gridResult);
        }
    }

    /**
     * Result and Erorr only fill fields; LockUser adds the object. The list holds a reference, so
     * Result or Erorr tags arriving after LockUser still change the added object. A response
     * without LockUser contributes nothing.
     */
    private void processUploadPadTask(List<IResult> list, UpLoadPDATaskResult upLoadPDATaskResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName1 = "Result";
        String closeNodeName2 = "Erorr";
        String closeNodeName3 = "LockUser";
        if (closeNodeName1.equals(nodeName)) {
            upLoadPDATaskResult.setResult(text);
        } else if (closeNodeName2.equals(nodeName)) {
            upLoadPDATaskResult.setError(text);
        } else if (closeNodeName3.equals(nodeName)) {
            upLoadPDATaskResult.setLockUser(text);
            list.add(upLoadPDATaskResult);
        }
    }

    /**
     * Message is the trigger tag; a Result seen earlier is already stored on the same object when
     * it is added.
     */
    private void processUpdatePwd(List<IResult> list, UpdatePwdResult updatePwdResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName1 = "Result";
        String closeNodeName2 = "Message";
        if (closeNodeName1.equals(nodeName)) {
            updatePwdResult.setResult(text);
        } else if (closeNodeName2.equals(nodeName)) {
            updatePwdResult.setMessage(text);
            list.add(updatePwdResult);
        }
    }

    /**
     * KeeperName adds the object and resets KeeperPermission to an empty string. The four tags
     * after it update list element 0 only when that element is a LoginResult. If one of them
     * arrives before KeeperName, the list is still empty and its value is dropped. Example:
     * KeeperPermission, then KeeperName, leaves the permission empty.
     */
    private void processLoginResult(List<IResult> list, LoginResult loginResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "LoginResult";
        String closeNodeName1 = "ExpMsg";
        String closeNodeName2 = "ServiceTime";
        String closeNodeName3 = "KeeperName";
        String closeNodeName4 = "KeeperPermission";
        String closeNodeName5 = "KeeperDeptCode";
        String closeNodeName6 = "RuleID";
        String closeNodeName7 = "DeptCode";
        if (closeNodeName.equals(nodeName)) {
            loginResult.setResult(text);
        } else if (closeNodeName1.equals(nodeName)) {
            loginResult.setExpMsg(text);
        } else if (closeNodeName2.equals(nodeName)) {
            loginResult.setServiceTime(text);
        } else if (closeNodeName3.equals(nodeName)) {
            loginResult.setKeeperName(text);
            loginResult.setKeeperPermission("");
            list.add(loginResult);
        } else if (closeNodeName4.equals(nodeName)) {
            // list.get(0) is normally the loginResult added at KeeperName, so this writes to the
            // same object the caller receives.
            if (list.size() > 0 && list.get(0) instanceof LoginResult) {
                LoginResult loginResult1 = (LoginResult) list.get(0);
                loginResult1.setKeeperPermission(text);
            }
        } else if (closeNodeName5.equals(nodeName)) {
            if (list.size() > 0 && list.get(0) instanceof LoginResult) {
                LoginResult loginResult1 = (LoginResult) list.get(0);
                loginResult1.setKeeperDeptCode(text);
            }
        } else if (closeNodeName6.equals(nodeName)) {
            if (list.size() > 0 && list.get(0) instanceof LoginResult) {
                LoginResult loginResult1 = (LoginResult) list.get(0);
                loginResult1.setRuleId(text);
            }
        } else if (closeNodeName7.equals(nodeName)) {
            if (list.size() > 0 && list.get(0) instanceof LoginResult) {
                LoginResult loginResult1 = (LoginResult) list.get(0);
                loginResult1.setDeptCode(text);
            }
        }
    }

    /**
     * Sets one task field per call; unknown tag names are ignored. TaskType and InfoType go
     * through Integer.parseInt, and CoordX and CoordY through Double.parseDouble. For example,
     * "12.5" becomes 12.5, while empty or non-numeric text throws NumberFormatException, which
     * ends parsing at parsingXml's catch.
     */
    private void processGetTaskResult(List<IResult> list, GetTaskResult getTaskResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "TaskID";
        String closeNodeName1 = "EventID";
        String closeNodeName2 = "TaskType";
        String closeNodeName3 = "InfoType";
        String closeNodeName4 = "BCCODE";
        String closeNodeName5 = "SCCODE";
        String closeNodeName6 = "CoordX";
        String closeNodeName7 = "CoordY";
        String closeNodeName8 = "TaskDescription";
        String closeNodeName9 = "TaskTime";
        String closeNodeName10 = "PartSN";
        String closeNodeName11 = "EndTime";
        String closeNodeName12 = "Address";

        if (closeNodeName.equals(nodeName)) {
            getTaskResult.setTaskId(text);
        } else if (closeNodeName1.equals(nodeName)) {
            getTaskResult.setmEventID(text);
        } else if (closeNodeName2.equals(nodeName)) {
            getTaskResult.setmTaskType(Integer.parseInt(text));
        } else if (closeNodeName3.equals(nodeName)) {
            getTaskResult.setmInfoType(Integer.parseInt(text));
        } else if (closeNodeName4.equals(nodeName)) {
            getTaskResult.setmBCCODE(text);
        } else if (closeNodeName5.equals(nodeName)) {
            getTaskResult.setmSCCODE(text);
        } else if (closeNodeName6.equals(nodeName)) {
            getTaskResult.setmCoordX(Double.parseDouble(text));
        } else if (closeNodeName7.equals(nodeName)) {
            getTaskResult.setmCoordY(Double.parseDouble(text));
        } else if (closeNodeName8.equals(nodeName)) {
            getTaskResult.setmTaskDescription(text);
        } else if (closeNodeName9.equals(nodeName)) {
            getTaskResult.setmTaskTime(text);
        } else if (closeNodeName10.equals(nodeName)) {
            getTaskResult.setmPartSN(text);
        } else if (closeNodeName11.equals(nodeName)) {
            getTaskResult.setmEndTime(text);
        } else if (closeNodeName12.equals(nodeName)) {
            getTaskResult.setmAddress(text);
        }
    }

    /**
     * Reads the three attributes by position, 0 to 2 as type, time and phase, and takes the
     * element's text as the name. An entry with fewer than three attributes throws, and the catch
     * here drops only that entry instead of ending the whole parse.
     */
    private void processGetTaskResult(List<MediaFile> mediaFiles, GetTaskResult getTaskResult, XmlPullParser xmlPullParser) {
        if (mediaFiles == null || xmlPullParser == null) {
            return;
        }
        try {
            MediaFile mediaFile = new MediaFile();
            String type = xmlPullParser.getAttributeValue(0);
            String time = xmlPullParser.getAttributeValue(1);
            String phase = xmlPullParser.getAttributeValue(2);
            String name = xmlPullParser.nextText();
            mediaFile.setmType(type);
            mediaFile.setmTime(time);
            mediaFile.setmPhase(phase);
            mediaFile.setName(name);
            mediaFiles.add(mediaFile);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same positional attribute layout as the GetTask media reader; the entry is appended to the
     * caller-supplied media list.
     */
    private void processGetMediaByTaskIDResult(List<MediaFile> mediaFiles, GetMediaByTaskIDResult getMediaByTaskIDResult, XmlPullParser xmlPullParser) {
        if (mediaFiles == null || xmlPullParser == null) {
            return;
        }
        try {
            MediaFile mediaFile = new MediaFile();
            String type = xmlPullParser.getAttributeValue(0);
            String time = xmlPullParser.getAttributeValue(1);
            String phase = xmlPullParser.getAttributeValue(2);
            String name = xmlPullParser.nextText();
            mediaFile.setmType(type);
            mediaFile.setmTime(time);
            mediaFile.setmPhase(phase);
            mediaFile.setName(name);
            mediaFiles.add(mediaFile);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is chosen from the parser's current tag name; nodeName is only checked for null.
     * Each match consumes the element with nextText. Unknown children are left unread, and parse
     * errors propagate to parsingXml's catch.
     */
    private void processVersionUpdateResult(List<IResult> list, VersionUpdateResult versionUpdateResult, String nodeName, XmlPullParser xmlPullParser) throws IOException,
            XmlPullParserException {
        if (list == null || nodeName == null) {
            return;
        }
        String closeNodeName1 = "UpdateType";
        String closeNodeName2 = "VersionCode";
        String closeNodeName3 = "FileUrl";
        String closeNodeName4 = "MD5";
        String closeNodeName5 = "Destination";
        String closeNodeName6 = "FileOperation";
        if (closeNodeName1.equals(xmlPullParser.getName())) {
            versionUpdateResult.setmUpdateType(xmlPullParser.nextText());
        } else if (closeNodeName2.equals(xmlPullParser.getName())) {
            versionUpdateResult.setmVersionCode(xmlPullParser.nextText());
        } else if (closeNodeName3.equals(xmlPullParser.getName())) {
            versionUpdateResult.setmFileUrl(xmlPullParser.nextText());
        } else if (closeNodeName4.equals(xmlPullParser.getName())) {
            versionUpdateResult.setmMD5(xmlPullParser.nextText());
        } else if (closeNodeName5.equals(xmlPullParser.getName())) {
            versionUpdateResult.setmDestination(xmlPullParser.nextText());
        } else if (closeNodeName6.equals(xmlPullParser.getName())) {
            versionUpdateResult.setmFileOperation(xmlPullParser.nextText());
        }
    }

    /**
     * The object is added on every call, even when the tag is not VerifyResult; in that case the
     * verify result field is not set.
     */
    private void processVerifyGetTaskResult(List<IResult> list, VerifyGetTaskResult verifyGetTaskResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "VerifyResult";
        if (closeNodeName.equals(nodeName)) {
            verifyGetTaskResult.setVerifyResult(text);
        }
        list.add(verifyGetTaskResult);
    }

    /**
     * Same as the VerifyGetTask helper: the object is added whatever the tag, and only
     * VerifyResult sets its value.
     */
    private void processVerifyPDATaskResult(List<IResult> list, VerifyGetPDATaskResult verifyGetPDATaskResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "VerifyResult";
        if (closeNodeName.equals(nodeName)) {
            verifyGetPDATaskResult.setVerifyResult(text);
        }
        list.add(verifyGetPDATaskResult);
    }

    /**
     * MediaFile and MediaExt only fill fields; MediaContent sets the content and adds the object.
     */
    private void processGetMediaResult(List<IResult> list, GetMediaResult getMediaResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "MediaFile";
        String closeNodeName1 = "MediaExt";
        String closeNodeName2 = "MediaContent";
        if (closeNodeName.equals(nodeName)) {
            getMediaResult.setMediaFile(text);
        } else if (closeNodeName1.equals(nodeName)) {
            getMediaResult.setMediaExt(text);
        } else if (closeNodeName2.equals(nodeName)) {
            getMediaResult.setMediaContent(text);
            list.add(getMediaResult);
        }
    }

    /**
     * Each tag check is independent, and the object is added on every call that passes the null
     * guard, whatever the tag name.
     */
    private void processVersionUpdateResult(List<IResult> list, VersionUpdateResult versionUpdateResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "UpdateType";
        String closeNodeName1 = "VersionCode";
        String closeNodeName2 = "FileUrl";
        String closeNodeName3 = "MD5";
        String closeNodeName4 = "Destination";
        String closeNodeName5 = "FileOperation";
        if (closeNodeName.equals(nodeName)) {
            versionUpdateResult.setmUpdateType(text);
        }
        if (closeNodeName1.equals(nodeName)) {
            versionUpdateResult.setmVersionCode(text);
        }
        if (closeNodeName2.equals(nodeName)) {
            versionUpdateResult.setmFileUrl(text);
        }
        if (closeNodeName3.equals(nodeName)) {
            versionUpdateResult.setmMD5(text);
        }
        if (closeNodeName4.equals(nodeName)) {
            versionUpdateResult.setmDestination(text);
        }
        if (closeNodeName5.equals(nodeName)) {
            versionUpdateResult.setmFileOperation(text);
        }
        list.add(versionUpdateResult);
    }

    /**
     * MsgID fills the message ID, and a "time" tag fills the message content. Nothing is added
     * here; parsingXml adds the notice at the Msg end tag.
     */
    private void processGetNoticeResult(List<IResult> list, GetNoticeResult getNoticeResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "MsgID";
        String closeNodeName1 = "time";
        if (closeNodeName.equals(nodeName)) {
            getNoticeResult.setMsgID(text);
        }
        if (closeNodeName1.equals(nodeName)) {
            getNoticeResult.setMsgCon(text);
        }
    }

    /**
     * Only the OffDutyResult tag matters; it sets the value and adds the object in one step.
     */
    private void processOffDutyResult(List<IResult> list, OffDutyResult offDutyResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "OffDutyResult";
        if (closeNodeName.equals(nodeName)) {
            offDutyResult.setmOffDutyResult(text);
            list.add(offDutyResult);
        }
    }

    /**
     * The object is added on every call, whatever the tag name; only a TaskID tag sets its ID.
     */
    private void processUploadTextResult(List<IResult> list, UploadTextResult uploadTextResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "TaskID";
        if (closeNodeName.equals(nodeName)) {
            uploadTextResult.setmTaskID(text);
        }
        list.add(uploadTextResult);
    }

    /**
     * UploadMediaResult adds the object. A MediaFile value seen before or after that tag still
     * lands in the listed object, because both tags write to the same instance.
     */
    private void processUploadMediaResult(List<IResult> list, UploadMediaResult uploadMediaResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "UploadMediaResult";
        String closeNodeName1 = "MediaFile";
        if (closeNodeName.equals(nodeName)) {
            uploadMediaResult.setUploadMediaResult(text);
            list.add(uploadMediaResult);
        }
        if (closeNodeName1.equals(nodeName)) {
            uploadMediaResult.setMediaFile(text);
        }
    }

    /**
     * Num is the only tag used; it sets the count and adds the result.
     */
    private void processStatusResult(List<IResult> list, StatusResult statusResult, String nodeName, String text) {
        if (list == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "Num";
        if (closeNodeName.equals(nodeName)) {
            statusResult.setmNum(text);
            list.add(statusResult);
        }
    }

    /**
     * Time is the only tag used; it sets the time and adds the result.
     */
    private void processCheckTimeResult(List<IResult> list, CheckTimeResult checkTimeResult, String nodeName, String text) {
        if (list == null || checkTimeResult == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "Time";
        if (closeNodeName.equals(nodeName)) {
            checkTimeResult.setTime(text);
            list.add(checkTimeResult);
        }
    }


    /**
     * The UploadLogResult tag sets the value and adds the object.
     */
    private void processUploadLogResult(List<IResult> list, UploadLogResult uploadLogResult, String nodeName, String text) {
        if (list == null || uploadLogResult == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName = "UploadLogResult";
        if (closeNodeName.equals(nodeName)) {
            uploadLogResult.setmUploadLogResult(text);
            list.add(uploadLogResult);
        }
    }

    /**
     * ColumnName only fills a field; Result completes the object and adds it.
     */
    private void processGetCaseResult(List<IResult> list, GetCaseResult getCaseResult, String nodeName, String text) {
        if (list == null || getCaseResult == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName1 = "ColumnName";
        String closeNodeName2 = "Result";
        if (closeNodeName1.equals(nodeName)) {
            getCaseResult.setColumnName(text);
        } else if (closeNodeName2.equals(nodeName)) {
            getCaseResult.setResult(text);
            list.add(getCaseResult);
        }

    }

    /**
     * lon and lat are parsed as doubles, and lat adds the object. Non-numeric text throws
     * NumberFormatException to the caller.
     */
    private void processTransfrom(List<IResult> list, Transfrom transfrom, String nodeName, String text) {
        if (list == null || transfrom == null || nodeName == null || text == null) {
            return;
        }
        String closeNodeName1 = "lon";
        String closeNodeName2 = "lat";
        if (closeNodeName1.equals(nodeName)) {
            transfrom.setmLon(Double.parseDouble(text));
        } else if (closeNodeName2.equals(nodeName)) {
            transfrom.setmLat(Double.parseDouble(text));
            list.add(transfrom);
        }

    }

    /**
     * 解析TypeConfig.xml文件
     *
     * @param typeConfigXmlFile :typeConfig.xml文件路径
     * @return List<TypeConfigInfo>
     */
    public static List<TypeConfigInfo> getTypeConfig(File typeConfigXmlFile) {
        // A null or missing file returns null. A readable file with no S elements returns an empty
        // list.
        if (typeConfigXmlFile == null || !typeConfigXmlFile.exists()) {
            return null;
        }

        List<TypeConfigInfo> result = new ArrayList<TypeConfigInfo>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        FileInputStream inputStream = null;
        try {
            // T and C attributes are carried forward into every S that follows, which flattens the
            // T, C, S nesting into rows. Example: T (ID 1, N a), C (ID 2, N b), S (ID 3, N c)
            // gives one row 1, a, 2, b, 3, c. An S seen before any T or C keeps the initial values
            // "" or a single space.
            String tId = "";
            String tName = " ";
            String cId = "";
            String cName = " ";

            TypeConfigInfo typeConfigInfo = null;
            inputStream = new FileInputStream(typeConfigXmlFile);
            xmlPullParser.setInput(inputStream, "utf-8");

            // begin parse
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // get node name
                        if ("T".equals(xmlPullParser.getName())) {
                            // With a null namespace, getAttributeValue returns null when the
                            // attribute is absent, so missing ID or N values are stored as null.
                            tId = xmlPullParser.getAttributeValue(null, "ID");
                            tName = xmlPullParser.getAttributeValue(null, "N");
                        } else if ("C".equals(xmlPullParser.getName())) {
                            cId = xmlPullParser.getAttributeValue(null, "ID");
                            cName = xmlPullParser.getAttributeValue(null, "N");
                        } else if ("S".equals(xmlPullParser.getName())) {
                            typeConfigInfo = new TypeConfigInfo();
                            typeConfigInfo.setTId(tId);
                            typeConfigInfo.setTName(tName);
                            typeConfigInfo.setCId(cId);
                            typeConfigInfo.setCName(cName);
                            typeConfigInfo.setSId(xmlPullParser.getAttributeValue(null, "ID"));
                            typeConfigInfo.setSName(xmlPullParser.getAttributeValue(null, "N"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // get node name
                        if ("S".equals(xmlPullParser.getName())) {
                            // The row is added at the S end tag. A self-closing S still produces
                            // both a START_TAG and an END_TAG event, so it is added too.
                            result.add(typeConfigInfo);
                        }
                        break;
                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TypeConfigPull",e.getMessage());
        } finally {
            closeStream(inputStream);
        }
        return result;
    }

    public static CityType getTypeConfigs(File typeConfigXmlFile){

        // There is no existence check here. A missing file throws FileNotFoundException inside the
        // try, and an empty CityType is returned.
        if (typeConfigXmlFile == null) {
            return null;
        }

        XmlPullParser xmlPullParser = Xml.newPullParser();
        CityType result = new CityType();
        FileInputStream inputStream = null;
        try {
            String id = "";
            // Current parents at each level. Each new node is attached to its parent with add and
            // also registered in the CityType under its level key. C must sit inside T, S inside
            // C, and Z inside S; otherwise the parent is null, the exception ends parsing, and the
            // partial result is returned.
            TypeInfo T = null;
            TypeInfo C = null;
            TypeInfo S = null;

            inputStream = new FileInputStream(typeConfigXmlFile);
            xmlPullParser.setInput(inputStream, "utf-8");

            // begin parse
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // get node name
                        if ("T".equals(xmlPullParser.getName())) {
                            // The T's ID is kept in id and passed to every descendant's create
                            // call until the T closes.
                            id = xmlPullParser.getAttributeValue(null,"ID");
                            T = TypeInfo.create(xmlPullParser);
                            result.put("T",T);
                        } else if ("C".equals(xmlPullParser.getName())) {
                           C = TypeInfo.create(id,xmlPullParser);
                            result.put("C",C);
                            T.add(C);
                        } else if ("S".equals(xmlPullParser.getName())) {
                            S = TypeInfo.create(id,xmlPullParser);
                            result.put("S",S);
                            C.add(S);
                        } else if ("Z".equals(xmlPullParser.getName())) {
                            TypeInfo info = TypeInfo.create(id,xmlPullParser);
                            result.put("Z",info);
                            S.add(info);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // get node name
                        if ("T".equals(xmlPullParser.getName())) {
                            id = "";
                            T = null;
                        } else if ("C".equals(xmlPullParser.getName())) {
                            C = null;
                        } else if ("S".equals(xmlPullParser.getName())) {
                            S = null;
                        } else if ("Z".equals(xmlPullParser.getName())) {
                        }
                        break;
                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return result;
    }
    /**
     * 获取WordConfig.xml文件配置信息
     * @param wordConfigXmlFile：配置文件路径
     * @return List<WordConfigInfo>
     */
    public static List<WordConfigInfo> getWordConfig(File wordConfigXmlFile) {
        // result stays null until a CityMgr tag appears, so a file without one, or a missing file,
        // returns null. A null file is not guarded: the FileInputStream constructor throws
        // NullPointerException, which none of the catches handle, so it reaches the caller.
        List<WordConfigInfo> result = null;
        WordConfigInfo wordConfigInfo = null;

        // Remembers the latest category tag (Refund, PostponeReason, PostponeDays or
        // ProcessingResults), and every following option is filed under it. Example: an option
        // with value "1" and text "Rain" under PostponeReason becomes a row with PostponeReason,
        // "1" and "Rain". Options before any category get an empty name.
        String wordName = "";
        FileInputStream inputStream = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            inputStream = new FileInputStream(wordConfigXmlFile);
            xmlPullParser.setInput(inputStream, "utf-8");

            // begin parse
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // get node name
                        if ("CityMgr".equals(xmlPullParser.getName())) {
                            // Each CityMgr start tag replaces the list, so only options after the
                            // last CityMgr start tag are returned.
                            result = new ArrayList<WordConfigInfo>();
                        } else {
                            if ("Refund".equals(xmlPullParser.getName())) {// 退单情况
                            	wordName = xmlPullParser.getName();
                            }else if ("PostponeReason".equals(xmlPullParser.getName())) {// 延迟原因
                                wordName = xmlPullParser.getName();
                            }else if ("PostponeDays".equals(xmlPullParser.getName())) {// 延迟时间
                                wordName = xmlPullParser.getName();
                            }else if ("ProcessingResults".equals(xmlPullParser.getName())) {// 处理情况
                                wordName = xmlPullParser.getName();
                            }else if ("option".equals(xmlPullParser.getName())) {
                                wordConfigInfo = new WordConfigInfo();
                                wordConfigInfo.setmWordName(wordName);
                                wordConfigInfo.setmWordValueId(xmlPullParser.getAttributeValue(null, "value"));
                                // nextText consumes the option's text and its end tag.
                                wordConfigInfo.setmWordContent(xmlPullParser.nextText());
                                result.add(wordConfigInfo);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return result;
    }

    /**
     * Accepts null so the callers' finally blocks can call it even when opening the stream failed;
     * a failure on close is only printed.
     */
    private static void closeStream(FileInputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
