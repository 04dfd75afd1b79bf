/*
 * Walks the selfie flow end to end under Robolectric. Robolectric only records the activities a
 * screen starts, so each next screen is built by hand from the recorded intent, and results are
 * routed back with receiveResult. openShareScreen builds the chain from the participant's page to
 * the share screen and keeps the pages and their two requests in fields, which the tests later use
 * to deliver results back up the chain. One test posts a selfie and checks the server, the cache
 * and the page. The other sends the upload to a socket that never answers and checks that the
 * screen recovers and sharing still works.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.SelfieActivity;
import com.dravitro.ilank.goldfish.activities.ShareSelfieActivity;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.raanana.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Selfie: the participant's page → camera screen → share screen → post with a description.
 */
public class SelfieTest extends ServerTest {
    // participant 102 of comp 12 has no selfies yet
    private static final String PARTICIPANT = "{\"comp\":12,\"number\":102,\"Pname\":\"Ben\",\"Fname\":\"Mizrahi\","
            + "\"sex\":\"M\",\"section\":1,\"sectionName\":\"M30\",\"SectionPlace\":2,\"Rolls\":3,\"RollPlaceSex\":2,"
            + "\"MainPlaceSex\":3,\"score\":\"0:42:05\",\"startTime\":\"19:00:00.00\",\"BstartTime\":\"\","
            + "\"unfit\":\"False\",\"haveSelfie\":0}";
    /**
     * Event line for the same comp 12, passed beside the participant as the "compline" extra.
     */
    private static final String COMPLINE = "{\"comp\":12,\"union\":13,\"description\":\"Tel Aviv Night Run\","
            + "\"date\":\"17/12/2026\",\"Type\":\"run\",\"estimateFinishTime\":1,\"supportUnionRolls\":1,\"v\":1}";

    /**
     * Set by openShareScreen. JUnit makes a new instance for each test, so every test works on its
     * own chain of screens.
     */
    private PersonalActivity personal;
    private SelfieActivity selfie;
    /**
     * The requests with which the participant's page started the camera screen and the camera
     * screen started the share screen; receiveResult needs these intents to send a result to the
     * right caller.
     */
    private IntentForResult toSelfie;
    private IntentForResult toShare;

