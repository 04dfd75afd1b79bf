package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.BigSearchActivity;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.raanana.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The search in all events against the stand-in server.
 */
public class SearchTest extends ServerTest {

    @Test
    public void searchShowsFoundRowsAndOpensThePersonalPage() {
        BigSearchActivity activity = Robolectric.buildActivity(BigSearchActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.EditSearch);
        ListView list = activity.findViewById(R.id.listview);

        // An empty (blank) field: the toast, and no request goes out (the spinner never starts).
        field.setText("   ");
        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals("nothing to search", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // "Cohen" is Avi Cohen in comp 12 and in the triathlon, comp 20.
        field.setText(" Cohen ");
        activity.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Cohen", field.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Avi Cohen", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("301", ((TextView) row.findViewById(R.id.numberTextView)).getText().toString());
        assertEquals("2:15:40", ((TextView) row.findViewById(R.id.scoreTextView)).getText().toString());

        // Tapping the triathlon row loads comp 20 and opens the personal page.
        list.performItemClick(row, 1, 1);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PersonalActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("20", started[0].getStringExtra("comp"));
        Gson gson = new Gson();
        LineInEnrollment participant = gson.fromJson(started[0].getStringExtra("MyObjectAsString"), LineInEnrollment.class);
        assertEquals(301, participant.number);
        LineInMain compLine = gson.fromJson(started[0].getStringExtra("compline"), LineInMain.class);
        assertEquals("Eilat Triathlon", compLine.description);

        // The whole text is searched, "&" and all: no one is called "Cohen & Levi".
        field.setText("Cohen & Levi");
        activity.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
