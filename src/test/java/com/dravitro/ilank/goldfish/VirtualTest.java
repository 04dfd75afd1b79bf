/*
 * Tests the virtual race for comp 30. VirtualActivity is always opened through the participant
 * page's virtual button, and the tests check what it keeps in SqliteDB: the start time, the end
 * time and the track of GPS fixes. They also check the clock and result labels and the upload to
 * the server. Fixes are fed in through the shadow LocationManager. The fine-location permission is
 * granted before each test, and the default time zone is restored after each test because one test
 * moves it. The score arithmetic is also checked on VirtualResult directly.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.VirtualActivity;
import com.dravitro.ilank.goldfish.models.VirtualResult;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.raanana.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The virtual race of participant 501 in comp 30 ("virtual"), opened from the participant's page.
 */
public class VirtualTest extends ServerTest {
    private static final String EVENT = "{\"comp\":30,\"union\":0,\"description\":\"Virtual 5K\",\"Type\":\"virtual\"}";
    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void grantGps() {
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the screen can listen for GPS fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void startFixesStopUpload() throws Exception {
        SqliteDB db = SqliteDB.getInstance();
        db.insertLocation(30, 501, 1, 1, 1); // a track left from an earlier run
        VirtualActivity a = open(501).setup().get();
        assertEquals("Start", text(a, R.id.startBtn));
        assertEquals(View.GONE, a.findViewById(R.id.uploadBtn).getVisibility());

        a.findViewById(R.id.startBtn).performClick();
        assertEquals("Stop", text(a, R.id.startBtn));
        assertEquals("00:00:00", text(a, R.id.clockLabel));
        VirtualResult stored = db.getVirtualResult(30, 501);
        // Start writes a start time and leaves the end time null until Stop.
        assertNotNull(stored.startTime);
        assertNull(stored.endTime);
        assertEquals(0, db.getLocations(30, 501).size());

        // two fixes 5 s apart by GPS time, but within the 10 s the model waits between stored points
        fix(32.08, 34.78, 0);
        fix(32.09, 34.79, 5000);
        List<Map<String, Object>> track = db.getLocations(30, 501);
        assertEquals(1, track.size());
        // The stored point is the first fix; the second one, 5 s later, was dropped.
        assertEquals(32.08, (Double) track.get(0).get("lat"), 1e-9);

        // Real time must pass so the elapsed time reaches one second. idleFor then runs the
        // main-looper work due within the next 250 ms, which includes the clock update.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("00:00:01", text(a, R.id.clockLabel));

        a.findViewById(R.id.startBtn).performClick();
        String score = db.getVirtualResult(30, 501).score();
        // Stop stores a score of 1 to 9 seconds, so it is taken from the stored result rather than
        // hard-coded. It is passed as the failure message.
        assertTrue(score, score.matches("00:00:0[1-9]"));
        assertEquals("Start", text(a, R.id.startBtn));
        assertEquals(score, text(a, R.id.clockLabel));
        assertEquals(score, text(a, R.id.resultLabel));
        assertEquals(View.VISIBLE, a.findViewById(R.id.uploadBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mapBtn).getVisibility());

        // Stop asks whether to upload; the positive button sends the result and the track.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("upload result?", title(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server must hold the same score and the single stored fix.
        waitFor(() -> score.equals(server.virtualResult(30, 501)) && server.locationCount(30, 501) == 1);
        waitFor(() -> "result ulploaded successfully!".equals(title(ShadowDialog.getLatestDialog())));
    }

    // 502 is in no event, so the server refuses its result
    @Test
    public void reopenedAfterTheRaceShowsTheStoredResultAndARefusedUploadFails() {
        // Start and then Stop at once; the upload question is declined, so the result stays only
        // on the device.
        ActivityController<VirtualActivity> first = open(502).setup();
        first.get().findViewById(R.id.startBtn).performClick();
        first.get().findViewById(R.id.startBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Destroying the first screen makes the second open read its state from the database, not
        // from a live activity.
        first.pause().stop().destroy();
        String score = SqliteDB.getInstance().getVirtualResult(30, 502).score();

        VirtualActivity a = open(502).setup().get();
        assertEquals("Start", text(a, R.id.startBtn));
        assertEquals(score, text(a, R.id.clockLabel));
        assertEquals(score, text(a, R.id.resultLabel));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mapBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.uploadBtn).getVisibility());
        // The upload button sends the stored result. The server refuses participant 502, so a
        // failure dialog appears and nothing is recorded.
        a.findViewById(R.id.uploadBtn).performClick();
        waitFor(() -> "upload failed".equals(title(ShadowDialog.getLatestDialog())));
        assertNull(server.virtualResult(30, 502));
    }