    /** The participant's page → Selfie → capture → the share screen that the capture opens. */
    private ShareSelfieActivity openShareScreen() {
        // The participant is passed as a JSON string and the comp as a string, the same extras
        // VirtualTest gives PersonalActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
                .putExtra("MyObjectAsString", PARTICIPANT).putExtra("compline", COMPLINE).putExtra("comp", "12");
        // setup() takes the activity through create, start and resume, so its click listeners are
        // in place.
        personal = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        personal.findViewById(R.id.selfieBtn).performClick();
        // The Selfie button starts the camera screen for a result, which is why it is read as an
        // IntentForResult.
        toSelfie = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(SelfieActivity.class.getName(), toSelfie.intent.getComponent().getClassName());
        // Built from the recorded intent so the camera screen gets the extras the participant's
        // page put on it.
        selfie = Robolectric.buildActivity(SelfieActivity.class, toSelfie.intent).setup().get();
        // The result and the full name come from the participant JSON's score and its Pname and
        // Fname.
        assertEquals("0:42:05", ((TextView) selfie.findViewById(R.id.resultTextView)).getText().toString());
        assertEquals("Ben Mizrahi", ((TextView) selfie.findViewById(R.id.nameTextView)).getText().toString());
        ImageView eventImage = selfie.findViewById(R.id.eventLongImage);
        waitFor(() -> eventImage.getDrawable() != null); // the event's long image, from the stand-in

        // Capturing shows the photo on this screen and starts the share screen for a result
        // straight away.
        selfie.findViewById(R.id.takeImgBtn).performClick();
        ImageView photo = selfie.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        toShare = shadowOf(selfie).getNextStartedActivityForResult();
        assertEquals(ShareSelfieActivity.class.getName(), toShare.intent.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle(); // the camera screen is drawn before the next one is created
        // Built from the recorded intent so the share screen receives the captured image and shows
        // it in snapShot.
        ShareSelfieActivity share = Robolectric.buildActivity(ShareSelfieActivity.class, toShare.intent).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.snapShot)).getDrawable()).getBitmap());
        return share;
    }

    /**
     * Clicks post, types the description into the EditText that is the dialog's view, then
     * confirms. The upload runs afterwards, so callers must wait for its outcome.
     */
    private static void post(ShareSelfieActivity share, String description) {
        share.findViewById(R.id.postBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(description);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void postedSelfieIsUploadedRecordedCachedAndShownAsOwned() throws Exception {
        // The participant's page stays alive in the personal field, so its selfie list can be
        // checked once the result comes back.
        ShareSelfieActivity share = openShareScreen();
        ViewGroup selfies = personal.findViewById(R.id.selfiesLayout);
        // Counted before posting, so the check after it only needs one more name, whatever the
        // shared server already holds for comp 12, participant 102.
        int before = server.selfieNames(12, 102).size();
        post(share, "שורה ראשונה & more");
        // The upload runs off the main thread. The share screen finishes only when the upload's
        // callback runs on the main looper.
        waitFor(share::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent result = shadowOf(share).getResultIntent();
        // The screen hands the posted selfie back as a serialized SelfieImg under "selfieImg". Its
        // name is the key to the server upload, the server's list and the cache.
        SelfieImg posted = (SelfieImg) result.getSerializableExtra("selfieImg");
        assertEquals(12, posted.comp);
        assertEquals(102, posted.number);
        assertEquals("שורה ראשונה & more", posted.description);
        // A non-null upload means the image reached the server under the same name the result
        // carries.
        assertNotNull(server.upload(posted.name));
        assertEquals(before + 1, server.selfieNames(12, 102).size());
        assertTrue(server.selfieNames(12, 102).contains(posted.name));
        // The posted bitmap is also kept in the local cache under its name.
        assertNotNull(CacheManager.readBitmap(posted.name));

        // SelfieActivity forwards the result to the participant's page, which shows it as owned.
        waitFor(() -> true);
        // Counted after the idle pass, so rows the page already shows are part of the baseline.
        int shown = selfies.getChildCount();
        // The share screen's result goes to the camera screen, which must finish with RESULT_OK
        // and pass the result on.
        shadowOf(selfie).receiveResult(toShare.intent, Activity.RESULT_OK, result);
        assertTrue(selfie.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selfie).getResultCode());
        // The camera screen's own result intent goes to the participant's page, which adds exactly
        // one row.
        shadowOf(personal).receiveResult(toSelfie.intent, Activity.RESULT_OK, shadowOf(selfie).getResultIntent());
        assertEquals(shown + 1, selfies.getChildCount());
        // The new row is the last child. A visible trash button marks it as the user's own selfie.
        assertEquals(View.VISIBLE, selfies.getChildAt(shown).findViewById(R.id.trashBtn).getVisibility());
    }

    @Test
    public void failedUploadKeepsTheScreenWhereShareStillWorks() throws Exception {
        // Only the upload in this test meets the silent socket; the chain before it reaches the
        // real server.
        ShareSelfieActivity share = openShareScreen();
        int before = server.selfieNames(12, 102).size();
        View spinner = share.findViewById(R.id.progressBar);
        // Saved so the finally block can point the app back at the server.
        String address = System.getProperty("goldfish.server");
        // A port that takes the upload's connection and closes it without an answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("goldfish.server", "http://127.0.0.1:" + silent.getLocalPort());
            post(share, "no answer");
            shadowOf(Looper.getMainLooper()).idle();
            // The spinner shows as soon as the post starts and stays while no answer has come.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            // accept() throws SocketTimeoutException after 10 s, which fails the test instead of
            // hanging it.
            silent.setSoTimeout(10000);
            // Starts empty, so the loop accepts at least once.
            String request = "";
            while (!request.startsWith("POST /uploadImage.php")) { // other screens' requests fail here too
                try (Socket socket = silent.accept()) {
                    // readLine() returns null when the client sends nothing; String.valueOf turns
                    // that into "null", so startsWith cannot throw.
                    request = String.valueOf(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                }
            }
        } finally {
            // Restored even if an assertion fails, so the next tests reach the server again.
            System.setProperty("goldfish.server", address);
        }
        // The closed connection makes the upload fail; its callback hides the spinner.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertFalse(share.isFinishing());
        // After the failure the window no longer carries FLAG_NOT_TOUCHABLE.
        assertEquals(0, share.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A failed upload must not add a selfie on the server.
        assertEquals(before, server.selfieNames(12, 102).size());

        // Share still works: the chooser gets the image, and coming back closes the screen with RESULT_OK.
        share.findViewById(R.id.shareBtn).performClick();
        // Share wraps an ACTION_SEND in a chooser and starts it for a result.
        IntentForResult chooser = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent carries the captured JPEG as its EXTRA_STREAM.
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(chooser.requestCode >= 0); // started for a result, so the system reports back
        // Even a cancelled chooser closes the share screen with RESULT_OK.
        shadowOf(share).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }
}
