package com.brilaren.dao;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;

import com.brilaren.entity.ConfigModel;
import com.brilaren.entity.InviteMessage;
import com.brilaren.upload.SComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private static long unread(DaoSession s) {
        return s.getInviteMessageDao().queryBuilder().where(InviteMessageDao.Properties.Status.eq("2")).count();
    }

    @Test
    public void keysReplaceAndQueriesInOneDatabasePerUser() {
        Application app = RuntimeEnvironment.getApplication();
        DaoSession one = DBHelper.getDaoSession(app, "1");
        DaoSession two = DBHelper.getDaoSession(app, "2");
        assertSame(one, DBHelper.getDaoSession(app, "1"));
        assertNotSame(one, two);
        one.getSCommentDao().insert(new SComment(42L, "好"));
        try {
            one.getSCommentDao().insert(new SComment(42L, "again"));
            fail("a comment id stored twice");
        } catch (SQLiteConstraintException expected) {
        }
        InviteMessageDao invites = one.getInviteMessageDao();
        invites.insertOrReplace(new InviteMessage("3", "你好", "2"));
        invites.insertOrReplace(new InviteMessage("3", "我是老张", "2"));
        invites.insertOrReplace(new InviteMessage("4", "加个好友", "1"));
        one.getConfigModelDao().insertInTx(new ConfigModel(1L, "launch", "l.png", null, null),
                new ConfigModel(2L, "ads", "a.png", null, null), new ConfigModel(3L, "ads", "b.png", null, null));

        DBHelper.clearDBConnect();
        DaoSession again = DBHelper.getDaoSession(app, "1");
        try {
            assertNotSame(one, again);
            assertEquals("好", again.getSCommentDao().load(42L).getCommentContent());
            assertEquals(2, again.getInviteMessageDao().count());
            assertEquals("我是老张", again.getInviteMessageDao().load("3").getReason());
            assertEquals(1, unread(again));
            assertEquals(2, again.getConfigModelDao().queryBuilder()
                    .where(ConfigModelDao.Properties.ConfigKey.eq("ads")).list().size());
            assertEquals("l.png", again.getConfigModelDao().queryBuilder()
                    .where(ConfigModelDao.Properties.ConfigKey.eq("launch")).unique().getConfigValue());
            assertEquals(0, unread(two));
            assertEquals(0, two.getSCommentDao().count());
        } finally {
            one.getDatabase().close();
            two.getDatabase().close();
            again.getDatabase().close();
            DBHelper.clearDBConnect();
        }
    }
}
