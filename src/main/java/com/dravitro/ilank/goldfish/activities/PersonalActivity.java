/*
 * Builds a participant's result page for one event from JSON extras, then fills it in as network
 * answers and view model callbacks arrive. onCreate decodes the participant and the event line,
 * gives the participant to PersonalViewModel, draws the fixed texts and starts three loads: chip
 * times, roll tables and selfies. Each answer is stored on the view model, and only its own part
 * of the screen is redrawn: splits go to the ListView, rolls decide whether the positions button
 * shows, and selfies are rebuilt in selfiesLayout. The view model reports back through
 * PersonalViewModelInterface, and the buttons pass the gathered data on to other screens as JSON
 * extras.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.adapters.ListVieaAdapter7;
import com.dravitro.ilank.goldfish.interfaces.PersonalViewModelInterface;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.goldfish.viewmodels.PersonalViewModel;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.raanana.activities.CompetitorsActivity;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * A participant's page in one event: details, places, splits, selfies and the buttons to the
 * related screens. The logic is in PersonalViewModel; this screen draws what it reports.
 */
public class PersonalActivity extends WithMenuActivity implements PersonalViewModelInterface {
    /**
     * Holds the participant and every loaded table; the render methods read from it, not from
     * fields of this class.
     */
    PersonalViewModel viewModel;
    /**
     * The event line exactly as received, kept so the competitors screen gets the unswitched line
     * even after compLine is replaced by its linked competition.
     */
    String baseCompLineStr;

    TextView numberTextView, categoryTextView, resultTextView, placesTextView, estimateTextView;
    Button competitorsBtn, diplomaBtn, selfieBtn, virtualBtn, graphBtn, posInfoBtn;
    LinearLayout selfiesLayout;
    View splitsHeader;
    ListView listview;

    /**
     * Null until the view model reports an estimate; renderTexts writes the estimate only once it
     * is set, so a language switch redraws it in the new language.
     */
    String estimateFinishTime;

    /**
     * Request code that onActivityResult matches to pick out the selfie screen's answer.
     */
    private static final int SELFIE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        // The activity itself receives the drawer's menu selections; these fields are filled from
        // this layout for the menu base class.
        navigationView.setNavigationItemSelectedListener(this);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        numberTextView = findViewById(R.id.numberTextView);
        categoryTextView = findViewById(R.id.categoryTextView);
        resultTextView = findViewById(R.id.resultTextView);
        placesTextView = findViewById(R.id.placesTextView);
        estimateTextView = findViewById(R.id.estimateTextView);
        competitorsBtn = findViewById(R.id.competitorsBtn);
        diplomaBtn = findViewById(R.id.diplomaBtn);
        selfieBtn = findViewById(R.id.selfieBtn);
        virtualBtn = findViewById(R.id.virtualBtn);
        graphBtn = findViewById(R.id.graphBtn);
        posInfoBtn = findViewById(R.id.posInfoBtn);
        selfiesLayout = findViewById(R.id.selfiesLayout);
        splitsHeader = findViewById(R.id.splitsHeader);
        listview = findViewById(R.id.listview);

        Gson gson = new Gson();
        Intent intent = getIntent();
        baseCompLineStr = intent.getStringExtra("compline");
        // Both extras are required: Gson returns null for a null string, and the next lines
        // dereference both participant and compLine.
        LineInEnrollment participant = gson.fromJson(intent.getStringExtra("MyObjectAsString"), LineInEnrollment.class);
        compLine = gson.fromJson(baseCompLineStr, LineInMain.class);

        // The participant may belong to the linked competition of the received line.
        if (participant.comp != compLine.comp && compLine.other != null) {
            // For example, participant.comp 12 with compLine.comp 11 and other set: from here on
            // compLine is the linked line, and the virtual button, rolls, diploma and positions
            // screens all use it.
            compLine = compLine.other;
        }

        viewModel = new PersonalViewModel(this, participant);
        // Both are optional: absent or "null" gives null, and then they are fetched.
        viewModel.lineInEstimation = gson.fromJson(intent.getStringExtra("lineInEstimationStr"), LineInEstimation[].class);
        viewModel.lineInComproll = gson.fromJson(intent.getStringExtra("lineInComprollStr"), LineInComproll[].class);

        // The view model must exist before renderTexts, which reads the participant from it.
        topTitle.setText(participant.getFullNAme());
        renderTexts();

