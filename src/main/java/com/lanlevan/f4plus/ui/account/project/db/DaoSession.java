/*
 * Builds one DAO for each of six entity types over a shared Database and registers them, so
 * generic session calls can find the DAO for an entity class. The constructor clones each config
 * from the supplied map, sets up its identity scope, creates the DAOs from those clones and then
 * registers them. clear empties all six scopes at once. Because the configs are clones, two
 * sessions made from the same map keep separate caches.
 */
package com.lanlevan.f4plus.ui.account.project.db;

import com.lanlevan.f4plus.db.AppUpgradeCounter;
import com.lanlevan.f4plus.db.FirmwareAppUpgradeCounter;
import com.lanlevan.f4plus.db.FirmwareUpgradeCounter;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.mode.SignAble;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; their identity scopes cache only the entities loaded
     * through this session.
     */
    private final DaoConfig panoramicFileDaoConfig;
    private final DaoConfig signAbleDaoConfig;
    private final DaoConfig dBPanoramicProjectDaoConfig;
    private final DaoConfig firmwareAppUpgradeCounterDaoConfig;
    private final DaoConfig appUpgradeCounterDaoConfig;
    private final DaoConfig firmwareUpgradeCounterDaoConfig;

    private final PanoramicFileDao panoramicFileDao;
    private final SignAbleDao signAbleDao;
    private final DBPanoramicProjectDao dBPanoramicProjectDao;
    private final FirmwareAppUpgradeCounterDao firmwareAppUpgradeCounterDao;
    private final AppUpgradeCounterDao appUpgradeCounterDao;
    private final FirmwareUpgradeCounterDao firmwareUpgradeCounterDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class used below. A missing entry makes get
        // return null, and the clone call then throws.
        panoramicFileDaoConfig = daoConfigMap.get(PanoramicFileDao.class).clone();
        // type decides whether loaded entities are cached by key, and how.
        panoramicFileDaoConfig.initIdentityScope(type);

        signAbleDaoConfig = daoConfigMap.get(SignAbleDao.class).clone();
        signAbleDaoConfig.initIdentityScope(type);

        dBPanoramicProjectDaoConfig = daoConfigMap.get(DBPanoramicProjectDao.class).clone();
        dBPanoramicProjectDaoConfig.initIdentityScope(type);

        firmwareAppUpgradeCounterDaoConfig = daoConfigMap.get(FirmwareAppUpgradeCounterDao.class).clone();
        firmwareAppUpgradeCounterDaoConfig.initIdentityScope(type);

        appUpgradeCounterDaoConfig = daoConfigMap.get(AppUpgradeCounterDao.class).clone();
        appUpgradeCounterDaoConfig.initIdentityScope(type);

        firmwareUpgradeCounterDaoConfig = daoConfigMap.get(FirmwareUpgradeCounterDao.class).clone();
        firmwareUpgradeCounterDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is initialised, because each DAO takes its
        // identity scope from the config it is given.
        panoramicFileDao = new PanoramicFileDao(panoramicFileDaoConfig, this);
        signAbleDao = new SignAbleDao(signAbleDaoConfig, this);
        dBPanoramicProjectDao = new DBPanoramicProjectDao(dBPanoramicProjectDaoConfig, this);
        firmwareAppUpgradeCounterDao = new FirmwareAppUpgradeCounterDao(firmwareAppUpgradeCounterDaoConfig, this);
        appUpgradeCounterDao = new AppUpgradeCounterDao(appUpgradeCounterDaoConfig, this);
        firmwareUpgradeCounterDao = new FirmwareUpgradeCounterDao(firmwareUpgradeCounterDaoConfig, this);

        // Registering maps each entity class to its DAO. Generic session methods such as insert or
        // load use this mapping to route a call.
        registerDao(PanoramicFile.class, panoramicFileDao);
        registerDao(SignAble.class, signAbleDao);
        registerDao(DBPanoramicProject.class, dBPanoramicProjectDao);
        registerDao(FirmwareAppUpgradeCounter.class, firmwareAppUpgradeCounterDao);
        registerDao(AppUpgradeCounter.class, appUpgradeCounterDao);
        registerDao(FirmwareUpgradeCounter.class, firmwareUpgradeCounterDao);
    }
    
    /**
     * Dropping the cached entities makes later loads read rows from the database again, for
     * example after the tables were changed outside this session.
     */
    public void clear() {
        panoramicFileDaoConfig.clearIdentityScope();
        signAbleDaoConfig.clearIdentityScope();
        dBPanoramicProjectDaoConfig.clearIdentityScope();
        firmwareAppUpgradeCounterDaoConfig.clearIdentityScope();
        appUpgradeCounterDaoConfig.clearIdentityScope();
        firmwareUpgradeCounterDaoConfig.clearIdentityScope();
    }

    public PanoramicFileDao getPanoramicFileDao() {
        return panoramicFileDao;
    }

    public SignAbleDao getSignAbleDao() {
        return signAbleDao;
    }

    public DBPanoramicProjectDao getDBPanoramicProjectDao() {
        return dBPanoramicProjectDao;
    }

    public FirmwareAppUpgradeCounterDao getFirmwareAppUpgradeCounterDao() {
        return firmwareAppUpgradeCounterDao;
    }

    public AppUpgradeCounterDao getAppUpgradeCounterDao() {
        return appUpgradeCounterDao;
    }

    public FirmwareUpgradeCounterDao getFirmwareUpgradeCounterDao() {
        return firmwareUpgradeCounterDao;
    }

}
