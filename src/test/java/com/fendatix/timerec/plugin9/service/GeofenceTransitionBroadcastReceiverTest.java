/*
 * Feeds the transition receiver intents shaped like the location service's and checks what it
 * broadcasts to owner apps. Each event is an explicit broadcast to a class in the owner's package,
 * found here by action and package. Owners come from the owners file and count only when their
 * stamp is later than boot, so after setUp a stamp of 1000 ms predates boot. The last test checks
 * the Geofence parcel reader directly.
 */
package com.fendatix.timerec.plugin9.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.fendatix.timerec.plugin9.integration.GeofenceBindBroadcastReceiverTest;

import geofence.support.ParcelWriter;
import geofence.support.ParseException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import location.Geofence;
import location.GeofencingClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionBroadcastReceiverTest {
    static final String PREFIX = "com.fendatix.timerec.plugin9.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GeofencingClient.held.clear();
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // booted an hour ago
    }

    /**
     * Each geofence travels as its own marshalled parcel, the byte-array form the receiver parses
     * back.
     */
    private static byte[] marshall(Geofence geofence) {
        Parcel parcel = Parcel.obtain();
        geofence.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /** The intent that the location service sends for a transition of these geofences. */
    private static Intent transition(int type, List<Geofence> geofences) {
        ArrayList<byte[]> list = new ArrayList<>();
        geofences.forEach(geofence -> list.add(marshall(geofence)));
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    private List<Intent> eventsTo(String owner) {
        // Only event broadcasts to the given package count; any other broadcast the app sent is
        // ignored.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.fendatix.timerecording.GEOFENCE_TRANSITION_EVENT".equals(i.getAction())
                        && i.getComponent().getPackageName().equals(owner))
                .collect(Collectors.toList());
    }

    private void receive(Intent intent) {
        // setClass makes the broadcast explicit to the receiver; idling the looper delivers it.
        app.sendBroadcast(intent.setClass(app, GeofenceTransitionBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transitionReachesEachOwnerWithItsConfigIds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        GeofenceBindBroadcastReceiverTest.bind("com.a", 0, new int[] {1, 2}, new double[] {1, 2}, new double[] {1, 2}, new int[] {50, 50});
        GeofenceBindBroadcastReceiverTest.bind("com.b", 0, new int[] {7}, new double[] {3}, new double[] {3}, new int[] {50});
        // all holds com.a.1, com.a.2 and com.b.7, so one intent carries fences of two owners.
        List<Geofence> all = GeofencingClient.held.values().stream().map(p -> p.first).collect(Collectors.toList());

        // Sends through the pending intent stored for com.a.1, which reaches the receiver with the
        // transition extras.
        GeofencingClient.held.get("com.a.1").second.send(app, 0, transition(1, all));
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver splits fences by owner: com.a gets ids 1 and 2 in one event, and com.b gets
        // 7 in another.
        List<Intent> toA = eventsTo("com.a");
        assertEquals(1, toA.size());
        assertEquals("com.fendatix.timerecording.PublicServices", toA.get(0).getComponent().getClassName());
        assertEquals(1, toA.get(0).getIntExtra(PREFIX + "TRANSITION_TYPE_ID", 0));
        assertEquals(Arrays.asList(1, 2), toA.get(0).getIntegerArrayListExtra(PREFIX + "TRANSITION_GEOFENCE_CONFIG_ID_LIST"));
        // A transition carries error code 0; the -5 default shows that the extra is present.
        assertEquals(0, toA.get(0).getIntExtra(PREFIX + "TRANSITION_ERROR_CODE", -5));
        assertEquals(Arrays.asList(7), eventsTo("com.b").get(0).getIntegerArrayListExtra(PREFIX + "TRANSITION_GEOFENCE_CONFIG_ID_LIST"));
    }

    @Test
    public void dwellIsKeptAndUnknownTypesAreSentAsMinusOne() {
        // Dwell alone, type 4, is passed on as 4, while type 3 is none of 1, 2 or 4 and goes out
        // as -1.
        List<Geofence> fence = Arrays.asList(new Geofence("com.a.3", 7, 1, 1, 50, -1, 0, 120_000));
        receive(transition(4, fence));
        receive(transition(3, fence));
        assertEquals(4, eventsTo("com.a").get(0).getIntExtra(PREFIX + "TRANSITION_TYPE_ID", 0));
        assertEquals(-1, eventsTo("com.a").get(1).getIntExtra(PREFIX + "TRANSITION_TYPE_ID", 0));
    }

    @Test
    public void errorEventReachesOwnersSinceBootOrIsLogged() {
        // No owners yet, so the error only reaches the log, tagged with its code.
        receive(new Intent().putExtra("gms_error_code", 1000));
        assertTrue(ShadowLog.getLogsForTag("GeofencePlugin").get(0).msg.contains("[code 1000]"));

        // com.recent is stamped now, an hour after boot; com.beforeboot's 1000 ms lies before boot
        // and is skipped.
        app.getSharedPreferences("owners", 0).edit().putLong("com.recent", System.currentTimeMillis())
                .putLong("com.beforeboot", 1000L).commit();
        receive(new Intent().putExtra("gms_error_code", 1000));
        Intent error = eventsTo("com.recent").get(0);
        assertEquals(1000, error.getIntExtra(PREFIX + "TRANSITION_ERROR_CODE", 0));
        // The test expects code 1000 to set the location-unavailable flag as well.
        assertEquals(1, error.getIntExtra(PREFIX + "TRANSITION_ERROR_LOCATION_UNAVAILABLE", 0));
        assertTrue(eventsTo("com.beforeboot").isEmpty());
    }

    @Test
    public void intentWithoutEventIsIgnored() {
        app.getSharedPreferences("owners", 0).edit().putLong("com.recent", System.currentTimeMillis()).commit();
        // An intent with neither transition nor error extras produces no events.
        receive(new Intent());
        // A null intent is passed by a direct call, since a broadcast cannot carry one; it must
        // return without throwing.
        new GeofenceTransitionBroadcastReceiver().onReceive(app, null);
        assertTrue(eventsTo("com.recent").isEmpty());
    }

    @Test
    public void packageReplacedNoticeReachesOwnersSinceBoot() {
        app.getSharedPreferences("owners", 0).edit().putLong("com.recent", System.currentTimeMillis()).commit();
        // Sent by package rather than class, so the manifest must route this action to one of the
        // app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent notice = eventsTo("com.recent").get(0);
        assertEquals(1, notice.getIntExtra(PREFIX + "TRANSITION_ERROR_REASON_ID", 0));
        assertEquals("The geofence plug-in was replaced", notice.getStringExtra(PREFIX + "TRANSITION_ERROR_EXTRA_TEXT"));
    }

    @Test
    public void parcelReaderSkipsUnknownFieldsAndRejectsBadFraming() {
        Parcel parcel = Parcel.obtain();
        new Geofence("com.a.3", 7, 1, 2, 50, -1, 0, 120_000).writeToParcel(parcel, 0);
        // end is where the geofence's own fields stop.
        int end = parcel.dataPosition();
        // Appends an extra field, 99 followed by the int 5, that Geofence does not define.
        ParcelWriter.writeIntWithShort(parcel, 99, 4);
        parcel.writeInt(5);
        parcel.setDataPosition(4); // the object's size, after its header
        // With the size counted from byte 8, writing end puts the object's end at end+8, just past
        // the added field, so the reader must skip that field.
        parcel.writeInt(end);
        parcel.setDataPosition(0);
        Geofence read = Geofence.CREATOR.createFromParcel(parcel);
        assertEquals("com.a.3", read.requestId);
        assertEquals(2, read.longitude, 0);
        // The reader stops exactly at the declared end.
        assertEquals(end + 8, parcel.dataPosition());

        parcel.setDataPosition(4);
        parcel.writeInt(end - 12); // ends inside the last field
        parcel.setDataPosition(0);
        // The declared end now falls at end-4, so the last field overruns it and parsing fails.
        assertThrows(ParseException.class, () -> Geofence.CREATOR.createFromParcel(parcel));

        parcel.setDataPosition(0);
        // A changed first int, the object's header, also raises ParseException.
        parcel.writeInt(0x1234);
        parcel.setDataPosition(0);
        assertThrows(ParseException.class, () -> Geofence.CREATOR.createFromParcel(parcel));
    }
}
