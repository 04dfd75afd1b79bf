/*
 * Builds a PersonalActivity intent from live answers of the server whose base URL is in the
 * goldfish.server system property. It takes one event row and the participant row with a given
 * number in a given comp, and passes each as raw JSON text.
 */
package com.dravitro.ilank.goldfish;

import android.content.Intent;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The intent BigSearchActivity sends to open a participant's page: the participant's row and the
 * event row, as the stand-in server answers them.
 */
final class ParticipantPage {
    private ParticipantPage() {
    }

    /**
     * lineComp picks the event row and comp filters the search results, so the two can differ;
     * number is searched across all events.
     */
    static Intent intent(int lineComp, int comp, int number) throws Exception {
        // Only the first element of the answer is used, so an empty array throws here.
        JsonElement line = JsonParser.parseString(get("/apis/getMainRest/?comp=" + lineComp)).getAsJsonArray().get(0);
        JsonElement participant = null;
        // If several rows match comp, the last one wins; if none match, participant stays null and
        // toString below throws a NullPointerException.
        for (JsonElement e : JsonParser.parseString(get("/apis/getEnrollmentHugeRest/?search=" + number)).getAsJsonArray()) {
            if (e.getAsJsonObject().get("comp").getAsInt() == comp) participant = e;
        }
        return new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
                .putExtra("MyObjectAsString", participant.toString())
                .putExtra("comp", "" + lineComp)
                .putExtra("compline", line.toString());
    }

    private static String get(String path) throws Exception {
        // The URL is the property value followed by the path, and try-with-resources closes the
        // stream even when reading fails.
        try (InputStream in = new URL(System.getProperty("goldfish.server") + path).openStream()) {
            // The whole body is read before decoding as UTF-8, so the JSON is never parsed from a
            // partial read.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
