/*
 * Shows the other competitors in the selected participant's section and lets the user open any of
 * them. onCreate reads the participant, competition line, roll and estimation data from JSON
 * intent extras, then requests the section's enrollment list when a network is available. The
 * handler turns the reply into parallel arrays for ListVieaAdapter5, with each row's gap to the
 * first row. Favourite bib numbers come from SqliteDB and are re-read on every resume after the
 * first. A tapped row is sent to PersonalActivity with the unchanged competition line.
 */
package com.dravitro.ilank.raanana.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravitro.ilank.raanana.MyApplication;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.adapters.ListVieaAdapter5;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Culculator;

import java.util.LinkedList;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;

public class CompetitorsActivity extends BaseActivity {
    int[] bibs;
    int comp;
    String[] efresh;
    String[] images;
    String[] data;
    String[] results;

    int[] favoriates;
    int[] comps;
    int[] favorBibs;

    Handler handler;
    ListView listview;
    LineInEstimation[] lineInEstimation;
    LineInEnrollment[] lineInEnrollment;
    LineInEnrollment Participant;
    SqliteDB sqliteDB;
    LineInMain compline;
    boolean started = true;
    LineInComproll[]lineInComproll;
    LineInMain BaseCompLine = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitors);

        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        Gson gson = new Gson();

        // Every extra is JSON written by Gson; the same four keys are rebuilt in the item click
        // handler for PersonalActivity.
        String participantStr =     getIntent().getStringExtra("MyObjectAsString");
        String compline_Str =     getIntent().getStringExtra("compline");
        String lineInComprollStr =     getIntent().getStringExtra("lineInComprollStr");
        String lineInEstimationStr = getIntent().getStringExtra("lineInEstimationStr");
        lineInEstimation = gson.fromJson(lineInEstimationStr,LineInEstimation[].class);

        Participant = gson.fromJson(participantStr, LineInEnrollment.class);
        compline = gson.fromJson(compline_Str,LineInMain.class);
        comp = compline.comp;
        lineInComproll = gson.fromJson(lineInComprollStr,LineInComproll[].class);

        // The copy is taken before compline may be swapped below, so BaseCompLine keeps the
        // competition the screen was opened with, and that is what gets passed on when a row is
        // tapped.
        BaseCompLine = new LineInMain(compline);

        // the participant belongs to the linked competition
        if (Participant.comp!=compline.comp)
        {
            // After the swap, comp and compline refer to the participant's own competition, so the
            // request in SELECT and the favourites lookup in getFavoriates both use it.
            compline = compline.other;
            comp = compline.comp;
        }

        topTitle.setText(Participant.sectionName);

        sqliteDB = SqliteDB.getInstance();

        handler = new Handler( Looper.getMainLooper() ) {
            @Override
            public void handleMessage(Message message) {
                // arg1 value 1 matches the request code passed to ApiManager.performRequest in
                // SELECT.
                if (message.arg1 == 1) {
                    stopAnimate();
                    // A null reply stops the spinner and leaves the list and all arrays as they
                    // were.
                    if (message.obj == null) return;
                    int size  = 0;
                    // If the cast fails, size stays 0 and the empty branch below builds empty
                    // arrays.
                    try {
                        lineInEnrollment = (LineInEnrollment[]) message.obj;
                        size = lineInEnrollment.length;
                    }
                    catch (Exception e)
                    {

                    }

                    // All arrays share one index, so row i of the adapter and lineInEnrollment[i]
                    // describe the same competitor; the click handler relies on this.
                    data = new String[size];
                    images = new String[size];
                    results = new String[size];
                    efresh = new String[size];

                    bibs = new int[size];
                    favoriates = new int[size];
                    comps = new int[size];

                    if (size>0) {
                        // favorBibs must be loaded before isFavoriate is called in the loop.
                        getFavoriates();

                        // Row 0 is the reference row for the gaps, so its gap is fixed at zero.
                        efresh[0] = "+0:00:00";

                        for (int i = 0; i < size; i++) {
                            data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                            images[i] = "" + lineInEnrollment[i].SectionPlace;
                            results[i] = lineInEnrollment[i].score;
                            bibs[i] = lineInEnrollment[i].number;
                            favoriates[i] = isFavoriate(lineInEnrollment[i].number);
                            comps[i] = lineInEnrollment[i].comp;
                        }

                        // gap of each competitor behind the first one
                        for (int i = 1; i < size; i++) {
                            // Both scores get ".00" appended before Culculator.sandwich compares
                            // them; results[0] is the score of the first row returned.
                            efresh[i] = Culculator.sandwich(results[0] + ".00", results[i] + ".00");
                            // The first character of the computed value is dropped and replaced by
                            // "+", so every gap is shown with a plus sign.
                            efresh[i] = "+" + efresh[i].substring(1);
                        }
                    }
                    else {
                        data = new String[0];
                        images = new String[0];
                        results = new String[0];
                        efresh = new String[0];

                        favoriates = new int[0];
                        comps = new int[0];
                    }

                    ListVieaAdapter5 adapter = new ListVieaAdapter5(CompetitorsActivity.this, images, data, results, efresh, Participant.SectionPlace, favoriates, bibs, comp, sqliteDB, comps);
                    listview.setAdapter(adapter);
                }
            }


        };


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is used as the array index into lineInEnrollment, since the adapter
                // rows were built in that array's order.
                LineInEnrollment tapped = lineInEnrollment[position];
                Intent myIntent = new Intent(CompetitorsActivity.this, PersonalActivity.class);

                // A fresh copy of the original competition line is serialized, not the one
                // possibly swapped to compline.other.
                LineInMain _compline = new LineInMain(BaseCompLine);
                Gson gson = new Gson();

                String MyObjectAsString = gson.toJson(tapped);
                String compline_Str = gson.toJson(_compline);
                String lineInComprollStr = gson.toJson(lineInComproll);
                String lineInEstimationStr = gson.toJson(lineInEstimation);
                myIntent.putExtra("lineInEstimationStr", lineInEstimationStr);
                myIntent.putExtra("lineInComprollStr", lineInComprollStr);
                myIntent.putExtra("MyObjectAsString", MyObjectAsString);
                myIntent.putExtra("comp", _compline.comp + "");
                myIntent.putExtra("compline", compline_Str);
                startActivity(myIntent);
            }
        });

        // Without a network no request is made, so the list stays empty and bibs stays null.
        boolean isConnected = NetworkManager.factory().isNetworkAvailable();
        if (isConnected) {
            SELECT(Participant.section, Participant.SectionPlace);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first resume follows onCreate, which already loads the data; later resumes, such as
        // returning from PersonalActivity, re-read favourites.
        if (started)
        {
            started = false;
        }
        else {
            updateFavorites();
        }
    }

    public void updateFavorites()
    {
        // nothing loaded yet
        if (bibs == null)
            return;

        getFavoriates();

        // Only the favourite flags change; names, results and gaps are reused, and a new adapter
        // is set so the list redraws.
        for(int i=0;i<bibs.length;i++)
        {
            if (isFavoriate(bibs[i])==1)
                favoriates[i] = 1;
            else
                favoriates[i] = 0;
        }

        ListVieaAdapter5 adapter = new ListVieaAdapter5(CompetitorsActivity.this, images, data, results, efresh, Participant.SectionPlace,favoriates, bibs, comp, sqliteDB, comps);
        listview.setAdapter(adapter);
    }

    /**
     * Returns 1 if bib is among favorBibs, else 0; a linear scan over the list loaded by
     * getFavoriates.
     */
    public int isFavoriate(int bib)
    {
        for(int i = 0;i<favorBibs.length;i++)
        {
            if (favorBibs[i]==bib)
                return 1;
        }

        return 0;
    }

    public void getFavoriates()
    {
        // The query is keyed by the current comp and compline.union; each row's "number" column
        // holds a bib stored as text.
        Cursor rs = sqliteDB.getData(comp,compline.union);

        LinkedList<String> arrayList = new LinkedList<>();

        if (rs.moveToFirst()) {
            do {
                String number = rs.getString(rs.getColumnIndex("number"));
                arrayList.add(number);
            } while (rs.moveToNext());
        }
        // The cursor is closed once all numbers are copied, before they are converted to ints.
        rs.close();

        int[]myFav=new int[arrayList.size()];
        int i=0;
        for(String one:arrayList) {
            myFav[i] = Integer.parseInt(one);
            i++;
        }

        // Replaces the whole cached set, so bibs removed from the database stop counting as
        // favourites.
        favorBibs = myFav;
    }

    public void SELECT(int section,int SectionPlace) {

        // The spinner is stopped by the handler when the reply with code 1 arrives.
        startAnimate();

        String url = "https://www.racetiming.example/apis/getCompetitorsRest/?restPassword="+ MyApplication.restPassword+ "&comp=" + comp;
        // Section and sectionPlace come from the participant, so the reply lists that
        // participant's section.
        url += "&section=" + section + "&sectionPlace=" + SectionPlace;
        ApiManager.performRequest(url, handler,1, ApiManager.RequestType.enrollment);
    }
}
