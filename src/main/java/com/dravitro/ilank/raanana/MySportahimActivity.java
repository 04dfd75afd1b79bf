/*
 * Shows the current user's participants in a list that can be re-sorted from a spinner, and opens
 * the zone screen for a tapped row. getMySportahimRest stores the array in narrowParticipants and
 * builds the adapter from it. Each spinner choice sorts that same array in place and rebuilds the
 * adapter. cellClicked indexes into the array, so list positions always follow the array's current
 * order.
 */
package com.dravitro.ilank.raanana;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.raanana.activities.BaseActivity;
import com.dravitro.ilank.goldfish.activities.ZoneAreaActivity;
import com.dravitro.ilank.goldfish.adapters.MySpotahimAdapter;
import com.dravitro.ilank.goldfish.enums.SortType;
import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.Aguda;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.NarrowParticipant;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Arrays;

public class MySportahimActivity extends BaseActivity implements HistoryAdapterInterface {

    RecyclerView recyclerView;
    Spinner spinnerSort;
    /**
     * Null until the REST call returns. Sorting and adapter building both skip their work while it
     * is null.
     */
    NarrowParticipant[] narrowParticipants;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sportahim);

        // Must be set before BaseActivity.onResume, because the no-internet banner is built from
        // this layout.
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        recyclerView = findViewById(R.id.recyclerView);
        spinnerSort = findViewById(R.id.spinnerSort);

        // The title comes from the aguda matching the user's number. If there is no match, the
        // title is left as it was.
        Aguda aguda = Aguda.getAgudaByNumber(User.factory().getAguda());
        if (aguda != null)
            topTitle.setText(aguda.name);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        getMySportahimRest();
        // The listener is registered before the spinner gets its adapter, so the spinner's first
        // automatic selection also comes through here.
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is used as the enum ordinal, so the entries from
                // SortType.getDescriptions() must stay in values() order.
                SortType type = SortType.values()[i];
                // A selection can arrive before the REST result does. In that case nothing is
                // sorted, and the list appears later in the current spinner order.
                if (narrowParticipants == null)
                    return;
                switch (type) {
                    case Fname:
                        Arrays.sort(narrowParticipants, (o1, o2) -> o1.Fname.compareTo(o2.Fname));
                        break;
                    case Pname:
                        Arrays.sort(narrowParticipants, (o1, o2) -> o1.Pname.compareTo(o2.Pname));
                        break;
                    case birth:
                        Arrays.sort(narrowParticipants, (o1, o2) -> o1.birth.compareTo(o2.birth));
                        break;
                }
                // move names that are not alphanumeric to the front, keeping the previous order otherwise
                if (type != SortType.birth)
                    Arrays.sort(narrowParticipants, (o1, o2) -> {
                        boolean first = Utils.isAlphaNumeric(o1.Pname, false);
                        boolean second = Utils.isAlphaNumeric(o2.Pname, false);
                        if (!first && second)
                            return -1;
                        if (first && !second)
                            return 1;
                        return 0;
                    });
                // A new adapter is built over the re-sorted array, and the list is scrolled back
                // to the top.
                setAdapter();
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Uses the custom spinner_item1 layout for the closed spinner and drop_down1 for the open
        // list.
        setuopSpinnerAdapter();

    }

    private void setuopSpinnerAdapter() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item1, SortType.getDescriptions());

        spinnerArrayAdapter.setDropDownViewResource(R.layout.drop_down1);
        spinnerSort.setAdapter(spinnerArrayAdapter);
    }

    private void getMySportahimRest() {
        // If the call fails, the error is dropped and the list stays empty.
        ApiManager.getMySportahimRest(result -> {
            this.narrowParticipants = result;
            setAdapter();
            return null;
        }, error -> null);
    }

    private void setAdapter() {
        if (narrowParticipants == null)
            return;

        MySpotahimAdapter mySpotahimAdapter = new MySpotahimAdapter(narrowParticipants, this);
        recyclerView.setAdapter(mySpotahimAdapter);
    }

    @Override
    public void cellClicked(int position) {
        // The participant is wrapped in a LineInEnrollment and passed as Gson JSON under
        // "participantStr".
        LineInEnrollment baseLine = new LineInEnrollment(this.narrowParticipants[position]);
        Intent intent = new Intent(this, ZoneAreaActivity.class);
        intent.putExtra("participantStr", new Gson().toJson(baseLine));
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
