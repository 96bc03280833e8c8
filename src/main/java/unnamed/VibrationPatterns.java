/*
 * Fixed millisecond sequences; each begins with 0, and they sum to 240 and 880 ms.
 */
package unnamed;

public final class VibrationPatterns {
    public final static long[] vibratePatternShort = {0, 100, 40, 100};
    public final static long[] vibratePatternLong = {0, 70, 50, 70, 500, 70, 50, 70};
}
