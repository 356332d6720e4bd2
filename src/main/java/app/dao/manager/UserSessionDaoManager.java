package app.dao.manager;

import android.text.TextUtils;

import com.mirelor.greendao.UserSessionDao;

import java.util.List;

import app.model.UserInfo;

/**
 * The signed-in user. The table holds at most one row; before sign-in an empty UserInfo stands in.
 */
public class UserSessionDaoManager {
    private final UserSessionDao dao;

    public UserSessionDaoManager(UserSessionDao dao) {
        this.dao = dao;
    }

    public UserInfo queryUser() {
        List<UserInfo> users = dao.queryBuilder().limit(1).list();
        return users.isEmpty() ? new UserInfo() : users.get(0);
    }

    public void updateUser(UserInfo user) {
        dao.insertOrReplace(user);
    }

    public void clearUserSession() {
        dao.deleteAll();
        dao.detachAll();
    }

    /** Signed in once the server has given a callpin. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(queryUser().getCallpin());
    }

    /** A signed-in user with a bound phone or email; otherwise a guest. */
    public boolean isRegistered() {
        UserInfo user = queryUser();
        return !TextUtils.isEmpty(user.getCallpin()) && (!TextUtils.isEmpty(user.getPhone()) || !TextUtils.isEmpty(user.getEmail()));
    }

    public boolean isGuest() {
        return !isRegistered();
    }

    public boolean isVerified() {
        return !TextUtils.isEmpty(queryUser().getPhone());
    }
}
