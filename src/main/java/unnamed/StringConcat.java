/*
 * Concatenates parts with one shared StringBuilder under the class lock, emptying it after each
 * call so results never mix, and supplies the API base URL, which a system property can override.
 */
package unnamed;

import brirera.ibeacon.sdk.settings.Debug;

public final class StringConcat {
    private static final StringBuilder builder = new StringBuilder();

    public synchronized static String concat(Object... parts) {
        builder.ensureCapacity(parts.length);
        for(Object part : parts) {
            // Null parts are skipped unless debug logging is on; then the builder is emptied
            // before the exception is thrown, so the next call starts clean.
            if(part != null) builder.append(part.toString());
            else if(Debug.isLog()) {
                builder.delete(0, builder.length());
                throw new NullPointerException("String == null");
            }
        }
        String result = builder.toString();
        builder.delete(0, builder.length());

        return result;
    }

    private static final String releaseBaseUrl = "http://dev.beaconsdk.example";

    public final static String getBaseUrl() {
        return System.getProperty("brirera.ibeacon.sdk.url", releaseBaseUrl);
    }
}
