/*
 * Checks when parsed contents appear, update and disappear by feeding proximity readings with
 * explicit timestamps into the two content lists: immediate contents and contents that need a
 * presence time. Results are read from the content broadcasts recorded by the shadow application,
 * or from a listener when one is set. Time windows, cooldown, repeat, caching of a beacon's lists,
 * Java serialization and parser filtering are covered. TestSupport.reset between steps simulates a
 * restart that keeps the database.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import brirera.ibeacon.sdk.TestSupport;
import brirera.ibeacon.sdk.content.NearbyContentListener;
import brirera.ibeacon.sdk.content.NearbyContentManager;
import brirera.ibeacon.sdk.content.data.NearbyContent;
import brirera.ibeacon.sdk.content.data.Proximity;

import static brirera.ibeacon.sdk.content.data.Proximity.FAR;
import static brirera.ibeacon.sdk.content.data.Proximity.IMMEDIATE;
import static brirera.ibeacon.sdk.content.data.Proximity.NEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DESIGN.md "When a content shows": readings go to the lists with their time (no sleeping).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRuleTest {
    private ImmediateContentList immediate;
    private PresenceContentList presence;
    /**
     * A fixed base time; every reading adds its own offset, so no test depends on real elapsed
     * time.
     */
    private final long t = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        immediate = new ImmediateContentList();
        presence = new PresenceContentList();
    }

    // A content whose title is its id; more holds the other fields.
    private static String item(String id, String more) {
        // org.json accepts the single quotes; with proximity [1,2] a content shows at NEAR and
        // IMMEDIATE and leaves at FAR in these tests.
        return "{'_id':'" + id + "','type':'h','title':'" + id + "','proximity':[1,2]" + more + "}";
    }

    private void parse(String json) throws Exception {
        ContentParser.parseAll(new JSONArray(json), immediate, presence);
    }

    // The content broadcasts so far as "ACTION title", each sent to this package only.
    private static List<String> events() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> out = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith("brirera.ibeacon.sdk.NEARBY_CONTENT_")) {
                // Every content broadcast must be limited to the app's own package.
                assertEquals(app.getPackageName(), intent.getPackage());
                NearbyContent item = intent.getParcelableExtra("nearbyContentItem");
                // 35 is the length of the action prefix, so only the suffix such as APPEARED
                // remains.
                out.add(intent.getAction().substring(35) + " " + item.getTitle());
            }
        }
        return out;
    }

    private static List<String> ids(ContentList<?> list) {
        List<String> out = new ArrayList<String>();
        for (ApiModel item : list.getItems()) {
            out.add(item.getId());
        }
        return out;
    }

    @Test
    public void immediateContentAppearsChangesAndDisappears() throws Exception {
        parse("[" + item("a", ",'data':{'k':'v'}") + "]");
        List data = NearbyContentManager.getInstance().getAvailableData();
        // The first NEAR reading shows the content and puts its data object into the manager's
        // available data.
        immediate.update(NEAR, t);
        assertEquals("v", ((JSONObject) data.get(0)).getString("k"));
        // A repeated NEAR reading sends nothing; IMMEDIATE sends UPDATED and FAR removes the data
        // again.
        immediate.update(NEAR, t + 1000);
        immediate.update(IMMEDIATE, t + 2000);
        immediate.update(FAR, t + 3000);
        assertTrue(data.isEmpty());
        assertEquals(Arrays.asList("APPEARED a", "UPDATED a", "DISAPPEARED a"), events());
    }

    @Test
    public void presenceContentWaitsWithoutABreak() throws Exception {
        parse("[" + item("p", ",'presenceTime':10") + "]");
        presence.update(NEAR, t);
        // At t + 9999 the 10 s presence time is 1 ms short.
        presence.update(NEAR, t + 9999);
        // A FAR reading breaks the wait, so counting starts again at the NEAR reading of t +
        // 11000.
        presence.update(FAR, t + 10000);
        presence.update(NEAR, t + 11000);
        presence.update(NEAR, t + 20999);
        assertTrue(events().isEmpty());
        // Exactly 10000 ms after t + 11000 the wait is complete, so the limit is inclusive.
        presence.update(NEAR, t + 21000);
        assertEquals(Arrays.asList("APPEARED p"), events());
    }

    @Test
    public void cooldownAndRepeatSurviveANewList() throws Exception {
        String json = "[" + item("c", ",'cooldown':60") + "," + item("r", ",'repeat':false") + "]";
        parse(json);
        immediate.update(NEAR, t);
        immediate.update(FAR, t + 1000);
        // Within 60 s c stays hidden by its cooldown, and r never comes back because it does not
        // repeat.
        immediate.update(NEAR, t + 59999);
        assertEquals(Arrays.asList("APPEARED c", "APPEARED r", "DISAPPEARED c", "DISAPPEARED r"), events());
        // At t + 61000 the cooldown has passed, so c appears and leaves once more while r stays
        // silent.
        immediate.update(NEAR, t + 61000);
        immediate.update(FAR, t + 62000);
        assertEquals(Arrays.asList("APPEARED c", "DISAPPEARED c"), events().subList(4, 6));

        // A restart: new singletons and a new list from the server, the same database.
        TestSupport.reset();
        immediate = new ImmediateContentList();
        parse(json);
        // A day later c's cooldown is long over, but r still stays hidden: its no-repeat state is
        // read back from the database.
        immediate.update(NEAR, t + 86400000L);
        assertEquals(Arrays.asList("APPEARED c"), events().subList(6, events().size()));
    }

    private static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() also zeroes the milliseconds, so each value is an exact local time on one fixed
        // day.
        calendar.set(2024, Calendar.JUNE, 1, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void nothingShowsOutsideTheDateAndTimeWindows() throws Exception {
        // Window d spans 11:00 to 13:00 in epoch seconds; w uses seconds of the day, 10:00 to
        // 11:00; m runs from 23:00 across midnight to 01:00.
        long noon = at(12, 0) / 1000;
        parse("[" + item("d", ",'startDate':" + (noon - 3600) + ",'endDate':" + (noon + 3600)) + ","
                + item("w", ",'startTime':36000,'endTime':39600") + ","
                + item("m", ",'startTime':82800,'endTime':3600") + "]");
        // At 9:30 no window is open; 10:30 opens w, 11:30 opens d and closes w, 13:30 closes d and
        // 23:30 opens m.
        immediate.update(NEAR, at(9, 30));
        assertTrue(events().isEmpty());
        immediate.update(NEAR, at(10, 30));
        immediate.update(NEAR, at(11, 30));
        immediate.update(NEAR, at(13, 30));
        immediate.update(NEAR, at(23, 30));
        assertEquals(Arrays.asList("APPEARED w", "APPEARED d", "DISAPPEARED w",
                "DISAPPEARED d", "APPEARED m"), events());
    }

    private static Beacon beacon() {
        // flags, then Apple's iBeacon structure: uuid, major 100, minor 7, txPower -59
        byte[] record = new BigInteger(
                "0201061AFF4C000215F7826DA64FA24E988024BC5B71E0893E00640007C5", 16).toByteArray();
        // The record is 30 bytes with no trailing zeros; its leading byte 02 keeps toByteArray
        // from adding a sign byte.
        return new Beacon(BeaconParser.parse(record, -60));
    }

    @Test
    public void cacheGivesBothListsBackWithoutTrackingState() throws Exception {
        Beacon beacon = beacon();
        ContentParser.parseAll(new JSONArray("[" + item("a", ",'image':{'cdnUri':'http://cdn','files':['f.png']},"
                + "'data':{'k':[1,2]}") + "," + item("p", ",'presenceTime':5") + "]"),
                beacon.getMovementContent(), beacon.getTimeTriggeredContent());
        // a is shown and p starts its wait before saving, so the cache holds a beacon with
        // tracking state.
        beacon.setHasContent(true);
        beacon.getMovementContent().update(NEAR, t);
        beacon.getTimeTriggeredContent().update(NEAR, t);
        BeaconCache.saveBeacon(beacon);

        Beacon restored = beacon();
        // A fresh beacon from the same record gets both lists back from the cache.
        assertTrue(BeaconCache.restoreBeacon(restored));
        assertEquals(Arrays.asList("a"), ids(restored.getMovementContent()));
        assertEquals(Arrays.asList("p"), ids(restored.getTimeTriggeredContent()));
        NearbyContent a = restored.getMovementContent().getItems().get(0).getNearbyContent();
        // The image url joins cdnUri, /detail/ and the file name.
        assertEquals("http://cdn/detail/f.png", a.getImage().getUrl());
        assertEquals("{\"k\":[1,2]}", a.getData().toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A Java serialization round trip keeps the content's JSON data.
        new ObjectOutputStream(bytes).writeObject(a);
        NearbyContent copy = (NearbyContent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("{\"k\":[1,2]}", copy.getData().toString());

        // Not shown and not waiting: a appears again, p starts its wait anew.
        restored.getMovementContent().update(NEAR, t + 5000);
        restored.getTimeTriggeredContent().update(NEAR, t + 5000);
        // One APPEARED comes from the original beacon at t and one from the restored beacon; p
        // does not appear although 5 s passed since t, because its wait restarted.
        assertEquals(Arrays.asList("APPEARED a", "APPEARED a"), events());
    }

    @Test
    public void listenerGetsTheCallsInPlaceOfBroadcasts() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // With a listener set, the manager calls it and sends no broadcasts.
        NearbyContentManager.getInstance().setListener(new NearbyContentListener() {
            @Override
            public void contentAppeared(NearbyContent item, Proximity p) {
                calls.add("appeared " + item.getTitle() + " " + p);
            }
            @Override
            public void contentProximityChanged(NearbyContent item, Proximity p) {
                calls.add("changed " + item.getTitle() + " " + p);
            }
            @Override
            public void contentDisappeared(NearbyContent item) {
                calls.add("disappeared " + item.getTitle());
            }
        });
        parse("[" + item("a", "") + "]");
        immediate.update(NEAR, t);
        immediate.update(IMMEDIATE, t + 1000);
        immediate.update(FAR, t + 2000);
        assertEquals(Arrays.asList("appeared a NEAR", "changed a IMMEDIATE", "disappeared a"), calls);
        assertTrue(events().isEmpty());
    }

    @Test
    public void parserDropsContentsWithoutIdOrWithUnknownProximityReadsBadCooldownAsZeroAndSortsByPresenceTime() throws Exception {
        // The two items without _id are dropped, x is dropped for the unknown proximity 7, i keeps
        // a cooldown of 0 for the text value, z's presence time 0 puts it with the immediate
        // contents and p's 3 puts it with the presence contents.
        parse("[{'type':'h','proximity':[2]},{'type':'h','proximity':[2],'presenceTime':5},{'_id':'x','type':'h','proximity':[2,7]},"
                + item("i", ",'cooldown':'soon'") + "," + item("z", ",'presenceTime':0") + ","
                + item("p", ",'presenceTime':3") + "]");
        assertEquals(Arrays.asList("i", "z"), ids(immediate));
        assertEquals(Arrays.asList("p"), ids(presence));
        assertEquals(0, immediate.getItems().get(0).getCooldown());
    }
}
