package app.dao.manager;

import com.mirelor.greendao.AppVODao;
import com.mirelor.greendao.entry.AppEntity;

import java.util.List;

/**
 * The apps the user picked to verify with, newest first; picking one again moves it to the top.
 */
public class AppDaoManager {
    private final AppVODao dao;

    public AppDaoManager(AppVODao dao) {
        this.dao = dao;
    }

    public List<AppEntity> queryAll() {
        return dao.queryBuilder().orderDesc(AppVODao.Properties.Id).list();
    }

    public void save(AppEntity entity) {
        dao.queryBuilder().where(AppVODao.Properties.App.eq(entity.getApp()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        entity.setId(null);
        dao.insert(entity);
    }
}
