/*
 * Runs a participant's virtual race: onCreate decodes the participant and the event line from JSON
 * extras and builds VirtualViewModel, which then drives the screen through
 * VirtualViewModelDelegate. Button taps go to the view model, and it answers by setting the start
 * label, clock, result, upload and map buttons, or by starting and stopping location updates. Each
 * GPS fix is passed on to it as latitude and longitude. The delegate is attached in onResume,
 * before the view model's own onResume runs.
 */
package com.dravitro.ilank.goldfish.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.enums.RaceState;
import com.dravitro.ilank.goldfish.interfaces.VirtualViewModelDelegate;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.raanana.viewmodels.VirtualViewModel;

/**
 * A self-timed virtual race: the view model keeps the clock, the stored result and the GPS track;
 * this screen shows them and feeds it location fixes.
 */
public class VirtualActivity extends BaseActivity implements VirtualViewModelDelegate {
    VirtualViewModel viewModel;
    Button startBtn;
    Button uploadBtn;
    Button mapBtn;
    TextView clockLabel;
    TextView resultLabel;

    /**
     * A single listener instance, so removeUpdates detaches the same object that
     * requestLocationUpdates attached.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            viewModel.locationRecieved(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);
        startBtn = findViewById(R.id.startBtn);
        uploadBtn = findViewById(R.id.uploadBtn);
        mapBtn = findViewById(R.id.mapBtn);
        clockLabel = findViewById(R.id.clockLabel);
        resultLabel = findViewById(R.id.resultLabel);

        Gson gson = new Gson();
        LineInEnrollment participant = gson.fromJson(getIntent().getStringExtra("participantStr"), LineInEnrollment.class);
        LineInMain compLine = gson.fromJson(getIntent().getStringExtra("compLineStr"), LineInMain.class);
        // compLineStr is required: without it Gson gives null and this line throws.
        topTitle.setText(compLine.description);
        viewModel = new VirtualViewModel(participant, compLine);

        startBtn.setOnClickListener(view -> viewModel.startBtnClicked());
        uploadBtn.setOnClickListener(view -> viewModel.uploadResult());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before viewModel.onResume so that any callback made there reaches this screen.
        viewModel.setDelegate(this);
        viewModel.onResume();
    }

    // A reopened screen restarts the updates for a running race (VirtualViewModel.onResume).
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationService();
    }

    @Override
    public void updateStartBtnUI(RaceState state) {
        // Shows "Stop" while the state is runing and "Start" in every other state.
        startBtn.setText(state == RaceState.runing ? "Stop" : "Start");
    }

    @Override
    public void upateResultLabel(String result) {
        resultLabel.setText(result);
    }

    @Override
    public void setClockLabel(String text) {
        clockLabel.setText(text);
    }

    @Override
    public void setUploadBtnUI(boolean hide) {
        // true hides the upload button and false shows it.
        uploadBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void startLocationService() {
        // Without the permission it only asks and returns; updates start from
        // onRequestPermissionsResult once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Asks the GPS provider for fixes with a 1000 ms minimum interval and no minimum distance,
        // so even a short move is reported.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; if it is denied, the race gets no location updates.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        }
    }

    @Override
    public void stopLocationService() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void showMapBtn() {
        mapBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMapBtn() {
        mapBtn.setVisibility(View.GONE);
    }

    @Override
    public void askUserForUploadResult() {
        // Choosing upload calls uploadResult, while later only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("upload result?")
                .setPositiveButton("upload", (dialog, which) -> viewModel.uploadResult())
                .setNegativeButton("later", null)
                .show();
    }

    @Override
    public void displayAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }
}