        // Visibility follows the Type of the possibly switched line; only the exact text "virtual"
        // shows the button.
        virtualBtn.setVisibility("virtual".equals(compLine.Type) ? View.VISIBLE : View.GONE);

        competitorsBtn.setOnClickListener(view -> goToCompetitors());
        diplomaBtn.setOnClickListener(view -> goToDiploma());
        selfieBtn.setOnClickListener(view -> goToSelfie());
        virtualBtn.setOnClickListener(view -> goToVirtual());
        posInfoBtn.setOnClickListener(view -> goToPosExplain());
        // No screen exists for the graphs: the button is only shown.

        requestChipTimes();
        // Nothing here orders the three requests; each callback redraws only its own part of the
        // screen.
        requestRolls();
        viewModel.getSelfieImages();
    }

    @Override
    protected void renderLanguageUI() {
        // Called when the language changes; every label is written again in the chosen language.
        renderTexts();
    }

    private void renderTexts() {
        LineInEnrollment p = viewModel.Participant;
        boolean he = SharedPreferencesManager.isHebrew();

        // Each label puts a Hebrew or English caption, chosen by
        // SharedPreferencesManager.isHebrew, in front of the value.
        numberTextView.setText((he ? "מספר: " : "Number: ") + p.number);
        categoryTextView.setText((he ? "קטגוריה: " : "Category: ") + p.sectionName);
        resultTextView.setText((he ? "תוצאה: " : "Result: ") + p.score);

        String places = (he ? "מיקום בקטגוריה: " : "Category place: ") + p.SectionPlace + "\n"
                + (he ? "מיקום מגדרי: " : "Gender place: ") + p.RollPlaceSex;
        // The combined place is added only for a positive MainPlaceSex: 0 leaves two lines, and 4
        // adds a third line ending in 4.
        if (p.MainPlaceSex > 0) {
            places += "\n" + (he ? "מיקום מאוחד: " : "Combined place: ") + p.MainPlaceSex;
        }
        placesTextView.setText(places);

        if (estimateFinishTime != null) {
            estimateTextView.setText((he ? "זמן סיום משוער: " : "Estimated finish: ") + estimateFinishTime);
        }

        competitorsBtn.setText(he ? "מתחרים" : "Competitors");
        diplomaBtn.setText(he ? "תעודה" : "Diploma");
        selfieBtn.setText(he ? "סלפי" : "Selfie");
        virtualBtn.setText(he ? "מרוץ וירטואלי" : "Virtual race");
        graphBtn.setText(he ? "גרפים" : "Graphs");
        posInfoBtn.setText(he ? "הסבר מיקומים" : "positions info");

        ((TextView) splitsHeader.findViewById(R.id.imageView)).setText(he ? "נקודה" : "Point");
        ((TextView) splitsHeader.findViewById(R.id.textView)).setText(he ? "זמן מרוץ" : "Race time");
        ((TextView) splitsHeader.findViewById(R.id.textView2)).setText(he ? "זמן מקטע" : "Leg time");
        ((TextView) splitsHeader.findViewById(R.id.textView7)).setText(he ? "שעה" : "Time of day");
    }

    //splits

    private void requestChipTimes() {
        LineInEnrollment p = viewModel.Participant;
        // Looked up by the participant's own comp and number, not by compLine's comp, so the times
        // belong to the participant's competition even after the switch.
        String url = "https://live.race-timing.example/apis/getChipAllTimes?comp=" + p.comp + "&number=" + p.number;
        ApiManager.performRequest(url, 0, ApiManager.RequestType.chipTimes, lines -> {
            // A null answer leaves the splits and the estimate as they were.
            if (lines == null) {
                return null;
            }
            // renderSplits reads the array from the view model, so it has to be stored there
            // first.
            viewModel.lineInChipAllTimes = (LineInChipAllTimes[]) lines;
            viewModel.setSplitsTimes();
            renderSplits();

            // Estimation lines received from the previous screen are not fetched again, so the
            // meters and the estimate are worked out here.
            if (viewModel.lineInEstimation == null) {
                // With no estimation lines yet, the view model loads them itself.
                viewModel.requestEstimationLines();
            } else {
                viewModel.setSplitsMeters();
                viewModel.culcEstimatedFinishTime();
            }
            return null;
        });
    }

    private void renderSplits() {
        LineInChipAllTimes[] times = viewModel.lineInChipAllTimes;
        // Draws nothing before chip times arrive, since splitsTableDataChanged can call this
        // before the first answer.
        if (times == null) {
            return;
        }
        int len = times.length;
        String[] points = new String[len];
        String[] raceTimes = new String[len];
        String[] legTimes = new String[len];
        String[] dayTimes = new String[len];
        for (int i = 0; i < len; i++) {
            // A point with a positive distance is labelled by meters, so 5000 gives "5000 m";
            // otherwise its pointName is shown.
            points[i] = times[i].meters > 0 ? times[i].meters + " m" : times[i].pointName;
            raceTimes[i] = times[i].raceTime;
            legTimes[i] = times[i].legTime;
            dayTimes[i] = times[i].israelTime;
        }
        // The header is hidden for an empty array; the adapter gets four parallel arrays of equal
        // length, one entry per split.
        splitsHeader.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
        listview.setAdapter(new ListVieaAdapter7(this, points, raceTimes, legTimes, dayTimes));
    }

    //rolls

    private void requestRolls() {
        int comp = compLine.comp;
        // Roll lines passed in from the previous screen are reused; union rolls are requested
        // every time.
        if (viewModel.lineInComproll == null) {
            ApiManager.performRequest("https://live.race-timing.example/apis/getComprollByComp?comp=" + comp,
                    0, ApiManager.RequestType.comproll, lines -> {
                        if (lines != null) {
                            viewModel.lineInComproll = (LineInComproll[]) lines;
                            // Either answer can come first, so both check the button again; it
                            // shows only once both tables are in and they match.
                            updatePosInfoBtn();
                        }
                        return null;
                    });
        }
        ApiManager.performRequest("https://live.race-timing.example/apis/getUnionRollsByComp?comp=" + comp,
                0, ApiManager.RequestType.unionRoll, lines -> {
                    if (lines != null) {
                        viewModel.unionRolls = (UnionRoll[]) lines;
                        updatePosInfoBtn();
                    }
                    return null;
                });
    }

    private void updatePosInfoBtn() {
        // Besides the view model's own condition, the participant must also map to a union roll.
        boolean show = viewModel.shouldSupporUnionRoll() && getParticipantUnionRoll() != null;
        posInfoBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The union roll that the participant's heat belongs to, or null.
     */
    private UnionRoll getParticipantUnionRoll() {
        // The participant's Rolls value picks its roll line, and that line's unionRoll number then
        // picks the first union roll with the same number.
        LineInComproll line = LineInComproll.getCompRollLine(viewModel.lineInComproll, viewModel.Participant.Rolls);
        if (line == null || viewModel.unionRolls == null) {
            return null;
        }
        for (UnionRoll unionRoll : viewModel.unionRolls) {
            if (unionRoll.unionRoll == line.unionRoll) {
                return unionRoll;
            }
        }
        return null;
    }

    //buttons

    private void goToCompetitors() {
        Gson gson = new Gson();
        Intent intent = new Intent(this, CompetitorsActivity.class);
        // The line goes on as received; CompetitorsActivity switches to compline.other itself.
        LineInMain baseCompLine = gson.fromJson(baseCompLineStr, LineInMain.class);
        intent.putExtra("MyObjectAsString", gson.toJson(viewModel.Participant));
        intent.putExtra("compline", baseCompLineStr);
        // Both tables are passed on so the next screen can skip fetching them; a null table
        // becomes the text "null", which the receiver decodes back to null.
        intent.putExtra("lineInComprollStr", gson.toJson(viewModel.lineInComproll));
        intent.putExtra("lineInEstimationStr", gson.toJson(viewModel.lineInEstimation));
        intent.putExtra("comp", "" + baseCompLine.comp);
        startActivity(intent);
    }

    private void goToDiploma() {
        Gson gson = new Gson();
        Intent intent = new Intent(this, DiplomaActivity.class);
        // The diploma, virtual and positions screens get compLine after any switch to the linked
        // competition.
        intent.putExtra("compLineStr", gson.toJson(compLine));
        intent.putExtra("participantStr", gson.toJson(viewModel.Participant));
        startActivity(intent);
    }

    private void goToSelfie() {
        Intent intent = new Intent(this, SelfieActivity.class);
        intent.putExtra("participantStr", new Gson().toJson(viewModel.Participant));
        // Started for a result so that a posted selfie comes back through onActivityResult.
        startActivityForResult(intent, SELFIE_REQUEST);
    }

    private void goToVirtual() {
        Gson gson = new Gson();
        Intent intent = new Intent(this, VirtualActivity.class);
        intent.putExtra("participantStr", gson.toJson(viewModel.Participant));
        intent.putExtra("compLineStr", gson.toJson(compLine));
        startActivity(intent);
    }

    private void goToPosExplain() {
        UnionRoll unionRoll = getParticipantUnionRoll();
        LineInComproll line = LineInComproll.getCompRollLine(viewModel.lineInComproll, viewModel.Participant.Rolls);
        // A tap when either lookup is missing does nothing.
        if (unionRoll == null || line == null) {
            return;
        }
        Gson gson = new Gson();
        Intent intent = new Intent(this, PosExplainActivity.class);
        intent.putExtra("participantStr", gson.toJson(viewModel.Participant));
        intent.putExtra("compLineStr", gson.toJson(compLine));
        intent.putExtra("unionRollStr", gson.toJson(unionRoll));
        // The roll name comes from the participant's roll line, not from the union roll.
        intent.putExtra("rollName", line.rollName);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer to the selfie request that carries a selfieImg extra is passed on; a
        // cancel or an answer without the extra is ignored.
        if (requestCode == SELFIE_REQUEST && resultCode == RESULT_OK && data != null && data.hasExtra("selfieImg")) {
            SelfieImg selfieImg = (SelfieImg) data.getSerializableExtra("selfieImg");
            viewModel.imgPosted(selfieImg);
        }
    }

    //selfies

    private void renderSelfies() {
        // Rows are rebuilt from scratch on each change, so the row order always matches
        // viewModel.selfieImgs.
        selfiesLayout.removeAllViews();
        for (int i = 0; i < viewModel.selfieImgs.size(); i++) {
            // Copied into a final local so that each click handler keeps its own index.
            final int position = i;
            SelfieImg selfieImg = viewModel.selfieImgs.get(i);
            View item = getLayoutInflater().inflate(R.layout.selfie_item, selfiesLayout, false);

            ImageView img = item.findViewById(R.id.selfieImageView);
            if (selfieImg.bitmap != null) {
                img.setImageBitmap(selfieImg.bitmap);
            } else {
                // A just-posted selfie comes back without its bitmap.
                UrlImageViewHelper.setUrlDrawable(img, ApiManager.route("http://www.race-timing.example/media/" + selfieImg.name));
            }
            img.setOnClickListener(view -> goToSlider(position));

            ImageButton trashBtn = item.findViewById(R.id.trashBtn);
            // The trash button shows only for a named image that the view model reports as owned;
            // it sends the row's index in selfieImgs as it was when the row was drawn.
            if (selfieImg.name != null && viewModel.issOwned(selfieImg.name)) {
                trashBtn.setVisibility(View.VISIBLE);
                trashBtn.setOnClickListener(view -> viewModel.trashClicked(position));
            } else {
                trashBtn.setVisibility(View.GONE);
            }

            selfiesLayout.addView(item);
        }
    }

    private void goToSlider(int position) {
        Intent intent = new Intent(this, SliderActivity.class);
        // The tapped row's index becomes the first page, and canBuy false opens the slider for
        // viewing only.
        intent.putExtra("sliderableItems", viewModel.getSelfieSliderableItems());
        intent.putExtra("startPosition", position);
        intent.putExtra("canBuy", false);
        startActivity(intent);
    }

    //PersonalViewModelInterface

    @Override
    public LineInMain getCompline() {
        // The view model reads the possibly switched line through this method.
        return compLine;
    }

    @Override
    public void showSplitsGraphBtn() {
        // This screen only ever shows the button; it never hides it.
        graphBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void splitsTableDataChanged() {
        renderSplits();
    }

    @Override
    public void setEstimateFinishTime(String time) {
        estimateFinishTime = time;
        // renderTexts writes the estimate text before the label is made visible.
        renderTexts();
        estimateTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void selfieImageAdded() {
        renderSelfies();
    }

    @Override
    public void selfieTableDataChanged() {
        renderSelfies();
    }

    @Override
    public void sendSelfiesChangedBroadCast() {
        // imgPosted reports the new image before marking it owned, so the row is drawn again here
        // to give it its trash control.
        renderSelfies();
        // A local broadcast named after selfiesChanged, for receivers inside this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Utils.BroadcastMessage.selfiesChanged.name()));
    }
}