    // The run starts just before local midnight; the screen is left and reopened just after it.
    @Test
    public void leavingMidRaceResumesFromTheStoredStart() throws Exception {
        ActivityController<VirtualActivity> first = open(501).setup();
        long now = System.currentTimeMillis();
        // Picks a fixed offset that makes local time 23:59:59.300 now: local time is (now +
        // offset) mod one day, which is 86,399,300 ms, i.e. 23:59:59.300. The offset is below one
        // day, so it fits in an int. SimpleTimeZone with no rules has no daylight time.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(86_399_300L - now, 86_400_000L), "T"));
        first.get().findViewById(R.id.startBtn).performClick();
        String start = SqliteDB.getInstance().getVirtualResult(30, 501).startTime;
        // The click follows within 700 ms, so the stored start still reads 23:59:59.
        assertTrue(start, start.startsWith("23:59:59"));
        first.pause().stop().destroy();
        // One second later local time is past midnight. The reopened screen must measure from the
        // stored start across the day change.
        Thread.sleep(1000);

        VirtualActivity a = open(501).setup().get();
        // Reopening mid-race shows Stop and a running clock without a new press of Start.
        assertEquals("Stop", text(a, R.id.startBtn));
        assertTrue(text(a, R.id.clockLabel), text(a, R.id.clockLabel).matches("00:00:0[1-9]"));
        assertEquals(View.GONE, a.findViewById(R.id.uploadBtn).getVisibility());
        fix(32.1, 34.8, 0); // only the open screen stores it
        assertEquals(1, SqliteDB.getInstance().getLocations(30, 501).size());

        a.findViewById(R.id.startBtn).performClick();
        // The label shows the same score the database computes.
        assertEquals(SqliteDB.getInstance().getVirtualResult(30, 501).score(), text(a, R.id.resultLabel));
        assertTrue(text(a, R.id.resultLabel).matches("00:00:0[1-9]"));
    }

    @Test
    public void scoreIsEndMinusStartWrappingPastMidnight() {
        // The hundredths are dropped: 19:31:12.50 minus 19:00:00.00 gives 00:31:12.
        assertEquals("00:31:12", new VirtualResult(30, 501, "19:00:00.00", "19:31:12.50").score());
        // An end before the start means midnight was passed: 10 minutes before midnight plus 10
        // after gives 00:20:00.
        assertEquals("00:20:00", new VirtualResult(30, 501, "23:50:00.00", "00:10:00.00").score());
        // With no end time there is no score.
        assertNull(new VirtualResult(30, 501, "19:00:00.00", null).score());
    }

    // The participant's page of a virtual event, then its "Virtual race" button.
    private ActivityController<VirtualActivity> open(int number) {
        // A minimal participant with an empty score; only comp and number choose the race.
        String participant = "{\"comp\":30,\"number\":" + number + ",\"Pname\":\"Yoav\",\"Fname\":\"Levi\",\"score\":\"\"}";
        Intent intent = new Intent(app, PersonalActivity.class).putExtra("MyObjectAsString", participant)
                .putExtra("comp", "30").putExtra("compline", EVENT);
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        View virtualBtn = personal.findViewById(R.id.virtualBtn);
        // The virtual button shows for this event, whose Type is "virtual".
        assertEquals(View.VISIBLE, virtualBtn.getVisibility());
        virtualBtn.performClick();
        // The virtual screen is started without a result request, so the plain started intent is
        // read.
        Intent next = shadowOf(personal).getNextStartedActivity();
        assertEquals(VirtualActivity.class.getName(), next.getComponent().getClassName());
        // Returned unbuilt, so each test chooses how far to drive the lifecycle and can pause and
        // destroy it.
        return Robolectric.buildActivity(VirtualActivity.class, next);
    }

    private void fix(double lat, double lng, long later) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The GPS time is set relative to now. Fixes a few seconds apart can then be simulated
        // without waiting.
        location.setTime(System.currentTimeMillis() + later);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling delivers the fix to the listeners on the main looper before the caller checks the
        // database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(VirtualActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Dialog dialog) {
        // Returns null when no dialog exists or it has no title view, so waitFor's equals checks
        // never throw.
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }
}
