/*
 * Gives one unit of work its own DAO objects for the three tables. The constructor copies each
 * registered DaoConfig, sets its identity scope, builds the DAO on it and registers it by entity
 * class so generic session calls can find it. clear empties those per-session caches.
 */
package com.belremex.bdood.database;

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

    private final DaoConfig dbForceUpdateDaoConfig;
    private final DaoConfig dbUserDaoConfig;
    private final DaoConfig dbUserConfigDaoConfig;

    private final dbForceUpdateDao dbForceUpdateDao;
    private final dbUserDao dbUserDao;
    private final dbUserConfigDao dbUserConfigDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Works on a clone, so the identity scope set next belongs to this session and not to the
        // shared entry in daoConfigMap that other sessions also copy.
        dbForceUpdateDaoConfig = daoConfigMap.get(dbForceUpdateDao.class).clone();
        dbForceUpdateDaoConfig.initIdentityScope(type);

        dbUserDaoConfig = daoConfigMap.get(dbUserDao.class).clone();
        dbUserDaoConfig.initIdentityScope(type);

        dbUserConfigDaoConfig = daoConfigMap.get(dbUserConfigDao.class).clone();
        dbUserConfigDaoConfig.initIdentityScope(type);

        // The configs must be scoped before this point, since each DAO is built from its config.
        dbForceUpdateDao = new dbForceUpdateDao(dbForceUpdateDaoConfig, this);
        dbUserDao = new dbUserDao(dbUserDaoConfig, this);
        dbUserConfigDao = new dbUserConfigDao(dbUserConfigDaoConfig, this);

        registerDao(dbForceUpdate.class, dbForceUpdateDao);
        registerDao(dbUser.class, dbUserDao);
        registerDao(dbUserConfig.class, dbUserConfigDao);
    }
    
    /**
     * Drops cached entities so later loads read from the database again. Stored rows are left
     * untouched.
     */
    public void clear() {
        dbForceUpdateDaoConfig.clearIdentityScope();
        dbUserDaoConfig.clearIdentityScope();
        dbUserConfigDaoConfig.clearIdentityScope();
    }

    public dbForceUpdateDao getDbForceUpdateDao() {
        return dbForceUpdateDao;
    }

    public dbUserDao getDbUserDao() {
        return dbUserDao;
    }

    public dbUserConfigDao getDbUserConfigDao() {
        return dbUserConfigDao;
    }

}
