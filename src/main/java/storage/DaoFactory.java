package storage;

import android.content.Context;

import app.dao.DaoMaster;

/**
 * Opens the app's greenDAO database once; the manager factories in app.dao.factory take its master.
 */
public class DaoFactory {
    public static final String DB_NAME = "mirelor.db";

    private static final DaoFactory INSTANCE = new DaoFactory();

    private DaoMaster daoMaster;
    private Context context;

    public static DaoFactory getInstance() {
        return INSTANCE;
    }

    /** A new application instance in the same process (as each Robolectric test has) opens its own database. */
    public synchronized void init(Context context) {
        if (daoMaster == null || this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
            daoMaster = new DaoMaster(helper.getWritableDb());
        }
    }

    /** The application context that init was given; the settings stores read their files through it. */
    public Context getContext() {
        return context;
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }
}
