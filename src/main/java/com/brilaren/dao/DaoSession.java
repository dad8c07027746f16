/*
 * Holds one greenDAO DAO for each of nine entity types on a single SQLite database. The
 * constructor takes a shared map of DaoConfig templates and clones each one. It gives each clone
 * an identity scope of the requested type, builds the DAO from it and registers the DAO under its
 * entity class. Callers get a DAO through the getters, as the comment click listener does with
 * getSCommentDao, and clear drops every cached entity across the session.
 */
package com.brilaren.dao;

import android.database.sqlite.SQLiteDatabase;

import com.brilaren.entity.BeeUnitHistory;
import com.brilaren.entity.ConfigModel;
import com.brilaren.entity.Friend;
import com.brilaren.entity.InviteMessage;
import com.brilaren.entity.Tag;
import com.brilaren.entity.UserProfile;
import com.brilaren.upload.SComment;
import com.brilaren.upload.SEvent;
import com.brilaren.upload.SEventDao;
import com.brilaren.upload.SResource;
import com.brilaren.upload.SResourceDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the template configs, and each carries this session's
     * identity scope.
     */
    private final DaoConfig tagDaoConfig;
    private final DaoConfig sEventDaoConfig;
    private final DaoConfig sResourceDaoConfig;
    private final DaoConfig sCommentDaoConfig;
    private final DaoConfig userProfileDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig configModelDaoConfig;
    private final DaoConfig beeUnitHistoryDaoConfig;
    private final DaoConfig inviteMessageDaoConfig;

    private final TagDao tagDao;
    private final SEventDao sEventDao;
    private final SResourceDao sResourceDao;
    private final SCommentDao sCommentDao;
    private final UserProfileDao userProfileDao;
    private final FriendDao friendDao;
    private final ConfigModelDao configModelDao;
    private final BeeUnitHistoryDao beeUnitHistoryDao;
    private final InviteMessageDao inviteMessageDao;

    /**
     * The map must hold an entry for every one of the nine DAO classes; a missing entry makes get
     * return null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope created here inside this session. The templates in the
        // shared map stay untouched, and another session built from the same map gets its own
        // cache.
        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        sEventDaoConfig = daoConfigMap.get(SEventDao.class).clone();
        sEventDaoConfig.initIdentityScope(type);

        sResourceDaoConfig = daoConfigMap.get(SResourceDao.class).clone();
        sResourceDaoConfig.initIdentityScope(type);

        sCommentDaoConfig = daoConfigMap.get(SCommentDao.class).clone();
        sCommentDaoConfig.initIdentityScope(type);

        userProfileDaoConfig = daoConfigMap.get(UserProfileDao.class).clone();
        userProfileDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        configModelDaoConfig = daoConfigMap.get(ConfigModelDao.class).clone();
        configModelDaoConfig.initIdentityScope(type);

        beeUnitHistoryDaoConfig = daoConfigMap.get(BeeUnitHistoryDao.class).clone();
        beeUnitHistoryDaoConfig.initIdentityScope(type);

        inviteMessageDaoConfig = daoConfigMap.get(InviteMessageDao.class).clone();
        inviteMessageDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready, because each one takes its config and
        // this session when it is constructed.
        tagDao = new TagDao(tagDaoConfig, this);
        sEventDao = new SEventDao(sEventDaoConfig, this);
        sResourceDao = new SResourceDao(sResourceDaoConfig, this);
        sCommentDao = new SCommentDao(sCommentDaoConfig, this);
        userProfileDao = new UserProfileDao(userProfileDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        configModelDao = new ConfigModelDao(configModelDaoConfig, this);
        beeUnitHistoryDao = new BeeUnitHistoryDao(beeUnitHistoryDaoConfig, this);
        inviteMessageDao = new InviteMessageDao(inviteMessageDaoConfig, this);

        // Registering by entity class lets the session's generic entity methods find the matching
        // DAO; each entity class is registered once.
        registerDao(Tag.class, tagDao);
        registerDao(SEvent.class, sEventDao);
        registerDao(SResource.class, sResourceDao);
        registerDao(SComment.class, sCommentDao);
        registerDao(UserProfile.class, userProfileDao);
        registerDao(Friend.class, friendDao);
        registerDao(ConfigModel.class, configModelDao);
        registerDao(BeeUnitHistory.class, beeUnitHistoryDao);
        registerDao(InviteMessage.class, inviteMessageDao);
    }
    
    /**
     * Empties the identity scope of all nine DAOs, so later loads read rows from the database
     * rather than returning previously cached instances.
     */
    public void clear() {
        tagDaoConfig.getIdentityScope().clear();
        sEventDaoConfig.getIdentityScope().clear();
        sResourceDaoConfig.getIdentityScope().clear();
        sCommentDaoConfig.getIdentityScope().clear();
        userProfileDaoConfig.getIdentityScope().clear();
        friendDaoConfig.getIdentityScope().clear();
        configModelDaoConfig.getIdentityScope().clear();
        beeUnitHistoryDaoConfig.getIdentityScope().clear();
        inviteMessageDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO built in the constructor, so every caller of one session
     * shares that DAO's identity scope.
     */
    public TagDao getTagDao() {
        return tagDao;
    }

    public SEventDao getSEventDao() {
        return sEventDao;
    }

    public SResourceDao getSResourceDao() {
        return sResourceDao;
    }

    public SCommentDao getSCommentDao() {
        return sCommentDao;
    }

    public UserProfileDao getUserProfileDao() {
        return userProfileDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public ConfigModelDao getConfigModelDao() {
        return configModelDao;
    }

    public BeeUnitHistoryDao getBeeUnitHistoryDao() {
        return beeUnitHistoryDao;
    }

    public InviteMessageDao getInviteMessageDao() {
        return inviteMessageDao;
    }

}
