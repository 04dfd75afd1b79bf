/*
 * STAND-IN for the sign-in service (the app holds no sign-in code; User.factory() only reads what
 * a sign-in left in SharedPreferences "user").
 *
 * signIn(context) reads the "account" object of the stand-in data file (System property
 * goldfish.data, default stubs/race-data.json relative to the working directory) and writes each
 * of its fields, as a string, into SharedPreferences "user" under the same key (id, first_name,
 * last_name, aguda, and first_name2 / last_name2 when present).
 */
package stubs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public final class SignIn {
    private SignIn() {
    }

    public static void signIn(Context context) {
        String file = System.getProperty(RaceServer.DATA_PROPERTY, RaceServer.DEFAULT_DATA);
        JsonObject account;
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            account = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("account");
        } catch (IOException e) {
            throw new IllegalStateException("sign-in stand-in could not read " + file, e);
        }
        if (account == null) {
            throw new IllegalStateException("no \"account\" in " + file);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, JsonElement> field : account.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                editor.putString(field.getKey(), field.getValue().getAsString());
            }
        }
        editor.commit();
    }
}
