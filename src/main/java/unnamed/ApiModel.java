/*
 * Decides, reading by reading, whether one beacon content shows, changes proximity or disappears,
 * and reports each step to NearbyContentManager. update combines isEligible, which checks the
 * proximity list and the date and daily time windows, with the per-id show history in
 * BeaconShowTable to apply repeat and cooldown. shown and lastProximity carry the state between
 * readings. reset and disappear return that state to unshown. The NearbyContent handed to the
 * manager is built lazily, once, from the fields set by the setters.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

import brirera.ibeacon.sdk.content.NearbyContentManager;
import brirera.ibeacon.sdk.content.data.Image;
import brirera.ibeacon.sdk.content.data.NearbyContent;
import brirera.ibeacon.sdk.content.data.Proximity;
import brirera.ibeacon.sdk.settings.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content that the server assigns to a beacon, with the rule that decides when it shows. The
 * tracking state is transient, so a cached content starts unshown.
 */
public class ApiModel implements Serializable {
    private String id;
    private String type;
    /**
     * Must be set before the first update, because isEligible reads it without a null check.
     */
    private Proximity[] proximity;
    /**
     * Minimum milliseconds between two shows of the same id, compared against now minus the last
     * stored show time.
     */
    private long cooldown;
    private boolean repeat = true;
    private String title;
    private String body;
    private String url;
    private Image image;
    /**
     * startDate and endDate are seconds since the epoch, since isEligible divides now by 1000
     * before comparing; both zero means no date window.
     */
    private long startDate;
    private long endDate;
    /**
     * startTime and endTime are seconds after local midnight; both zero means no daily window.
     */
    private int startTime;
    private int endTime;
    private String placeId;
    private String placeDirectImage;
    private String placeName;
    /**
     * JSONObject is not Serializable, so the data is kept as its text.
     */
    private String data;

    private transient NearbyContent nearbyContent;
    private transient boolean shown;
    private transient Proximity lastProximity;
    /**
     * Package-visible so PresenceContent can time its unbroken stay; 0 means not in range.
     */
    transient long inRangeSince;

    /**
     * Whether the content may show at this proximity now: the proximity is one of the content's
     * and now lies inside its date and time windows.
     */
    boolean isEligible(Proximity proximity, long now) {
        if (!Arrays.asList(this.proximity).contains(proximity)) {
            return false;
        }
        long seconds = now / 1000;
        // The window applies when either bound is non-zero, and both bounds are inclusive. For
        // example, startDate 100 and endDate 200 accept now from 100000 to 200999 ms.
        if ((startDate != 0 || endDate != 0) && (seconds < startDate || seconds > endDate)) {
            return false;
        }
        if (startTime == 0 && endTime == 0) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Local time of day in seconds, e.g. 14:30:15 gives 14*3600 + 30*60 + 15 = 52215. With
        // startTime 79200 and endTime 21600 (22:00 to 06:00), 52215 is rejected while 3600 passes.
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        // A window whose end lies before its start runs over midnight.
        return startTime <= endTime ? time >= startTime && time <= endTime : time >= startTime || time <= endTime;
    }

    /**
     * Applies one reading of the beacon at the given proximity.
     */
    final void update(Proximity proximity, long now) {
        // Eligibility is computed once per reading; for PresenceContent this call also advances
        // its presence timer.
        boolean eligible = isEligible(proximity, now);
        if (eligible && !shown) {
            BeaconShowTable showTable = BeaconShowTable.getInstance();
            Long lastShowTime = showTable.getLastShowTime(id);
            // A content shown before is blocked for good when repeat is false, and otherwise until
            // cooldown has passed. For example, cooldown 60000 with a last show at 1000 blocks it
            // until now reaches 61000. Returning leaves shown false, so later readings check
            // again.
            if (lastShowTime != null && (!repeat || now - lastShowTime < cooldown)) {
                return;
            }
            // The show is stored first, so the next show of this id is measured from now.
            showTable.addShow(id, now);
            shown = true;
            lastProximity = proximity;
            NearbyContentManager.getInstance().contentAppeared(getNearbyContent(), proximity);
        } else if (eligible && proximity != lastProximity) {
            lastProximity = proximity;
            NearbyContentManager.getInstance().contentProximityChanged(getNearbyContent(), proximity);
        } else if (!eligible) {
            // An ineligible reading hides a shown content; disappear ignores one that is not
            // shown.
            disappear();
        }
    }

    final void disappear() {
        if (shown) {
            shown = false;
            NearbyContentManager.getInstance().contentDisappeared(getNearbyContent());
        }
    }

    /**
     * Clears the tracking without telling the manager, unlike disappear.
     */
    final void reset() {
        shown = false;
        lastProximity = null;
        inRangeSince = 0;
    }

    /**
     * The one NearbyContent of this content, so that appear, change and disappear hand on the same
     * object and data.
     */
    public final NearbyContent getNearbyContent() {
        if (nearbyContent == null) {
            NearbyContent content = new NearbyContent();
            // The notification id comes from the content id's hash, so one content keeps one id,
            // while different ids can share a hash.
            content.setNotificationId(id.hashCode());
            content.setTitle(title);
            content.setBody(body);
            content.setUrl(url);
            content.setType(type);
            content.setPlaceId(placeId);
            content.setPlaceName(placeName);
            content.setPlaceLogoUrl(placeDirectImage);
            content.setImage(image);
            try {
                // A malformed data text leaves the content's data unset; the error is printed only
                // when logging is on.
                content.setData(new JSONObject(data));
            } catch (JSONException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            }
            // The object is cached once all fields are copied, so later setter calls do not change
            // the object already handed out.
            nearbyContent = content;
        }
        return nearbyContent;
    }

    public final String getId() {
        return id;
    }

    public final long getCooldown() {
        return cooldown;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setProximity(Proximity[] proximity) {
        this.proximity = proximity;
    }

    public final void setCooldown(long cooldown) {
        this.cooldown = cooldown;
    }

    public final void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public final void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public final void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public final void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public final void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public final void setPlaceDirectImage(String placeDirectImage) {
        this.placeDirectImage = placeDirectImage;
    }

    public final void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public final void setData(JSONObject data) {
        // The text is parsed back into a JSONObject only when getNearbyContent first builds the
        // content.
        this.data = data.toString();
    }
}
