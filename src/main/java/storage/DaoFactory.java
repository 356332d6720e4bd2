package storage;

import android.content.Context;

import app.dao.DaoMaster;

/**
 * Opens the app's greenDAO database once per application; the manager factories in app.dao.factory take its master.
 */
public class DaoFactory {
    public static final String DB_NAME = "mirelor.db";

    private static final DaoFactory INSTANCE = new DaoFactory();

    private DaoMaster daoMaster;
    private Context context;

    public static DaoFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Once per application; a new application (as a test host makes for each test) opens its own.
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
