/*
 * Holds the SharedPreferences key under which UserManager stores the access token.
 */
package unnamed;

final class PreferenceKeys {
    static String accessTokenKey = "accessToken";
}
