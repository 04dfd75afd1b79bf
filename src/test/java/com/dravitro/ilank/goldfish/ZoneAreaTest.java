/*
 * Tests the personal area, the club's athlete list and the second-name form. Opened without
 * extras, ZoneAreaActivity is the signed-in account's area with search, club and second-name
 * buttons. Opened from a club row, it is that athlete's area, with only search. The club list
 * loads five members, and picking an item in the sort spinner re-sorts it. The second-name form
 * validates its fields, sends them to the server, saves them on the user and switches the app
 * language. It returns code 7, which makes the area show both names. SignUpField's validation by
 * app language is also checked alone.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.activities.BigSearchActivity;
import com.dravitro.ilank.goldfish.activities.SecondNameActivity;
import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.models.SignUpField;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.raanana.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The personal area (the launcher), the club's athletes and the second name.
 */
public class ZoneAreaTest extends ServerTest {

    private static String title(AppCompatActivity activity) {
        // Every screen here shows its heading in topTitle.
        return ((TextView) activity.findViewById(R.id.topTitle)).getText().toString();
    }

    private static Intent next(AppCompatActivity activity, Class<?> expected) {
        // Pops the next recorded start and asserts its target class; a click that starts nothing
        // makes this throw.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void launcherShowsTheAccountsAreaAndButtons() {
        ZoneAreaActivity area = Robolectric.buildActivity(ZoneAreaActivity.class).setup().get();
        // The heading is the signed-in account's name as the server holds it.
        assertEquals("יואב לוי", title(area));
        for (int id : new int[]{R.id.searchBtn, R.id.mySportahimBtn, R.id.secondNameBtn}) {
            assertEquals(View.VISIBLE, area.findViewById(id).getVisibility());
        }
        area.findViewById(R.id.searchBtn).performClick();
        // Searching from the user's own area passes no name, unlike an athlete's area, which
        // passes the athlete's name.
        assertFalse(next(area, BigSearchActivity.class).hasExtra("ToSearch"));
        area.findViewById(R.id.mySportahimBtn).performClick();
        next(area, MySportahimActivity.class);
        area.findViewById(R.id.secondNameBtn).performClick();
        // The second-name form is started for a result, so it is read from the result requests.
        assertEquals(SecondNameActivity.class.getName(),
                shadowOf(area).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private RecyclerView openClub() {
        // Waits until MyApplication.agudaTti is set, before the club screen is built.
        waitFor(() -> MyApplication.agudaTti != null);
        MySportahimActivity club = Robolectric.buildActivity(MySportahimActivity.class).setup().get();
        assertEquals("Tel Aviv Runners", title(club));
        RecyclerView rows = club.findViewById(R.id.recyclerView);
        // Rows arrive from a background request; the wait ends when all five are laid out.
        waitFor(() -> rows.getChildCount() == 5);
        return rows;
    }

    private static String[] sortBy(RecyclerView rows, int position) {
        // The sort spinner sits in the RecyclerView's parent layout; position selects the sort
        // order.
        Spinner spinner = ((View) rows.getParent()).findViewById(R.id.spinnerSort);
        spinner.setSelection(position);
        // One idle pass lets the selection's re-sort and rebind run before the rows are read.
        waitFor(() -> true);
        String[] names = new String[5];
        for (int i = 0; i < 5; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            names[i] = ((TextView) row.findViewById(R.id.nameTextView)).getText().toString();
        }
        return names;
    }

    @Test
    public void myAthletesListsTheClubAndOpensAnAthletesArea() {
        RecyclerView rows = openClub();
        // club 7's members, re-sorted by birth date (which keeps the names' kinds out of it)
        assertArrayEquals(new String[]{"Maya Levi", "יואב לוי", "Avi Cohen", "'Ali Nasser", "Ben Mizrahi"}, sortBy(rows, 2));

        // Position 2 is the third row of the birth-date order just applied.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = next((AppCompatActivity) rows.getContext(), ZoneAreaActivity.class);
        ZoneAreaActivity area = Robolectric.buildActivity(ZoneAreaActivity.class, intent).setup().get();
        assertEquals("Avi Cohen", title(area));
        // Another athlete's area hides the club and second-name buttons.
        assertEquals(View.GONE, area.findViewById(R.id.mySportahimBtn).getVisibility());
        assertEquals(View.GONE, area.findViewById(R.id.secondNameBtn).getVisibility());
        area.findViewById(R.id.searchBtn).performClick();
        // That area's search passes the athlete's name as "ToSearch".
        assertEquals("Avi Cohen", next(area, BigSearchActivity.class).getStringExtra("ToSearch"));
    }

    @Test
    public void sortByNamePutsNonAlphanumericFirstAndKeepsOrderOtherwise() {
        // by last name: 'Ali and יואב are not alphanumeric; each group stays in last-name order
        assertArrayEquals(new String[]{"'Ali Nasser", "יואב לוי", "Avi Cohen", "Maya Levi", "Ben Mizrahi"},
                sortBy(openClub(), 1));
    }

    @Test
    public void secondNameIsCheckedSentSavedAndShown() {
        ZoneAreaActivity area = Robolectric.buildActivity(ZoneAreaActivity.class).setup().get();
        area.findViewById(R.id.secondNameBtn).performClick();
        IntentForResult request = shadowOf(area).getNextStartedActivityForResult();
        SecondNameActivity form = Robolectric.buildActivity(SecondNameActivity.class, request.intent).setup().get();
        // The form starts in English, so it asks for English names.
        assertEquals("E", SharedPreferencesManager.appLanguage);
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        // The form shows two fields, the first name first.
        waitFor(() -> fields.getChildCount() == 2);
        EditText first = fields.getChildAt(0).findViewById(R.id.fieldValueEditText);
        EditText last = fields.getChildAt(1).findViewById(R.id.fieldValueEditText);
        assertEquals("First name", first.getHint().toString());

        // Only the last name is filled in, so Done fails on the empty first name and sends
        // nothing.
        last.setText("Levi");
        form.findViewById(R.id.doneBtn).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter an English first name", shadowOf(alert).getMessage().toString());
        waitFor(() -> true);
        assertNull(server.secondName("034567891"));

        first.setText("Yoav");
        // The server out of reach: the spinner stops, an alert says so and the form stays.
        System.setProperty("goldfish.server", "http://127.0.0.1:1");
        form.findViewById(R.id.doneBtn).performClick();
        waitFor(() -> form.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("adding the second name failed, try again later",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failure keeps the form open, so the user can retry.
        assertFalse(form.isFinishing());

        // Pointed back at the server, the same Done click goes through.
        System.setProperty("goldfish.server", server.address());
        form.findViewById(R.id.doneBtn).performClick();
        waitFor(form::isFinishing);
        assertEquals("Yoav Levi", server.secondName("034567891"));
        // The saved second names are kept on the user under first_name2 and last_name2.
        assertEquals("Yoav", User.factory().get(User.Keys.first_name2));
        assertEquals("Levi", User.factory().get(User.Keys.last_name2));
        // After saving, the app language switches from E to H.
        assertEquals("H", SharedPreferencesManager.appLanguage);
        // The form finishes with result code 7, the code the area reacts to below.
        assertEquals(7, shadowOf(form).getResultCode());

        // Delivering code 7 makes the area show the main name and the second name joined by " / ".
        shadowOf(area).receiveResult(request.intent, 7, null);
        assertEquals("יואב לוי / Yoav Levi", title(area));
    }

    @Test
    public void nameFieldsTakeLettersOfTheAppLanguage() {
        // Set directly: the field reads the app language each time it validates.
        SharedPreferencesManager.appLanguage = "E";
        // A field with a null value is invalid.
        SignUpField field = new SignUpField(FieldKind.last_name, null);
        assertFalse(field.isValid());
        // Valid English names: outer spaces are trimmed, and one hyphen, an apostrophe or a single
        // inner space is allowed.
        for (String ok : new String[]{"Levi", " Ben-David ", "O'Neil", "Van Dyke"}) {
            field.fieldValue = ok;
            assertTrue(ok, field.isValid());
        }
        // Invalid: blank values, digits, letters of the other language, doubled or leading
        // hyphens, and doubled inner spaces.
        for (String bad : new String[]{"", "  ", "Levi2", "לוי", "Ben--David", "-Levi", "Van  Dyke"}) {
            field.fieldValue = bad;
            assertFalse(bad, field.isValid());
        }
        // The error message names the language it expects.
        assertEquals("Enter an English last name", field.errorMessage());

        // In Hebrew mode Hebrew letters with a hyphen pass, and Latin letters fail.
        SharedPreferencesManager.appLanguage = "H";
        field.fieldValue = "בן-דוד";
        assertTrue(field.isValid());
        field.fieldValue = "Levi";
        assertFalse(field.isValid());
        assertEquals("Enter a Hebrew last name", field.errorMessage());
    }
}
