/*
 * Opens a participant's page, follows its diploma button into DiplomaActivity, and checks the
 * drawn image and the share chooser. A second case gives a competition with no diploma and expects
 * the screen to close with a toast. GraphicsMode NATIVE makes bitmap drawing real, so ink can
 * count the dark pixels the text leaves on the image.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.dravitro.ilank.goldfish.activities.DiplomaActivity;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.raanana.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The participant's diploma: downloaded, written on and shared.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiplomaTest extends ServerTest {

    @Test
    public void diplomaDrawnAndShared() throws Exception {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, ParticipantPage.intent(12, 12, 101)).setup().get();
        personal.findViewById(R.id.diplomaBtn).performClick();
        Intent intent = shadowOf(personal).getNextStartedActivity();
        DiplomaActivity diploma = Robolectric.buildActivity(DiplomaActivity.class, intent).setup().get();

        ImageView image = diploma.findViewById(R.id.diplomaImageView);
        waitFor(() -> image.getDrawable() != null);
        Bitmap drawn = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The diploma bitmap shown is 800 px wide.
        assertEquals(800, drawn.getWidth());
        // comp 12's diploma point is (60, 200), font 28: four lines from there down, none above
        assertEquals(0, ink(drawn, 0, 0, 800, 160));
        assertTrue(ink(drawn, 60, 170, 500, 310) > 200);
        assertEquals(View.GONE, diploma.findViewById(R.id.progressBar).getVisibility());

        // The share button is rightBtn in the action bar's custom view. It starts a chooser that
        // wraps an ACTION_SEND of a JPEG.
        diploma.getSupportActionBar().getCustomView().findViewById(R.id.rightBtn).performClick();
        Intent chooser = shadowOf(diploma).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path is read straight from the file system, and those bytes have to
        // decode as a bitmap.
        byte[] jpeg = Files.readAllBytes(new File(stream.getPath()).toPath());
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void missingDiplomaCloses() throws Exception {
        Intent page = ParticipantPage.intent(12, 12, 101);
        JsonObject line = JsonParser.parseString(page.getStringExtra("compline")).getAsJsonObject();
        // Only the line JSON gets comp 999; the participant extra stays as the page built it.
        line.addProperty("comp", 999); // no event, so no diploma image
        DiplomaActivity diploma = Robolectric.buildActivity(DiplomaActivity.class, new Intent()
                .putExtra("compLineStr", line.toString())
                .putExtra("participantStr", page.getStringExtra("MyObjectAsString"))).setup().get();
        // The activity closes on its own, and its last toast names the missing diploma.
        waitFor(diploma::isFinishing);
        assertEquals("diploma not found", ShadowToast.getTextOfLatestToast());
    }

    /** Pixels in the rectangle darker than the diploma's light background. */
    private static int ink(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                // Only the red channel is tested: on the light background, red under 128 marks the
                // black text.
                if (Color.red(bitmap.getPixel(x, y)) < 128) count++;
            }
        }
        return count;
    }
}
