/*
 * Opens CompetitorsActivity the way a participant's page does and checks the category list, the
 * highlight on the participant's own place, favourite stars stored through SqliteDB, and the
 * offline case. competitorsIntent builds a PersonalActivity, clicks its Competitors button and
 * returns the intent it started, so every test goes through that hand-off. loaded waits for the
 * list's adapter, row asks the adapter for a freshly inflated view, and favourites reads back the
 * bibs stored for a competition and union pair. Stars are told apart by the mipmap their
 * background was created from: star1 is set and star0 is not.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.raanana.activities.CompetitorsActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The category's competitors, opened from a participant's page, with favourite stars.
 */
public class CompetitorsTest extends ServerTest {

    @Test
    public void competitorsOfTheCategoryWithFavourites() throws Exception {
        // Line comp 12, participant comp 12 and bib 105, whose place is at position 4 of the list.
        Intent intent = competitorsIntent(12, 12, 105);
        ActivityController<CompetitorsActivity> first = Robolectric.buildActivity(CompetitorsActivity.class, intent).setup();
        ListView list = loaded(first);

        // Seven competitors are in the category. Each row reads place, name, score and the gap
        // behind the first; for example, 0:42:05 minus 0:41:12 gives +0:00:53.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("1|Avi Cohen|0:41:12|+0:00:00", line(row(list, 0)));
        assertEquals("2|Ben Mizrahi|0:42:05|+0:00:53", line(row(list, 1)));
        // the participant's own place, also when the list reuses its row for another one
        View own = row(list, 4);
        assertTrue(highlighted(own));
        assertFalse(highlighted(row(list, 3)));
        // getView(5, own, list) reuses the highlighted view for another place, and the adapter has
        // to clear the yellow rather than keep it.
        assertFalse(highlighted(list.getAdapter().getView(5, own, list)));

        // Row 1 is bib 102; its star is stored and read back under comp 12 and union 0.
        star(row(list, 1)).performClick();
        assertEquals(Arrays.asList(102), favourites(12, 0));

        // Leaving: another visit shows the stored star and removes it; the first list follows on return.
        first.pause().stop();
        ActivityController<CompetitorsActivity> second = Robolectric.buildActivity(CompetitorsActivity.class, intent).setup();
        View again = row(loaded(second), 1);
        assertEquals(R.mipmap.star1, starRes(again));
        star(again).performClick();
        // Queried together with union 13, nothing is left, so bib 102's star is gone from the
        // table.
        assertEquals(Arrays.asList(), favourites(12, 13));
        second.pause().stop().destroy();
        first.restart().start().resume();
        assertEquals(R.mipmap.star0, starRes(row(list, 1)));

        // Position 2 is bib 103; the page it opens gets that participant and the same comp 12
        // line.
        list.performItemClick(row(list, 2), 2, 2);
        Intent personal = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals(103, new Gson().fromJson(personal.getStringExtra("MyObjectAsString"), LineInEnrollment.class).number);
        assertEquals(12, new Gson().fromJson(personal.getStringExtra("compline"), LineInMain.class).comp);
        // back from that page, the highlight is still the participant's own place
        first.pause().stop().restart().start().resume();
        assertTrue(highlighted(row(list, 4)));
    }

    @Test
    public void favouritesAreScopedByUnionAndCappedAtTen() throws Exception {
        SqliteDB db = SqliteDB.getInstance();
        // Favourites stored under comp 13, the union of comp 12, show in comp 12's list, while
        // those under comp 20 do not.
        db.addData("13", "102"); // the union competition's favourite is shown in comp 12's list
        db.addData("20", "103"); // another event's is not
        ListView list = loaded(Robolectric.buildActivity(CompetitorsActivity.class, competitorsIntent(12, 12, 105)).setup());
        assertEquals(R.mipmap.star1, starRes(row(list, 1)));
        assertEquals(R.mipmap.star0, starRes(row(list, 2)));
        // Both are removed so that only comp 12's favourites are stored for the cap check that
        // follows.
        db.delete(102, 13);
        db.delete(103, 20);

        // Nine stored bibs, 901 to 909, plus row 0's star make ten. A click on an eleventh star is
        // refused with a toast, and that star stays star0.
        for (int bib = 901; bib <= 909; bib++) {
            db.addData("12", "" + bib);
        }
        View tenth = row(list, 0);
        star(tenth).performClick();
        View eleventh = row(list, 3);
        star(eleventh).performClick();
        assertEquals("10 favorites is the maximum", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.star0, starRes(eleventh));
        assertEquals(10, favourites(12, 0).size());

        // Unstarring row 0 brings the count back to nine, so the same eleventh click then succeeds
        // and stores row 3's bib, 104.
        star(tenth).performClick(); // removing one makes room
        star(eleventh).performClick();
        assertEquals(R.mipmap.star1, starRes(eleventh));
        assertTrue(favourites(12, 0).contains(104));
    }

