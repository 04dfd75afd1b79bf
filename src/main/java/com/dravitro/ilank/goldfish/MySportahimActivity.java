/*
 * Shows the current user's participants in a RecyclerView and lets the user re-sort them with a
 * spinner. onCreate wires up the views and starts getMySportahimRest. Its callback stores the
 * array in narrowParticipants and builds the adapter. Each spinner choice sorts that same array in
 * place and rebuilds the adapter. A tapped row is converted to a LineInEnrollment, serialized with
 * Gson, and passed to ZoneAreaActivity.
 */
package com.dravitro.ilank.goldfish;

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
import com.dravitro.ilank.goldfish.activities.BaseActivity;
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
import com.dravitro.ilank.raanana.R;

import java.util.Arrays;

public class MySportahimActivity extends BaseActivity implements HistoryAdapterInterface {
    NarrowParticipant[] narrowParticipants;
    RecyclerView recyclerView;
    Spinner spinnerSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sportahim);

        // Must be set before BaseActivity.onResume runs, because that method builds its
        // NoInternetView on this layout.
        this.superRelativeLayout = findViewById(R.id.superRelativeLayout);

        recyclerView = findViewById(R.id.recyclerView);
        spinnerSort = findViewById(R.id.spinnerSort);

        // The title keeps its default text when no Aguda matches the user's number.
        final Aguda aguda = Aguda.getAgudaByNumber(User.factory().getAguda());
        if (aguda != null) {
            topTitle.setText(aguda.name);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);


        getMySportahimRest();

        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used as a SortType ordinal, so the spinner entries must
                // be listed in the same order as SortType.values().
                SortType sortType = SortType.values()[position];
                // A selection can arrive before the request fills the array. In that case nothing
                // is sorted, and the data later appears in the order it was received.
                if (narrowParticipants == null) {
                    return;
                }
                switch (sortType) {
                    case Pname -> Arrays.sort(narrowParticipants,
                            (o1, o2) -> o1.Pname.compareTo(o2.Pname));
                    case Fname -> Arrays.sort(narrowParticipants,
                            (o1, o2) -> o1.Fname.compareTo(o2.Fname));
                    case birth -> Arrays.sort(narrowParticipants,
                            (o1, o2) -> o1.birth.compareTo(o2.birth));
                }
                // Runs after the name sort as a second pass. The example: after sorting by Pname
                // the array is [Ann, Ben, #1]; if isAlphaNumeric is false only for #1, the result
                // is [#1, Ann, Ben]. Birth order is left without this pass.
                if (sortType != SortType.birth) {
                    Arrays.sort(narrowParticipants, (o1, o2) -> {
                        //non alphaNumeric first, the stable sort keeps the rest in order
                        return Boolean.compare(Utils.isAlphaNumeric(o1.Pname,false),
                                Utils.isAlphaNumeric(o2.Pname,false));
                    });
                }

                // A new adapter is built because the array was reordered in place. Scrolling back
                // to the top shows the new first entries.
                setAdapter();
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setuopSpinnerAdapter();

    }

    private void setuopSpinnerAdapter() {
        // Initializing an ArrayAdapter
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item1, SortType.getDescriptions());

        spinnerArrayAdapter.setDropDownViewResource(R.layout.drop_down1);
        spinnerSort.setAdapter(spinnerArrayAdapter);
    }

    private void getMySportahimRest() {
        // Failures are ignored. narrowParticipants then stays null, and the list stays empty.
        ApiManager.getMySportahimRest(narrowParticipants -> {
            this.narrowParticipants = narrowParticipants;
            setAdapter();
            return null;
        },exc -> null);
    }

    private void setAdapter() {
        if (narrowParticipants == null){
            return;
        }
        MySpotahimAdapter adapter = new MySpotahimAdapter(narrowParticipants,this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void cellClicked(int position) {
        // The position indexes the current, possibly re-sorted, array. This matches the rows on
        // screen because the adapter is rebuilt from that same array after every sort.
        LineInEnrollment participant = new LineInEnrollment(narrowParticipants[position]);

        Intent intent = new Intent(this, ZoneAreaActivity.class);

        Gson gson = new Gson();
        String myObjectAsString = gson.toJson(participant);
        // The key "participantStr" and the Gson JSON form are what the receiving activity has to
        // read back.
        intent.putExtra("participantStr", myObjectAsString);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
