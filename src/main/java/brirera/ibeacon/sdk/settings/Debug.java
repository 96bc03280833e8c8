package brirera.ibeacon.sdk.settings;

/**
 * Debug settings of the SDK. Logging is off as shipped.
 */
public final class Debug {
    /**
     * Private and never assigned after this, so isLog always returns false and every guarded log
     * is skipped.
     */
    private static boolean log = false;

    private Debug() {
    }

    public static boolean isLog() {
        return log;
    }
}
