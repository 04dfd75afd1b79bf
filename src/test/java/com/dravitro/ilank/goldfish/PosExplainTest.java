/*
 * Reaches PosExplainActivity the way a user does. open builds PersonalActivity from
 * ParticipantPage's rows, waits for the positions button, taps it, and starts the new screen with
 * the intent the page sent. The tests check the title, the three labels and the heats list in
 * Hebrew, and some of them again in English after toggling the language. The labels take the
 * category, heat and sex from the chosen participant.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.PosExplainActivity;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.raanana.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The positions explanation opened from a participant's page: three labels and the union roll's
 * heats.
 */
public class PosExplainTest extends ServerTest {

    @Test
    public void positionsExplainedWithTheHeats() throws Exception {
        PosExplainActivity a = open(101); // the app starts in Hebrew
        assertEquals("הסבר מיקומים", text(a.getSupportActionBar().getCustomView(), R.id.topTitle));
        // The category label quotes the participant's category name.
        assertEquals("מיקום בקטגוריה:\nהמיקום שלך מבין כל המשתתפים בקטגוריה \"M30\"", text(a, R.id.catLAbel));
        assertEquals("מיקום מגדרי/כללי:\nהמיקום שלך מבין כל הגברים במקצה \"10K wave A\"", text(a, R.id.rollLAbel));
        assertEquals("מיקום מאוחד:\nהמיקום שלך מבין כל הגברים בכל המקצים הבאים:", text(a, R.id.unionLAbel));
        assertEquals("רשימת מקצים", text(a, R.id.recyclerUnionRollsTitle));

        RecyclerView heats = a.findViewById(R.id.recyclerUnionRolls);
        // setup() lays out the RecyclerView, so both heat rows exist as child views.
        assertEquals(2, heats.getChildCount());
        assertEquals("10K wave A", text(heats.getChildAt(0), R.id.rollNameTextView));
        assertEquals("משתתפים: 8", text(heats.getChildAt(0), R.id.participantsTextView));
        assertEquals("10K wave B", text(heats.getChildAt(1), R.id.rollNameTextView));
        assertEquals("משתתפים: 2", text(heats.getChildAt(1), R.id.participantsTextView));
    }

    @Test
    public void englishForAWoman() throws Exception {
        // The language is toggled before open, so both screens are built in English.
        SharedPreferencesManager.toggleLan();
        // Participant 108's labels say "women", in contrast to 101's "men".
        PosExplainActivity a = open(108);
        assertEquals("positions info", text(a.getSupportActionBar().getCustomView(), R.id.topTitle));
        assertEquals("Gender position:\nyour position of all women in the heat 10K wave A", text(a, R.id.rollLAbel));
        assertEquals("union position:\nyour position of all women in the following heats:", text(a, R.id.unionLAbel));
        RecyclerView heats = a.findViewById(R.id.recyclerUnionRolls);
        assertEquals("participants: 8", text(heats.getChildAt(0), R.id.participantsTextView));
    }

    private static PosExplainActivity open(int number) throws Exception {
        // comp 12 both selects the event row and filters the participant search.
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, ParticipantPage.intent(12, 12, number)).setup().get();
        View posInfo = personal.findViewById(R.id.posInfoBtn);
        waitFor(() -> posInfo.getVisibility() == View.VISIBLE);
        posInfo.performClick();
        Intent intent = shadowOf(personal).getNextStartedActivity();
        // The screen is built from the page's own intent, so it sees exactly the extras the page
        // sent.
        PosExplainActivity a = Robolectric.buildActivity(PosExplainActivity.class, intent).setup().get();
        waitFor(() -> true);
        return a;
    }

    /**
     * One overload looks ids up in an activity and the other in a view; both read the text as a
     * plain String.
     */
    private static String text(PosExplainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
