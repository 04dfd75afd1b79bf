/*
 * Shows a participant's three placements (within the category, by gender within one heat, and
 * combined across several heats), followed by a list of the heats behind the combined ranking. The
 * starting activity passes the participant, a LineInMain and the union roll as JSON extras, plus
 * the heat name as a plain string. onCreate decodes them with Gson and calls setInfoLabels, which
 * builds the three label texts in Hebrew or English. A RecyclerView then lists the union roll's
 * heats.
 */
package com.dravitro.ilank.raanana.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.adapters.PosUnionRollsAdapter;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public class PosExplainActivity extends BaseActivity {
    TextView catLAbel;
    TextView rollLAbel;
    TextView unionLAbel;
    LineInEnrollment participant;
    LineInMain compLine;
    UnionRoll unionRoll;
    String rollName;
    TextView recyclerUnionRollsTitle;
    RecyclerView recyclerUnionRolls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_explain);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        catLAbel = findViewById(R.id.catLAbel);
        rollLAbel = findViewById(R.id.rollLAbel);
        unionLAbel = findViewById(R.id.unionLAbel);
        recyclerUnionRolls = findViewById(R.id.recyclerUnionRolls);
        recyclerUnionRollsTitle = findViewById(R.id.recyclerUnionRollsTitle);

        // The language is read here and again in setInfoLabels, so the titles and the labels
        // follow the same stored setting.
        boolean isHebrew = SharedPreferencesManager.isHebrew();

        if(isHebrew) {
            topTitle.setText("הסבר מיקומים");
            recyclerUnionRollsTitle.setText("רשימת מקצים");
        }
        else {
            topTitle.setText("positions info");
            recyclerUnionRollsTitle.setText("heats list");
        }

        // Each extra key must match the one the starting activity used, and each string must be
        // JSON of the given model, since Gson maps fields by name.
        Gson gson = new Gson();
        String participantStr = getIntent().getStringExtra("participantStr");
        String compLineStr = getIntent().getStringExtra("compLineStr");
        String unionRollStr = getIntent().getStringExtra("unionRollStr");

        rollName = getIntent().getStringExtra("rollName");

        participant = gson.fromJson(participantStr, LineInEnrollment.class);
        compLine = gson.fromJson(compLineStr, LineInMain.class);
        unionRoll = gson.fromJson(unionRollStr, UnionRoll.class);


        // Must run after decoding, because the label texts read participant and rollName.
        setInfoLabels();

        recyclerUnionRolls.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerUnionRolls.addItemDecoration(dividerItemDecoration);

        // The rows come from the decoded union roll's lineInComproll.
        PosUnionRollsAdapter posUnionRollsAdapter = new PosUnionRollsAdapter(unionRoll.lineInComproll, this);
        recyclerUnionRolls.setAdapter(posUnionRollsAdapter);
    }

    /**
     * Builds three texts for the category, gender and union labels, each a heading, a newline and
     * one sentence; the Hebrew and English branches build the same structure.
     */
    private void setInfoLabels() {
        String catTxt = "";
        String rollTxt = "";
        String unionTxt = "";

        String genderStr = "";

        boolean isHebrew = SharedPreferencesManager.isHebrew();

        if(isHebrew) {

            catTxt = "";
            catTxt += "מיקום בקטגוריה:";
            catTxt += "\n";
            String posStr = "המיקום שלך מבין כל ה";
            // In Hebrew the category sentence uses a gendered plural for participants: "M" gives
            // the masculine form and any other value gives the feminine.
            String sex = participant.sex.equals("M") ? "משתתפים" : "משתתפות";
            posStr += sex;
            posStr += " בקטגוריה ";
            posStr += "\"" + participant.sectionName + "\"";
            catTxt += posStr;

            rollTxt += "";
            rollTxt += "מיקום מגדרי/כללי:";
            rollTxt += "\n";
            genderStr = "";
            // genderStr is set here and reused by the union sentence below, so both sentences name
            // the same group.
            if(participant.sex.equals("M"))
                genderStr = "גברים";
            else
                genderStr = "נשים";

            posStr = "המיקום שלך מבין כל ה";
            posStr += genderStr;
            posStr += " במקצה ";
            // The heat name is wrapped in quotes in Hebrew; the English branch appends it bare.
            posStr += "\"" + rollName + "\"";
            rollTxt += posStr;

            unionTxt += "";
            unionTxt += "מיקום מאוחד:";
            unionTxt += "\n";

            posStr = "המיקום שלך מבין כל ה";
            posStr += genderStr;
            posStr += " בכל המקצים הבאים:";
            unionTxt += posStr;
        }

        else {
            catTxt = "";
            catTxt += "category position:";
            catTxt += "\n";
            String posStr = "your position of all " +
                "participants " + "in the categorie " + participant.sectionName;
            catTxt += posStr;

            rollTxt += "";
            rollTxt += "Gender position:";
            rollTxt += "\n";
            genderStr = "";
            // Example: sex "M" and rollName "10K" give "Gender position:\nyour position of all men
            // in the heat 10K"; any sex other than "M" gives women.
            if(participant.sex.equals("M"))
                genderStr = "men";
            else
                genderStr = "women";


            posStr = "your position of all ";
            posStr += genderStr;
            posStr += " in the heat ";
            posStr += rollName;
            rollTxt += posStr;


            unionTxt += "";
            unionTxt += "union position:";
            unionTxt += "\n";

            posStr = "your position of all ";
            posStr += genderStr;
            posStr += " in the following heats:";
            unionTxt += posStr;
        }

        catLAbel.setText(catTxt);
        rollLAbel.setText(rollTxt);
        unionLAbel.setText(unionTxt);
    }
}
