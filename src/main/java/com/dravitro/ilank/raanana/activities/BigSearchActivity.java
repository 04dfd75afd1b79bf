/*
 * Searches enrollments across all events by number or name, and opens a participant's personal
 * screen from a result. SELECT sends the URL-encoded query with the organizer, and itemsDownloaded
 * fills the list with the returned LineInEnrollment array. Tapping a row stores it in Participant
 * and calls getComp for that event's main line. compCome then starts PersonalActivity with the
 * participant and the event line as JSON. Each request runs between startAnimate and stopAnimate,
 * so touches are blocked while it is running.
 */
package com.dravitro.ilank.raanana.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.raanana.MyApplication;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.adapters.BigSearchAdapter;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;

public class BigSearchActivity extends BaseActivity {


    ListView listView;
    EditText EditSearch;
    ImageButton clearBtn;
    Button searchBtn;


    LineInEnrollment Participant;
    /**
     * The adapter is built from this array, so list index i always refers to lineInEnrollment[i].
     */
    LineInEnrollment[] lineInEnrollment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_search);

        listView = findViewById(R.id.listview);
        EditSearch = findViewById(R.id.EditSearch);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        clearBtn = findViewById(R.id.clearBtn);
        progressBar = findViewById(R.id.progressBar);
        searchBtn = findViewById(R.id.searchBtn);

        Utils.cleancashe();

        // The title is English only for "E", but the hint is Hebrew only for "H". Any other code
        // gives a Hebrew title with an English hint.
        if (SharedPreferencesManager.appLanguage.equals("E"))
            topTitle.setText("Search in all Events");
        else
            topTitle.setText("חיפוש בכל האירועים");
        String hint = SharedPreferencesManager.appLanguage.equals("H") ? "מספר/שם" : "number/name";
        EditSearch.setHint(hint);

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The tapped row is kept for compCome. When offline, it is stored but no request is
            // sent.
            Participant = lineInEnrollment[i];
            if (NetworkManager.factory().isNetworkAvailable())
                getComp(Participant.comp);
        });

        searchBtn.setOnClickListener(view -> {
            // getCurrentFocus() can return null when no view has focus. The catch lets the search
            // go on anyway.
            try {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignored) {
            }

            String entered = EditSearch.getText().toString();
            // Text is searched only if Utils.chekStringValidity accepts it. The trimmed text, for
            // example "123" from " 123 ", is written back to the field and searched.
            if (Utils.chekStringValidity(entered)) {
                entered = entered.trim();
                EditSearch.setText(entered);
                SELECT(entered);
            } else
                Toast.makeText(getApplicationContext(), "nothing to search", Toast.LENGTH_LONG).show();

        });

        clearBtn.setOnClickListener(v -> {
            EditSearch.setText("");
            hideKeyboard(EditSearch);

            // An empty array, not null, gives the adapter something valid to show.
            lineInEnrollment = new LineInEnrollment[0];
            setAdapter();
        });

        EditSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard's search key takes the same path as tapping the search button.
                searchBtn.performClick();
                return true;
            }
            return false;
        });
        EditSearch.setOnClickListener(v -> Utils.showKeyboard(this));

        EditSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Utils.hideKeyboard(v, this);
            } else {
                Utils.showKeyboard(this);
            }

        });

        // An optional "ToSearch" extra is always shown in the field, but it is searched only when
        // the network is available.
        String sToSearch = getIntent().getStringExtra("ToSearch");

        if (sToSearch != null) {

            if (NetworkManager.factory().isNetworkAvailable())
                SELECT(sToSearch);

            EditSearch.setText(sToSearch);

        }

    }

    public void SELECT(String search) {

        // Only an exactly empty string is rejected here. Text from the intent is passed through
        // untrimmed.
        if (search.equals(""))
            return;

        // Uri.encode escapes the query, so "a b" is sent as "a%20b".
        String url = "https://www.results.example/apis/getEnrollmentHugeRest/?restPassword=" + MyApplication.restPassword + "&search=" + Uri.encode(search);
        url += "&organizer=" + MyApplication.organizer;

        startAnimate();
        // With request type enrollmentBig the result is expected to be a LineInEnrollment array,
        // which is why it is cast.
        ApiManager.performRequest(url, 0, ApiManager.RequestType.enrollmentBig, result -> {
            itemsDownloaded(((LineInEnrollment[]) result));
            return null;
        });
    }

    private void itemsDownloaded(LineInEnrollment[] result) {

        // The spinner is stopped and touches are restored before the null check, so a failed
        // request does not leave the screen locked.
        stopAnimate();

        if (result == null)
            return;

        try {
            lineInEnrollment = result;
            setAdapter();
        } catch (Exception e) {
        }

    }

    private void compCome(LineInMain[] result) {

        stopAnimate();
        if (result == null)
            return;

        // Only the first line of the response is used.
        LineInMain line = result[0];

        Intent i = new Intent(this, PersonalActivity.class);

        Gson gson = new Gson();
        // The participant comes from the most recent tap. The event number is passed as a String
        // under "comp".
        String participantStr = gson.toJson(Participant);
        String compLineStr = gson.toJson(line);
        i.putExtra("MyObjectAsString", participantStr);
        i.putExtra("comp", line.comp + "");

        i.putExtra("compline", compLineStr);

        startActivity(i);

    }

    public void getComp(int comp) {

        startAnimate();

        // The event number from the tapped row selects which main line is fetched.
        String url = "https://www.results.example/apis/getMainRest/?restPassword=" + MyApplication.restPassword + "&comp=" + comp;

        url += "&usr=USER_PLACEHOLDER&sisma=PASSWORD_PLACEHOLDER";
        ApiManager.performRequest(url, 0, ApiManager.RequestType.main, result -> {
            compCome(((LineInMain[]) result));
            return null;
        });

    }

    private void setAdapter() {

        // A new adapter is built over the current array on each search or clear.
        BigSearchAdapter bigSearchAdapter = new BigSearchAdapter(this, lineInEnrollment);
        listView.setAdapter(bigSearchAdapter);

    }


}
