/*
 * Shows the competitors of the participant's section and place as a list with each one's gap
 * behind the leader and a favourite flag. onCreate decodes the participant, the competition line
 * and the roll and estimation arrays from JSON intent extras. If the network is up, SELECT asks
 * ApiManager for the section's enrollments, and the main-thread handler turns the reply into
 * parallel arrays for ListVieaAdapter5. Favourite bibs come from SqliteDB through getFavoriates,
 * which must run before isFavoriate. Tapping a row opens PersonalActivity, and each later onResume
 * refreshes the favourite flags.
 */
package com.dravitro.ilank.goldfish.activities;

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
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.adapters.ListVieaAdapter5;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Culculator;
import com.dravitro.ilank.raanana.R;

import java.util.LinkedList;
import java.util.List;

public class CompetitorsActivity extends BaseActivity {
    /**
     * The enrollment this page was opened for; its section and SectionPlace pick the list to
     * request, and its SectionPlace is the row the adapter highlights.
     */
    LineInEnrollment Participant;
    /**
     * Competition id used for the request, the favourites query and the adapter; it can change to
     * the linked line's id in onCreate.
     */
    int comp;

    /**
     * Parallel arrays: index i in each one describes the same competitor, in the order the server
     * returned them.
     */
    String[] data;
    String[] images;
    String[] results;
    String[] efresh;
    int[] bibs;
    int[] favoriates;
    int[] comps;

    LineInEnrollment[] lineInEnrollment;
    LineInEstimation[] lineInEstimation;
    LineInComproll[] lineInComproll;

    LineInMain compline;
    ListView listview;

    Handler handler;
    /**
     * True until the first onResume, which always follows onCreate, so favourites are only re-read
     * when the user comes back to this page.
     */
    boolean started = true;

    SqliteDB sqliteDB;

    /**
     * Bibs marked as favourite for comp and compline.union, filled by getFavoriates.
     */
    int[] favorBibs;

