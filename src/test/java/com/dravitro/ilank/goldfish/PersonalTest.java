/*
 * Opens PersonalActivity for participant 101 of comp 12, using rows fetched through ApiManager. It
 * checks the header, the splits list, the selfie strip, and the intents that several buttons
 * start, and it ends with a selfie result coming back. fetch turns ApiManager's callback into a
 * blocking call, next takes the next started intent from the shadow activity and checks where it
 * goes, and text and width read values back from views. Order matters: s1.jpg is cached before the
 * activity starts, and each block waits for its asynchronous load before asserting.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.DiplomaActivity;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.PosExplainActivity;
import com.dravitro.ilank.goldfish.activities.SelfieActivity;
import com.dravitro.ilank.goldfish.activities.SliderActivity;
import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.raanana.activities.CompetitorsActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The participant's page: Avi Cohen, 101 in comp 12, opened with the extras
 * BigSearchActivity sends, against the stand-in server.
 */
public class PersonalTest extends ServerTest {
    private final Gson gson = new Gson();

    @Test
    public void participantPage() throws Exception {
        // The cast holds only if ApiManager builds LineInEnrollment rows for the enrollmentBig
        // type; fetch keeps just the first row.
        LineInEnrollment avi = (LineInEnrollment) fetch("https://www.events-portal.example/apis/getEnrollmentHugeRest/?search=101", ApiManager.RequestType.enrollmentBig);
        // The event row goes back to JSON because the page takes its extras as strings.
        String event = gson.toJson(fetch("https://www.events-portal.example/apis/getMainRest/?comp=12", ApiManager.RequestType.main));
        // s1.jpg is cached already (a tiny one); s2.jpg has to be downloaded
        CacheManager.writeBitmap(Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888), "s1.jpg");
        // comp is passed as the string "12", not an int.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
                .putExtra("MyObjectAsString", gson.toJson(avi)).putExtra("comp", "12").putExtra("compline", event);
        // setup() drives create, start and resume, so the page is fully shown before any lookups.
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, open).setup().get();

        // The name sits in the action bar's custom view, not in the page layout.
        assertEquals("Avi Cohen", text(activity.getSupportActionBar().getCustomView(), R.id.topTitle));
        View page = activity.findViewById(R.id.superRelativeLayout);
        // endsWith is used because each of these views puts a label before the value.
        assertTrue(text(page, R.id.numberTextView).endsWith("101"));
        assertTrue(text(page, R.id.categoryTextView).endsWith("M30"));
        assertTrue(text(page, R.id.resultTextView).endsWith("0:41:12"));
        // (?s) lets the dots cross newlines, so this matches three lines ending in 1, 1 and 2, in
        // that order.
        assertTrue(text(page, R.id.placesTextView).matches("(?s).*1\\n.*1\\n.*2"));

        // splits: five markings; the meters and the graphs button once the estimation lines land
        waitFor(() -> page.findViewById(R.id.graphBtn).getVisibility() == View.VISIBLE);
        ListView splits = page.findViewById(R.id.listview);
        assertEquals(5, splits.getAdapter().getCount());
        // Row 1 is the second marking, built through the adapter without a recycled view.
        View row = splits.getAdapter().getView(1, null, splits);
        // The meters appear in the view with id imageView, and the next three views hold race
        // time, leg time and time of day.
        assertEquals("4000 m", text(row, R.id.imageView));
        assertEquals("00:16:29", text(row, R.id.textView));
        assertEquals("00:08:15", text(row, R.id.textView2));
        assertEquals("19:16:29", text(row, R.id.textView7));
        assertEquals("finished: no estimate", View.GONE, page.findViewById(R.id.estimateTextView).getVisibility());

        // selfies: s1 from the cache, s2 downloaded, resized and cached; a tap opens the slider there
        LinearLayout selfies = page.findViewById(R.id.selfiesLayout);
        // The selfie strip fills asynchronously, so its count is polled rather than read once.
        waitFor(() -> selfies.getChildCount() == 2);
        // Width 7 shows the cached bitmap was shown instead of being fetched again.
        assertEquals(7, width(selfies.getChildAt(0)));
        assertTrue(width(selfies.getChildAt(1)) > 7);
        // The cached copy of s2 has the same width as the one shown, so it was stored after
        // resizing.
        assertEquals(width(selfies.getChildAt(1)), CacheManager.readBitmap("s2.jpg").getWidth());
        // The cached s1 has its trash button hidden, unlike the posted selfie checked further
        // down.
        assertEquals(View.GONE, selfies.getChildAt(0).findViewById(R.id.trashBtn).getVisibility());
        selfies.getChildAt(1).findViewById(R.id.selfieImageView).performClick();
        Intent slider = next(activity, SliderActivity.class);
        // The slider starts at the tapped selfie's index and gets both selfies.
        assertEquals(1, slider.getIntExtra("startPosition", -1));
        assertEquals(2, ((Object[]) slider.getSerializableExtra("sliderableItems")).length);

        // positions info: roll 3 is in union roll 1
        waitFor(() -> page.findViewById(R.id.posInfoBtn).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.posInfoBtn).performClick();
        Intent pos = next(activity, PosExplainActivity.class);
        assertParticipantAndEvent(pos, "participantStr", "compLineStr");
        // The union roll arrives as JSON and is decoded to read its name.
        assertEquals("10K - all waves", gson.fromJson(pos.getStringExtra("unionRollStr"), UnionRoll.class).name);
        assertEquals("10K wave A", pos.getStringExtra("rollName"));

        page.findViewById(R.id.competitorsBtn).performClick();
        Intent competitors = next(activity, CompetitorsActivity.class);
        assertParticipantAndEvent(competitors, "MyObjectAsString", "compline");
        assertEquals("12", competitors.getStringExtra("comp"));
        // The comproll and estimation rows are passed as JSON strings, so they are checked by
        // substring.
        assertTrue(competitors.getStringExtra("lineInComprollStr").contains("10K wave A"));
        assertTrue(competitors.getStringExtra("lineInEstimationStr").contains("10000"));
        page.findViewById(R.id.diplomaBtn).performClick();
        assertParticipantAndEvent(next(activity, DiplomaActivity.class), "participantStr", "compLineStr");
        page.findViewById(R.id.selfieBtn).performClick();
        Intent selfie = next(activity, SelfieActivity.class);
        assertEquals(101, gson.fromJson(selfie.getStringExtra("participantStr"), LineInEnrollment.class).number);

        // a selfie posted from SelfieActivity is added and owned, and its trash deletes it
        SelfieImg posted = new SelfieImg(0, 12, 101, "mine", "selfie_9.jpg", null);
        // This must be the same Intent that next returned, because Robolectric looks up the
        // request code from the intent that was started.
        shadowOf(activity).receiveResult(selfie, Activity.RESULT_OK, new Intent().putExtra("selfieImg", posted));
        // The added view and the database row both exist right after the result, with no waiting.
        assertEquals(3, selfies.getChildCount());
        assertEquals(1, SqliteDB.getInstance().getSelfiesBy(12, 101).size());
        View trash = selfies.getChildAt(2).findViewById(R.id.trashBtn);
        assertEquals(View.VISIBLE, trash.getVisibility());
        trash.performClick();
        // The view goes at once, but the database delete finishes later, hence the wait on the
        // next line.
        assertEquals(2, selfies.getChildCount());
        waitFor(() -> SqliteDB.getInstance().getSelfiesBy(12, 101).isEmpty());
    }

    /**
     * Screens name these extras differently, so the keys are passed in.
     */
    private void assertParticipantAndEvent(Intent intent, String participantKey, String eventKey) {
        assertEquals(101, gson.fromJson(intent.getStringExtra(participantKey), LineInEnrollment.class).number);
        assertEquals(12, gson.fromJson(intent.getStringExtra(eventKey), LineInMain.class).comp);
    }

    private static BaseLine fetch(String url, ApiManager.RequestType type) {
        // A one-slot array carries the result out of the lambda, since a captured local variable
        // cannot be reassigned.
        BaseLine[][] lines = new BaseLine[1][];
        ApiManager.performRequest(url, 0, type, found -> {
            lines[0] = found;
            return null;
        });
        // Blocks until the callback has stored the rows.
        waitFor(() -> lines[0] != null);
        // An empty answer makes this index throw.
        return lines[0][0];
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // Each call removes one started intent from the queue, so the clicks and the calls to next
        // must stay in the same order. If nothing was started, intent is null and the next line
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int width(View selfie) {
        // Assumes the selfie's image is set as a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) selfie.findViewById(R.id.selfieImageView)).getDrawable()).getBitmap().getWidth();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
