/*
 * Holds the user's access token; any non-null value, even an empty string, counts as present.
 */
package unnamed;

public final class UserData {
    public String accessToken;

    public final boolean hasAccessToken() {
        return accessToken != null;
    }
}
