/*
 * Collects the user's first and last name in the other language and sends them to the server.
 * SignUpAdapter renders the two fields and reports each edit back through valueEdited. The done
 * button validates the fields, builds a map keyed by field-kind names and calls
 * ApiManager.addSecondName. SharedPreferencesManager.appLanguage is global, so other screens see
 * the swapped value while this one is in front. On success the names are stored on the User
 * singleton and result code 7 is returned.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.adapters.SignUpAdapter;
import com.dravitro.ilank.goldfish.enums.DetailState;
import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.interfaces.SignUpFieldInterface;
import com.dravitro.ilank.goldfish.models.SignUpField;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.raanana.R;

import java.util.HashMap;
import java.util.Map;

public class SecondNameActivity extends BaseActivity implements SignUpFieldInterface {
    /**
     * Order matters: valueEdited writes by index, so index 0 must stay first name and index 1 last
     * name to match the adapter positions.
     */
    SignUpField[] signUpFields = {
            new SignUpField(FieldKind.first_name, null),
            new SignUpField(FieldKind.last_name, null)
    };
    RecyclerView recyclerView;
    Button doneBtn;
    static final String tag = "SecondNameActivity";
    // Language in use before it is switched for entering the second name
    String lanAfter = SharedPreferencesManager.appLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_name);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        doneBtn = findViewById(R.id.doneBtn);
        progressBar = findViewById(R.id.progressBar);

        // The app language is flipped to the opposite of the current name's language, so the
        // fields ask for the other-language name. It is restored on success and in onPause, and
        // flipped again in onResume.
        if (User.factory().isEnglishName())
            SharedPreferencesManager.appLanguage = "H";
        else
            SharedPreferencesManager.appLanguage = "E";

        // Unlike the other screens, this title is always English.
        topTitle.setText("Add Second Name");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setAdapter();

        doneBtn.setOnClickListener( (view) -> {

            // The first invalid field stops the submit and shows its own error; nothing is sent.
            for (SignUpField field : signUpFields)
                if (! field.isValid()) {
                    Utils.displayAlert(this, "error", field.errorMessage());
                    return;
                }
            Map<String, String> userAttributes = new HashMap<>();

            // Null values become empty strings, so the map always holds both keys.
            for (SignUpField field : signUpFields) {
                String value = field.fieldValue;
                if (value == null)
                    value = "";
                // Keys are FieldKind constant names such as "first_name"; the success path reads
                // them back with User.Keys names, so the two enums must keep matching names.
                userAttributes.put(field.fieldKind.name(), value);
            }

            startAnimate();
            ApiManager.addSecondName(userAttributes, (response) -> {
                stopAnimate();
                // Result code 7 is set only here; the error path sets no result.
                setResult(7);
                // The saved language is restored before the screen closes.
                SharedPreferencesManager.appLanguage = lanAfter;
                // An exception from the User setters is ignored, so the screen still closes after
                // the server accepted the name.
                try {
                    User.factory().setFirst_name2(userAttributes.get(User.Keys.first_name.name()));
                    User.factory().setLast_name2(userAttributes.get(User.Keys.last_name.name()));
                }
                catch (Exception e) {}
                finish();
                return null;
            }, (error) -> {
                stopAnimate();
                // The alert shows for every failure; only a non-null error is logged.
                Utils.displayAlert(this, "error", "adding the second name failed, try again later");
                if (error == null) {
                    return null;
                }
                Log.e(tag, String.valueOf(error.getLocalizedMessage()));
                return null;
            });
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the same flip as onCreate, because onPause restored the saved language.
        SharedPreferencesManager.appLanguage = User.factory().isEnglishName() ? "H" : "E";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // lanAfter was captured when the activity was constructed, before onCreate flipped the
        // language.
        SharedPreferencesManager.appLanguage = lanAfter;
    }

    /**
     * The adapter gets the field array itself, so valueEdited and the adapter work on the same
     * objects.
     */
    private void setAdapter() {
        SignUpAdapter adapter = new SignUpAdapter(signUpFields, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void valueEdited(int index, String value) {
        signUpFields[index].fieldValue = value;
    }

    @Override
    public DetailState getState() {
        return DetailState.registration;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
