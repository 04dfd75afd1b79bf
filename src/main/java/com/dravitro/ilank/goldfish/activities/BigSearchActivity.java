/*
 * Searches every event for a number or name the user types and lists the matches. The text goes
 * through ApiManager.performRequest with RequestType.enrollmentBig, and the results are shown with
 * BigSearchAdapter. Tapping a result stores it in Participant and requests its competition line
 * with RequestType.main. The activity then opens PersonalActivity with both objects as JSON. Each
 * request is bracketed by startAnimate and stopAnimate, which block touches while it runs.
 */
package com.dravitro.ilank.goldfish.activities;

import android.app.Activity;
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
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.adapters.BigSearchAdapter;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.raanana.R;

public class BigSearchActivity extends BaseActivity{

    ListView listview ;
    EditText EditSearch;
    ImageButton clearBtn;
    Button searchBtn;
    LineInEnrollment[] lineInEnrollment;
    LineInEnrollment Participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_search);

        listview = findViewById(R.id.listview);
        EditSearch = findViewById(R.id.EditSearch);
        // superRelativeLayout is needed by BaseActivity.onResume. progressBar is needed by
        // startAnimate and stopAnimate.
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        clearBtn = findViewById(R.id.clearBtn);
        progressBar = findViewById(R.id.progressBar);
        searchBtn = findViewById(R.id.searchBtn);

        Utils.cleancashe();

        // The title is in English only when appLanguage is exactly "E". The hint below is in
        // Hebrew only when it is exactly "H". Any other value therefore gives a Hebrew title with
        // an English hint.
        if (SharedPreferencesManager.appLanguage.equals("E")){
            topTitle.setText("Search in all Events");
        }else{
            topTitle.setText("חיפוש בכל הארועים");
        }


        String hint;

        if (SharedPreferencesManager.appLanguage.equals("H")){
            hint = "מספר/שם";
        }else {
            hint = "number/name";
        }
        EditSearch.setHint(hint);


        // i indexes the same array the adapter shows. The tapped row is kept in Participant for
        // compCome. When offline, the tap does nothing and shows no message.
        listview.setOnItemClickListener((adapterView, view, i, l) -> {
            Participant = lineInEnrollment[i];

            if (NetworkManager.factory().isNetworkAvailable()){
                getComp(Participant.comp);
            }

        });


        searchBtn.setOnClickListener(v -> {
            // Any exception, such as no view having focus, is swallowed, so the search below still
            // runs.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            } catch (Exception e) {
            }

            String entered = EditSearch.getText().toString();    // get search from user
            // The trimmed text is written back to the field, so the user sees exactly what was
            // searched.
            if (Utils.chekStringValidity(entered)){
                entered = entered.trim();
                EditSearch.setText(entered);
                SELECT(entered);
            }else{
                Toast.makeText(getApplicationContext(), "nothing to search", Toast.LENGTH_LONG).show();
            }
        });

        clearBtn.setOnClickListener(v -> {
            EditSearch.setText("");
            hideKeyboard(EditSearch);
            // Set to an empty array rather than null, so the adapter is given a list with no rows.
            lineInEnrollment = new LineInEnrollment[0];
            setAdapter();
        });


        EditSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's search action reuses the button's handler, so both paths validate and
            // trim the same way.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBtn.performClick();
                return true;
            }

            return false;
        });

        EditSearch.setOnClickListener(view -> Utils.showKeyboard(BigSearchActivity.this));

        EditSearch.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus){
                Utils.hideKeyboard(view, BigSearchActivity.this);

            }else {
                Utils.showKeyboard(BigSearchActivity.this);
            }
        });


        // Searches at once only when online. The text is put in the field either way, so the user
        // can start the search later.
        String searchStr = getIntent().getStringExtra("ToSearch");
        if (searchStr != null) {
            if (NetworkManager.factory().isNetworkAvailable()){
                SELECT(searchStr);
            }

            EditSearch.setText(searchStr);
        }

    }

    /**
     * Empty text is ignored. The search is encoded with Uri.encode, so "Cohen 12" is sent as
     * "Cohen%2012", and the organizer is appended. The result is cast to LineInEnrollment[] for
     * itemsDownloaded.
     */
    public void SELECT(String search) {
        if (search.equals("")){
            return;
        }
        String restPassword = MyApplication.restPassword;
        String URL = "https://www.events-portal.example/apis/getEnrollmentHugeRest/?restPassword="+restPassword+"&search="+Uri.encode(search);
        URL += "&organizer="+ MyApplication.organizer;

        startAnimate();

        ApiManager.performRequest(URL, 0, ApiManager.RequestType.enrollmentBig, lineInEnrollment -> {
            itemsDownloaded((LineInEnrollment[]) lineInEnrollment);
            return null;
        });
    }

        /**
         * The animation stops first, so the window takes touches again even when the result is
         * null. A null result keeps the previous list on screen.
         */
        private void itemsDownloaded(LineInEnrollment[] lineInEnrollment) {
        stopAnimate();
        if(lineInEnrollment == null){
            return;
        }
        try {

            this.lineInEnrollment = lineInEnrollment;

            setAdapter();
        } catch (Exception e) {
        }
    }


    /**
     * Only the first line of the result is used. The extras carry the stored Participant, the comp
     * number as a string, and the line as JSON. A null result leaves the user on this screen.
     */
    private void compCome(LineInMain[] lineInMain) {
        stopAnimate();
        if (lineInMain == null){
            return;
        }
        LineInMain comp = lineInMain[0];
        Intent intent = new Intent(this, PersonalActivity.class);

        Gson gson = new Gson();
        String participantStr = gson.toJson(Participant);
        String compLineStr = gson.toJson(comp);

        intent.putExtra("MyObjectAsString", participantStr);
        intent.putExtra("comp", ""+comp.comp);
        intent.putExtra("compline", compLineStr);

        startActivity(intent);
    }


    /**
     * Same request pattern as SELECT, but with RequestType.main. The result goes to compCome.
     */
    public void  getComp(int comp) {
        startAnimate();

        String restPassword = MyApplication.restPassword;
        String URL = "https://www.events-portal.example/apis/getMainRest/?restPassword="+restPassword+"&comp="+comp;
        URL += "&usr=demo_user&sisma=SISMA_PLACEHOLDER";

        ApiManager.performRequest(URL, 0, ApiManager.RequestType.main, lineInMain -> {
            compCome((LineInMain[]) lineInMain);
            return null;
        });
    }

    private void setAdapter() {
        BigSearchAdapter adapter = new BigSearchAdapter(this,lineInEnrollment);
        listview.setAdapter(adapter);

    }
}
