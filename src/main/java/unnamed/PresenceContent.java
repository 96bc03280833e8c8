package unnamed;

import brirera.ibeacon.sdk.content.data.Proximity;

/**
 * A content that shows only once the beacon has been in its range for the presence time without a
 * break.
 */
public class PresenceContent extends ApiModel {
    /**
     * Milliseconds of unbroken eligibility needed; 0 shows the content at once.
     */
    private long presenceTime;

    public final void setPresenceTime(long presenceTime) {
        this.presenceTime = presenceTime;
    }

    @Override
    boolean isEligible(Proximity proximity, long now) {
        if (!super.isEligible(proximity, now)) {
            inRangeSince = 0;
            return false;
        }
        // 0 means no stretch is running, so the first eligible reading starts the timer. With a
        // presence time of 30000 from t, the content shows from t + 30000.
        if (inRangeSince == 0) {
            inRangeSince = now;
        }
        return now - inRangeSince >= presenceTime;
    }
}
