/*
 * Keeps a lazily created single holder of the UserData. Its access token is loaded from private
 * shared preferences when the instance is built and written back by save, which commits
 * synchronously. Changes made to the token through getUserData stay in memory until save is
 * called. reset replaces the data with an empty UserData without saving, and finalize saves
 * whatever is current.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.settings.Debug;

public class UserManager {
    private static final String tag = UserManager.class.getSimpleName();

    private static UserManager instance;

    private UserData userData = new UserData();

    private UserManager()
    {
        SharedPreferences sharedPref = BrireraApplication.getInstance().getApplicationContext().
            getSharedPreferences("brirera_user_preferences", Context.MODE_PRIVATE);
        userData.accessToken = sharedPref.getString(PreferenceKeys.accessTokenKey, null);
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public final void save()
    {
        SharedPreferences prefs = BrireraApplication.getInstance().getApplicationContext().
            getSharedPreferences("brirera_user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PreferenceKeys.accessTokenKey, (userData == null) ? null : userData.accessToken);
        if (editor.commit())
        {
            if (Debug.isLog()) {
                Log.i(tag, "data is saved");
            }
        }
        else
        {
            if (Debug.isLog()) {
                Log.e(tag, "data is not saved!");
            }
        }
    }

    public final void reset() {
        // Callers that keep the old UserData reference still see the previous token; a following
        // save stores null as the token.
        userData = new UserData();
    }

    @Override
    public void finalize() {
        save();
        try {
            super.finalize();
        } catch (Throwable e) {
            if (Debug.isLog()) {
                e.printStackTrace();
            }
        }
    }

    public final UserData getUserData() {
        return userData;
    }
}
