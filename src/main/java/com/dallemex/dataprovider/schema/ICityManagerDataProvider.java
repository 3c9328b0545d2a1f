/*
 * Declares what a local store offers for tasks, media files, histories, interest records and
 * on/off-duty records, keyed mostly by keeperSn, with taskId and eventId picking out single tasks.
 * init takes a database name and an Android Context and reports success as a boolean, with isInit
 * and destroy alongside it. Several list queries page their results with a startIndex and a count.
 */
package com.dallemex.dataprovider.schema;

import android.content.Context;

import com.dallemex.dataprovider.entity.CM_Histories;
import com.dallemex.dataprovider.entity.CM_Interest;
import com.dallemex.dataprovider.entity.CM_OnOffDuty;
import com.dallemex.dataprovider.entity.LocalTask;
import com.dallemex.dataprovider.entity.MultiMedias;

import java.util.List;

public interface ICityManagerDataProvider {

    boolean init(String dbName, Context context);
    void destroy();
    boolean isInit();

    /**
     * 通过指定的 SQL语句查询数据
     *
     * @param sql
     *            SQL语句
     * @return 返回查询的结果
     */
    String query(String sql);

    /**
     * 执行SQL语句
     *
     * @param sql
     *            SQL语句
     */
    boolean execSQL(String sql);

    /**
     * 拿到任务列表
     * */
    List<LocalTask> getTasks(int taskType, String keeperSn);

    List<LocalTask> getTasks(String keeperSn);

    void verifyTask(LocalTask localTask);

    void saveCm_Tasks(LocalTask localTask);

    /**
     * Takes the same startIndex and count paging arguments as the history queries further down.
     */
    List<LocalTask> getDisposeTasks(int taskType, String keeperSn, int startIndex, int count);

    /**
     * Picks one task by the taskId and eventId pair alone, without the keeperSn that deleteTask
     * also takes.
     */
    LocalTask getSingleCmTasks(String taskId, String eventId);

    boolean deleteAllTask(String keeperSn);
    boolean deleteTask(String taskId, String eventId, String keeperSn);

    void deleteByTime(String keeperSn);

    void deleteMultiMedias(String tableKeeperSn);
    void deleteMultiMedias(String keeperSn, String taskId, String eventId);

    void deleteHistory(String tableKeeperSn, String taskId, String eventId);

    void deleteMultiMediasHistory(String tableKeeperSn);

    /**
     * insertMultiMedias returns a boolean while saveMultiMedias returns nothing, so only insert
     * gives the caller an outcome to check.
     */
    boolean insertMultiMedias(MultiMedias multiMedias);
    void saveMultiMedias(MultiMedias multiMedias);

    List<MultiMedias> getMultiMedias(String keeperSn);
    List<MultiMedias> getUploadMultiMedias(String keeperSn);

    // 通过task taskId eventId 来查询是否还有没有上传的附件
    List<MultiMedias> reUploadMedia(String keeperSn, String taskId, String eventId);

    List<MultiMedias> getMultiMedias(String keeperSn, String taskId, int phase);

    MultiMedias isExistMedia(String fileName);

    boolean updateMultiMediasFlag(String keeperSn, String taskId, String eventId);

    boolean insertCM_Histories(CM_Histories cm_histories);

    void deleteCMHistories(String keeperSn, String tag);

    List<CM_Histories> getCMHistories(String keeperSn);

    // 通过offset 和 limit 来分页
    List<CM_Histories> getCMHistoriesByZFZC(String keeperSn, int startIndex, int count);
    List<CM_Histories> getCMHistoriesByDKQD(String keeperSn, int startIndex, int count);

    List<CM_Histories> getAllCMHistories(String keeperSn, int historyTag);


    /**
     * Declared to return Object, so a caller must cast the result and rely on the implementation
     * for its runtime type.
     */
    Object checkSingleMedia(String keeperSN, String taskId, String eventId, int fileType);

    List<CM_Histories> getCMHistories(String keeperSn, String taskId, int startIndex, int count);

    CM_Histories getSingleCMHistories(String taskId, String eventId);

    void  delectCM_Interest(String localKeeperSn);

    List<CM_Interest>   getCM_InterestList(String localKeeperSn);

    boolean insertCM_Interest(CM_Interest cm_interest);

    boolean insertCM_OnOffDuty(CM_OnOffDuty cm_onOffDuty);

    /**
     * Takes a long checkTo rather than a keeperSn, unlike most other lookups in this interface.
     */
    List<CM_OnOffDuty> getOnOffDuties(long checkTo);

    boolean updateNotUploadMedia(String taskId, String eventId);
}