    @Test
    public void participantOfTheLinkedCompetition() throws Exception {
        // comp 13's participant opened with comp 12's line: the list and the stars are comp 13's
        ActivityController<CompetitorsActivity> c = Robolectric.buildActivity(CompetitorsActivity.class, competitorsIntent(12, 13, 201)).setup();
        // With a comp 13 participant, the list holds comp 13's single entrant, and its star is
        // stored under comp 13.
        ListView list = loaded(c);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1|Maya Levi|0:47:40|+0:00:00", line(row(list, 0)));
        star(row(list, 0)).performClick();
        assertEquals(Arrays.asList(201), favourites(13, 0));

        list.performItemClick(row(list, 0), 0, 0);
        Intent personal = shadowOf(c.get()).getNextStartedActivity();
        LineInMain line = new Gson().fromJson(personal.getStringExtra("compline"), LineInMain.class);
        // The page opened from the row still gets comp 12's line, with comp 13 as its other.comp.
        assertEquals("12/13", line.comp + "/" + line.other.comp);
    }

    @Test
    public void offlineNoRequest() throws Exception {
        Intent intent = competitorsIntent(12, 12, 105);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A disconnected Wi-Fi network is made the active one before either screen is built.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // the goldfish tree's twin of the screen too
        for (Class<? extends Activity> type : Arrays.asList(CompetitorsActivity.class,
                com.dravitro.ilank.goldfish.activities.CompetitorsActivity.class)) {
            // The same intent is used for both screens, and each goes through a full pause, stop,
            // restart and resume cycle before the checks.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            c.pause().stop().restart().start().resume();
            // The half-second sleep and the looper idle let any posted work run before the list is
            // checked for having no adapter.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(((ListView) c.get().findViewById(R.id.listview)).getAdapter());
            assertEquals(View.GONE, c.get().findViewById(R.id.progressBar).getVisibility());
        }
    }

    /** What the participant's page sends when its Competitors button is clicked. */
    private static Intent competitorsIntent(int lineComp, int comp, int number) throws Exception {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class,
                ParticipantPage.intent(lineComp, comp, number)).setup().get();
        // The Competitors button is clicked only after posInfoBtn is visible on the participant's
        // page.
        waitFor(() -> personal.findViewById(R.id.posInfoBtn).getVisibility() == View.VISIBLE);
        personal.findViewById(R.id.competitorsBtn).performClick();
        Intent intent = shadowOf(personal).getNextStartedActivity();
        assertEquals(CompetitorsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListView loaded(ActivityController<CompetitorsActivity> c) {
        ListView list = c.get().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    // the row as the list draws it
    private static View row(ListView list, int position) {
        // Passing null as the convertView makes the adapter inflate a new view, so each call shows
        // that position on its own.
        return list.getAdapter().getView(position, null, list);
    }

    private static String line(View row) {
        String s = "";
        for (int id : new int[]{R.id.imageView, R.id.textView, R.id.textView2, R.id.textView12}) {
            // Joins the four fields with "|" in place, name, score and gap order. The place comes
            // from R.id.imageView, which is cast to TextView.
            s += (s.isEmpty() ? "" : "|") + ((TextView) row.findViewById(id)).getText();
        }
        return s;
    }

    private static boolean highlighted(View row) {
        // Only a ColorDrawable background of exactly Color.YELLOW counts as highlighted; any other
        // drawable or colour does not.
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == Color.YELLOW;
    }

    private static View star(View row) {
        return row.findViewById(R.id.Hetz);
    }

    private static int starRes(View row) {
        // Robolectric's shadow records the resource a drawable was created from, which is how
        // star0 and star1 are told apart.
        return shadowOf(star(row).getBackground()).getCreatedFromResId();
    }

    private static List<Integer> favourites(int comp, int union) {
        List<Integer> bibs = new ArrayList<>();
        // try-with-resources closes the cursor. Each row's number column is one favourite bib, in
        // cursor order.
        try (Cursor c = SqliteDB.getInstance().getData(comp, union)) {
            while (c.moveToNext()) {
                bibs.add(c.getInt(c.getColumnIndex("number")));
            }
        }
        return bibs;
    }
}
