/*
 * Collects a first and last name in the language opposite to the user's existing name and sends
 * them to the server as the second name. The constructor saves the current app language in
 * lanAfter. onCreate and onResume switch the shared language setting to the opposite one, and
 * onPause or a successful save restores the saved value. SignUpAdapter renders the two fields and
 * reports edits back through valueEdited.
 */
package com.dravitro.ilank.raanana.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.adapters.SignUpAdapter;
import com.dravitro.ilank.goldfish.enums.DetailState;
import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.interfaces.SignUpFieldInterface;
import com.dravitro.ilank.goldfish.models.SignUpField;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SecondNameActivity extends BaseActivity implements SignUpFieldInterface {
    static final String tag = "SecondNameActivity";
    RecyclerView recyclerView;
    SignUpField[] signUpFields;
    Button doneBtn;
    String lanAfter;

    public SecondNameActivity() {
        // valueEdited writes by row index into this array, so the adapter must be built from this
        // same array, as setAdapter does.
        signUpFields =  new SignUpField[]{
            new SignUpField(FieldKind.first_name, null),
            new SignUpField(FieldKind.last_name, null)
        };
        // Captured at construction, before onCreate switches the language, so it holds the
        // language to return to.
        lanAfter = SharedPreferencesManager.appLanguage;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_name);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        doneBtn = findViewById(R.id.doneBtn);
        progressBar = findViewById(R.id.progressBar);

        // The second name is entered in the language opposite to the existing name
        if(User.factory().isEnglishName())
            SharedPreferencesManager.appLanguage = "H";
        else
            SharedPreferencesManager.appLanguage = "E";

        topTitle.setText("Add Second Name");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setAdapter();
        // Validation stops at the first invalid field and shows its error; nothing is sent unless
        // both fields pass.
        doneBtn.setOnClickListener((btn)->{
            for (SignUpField signUpField : signUpFields) {
                if (!signUpField.isValid()) {
                    Utils.displayAlert(this, "error", signUpField.errorMessage());
                    return;
                }
            }
            Map<String, String> params = new HashMap<>();
            for (SignUpField signUpField : signUpFields) {
                String value = signUpField.fieldValue;

                // An untouched field is still null, so it is sent as an empty string; the keys are
                // the FieldKind names, for example first_name.
                if(value == null)
                    value = "";

                params.put(signUpField.fieldKind.name(), value);
            }

            startAnimate();
            ApiManager.addSecondName(params, (res) -> {
                stopAnimate();
                setResult(7);
                // The language is restored before finish, so screens shown after this one use the
                // original setting.
                SharedPreferencesManager.appLanguage = lanAfter;
                try {
                    // The second names are read back by User.Keys names, which must match the
                    // FieldKind names used as keys above; any exception here is ignored so the
                    // screen still closes.
                    User.factory().setFirst_name2(params.get(User.Keys.first_name.name()));
                    User.factory().setLast_name2(params.get(User.Keys.last_name.name()));
                }
                catch (Exception ignore){};
                finish();
                return null;
            }, error->{
                stopAnimate();
                Utils.displayAlert(this, "error", "adding the second name failed, try again later");
                // A null error still gets the alert but is not logged.
                if(error == null)
                    return null;

                Log.e(tag, String.valueOf(error.getLocalizedMessage()));
                return null;
            });


        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the opposite language that onPause undid, so it holds whenever this screen is
        // in front.
        SharedPreferencesManager.appLanguage = User.factory().isEnglishName() ? "H" : "E";
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferencesManager.appLanguage = lanAfter;
    }

    private void setAdapter() {
        SignUpAdapter adapter = new SignUpAdapter(signUpFields, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void valueEdited(int row, String text) {
        signUpFields[row].fieldValue = text;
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
