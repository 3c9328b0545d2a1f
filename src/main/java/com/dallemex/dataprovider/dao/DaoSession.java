/*
 * Holds the per-session DAO for each of the eight tables, built from the configs DaoMaster
 * registered. The constructor clones every registered DaoConfig, gives the clone an identity scope
 * of the requested type, builds the DAO on that clone and registers it under its entity class so
 * generic session calls reach the right DAO. clear() empties the eight identity scopes, and each
 * getter returns the one DAO instance created for this session.
 */
package com.dallemex.dataprovider.dao;

import android.database.sqlite.SQLiteDatabase;

import com.dallemex.dataprovider.entity.CM_Histories;
import com.dallemex.dataprovider.entity.CM_Interest;
import com.dallemex.dataprovider.entity.CM_OnOffDuty;
import com.dallemex.dataprovider.entity.CM_Status;
import com.dallemex.dataprovider.entity.Cm_Notice;
import com.dallemex.dataprovider.entity.LocalTask;
import com.dallemex.dataprovider.entity.Meta_Info;
import com.dallemex.dataprovider.entity.MultiMedias;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	/**
	 * Per-session copies; the identity scopes they own are what clear() empties.
	 */
	private final DaoConfig multiMediasDaoConfig;
	private final DaoConfig meta_InfoDaoConfig;
	private final DaoConfig cm_NoticeDaoConfig;
	private final DaoConfig cm_TasksDaoConfig;
	private final DaoConfig cM_HistoriesDaoConfig;
	private final DaoConfig cM_StatusDaoConfig;
	private final DaoConfig cM_OnOffDutyDaoConfig;
	private final DaoConfig cM_InterestDaoConfig;
	
	private final MultiMediasDao multiMediasDao;
	private final Meta_InfoDao meta_InfoDao;
	private final Cm_NoticeDao cm_NoticeDao;
	private final Cm_TasksDao cm_TasksDao;
	private final CM_HistoriesDao cM_HistoriesDao;
	private final CM_StatusDao cM_StatusDao;
	private final CM_OnOffDutyDao cM_OnOffDutyDao;
	private final CM_InterestDao cm_interestDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning before initIdentityScope keeps the new scope out of the shared config in
		// DaoMaster's map, which later sessions also clone; a class absent from the map makes get
		// return null and this line throw.
		multiMediasDaoConfig = daoConfigMap.get(MultiMediasDao.class).clone();
		multiMediasDaoConfig.initIdentityScope(type);

		meta_InfoDaoConfig = daoConfigMap.get(Meta_InfoDao.class).clone();
		meta_InfoDaoConfig.initIdentityScope(type);

		cm_NoticeDaoConfig = daoConfigMap.get(Cm_NoticeDao.class).clone();
		cm_NoticeDaoConfig.initIdentityScope(type);
		
		cm_TasksDaoConfig = daoConfigMap.get(Cm_TasksDao.class).clone();
		cm_TasksDaoConfig.initIdentityScope(type);
		
		cM_HistoriesDaoConfig = daoConfigMap.get(CM_HistoriesDao.class).clone();
		cM_HistoriesDaoConfig.initIdentityScope(type);
		
		cM_StatusDaoConfig = daoConfigMap.get(CM_StatusDao.class).clone();
		cM_StatusDaoConfig.initIdentityScope(type);
		
		cM_OnOffDutyDaoConfig = daoConfigMap.get(CM_OnOffDutyDao.class).clone();
		cM_OnOffDutyDaoConfig.initIdentityScope(type);
		
		cM_InterestDaoConfig = daoConfigMap.get(CM_InterestDao.class).clone();
		cM_InterestDaoConfig.initIdentityScope(type);
		
		// Built only after initIdentityScope, so each DAO receives a config that already carries
		// its scope.
		multiMediasDao = new MultiMediasDao(multiMediasDaoConfig, this);
		meta_InfoDao = new Meta_InfoDao(meta_InfoDaoConfig, this);
		cm_NoticeDao = new Cm_NoticeDao(cm_NoticeDaoConfig, this);
		cm_TasksDao = new Cm_TasksDao(cm_TasksDaoConfig, this);
		cM_HistoriesDao = new CM_HistoriesDao(cM_HistoriesDaoConfig, this);
		cM_StatusDao = new CM_StatusDao(cM_StatusDaoConfig, this);
		cM_OnOffDutyDao = new CM_OnOffDutyDao(cM_OnOffDutyDaoConfig, this);
		cm_interestDao = new CM_InterestDao(cM_InterestDaoConfig, this);
		
		registerDao(MultiMedias.class, multiMediasDao);
		registerDao(Meta_Info.class, meta_InfoDao);
		registerDao(Cm_Notice.class, cm_NoticeDao);
		// LocalTask is the entity class tied to the CM_TASKS DAO, so generic calls with a
		// LocalTask go to cm_TasksDao.
		registerDao(LocalTask.class, cm_TasksDao);
		registerDao(CM_Histories.class, cM_HistoriesDao);
		registerDao(CM_Status.class, cM_StatusDao);
		registerDao(CM_OnOffDuty.class, cM_OnOffDutyDao);
		registerDao(CM_Interest.class, cm_interestDao);
	}
	
	/**
	 * Drops cached entities so later loads read rows again from the database; stored rows are
	 * untouched.
	 */
	public void clear() {
		multiMediasDaoConfig.getIdentityScope().clear();
		meta_InfoDaoConfig.getIdentityScope().clear();
		cm_NoticeDaoConfig.getIdentityScope().clear();
		cm_TasksDaoConfig.getIdentityScope().clear();
		cM_HistoriesDaoConfig.getIdentityScope().clear();
		cM_StatusDaoConfig.getIdentityScope().clear();
		cM_OnOffDutyDaoConfig.getIdentityScope().clear();
		cM_InterestDaoConfig.getIdentityScope().clear();
	}

	public MultiMediasDao getMultiMediasDao() {
		return multiMediasDao;
	}

	public Meta_InfoDao getMeta_InfoDao() {
		return meta_InfoDao;
	}

	public Cm_NoticeDao getCm_NoticeDao() {
		return cm_NoticeDao;
	}

	public Cm_TasksDao getCm_TasksDao() {
		return cm_TasksDao;
	}

	public CM_HistoriesDao getCM_HistoriesDao() {
		return cM_HistoriesDao;
	}
	
	public CM_StatusDao getCM_StatusDao() {
		return cM_StatusDao;
	}
	
	public CM_OnOffDutyDao getCM_OnOffDutyDao() {
		return cM_OnOffDutyDao;
	}

	public CM_InterestDao getCm_interestDao() {
		return cm_interestDao;
	}
}
