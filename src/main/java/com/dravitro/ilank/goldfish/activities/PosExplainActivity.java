/*
 * Explains the three rankings a participant receives: within their category, within their gender
 * in one heat, and across a union of heats. onCreate binds the views and sets the titles by
 * language. It then rebuilds the participant, competition line and union roll from JSON Intent
 * extras and reads the heat name. setInfoLabels reads participant and rollName, so it must run
 * only after they are deserialized. The union's heats are then listed in a RecyclerView.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.adapters.PosUnionRollsAdapter;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.raanana.R;

public class PosExplainActivity extends BaseActivity {
    /**
     * Deserialized from the "participantStr" extra; its sex and sectionName decide the wording of
     * every label.
     */
    LineInEnrollment participant;
    LineInMain compLine;
    /**
     * Only its lineInComproll array is used, as the rows of the heats list.
     */
    UnionRoll unionRoll;
    TextView catLAbel;
    TextView rollLAbel;
    TextView unionLAbel;
    RecyclerView recyclerUnionRolls;
    TextView recyclerUnionRollsTitle;
    /**
     * Heat name shown as is: wrapped in quotes in the Hebrew label and bare in the English one.
     */
    String rollName;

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

        if (SharedPreferencesManager.isHebrew()) {
            topTitle.setText("הסבר מיקומים");
            recyclerUnionRollsTitle.setText("רשימת מקצים");
        }
        else {
            topTitle.setText("positions info");
            recyclerUnionRollsTitle.setText("heats list");
        }

        // All three JSON extras are expected to be present: Gson returns null for a null string,
        // and the code below reads fields of participant and unionRoll directly.
        Gson gson = new Gson();
        String participantStr = this.getIntent().getStringExtra("participantStr");
        String compLineStr = this.getIntent().getStringExtra("compLineStr");
        String unionRollStr = this.getIntent().getStringExtra("unionRollStr");
        rollName = this.getIntent().getStringExtra("rollName");
        participant = gson.fromJson(participantStr, LineInEnrollment.class);
        compLine = gson.fromJson(compLineStr, LineInMain.class);
        unionRoll = gson.fromJson(unionRollStr, UnionRoll.class);

        setInfoLabels();

        recyclerUnionRolls.setLayoutManager(new LinearLayoutManager(this));
        recyclerUnionRolls.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter rows come straight from the union roll's lineInComproll, shown under the
        // "heats list" title.
        PosUnionRollsAdapter adapter = new PosUnionRollsAdapter(unionRoll.lineInComproll, this);
        recyclerUnionRolls.setAdapter(adapter);
    }
    /**
     * Builds three two-line texts, each a heading, a newline and a sentence. Only sex equal to "M"
     * gets male wording; any other value gets female wording, and a null sex throws because equals
     * is called on it. Example in English with sex "F" and rollName "5K": the roll label becomes
     * "Gender position:\nyour position of all women in the heat 5K".
     */
    private void setInfoLabels() {

        String unionLabel;
        String rollLabel;
        String catLabel;

        // The Hebrew branch quotes the section and heat names; the English branch does not.
        if (SharedPreferencesManager.isHebrew()) {
            catLabel = "";
            catLabel = catLabel + "מיקום בקטגוריה:" + "\n";
            catLabel = catLabel + "המיקום שלך מבין כל ה" + (participant.sex.equals("M") ? "משתתפים" : "משתתפות") + " בקטגוריה " + "\"" + participant.sectionName + "\"";
            rollLabel = "";
            rollLabel = rollLabel + "מיקום מגדרי/כללי:" + "\n";
            rollLabel = rollLabel + "המיקום שלך מבין כל ה" + (participant.sex.equals("M") ? "גברים" : "נשים") + " במקצה " + "\"" + rollName + "\"";
            unionLabel = "";
            unionLabel = unionLabel + "מיקום מאוחד:" + "\n";
            unionLabel = unionLabel + "המיקום שלך מבין כל ה" + (participant.sex.equals("M") ? "גברים" : "נשים") + " בכל המקצים הבאים:";
        }
        else {
            catLabel = "";
            catLabel = catLabel + "category position:" + "\n";
            catLabel = catLabel + "your position of all participants in the categorie " + participant.sectionName;
            rollLabel = "";
            rollLabel = rollLabel + "Gender position:" + "\n";
            rollLabel = rollLabel + "your position of all " + (participant.sex.equals("M") ? "men" : "women") + " in the heat " + rollName;
            unionLabel = "";
            unionLabel = unionLabel + "union position:" + "\n";
            unionLabel = unionLabel + "your position of all " + (participant.sex.equals("M") ? "men" : "women") + " in the following heats:";
        }

        this.catLAbel.setText(catLabel);
        this.rollLAbel.setText(rollLabel);
        this.unionLAbel.setText(unionLabel);
    }
}