    /**
     * A copy of the line as received, taken before the switch below, so every PersonalActivity
     * launch gets the same starting line.
     */
    LineInMain BaseCompLine = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitors);

        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        Gson mGson = new Gson();
        Intent mIntent = getIntent();
        String participantStr = mIntent.getStringExtra("MyObjectAsString");
        String complineStr = mIntent.getStringExtra("compline");

        String lineInComprollStr = mIntent.getStringExtra("lineInComprollStr");
        String lineInEstimationStr = mIntent.getStringExtra("lineInEstimationStr");

        lineInEstimation = mGson.fromJson(lineInEstimationStr, LineInEstimation[].class);

        Participant = mGson.fromJson(participantStr, LineInEnrollment.class);
        compline = mGson.fromJson(complineStr, LineInMain.class);
        comp = compline.comp;

        lineInComproll = mGson.fromJson(lineInComprollStr, LineInComproll[].class);

        BaseCompLine = new LineInMain(compline);

        // When the participant belongs to the linked competition, the linked line is used instead.
        // For example, Participant.comp 13 against compline.comp 12 makes compline become
        // compline.other, and comp takes that line's id.
        if (Participant.comp != compline.comp) {
            compline = compline.other;
            comp = compline.comp;
        }

        topTitle.setText(Participant.sectionName);
        sqliteDB = SqliteDB.getInstance();

        // Bound to the main looper so the adapter is set on the UI thread; arg1 1 matches the
        // request code passed in SELECT.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.arg1==1) {
                    stopAnimate();
                    // A null reply leaves the current list as it is, with only the progress
                    // indicator stopped.
                    if(msg.obj == null) return;
                    int len=0;
                    // If the reply is not an enrollment array, len stays 0 and the list is rebuilt
                    // empty.
                    try {
                        lineInEnrollment = (LineInEnrollment[]) msg.obj;
                        len = lineInEnrollment.length;
                    }
                    catch (Exception e){}
                    data=new String[len];
                    images=new String[len];
                    results = new String[len];
                    efresh = new String[len];
                    bibs = new int[len];
                    favoriates = new int[len];
                    comps = new int[len];

                    if(len>0) {
                        // Refreshes favorBibs first, because isFavoriate in the loop reads it.
                        getFavoriates();
                        // Row 0 is the leader, so its gap is fixed at zero.
                        efresh[0] = "+0:00:00";
                        for (int i = 0; i < len; i++) {
                            data[i] = lineInEnrollment[i].Pname+" "+lineInEnrollment[i].Fname;
                            images[i] = ""+lineInEnrollment[i].SectionPlace;
                            results[i] = lineInEnrollment[i].score;
                            bibs[i] = lineInEnrollment[i].number;
                            favoriates[i] = isFavoriate(lineInEnrollment[i].number);
                            comps[i] = lineInEnrollment[i].comp;
                        }

                        // gap of each competitor behind the first one
                        for (int i = 1; i < len; i++) {
                            // Both scores get ".00" appended before Culculator.sandwich compares
                            // them with the leader's. The first character of each result is then
                            // replaced by "+".
                            efresh[i] = Culculator.sandwich(results[0] + ".00", results[i] + ".00");
                            efresh[i] = "+" + efresh[i].substring(1);
                        }
                    }
                    else{
                        data = new String[0];
                        images = new String[0];
                        results = new String[0];
                        efresh = new String[0];
                        favoriates = new int[0];
                        comps = new int[0];
                    }

                    // The adapter gets the page participant's SectionPlace, so its row is
                    // highlighted whichever row was tapped last.
                    ListVieaAdapter5 listViewAdapter5 = new ListVieaAdapter5(
                            CompetitorsActivity.this, images, data,results,efresh,Participant.SectionPlace, favoriates, bibs, comp, sqliteDB, comps);
                    listview.setAdapter(listViewAdapter5);
                }
            }
        };


        // ClickListener
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes lineInEnrollment directly. Participant stays the page's own
                // participant, so later adapter rebuilds keep its SectionPlace highlighted.
                LineInEnrollment tapped = lineInEnrollment[position];
                // Each tap builds a fresh copy of BaseCompLine, so the next activity never shares
                // this page's instance.
                Intent mIntent1 = new Intent(CompetitorsActivity.this, PersonalActivity.class);
                LineInMain compLine = new LineInMain(BaseCompLine);

                Gson mGson1 = new Gson();
                String participantStr = mGson1.toJson(tapped);
                String complineStr = mGson1.toJson(compLine);
                String lineInComprollStr = mGson1.toJson(lineInComproll);
                String lineInEstimationStr = mGson1.toJson(lineInEstimation);

                mIntent1.putExtra("lineInEstimationStr", lineInEstimationStr);
                mIntent1.putExtra("lineInComprollStr", lineInComprollStr);
                mIntent1.putExtra("MyObjectAsString", participantStr);

                mIntent1.putExtra("comp", "" + compLine.comp);
                mIntent1.putExtra("compline", complineStr);

                CompetitorsActivity.this.startActivity(mIntent1);
            }
        });

        // Without a network no request is sent, and the list stays unset.
        if (NetworkManager.factory().isNetworkAvailable()==true) {
            int section = Participant.section;
            int sectionPlace = Participant.SectionPlace;

            SELECT(section,sectionPlace);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(started)
            started = false;
        else
            updateFavorites();
    }

    /**
     * Re-reads the favourites from the database and recomputes each row's flag in place. It then
     * rebuilds the adapter from the arrays already held, with no new network request.
     */
    public void updateFavorites()
    {
        // nothing loaded yet
        if (bibs == null)
            return;

        getFavoriates();
        for(int k=0; k<bibs.length; k++)
        {
            if(isFavoriate(bibs[k])==1)
                favoriates[k] = 1;
            else
                favoriates[k] = 0;
        }
        final ListVieaAdapter5 listViewAdapter5 = new ListVieaAdapter5(this, images, data,results,efresh, Participant.SectionPlace,
                favoriates, bibs, comp, sqliteDB, comps);
        listview.setAdapter(listViewAdapter5);
    }

    /**
     * Linear scan that returns 1 if the bib is in favorBibs and 0 otherwise; getFavoriates must
     * have filled favorBibs first.
     */
    public int isFavoriate(int bib)
    {
        for(int k=0; k< favorBibs.length; k++)
        {
            if(favorBibs[k] == bib)
                return 1;
        }
        return 0;
    }

    /**
     * Reads the "number" column for comp and compline.union, parses each value as an int, and
     * stores the results in favorBibs. An empty cursor gives a zero-length array, so isFavoriate
     * then returns 0 for every bib.
     */
    public void getFavoriates()
    {
        Cursor cursor = sqliteDB.getData(comp, compline.union);
        List<String> toSave = new LinkedList<String>();
        if(cursor.moveToFirst()){
            do{
                String temp = cursor.getString(cursor.getColumnIndex("number"));
                toSave.add(temp);

            }while(cursor.moveToNext());
        }
        // The cursor is closed before parsing, so only the copied strings are used after this.
        cursor.close();

        int[] resultList = new int[toSave.size()];
        int i=0;
        for(String s : toSave){
            resultList[i]= Integer.parseInt(s);
            i++;
        }
        favorBibs = resultList;
    }

    /**
     * Shows progress and builds the query from restPassword, comp, section and sectionPlace. The
     * reply arrives in handler with arg1 set to 1.
     */
    public void SELECT(int section, int sectionPlace) {
        startAnimate();

        String gPassword = MyApplication.restPassword;
        String url = "https://www.raceboard.example/apis/getCompetitorsRest/?restPassword="+gPassword+"&comp=" + comp + "&section=" + section + "&sectionPlace=" + sectionPlace;
        ApiManager.performRequest(url, handler, 1, ApiManager.RequestType.enrollment);
    }
}
