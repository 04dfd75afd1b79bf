/*
 * Passes a PushMessage parsed from MESSAGE to PushNotificationManager while ZoneAreaActivity is
 * showing, then follows the popup screen this starts. It checks the popup's labels and its
 * view-page button, which starts PersonalActivity for the event. It also checks that the popup
 * closes on coming back from that page, and that a second popup built from the same intent closes
 * on its later button.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.activities.PushPopActivity;
import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.raanana.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A pushed split shown over the current screen: the popup, "view page", "later", and coming back.
 */
public class PushTest extends ServerTest {
    /**
     * The message holds a step name, the step's race time, a participant row and an event row;
     * Pname and Fname make "Avi Cohen".
     */
    private static final String MESSAGE = "{\"stepName\":\"10K\",\"stepRaceTime\":\"00:41:12\","
            + "\"participant\":{\"comp\":12,\"number\":101,\"Pname\":\"Avi\",\"Fname\":\"Cohen\",\"sex\":\"M\",\"section\":1,"
            + "\"sectionName\":\"M30\",\"SectionPlace\":1,\"Rolls\":3,\"RollPlaceSex\":1,\"MainPlaceSex\":2,\"score\":\"0:41:12\","
            + "\"startTime\":\"19:00:00.00\",\"BstartTime\":\"\",\"unfit\":\"False\",\"haveSelfie\":1},"
            + "\"compline\":{\"comp\":12,\"union\":13,\"description\":\"Tel Aviv Night Run\",\"date\":\"17/12/2026\","
            + "\"Type\":\"run\",\"estimateFinishTime\":1,\"supportUnionRolls\":1,\"v\":1}}";

    @Test
    public void pushOpensPopupOverTheScreen() {
        ZoneAreaActivity screen = Robolectric.buildActivity(ZoneAreaActivity.class).setup().get();
        PushNotificationManager.displayPushPopUp(new Gson().fromJson(MESSAGE, PushMessage.class));
        // The popup is started from the screen in front, so its intent is found on that activity's
        // shadow.
        Intent toPopup = shadowOf(screen).getNextStartedActivity();
        assertEquals(PushPopActivity.class.getName(), toPopup.getComponent().getClassName());

        ActivityController<PushPopActivity> controller = Robolectric.buildActivity(PushPopActivity.class, toPopup).setup();
        PushPopActivity popup = controller.get();
        assertEquals("10K", ((TextView) popup.findViewById(R.id.splitLabel)).getText().toString());
        assertEquals("00:41:12", ((TextView) popup.findViewById(R.id.timeLabel)).getText().toString());
        assertEquals("Avi Cohen", ((TextView) popup.findViewById(R.id.fullNameTextView)).getText().toString());

        // "view page" opens the participant's page in the event
        popup.findViewById(R.id.viewPagBtn).performClick();
        Intent toPage = shadowOf(popup).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), toPage.getComponent().getClassName());
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, toPage).setup().get();
        TextView title = page.getSupportActionBar().getCustomView().findViewById(R.id.topTitle);
        assertEquals("Avi Cohen", title.getText().toString());
        // The comp extra is the event's comp 12, passed as a string.
        assertEquals("12", toPage.getStringExtra("comp"));

        // coming back from the page closes the popup
        assertFalse(popup.isFinishing());
        // Stopping and resuming the popup stands in for leaving to the page and returning;
        // finishing is checked only after resume.
        controller.pause().stop().restart().start().resume();
        assertTrue(popup.isFinishing());

        // "later" closes a popup at once
        PushPopActivity second = Robolectric.buildActivity(PushPopActivity.class, toPopup).setup().get();
        second.findViewById(R.id.laterBtn).performClick();
        assertTrue(second.isFinishing());
    }
}
