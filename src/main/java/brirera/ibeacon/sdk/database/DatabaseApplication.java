package brirera.ibeacon.sdk.database;

import android.app.Application;
import android.content.Context;

import unnamed.DatabaseManager;

/**
 * Keeps the application context and creates the database manager with it.
 */
public class DatabaseApplication extends Application {
    /**
     * Null until onCreate runs. It holds the application context, so keeping it static does not
     * keep an activity alive.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Below API 18 Table's constructor does not create the manager, so it is created here.
        DatabaseManager.getInstance(context);
    }
}
